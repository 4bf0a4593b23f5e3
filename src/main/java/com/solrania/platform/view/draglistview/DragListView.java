/*
 * ListView that reorders the items of a DragListAdapter by dragging. onInterceptTouchEvent takes a
 * down event on a row's handle and starts the drag; later moves reach onTouchEvent, which calls
 * onDrag until an up or cancel calls stopDrag. The adapter shares the drag state: it is told the
 * drag position, which slot to leave invisible and whether to show the dropped item, and
 * notifyDataSetChanged redraws the rows from that. layoutChildren animates the rows shifted by the
 * last exchange, and dispatchDraw paints the dragged picture above every row.
 */
package com.solrania.platform.view.draglistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solrania.platform.R;

/**
 * 可拖动排序的ListView
 * While unlocked, pressing a row's drag handle (drag_list_item_image) lifts that row: a picture of
 * it follows the finger, and the row's slot stays empty. Each time the finger reaches another row,
 * DragListAdapter.exchange moves the item there, so the adapter's list is always in the order
 * shown. Releasing drops the item into the empty slot.
 */
public class DragListView extends ListView {

	private DragListAdapter adapter;
	/**
	 * true while rows may not be dragged.
	 */
	private boolean lock = true;

	/**
	 * Position of the dragged item, which is also the empty slot. -1 when nothing is dragged.
	 */
	private int dragPosition = -1;
	private Bitmap dragBitmap;
	/**
	 * Top of the dragged picture, and the distance from the touch point to the top of the row.
	 */
	private int dragTop;
	private int dragOffset;
	private Paint dragPaint;

	/**
	 * Rows that moved one slot in the last exchange; after the next layout they slide from their
	 * old place into the new one. pendingFrom is -1 when there is nothing to animate.
	 */
	private int pendingFrom = -1;
	private int pendingTo = -1;
	/**
	 * pendingDy is one dragged-row height: positive when the item moved down and the rows between
	 * moved up, negative otherwise. It is passed to the adapter's animation.
	 */
	private int pendingDy;

	public DragListView(Context context) {
		super(context);
		init();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dragPaint = new Paint();
		// The lifted row is drawn a little transparent.
		dragPaint.setAlpha(180);
	}

	/**
	 * Only a DragListAdapter can be dragged; with any other adapter this is a plain ListView.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter clears the field, and onInterceptTouchEvent then never starts a drag.
		if (adapter instanceof DragListAdapter) {
			this.adapter = (DragListAdapter) adapter;
		} else {
			this.adapter = null;
		}
	}

	/**
	 * 是否锁定拖动
	 * 
	 * @param lock
	 *            true: rows cannot be dragged
	 */
	public void setLock(boolean lock) {
		this.lock = lock;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down event can start a drag, so a gesture that began elsewhere is never taken
		// over.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && !lock && adapter != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position; subtracting the first visible
				// position turns it into a child index.
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_list_item_image);
				// The handle is a direct child of the row, so its bounds are in row coordinates.
				if (handle != null && handle.getVisibility() == View.VISIBLE && x - row.getLeft() >= handle.getLeft()
						&& x - row.getLeft() <= handle.getRight()) {
					startDrag(position, row, y);
					// Returning true takes the gesture from the rows, so the following move and up
					// events go to onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag in progress, touches behave as in a plain ListView, including normal
		// scrolling.
		if (dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onDrag((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// Every event of a drag is consumed, so the list does not scroll while an item is carried.
		return true;
	}

	/**
	 * Takes a picture of the row and empties its slot.
	 */
	private void startDrag(int position, View row, int y) {
		// The picture is taken before the slot is emptied, so it still shows the row's content.
		dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		// A touch at y 150 on a row whose top is at 120 gives an offset of 30, so the picture
		// keeps its top 30 px above the finger.
		dragOffset = y - row.getTop();
		dragTop = row.getTop();
		dragPosition = position;
		adapter.setCurrentDragPosition(position);
		adapter.setInvisiblePosition(position);
		adapter.showDropItem(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Moves the picture with the finger, and the item to the row under the finger.
	 */
	private void onDrag(int y) {
		// The picture stays inside the list.
		dragTop = Math.max(0, Math.min(y - dragOffset, getHeight() - dragBitmap.getHeight()));
		// The target is the row under the picture's centre, so the item moves once the picture is
		// half over the next row. Between rows or past either end, the result is INVALID_POSITION
		// and nothing moves.
		int position = pointToPosition(getWidth() / 2, dragTop + dragBitmap.getHeight() / 2);
		if (position != INVALID_POSITION && position != dragPosition) {
			// The rows between the two slots move one slot towards the old one: up when the item
			// moves down, down when it moves up.
			if (position > dragPosition) {
				// Moving from 2 to 5 shifts rows 2 to 4, which hold the items formerly at 3 to 5,
				// up one slot.
				pendingFrom = dragPosition;
				pendingTo = position - 1;
				pendingDy = dragBitmap.getHeight();
			} else {
				// Moving from 5 to 2 shifts rows 3 to 5 down one slot.
				pendingFrom = position + 1;
				pendingTo = dragPosition;
				pendingDy = -dragBitmap.getHeight();
			}
			adapter.exchange(dragPosition, position);
			// The empty slot follows the item, so the next exchange starts from the new position.
			dragPosition = position;
			adapter.setCurrentDragPosition(position);
			adapter.setInvisiblePosition(position);
			adapter.notifyDataSetChanged();
		}
		// The list is redrawn even without an exchange, because the picture has moved.
		invalidate();
	}

	/**
	 * Drops the item into its slot and shows every row again.
	 */
	private void stopDrag() {
		// Cleared first so that later touches go back to the ListView.
		dragPosition = -1;
		adapter.setCurrentDragPosition(-1);
		adapter.setInvisiblePosition(-1);
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();
		// The picture exists only while dragging; once the field is null, dispatchDraw stops
		// drawing it.
		dragBitmap.recycle();
		dragBitmap = null;
		invalidate();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (pendingFrom != -1) {
			// Rows scrolled out of view have no child and are skipped.
			for (int i = pendingFrom; i <= pendingTo; i++) {
				View child = getChildAt(i - getFirstVisiblePosition());
				if (child != null) {
					child.startAnimation(adapter.getToSelfAnimation(0, pendingDy));
				}
			}
			// Cleared so the same animation does not run again on the next layout.
			pendingFrom = -1;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn after the rows so it stays on top; x is 0 because only vertical movement is
			// followed.
			canvas.drawBitmap(dragBitmap, 0, dragTop, dragPaint);
		}
	}
}
