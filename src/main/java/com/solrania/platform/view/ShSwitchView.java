/*
 * Custom switch view. The constructor reads tint, stroke and shadow sizes from attributes; a
 * release inside the view becomes performClick, which toggles isOn and animates progress toward 0
 * or 1. onDraw paints everything from progress alone, so the animator only updates progress and
 * invalidates. On a tap, isOn changes at once while progress follows during the slide.
 */
package com.solrania.platform.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrania.platform.R;

/**
 * On/off switch drawn on the canvas: a rounded track that fills with tintColor when on, and a round
 * knob that slides from left (off) to right (on). A tap toggles it and tells the listener;
 * setChecked only changes what is shown and never calls the listener.
 */
public class ShSwitchView extends View {

	/**
	 * Called after a tap has toggled the switch, with the view's id and its new state.
	 */
	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(int id, boolean isOn);
	}

	/**
	 * Fixed colours for the off track, for the knob and the inner fill, and for the knob's
	 * translucent shadow.
	 */
	private static final int OFF_COLOR = 0xFFE5E5E5;
	private static final int KNOB_COLOR = 0xFFFFFFFF;
	private static final int SHADOW_COLOR = 0x40000000;
	/**
	 * Length of one slide in ms. A tap during a slide starts a new slide of the same length from
	 * the current progress.
	 */
	private static final long ANIMATION_DURATION = 200;

	private int tintColor;
	/**
	 * outerStrokeWidth is the grey border left around the inner fill and the knob; shadowSpace is
	 * kept free on every side for the knob's shadow.
	 */
	private float outerStrokeWidth;
	private float shadowSpace;
	/**
	 * Pixels per dp, used to turn the default sizes into pixels.
	 */
	private float dp;

	private boolean isOn;
	/**
	 * 0 draws the off state and 1 the on state; values between are drawn while the knob slides.
	 */
	private float progress;
	/**
	 * The running slide is kept so that a later tap or setChecked can cancel it before it writes
	 * progress again.
	 */
	private ValueAnimator animator;
	private OnSwitchStateChangeListener listener;

	private Paint paint;
	private Paint knobPaint;
	private RectF rect = new RectF();
	private RectF inner = new RectF();
	private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

	public ShSwitchView(Context context) {
		this(context, null);
	}

	public ShSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShSwitchView);
		// Defaults apply when an attribute is absent; for example, the 1.5 dp stroke is 3 px at
		// density 2.
		tintColor = a.getColor(R.styleable.ShSwitchView_tintColor, 0xFF1E88E5);
		outerStrokeWidth = a.getDimension(R.styleable.ShSwitchView_outerStrokeWidth, 1.5f * dp);
		shadowSpace = a.getDimension(R.styleable.ShSwitchView_shadowSpace, 3 * dp);
		a.recycle();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		knobPaint.setStyle(Paint.Style.FILL);
		knobPaint.setColor(KNOB_COLOR);
		// The shadow's blur and downward offset are each half of shadowSpace, so together they fit
		// inside the margin onMeasure adds below the track.
		knobPaint.setShadowLayer(shadowSpace / 2, 0, shadowSpace / 2, SHADOW_COLOR);
		// The knob's shadow layer is only drawn in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setClickable(true);
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	public boolean getChecked() {
		return isOn;
	}

	/**
	 * Shows the given state at once, without animation and without calling the listener.
	 */
	public void setChecked(boolean on) {
		if (animator != null) {
			// Cancelling first keeps a running slide from overwriting the progress set below.
			animator.cancel();
		}
		isOn = on;
		progress = on ? 1f : 0f;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a fixed size the track is 51 x 31 dp, plus the shadow space on every side.
		int width = (int) (51 * dp + 2 * shadowSpace);
		int height = (int) (31 * dp + 2 * shadowSpace);
		// resolveSize keeps an exact size from the layout and caps the default at an AT_MOST
		// limit. At density 2 with the defaults, the wanted size is 102 + 12 = 114 by 62 + 12 = 74
		// px.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event is what makes the view receive the matching up event.
			return true;
		case MotionEvent.ACTION_UP:
			// Only a release inside the view counts as a tap.
			if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
				performClick();
			}
			return true;
		}
		// Other actions are consumed and ignored; only the release decides.
		return true;
	}

	@Override
	public boolean performClick() {
		// Toggling before super.performClick means any OnClickListener already sees the new state.
		toggle();
		return super.performClick();
	}

	private void toggle() {
		isOn = !isOn;
		if (animator != null) {
			animator.cancel();
		}
		// Starting from the current progress rather than from 0 or 1 lets a tap mid-slide reverse
		// smoothly, for example from 0.4 back to 0 over a full 200 ms.
		animator = ValueAnimator.ofFloat(progress, isOn ? 1f : 0f);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
		// The listener is told when the slide begins, not when it ends.
		if (listener != null) {
			listener.onSwitchStateChange(getId(), isOn);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A disabled switch is drawn at half strength.
		int alpha = isEnabled() ? 255 : 128;

		// Track: grey when off, tintColor when on, blended while sliding.
		rect.set(shadowSpace, shadowSpace, getWidth() - shadowSpace, getHeight() - shadowSpace);
		// A radius of half the height makes the track's ends semicircles.
		float radius = rect.height() / 2;
		// evaluate blends each ARGB channel linearly, so progress 0.5 gives a colour halfway
		// between the grey and the tint.
		paint.setColor((Integer) argbEvaluator.evaluate(progress, OFF_COLOR, tintColor));
		paint.setAlpha(alpha);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// The white inside of the off track shrinks away as the switch turns on, leaving a grey
		// border of outerStrokeWidth when off.
		float scale = 1f - progress;
		// At progress 1 the scale is 0 and the white fill is not drawn at all.
		if (scale > 0) {
			// At progress 0.25 the white inner shape is 75% of the full inner size and centred, so
			// the tint shows around it.
			float innerW = (rect.width() - 2 * outerStrokeWidth) * scale;
			float innerH = (rect.height() - 2 * outerStrokeWidth) * scale;
			float cx = rect.centerX();
			float cy = rect.centerY();
			inner.set(cx - innerW / 2, cy - innerH / 2, cx + innerW / 2, cy + innerH / 2);
			paint.setColor(KNOB_COLOR);
			paint.setAlpha(alpha);
			canvas.drawRoundRect(inner, innerH / 2, innerH / 2, paint);
		}

		// Knob: slides from the left end to the right end of the track.
		float knobRadius = radius - outerStrokeWidth;
		// left and right are the end points of the knob's centre, keeping one stroke width of
		// track between the knob and the edge. A 62 px track with a 3 px stroke gives a knob
		// radius of 28.
		float left = rect.left + outerStrokeWidth + knobRadius;
		float right = rect.right - outerStrokeWidth - knobRadius;
		// The alpha is set on every draw because it depends on the enabled state.
		knobPaint.setAlpha(alpha);
		canvas.drawCircle(left + (right - left) * progress, rect.centerY(), knobRadius, knobPaint);
	}
}
