/*
 * Shows a guidance tip over an activity. Setters store the target, delay, one-time flag and id,
 * and callback. show then either reschedules itself after the delay, or reads the target's window
 * position into frame, places the tips box below or above it and adds this view to the decor view.
 * dispatchDraw paints a dim bitmap with a hole cut at frame before drawing the box; close removes
 * the view, frees the bitmap and reports to the callback. With displayOneTime set, a flag saved
 * through CtUtils under an id-based key stops later show calls from displaying the tip again.
 */
package com.solrania.platform.view.showtips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.util.CtUtils;

/**
 * A tip laid over the whole activity: the screen is dimmed except for a frame around the target
 * view, and a title, a description and a close button sit next to the frame (below it when the
 * target is in the upper half of the screen, above it otherwise). Closing removes the tip and
 * calls the callback's gotItClicked. Built with ShowTipsBuilder.
 */
@SuppressLint({ "ViewConstructor", "DrawAllocation" })
public class ShowTipsView extends RelativeLayout {

	/** Dims everything outside the frame. */
	private static final int BACKGROUND_COLOR = 0xB3000000;

	private View targetView;
	private boolean displayOneTime;
	// Part of the key under which the shown flag is saved, so tips with different ids are tracked
	// separately.
	private int displayOneTimeID;
	// Wait in ms before the tip first shows; it is cleared once used.
	private int delay;
	private ShowTipsViewInterface callback;

	/** The target's bounds, widened by a small margin, in this view's coordinates. */
	private RectF frame = new RectF();
	private float dp;
	// Full-size dim bitmap; it is recreated when the view size changes and freed in close.
	private Bitmap overlay;
	private Canvas overlayCanvas;
	private Paint clearPaint;
	private Paint framePaint;
	private LinearLayout tipsBox;

	public ShowTipsView(Context context) {
		super(context);
		init();
	}

	private void init() {
		dp = getResources().getDisplayMetrics().density;
		// Touches stop here, so the screen underneath cannot be used until the tip is closed.
		setClickable(true);

		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR mode erases pixels instead of painting them, which cuts the hole in the overlay.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * dp);
		framePaint.setColor(Color.WHITE);

		tipsBox = new LinearLayout(getContext());
		tipsBox.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * dp);
		// Only horizontal padding is set; vertical placement comes from the margins set in show.
		tipsBox.setPadding(padding, 0, padding, 0);

		TextView title = new TextView(getContext());
		title.setText(R.string.game_tips_title);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		tipsBox.addView(title);

		TextView description = new TextView(getContext());
		description.setText(R.string.game_tips_des);
		description.setTextColor(Color.WHITE);
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		description.setPadding(0, (int) (8 * dp), 0, (int) (12 * dp));
		tipsBox.addView(description);

		Button close = new Button(getContext());
		close.setText(R.string.game_tips_got_it);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		tipsBox.addView(close, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Full width and wrapped height; show later adds the margin or bottom rule that places the
		// box.
		addView(tipsBox, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setTarget(View targetView) {
		this.targetView = targetView;
	}

	/** When true the tip is shown only the first time show is called for this id. */
	public void setDisplayOneTime(boolean displayOneTime) {
		this.displayOneTime = displayOneTime;
	}

	public void setDisplayOneTimeID(int displayOneTimeID) {
		this.displayOneTimeID = displayOneTimeID;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setCallback(ShowTipsViewInterface callback) {
		this.callback = callback;
	}

	/**
	 * Lays the tip over the activity's window. The target must already be laid out, since its place
	 * on screen is read here.
	 */
	public void show(final Activity activity) {
		if (delay > 0) {
			// delay is zeroed before rescheduling, so the delayed call shows the tip at once
			// instead of waiting again.
			int wait = delay;
			delay = 0;
			activity.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					show(activity);
				}
			}, wait);
			return;
		}
		String key = "showtips_displayed_" + displayOneTimeID;
		// A tip already seen under this id is skipped; for example, id 3 is checked under
		// "showtips_displayed_3".
		if (displayOneTime && CtUtils.getBoolean(activity, key)) {
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

		// The tip fills the decor view, which starts at the window's origin, so window
		// coordinates are also this view's coordinates.
		int[] location = new int[2];
		targetView.getLocationInWindow(location);
		frame.set(location[0], location[1], location[0] + targetView.getWidth(),
				location[1] + targetView.getHeight());
		// A negative inset widens the frame by 4 dp on each side, so the outline does not touch
		// the target.
		frame.inset(-4 * dp, -4 * dp);

		int gap = (int) (16 * dp);
		// These are the RelativeLayout params given to tipsBox in init, changed here in place.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsBox.getLayoutParams();
		// On a 1920 px screen, a frame centred at y 400 puts the box 16 dp below the frame's
		// bottom. One centred at 1500 aligns the box to the bottom of the screen, with its lower
		// edge 16 dp above the frame's top.
		if (frame.centerY() < decor.getHeight() / 2) {
			params.topMargin = (int) frame.bottom + gap;
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = decor.getHeight() - (int) frame.top + gap;
		}
		tipsBox.setLayoutParams(params);

		// Added last, after the box is placed, so the first layout already has the right margins.
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The flag is saved only when the tip is actually added, so a skipped or delayed call does
		// not mark it as seen.
		if (displayOneTime) {
			CtUtils.saveBoolean(activity, key, true);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A view that has not been laid out has no size, and nothing is drawn, since a bitmap
		// cannot have zero size.
		if (getWidth() > 0 && getHeight() > 0) {
			if (overlay == null || overlay.getWidth() != getWidth()
					|| overlay.getHeight() != getHeight()) {
				if (overlay != null) {
					overlay.recycle();
				}
				overlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				overlayCanvas = new Canvas(overlay);
			}
			// The dim layer gets a see-through hole where the target is, outlined in white.
			overlay.eraseColor(BACKGROUND_COLOR);
			float corner = 6 * dp;
			// The outline is stroked after the clear, so the clear does not erase it.
			overlayCanvas.drawRoundRect(frame, corner, corner, clearPaint);
			overlayCanvas.drawRoundRect(frame, corner, corner, framePaint);
			// Drawn before super.dispatchDraw so the tips box and button appear above the dim
			// layer.
			canvas.drawBitmap(overlay, 0, 0, null);
		}
		super.dispatchDraw(canvas);
	}

	private void close() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			// Removing the view from its parent ends the overlay and lets touches reach the screen
			// again.
			parent.removeView(this);
		}
		if (overlay != null) {
			// The bitmap is freed; dispatchDraw would create a new one if the view were shown
			// again.
			overlay.recycle();
			overlay = null;
			overlayCanvas = null;
		}
		if (callback != null) {
			// The callback runs after removal, so it sees the screen without the tip.
			callback.gotItClicked();
		}
	}
}
