/*
 * Draws a vertical picker over a WheelAdapter and turns touches into scrolling. Touch moves and
 * animation steps all go through doScroll, which adds to scrollingOffset and moves currentItem by
 * each whole row that offset passes, so the offset stays within one row. On release a fast swipe
 * starts a Scroller fling, and animationStep replays its positions through doScroll. When the
 * fling ends, justify animates the remaining offset to the nearest row and then finishes
 * scrolling. startScrolling and finishScrolling keep isScrollingPerformed so the scroll listeners
 * hear one start and one finish per gesture.
 */
package com.solrania.platform.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker. Shows VISIBLE_ITEMS rows of the adapter around the current item, which
 * sits in the middle between two lines. Dragging or flinging moves the items; on release the
 * wheel settles on the nearest item. Every change of the current item, by code or by scrolling,
 * is reported to the changing listeners.
 */
public class WheelView extends View {

	/** Rows shown at once; odd, so the current item is in the middle */
	private static final int VISIBLE_ITEMS = 5;
	/** Text size of the items, in sp */
	private static final int TEXT_SIZE = 20;
	/** Duration of the settle animation, in ms */
	private static final int JUSTIFY_DURATION = 300;

	private static final int TEXT_COLOR_CURRENT = 0xFF1E88E5;
	private static final int TEXT_COLOR_OTHER = 0xFF757575;
	private static final int LINE_COLOR = 0xFFBDBDBD;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;

	/** Distance in pixels the items are moved from their rest position, within one row */
	private int scrollingOffset;
	/**
	 * Set from the first move or fling of a gesture until the wheel has settled; guards the scroll
	 * listeners' start and finish calls.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while the running Scroller animation is a justify rather than a fling, which tells
	 * animationStep what to do when it ends.
	 */
	private boolean isJustifying;

	private Paint textPaint;
	private Paint linePaint;
	private int itemHeight;

	private Scroller scroller;
	/**
	 * The Scroller position already applied, so each animation step scrolls only by the
	 * difference.
	 */
	private int lastScrollY;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(LINE_COLOR);
		// The line width is a twentieth of the text size, but never under one pixel.
		linePaint.setStrokeWidth(Math.max(1, textSize / 20));
		// Each row is twice the text's height, so rows keep a text-high gap between them.
		itemHeight = (int) (textSize * 2);
		scroller = new Scroller(context, new DecelerateInterpolator());
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the items. When the current item lies beyond the new items it moves to the last one,
	 * and the changing listeners hear of it.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		}
		// The width depends on the adapter's maximum length, so the view is measured again.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves the wheel to the given item. On a cyclic wheel an index out of range wraps round; on
	 * other wheels it is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// The double modulo keeps negative indexes in range: with 10 items, -1 gives 9 and
				// 12 gives 2.
				index = (index % count + count) % count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners are called only when the index changes, after currentItem already holds
			// the new value.
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	/**
	 * A cyclic wheel follows its last item with the first one again.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least two characters wide, even for an empty or short adapter.
		int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		// Two spare character widths are added beside the longest item text, using the width of
		// "0" as the unit.
		int width = (int) (textPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft()
				+ getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int centerX = getWidth() / 2;
		// The vertical middle of the padded area, where the current row sits.
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

		// the band that marks the current item
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (count == 0) {
			return;
		}

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Moves the baseline so the text is centred on y instead of sitting on it.
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		// One row beyond each visible edge is drawn (seven rows for five shown), so partly
		// scrolled-in rows appear, cut by the clip.
		int half = VISIBLE_ITEMS / 2 + 1;
		canvas.save();
		canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// scrollingOffset shifts every row by the same amount, so dragging moves the text
			// smoothly between whole-row steps.
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY);
			textPaint.setColor(distance < itemHeight / 2 ? TEXT_COLOR_CURRENT : TEXT_COLOR_OTHER);
			// rows fade out towards the edges
			int alpha = (int) (255 * Math.max(0.15f, 1 - distance / (itemHeight * (half + 0.5f))));
			textPaint.setAlpha(alpha);
			canvas.drawText(text, centerX, y + baselineShift, textPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			// Returning false lets the parent handle touches on a disabled or empty wheel.
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// a scroll view around the wheel must not take the drag away
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			// A new touch stops any running fling or justify, both the Scroller and the posted
			// steps.
			removeCallbacks(animationStep);
			isJustifying = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startScrolling();
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				doScroll(delta);
				// Only the whole pixels used are added, so the part cut off by the int cast is
				// carried into the next move.
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, the unit that minFlingVelocity and Scroller.fling
			// use.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A cancel never flings; it only settles on the nearest row.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
				startScrolling();
				lastScrollY = 0;
				isJustifying = false;
				// The fling starts from 0 and lastScrollY is reset to match; its y limits are so
				// wide that the wheel's own ends, enforced in doScroll, are what stop it.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(animationStep);
			} else {
				justify();
			}
			break;
		}
		// Every event is consumed, including the down, so the view keeps receiving the moves and
		// the up.
		return true;
	}

	/**
	 * Moves the items by delta pixels (positive = down, bringing earlier items to the middle) and
	 * makes the item nearest the middle the current one.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates towards zero, so with 40 px rows an offset from -39 to 39
		// moves no item.
		int shift = scrollingOffset / itemHeight;
		int pos = currentItem - shift;
		if (isCyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			shift = currentItem;
			pos = 0;
		} else if (pos >= count) {
			shift = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset;
		setCurrentItem(pos);
		// For example, with 40 px rows, item 5 and an offset of 0, a delta of 50 makes the offset
		// 50, the current item 4 and the offset left over 10.
		scrollingOffset = offset - shift * itemHeight;
		if (!isCyclic) {
			// the ends of a wheel that does not cycle stop the movement
			if ((currentItem == 0 && scrollingOffset > 0)
					|| (currentItem == count - 1 && scrollingOffset < 0)) {
				// Pulling past the first or last item is cut off, and a fling in progress is
				// stopped there.
				scrollingOffset = 0;
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	/**
	 * Animates the items to rest on the nearest item.
	 */
	private void justify() {
		int distance;
		// Past half a row the wheel settles on the next row; otherwise it goes back. With 40 px
		// rows, an offset of 25 moves 15 further, and 10 moves back by 10.
		if (scrollingOffset > itemHeight / 2) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			distance = -itemHeight - scrollingOffset;
		} else {
			distance = -scrollingOffset;
		}
		if (distance == 0) {
			// Already at rest, so the scroll ends without an animation.
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		isJustifying = true;
		// Scroller counts from 0 and lastScrollY is reset to match, so animationStep's deltas add
		// up to exactly distance.
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		post(animationStep);
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				post(this);
			} else if (isJustifying) {
				isJustifying = false;
				// Clears any pixel left over from rounding so the current row rests exactly in the
				// band.
				scrollingOffset = 0;
				invalidate();
				finishScrolling();
			} else {
				// the fling has run out: settle on an item
				justify();
			}
		}
	};

	private void startScrolling() {
		// Called on every move, but listeners hear of the start only once per gesture.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
