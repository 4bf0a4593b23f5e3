/*
 * Draws a score ring whose gray arc shrinks as the score rises. The score is either set at once by
 * setAngle or animated one point at a time by a background thread started from
 * setAngleByAnimation. The fields angle, score and target are shared between that thread and
 * onDraw, and reset clears them before either path starts. The rectangles onDraw uses are built
 * once by a pre-draw listener, after the view has a size.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solrania.platform.R;

public class NewReportCircle extends View {
	private Paint paint,arcPaint;
	private RectF rectF,rectF2;
	private float dp;
	/**
	 * Arc sweep in degrees, where a negative sweep runs counter-clockwise from the top. So -360 is
	 * a full ring (score 0) and 0 draws nothing (score 100).
	 */
	private float angle=-360f;
	private Bitmap circleProgress,circleCel,circleWhite;
	private Rect rect;
	private float offset;
	private int target=0;
	private int score=0;
	
	/**
	 * Step of the animation loop: 0 means not yet started and 1 means counting. reset does not
	 * clear it.
	 */
	int state=0;

	public NewReportCircle(Context context) {
		super(context);
		init();
	}


	public NewReportCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public NewReportCircle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}


	private void init() {
		dp = getResources().getDimension(R.dimen.default_dp);

		paint =new Paint();
		paint.setColor(Color.parseColor("#F2F2F2"));
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setPathEffect(new CornerPathEffect(10f));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeWidth(35 * dp);
		
		arcPaint =new Paint(paint);
		arcPaint.setColor(Color.GRAY);
		arcPaint.setStrokeWidth(11 * dp);
		offset = 15 * dp;
		
		
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						rect = new Rect(0, 0, getWidth(), getHeight());
						rectF = new RectF(0, 0, getWidth(),
								getHeight());
						rectF2 = new RectF(offset, offset,
								getWidth() - offset, getHeight() -offset);
						// Removing itself makes the listener run only once. Returning false
						// cancels this one drawing pass, and the next pass uses the new
						// rectangles.
						getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
	}
	public void reset(){
		angle=-360f;
		target=0;
		score=0;
		invalidate();
	}
	
	public void setAngleByAnimation(int taget){
		reset();
		this.target=taget;
		new CircleThread();
	}
	
	
	public void setAngle(int taget){
		reset();
		score=taget;
		// Maps a 0..100 score to the sweep that is left unfilled: score 75 gives -(360 - 270) =
		// -90, a quarter ring.
		angle=-(360-(int)(((float)score/100f)*360f));
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (circleProgress != null) {
			canvas.drawBitmap(circleProgress, rect, rectF, paint);
		}
		// Both arcs share rectF2 and angle: the wide light stroke is drawn first, then the
		// narrower gray one on top of it.
		canvas.drawArc(rectF2, -90f, angle, false,paint);
		canvas.drawArc(rectF2, -90f, angle, false,arcPaint);
		if (circleCel != null) {
			canvas.drawBitmap(circleCel, rect, rectF, paint);
		}

	}
	// 每10毫秒分数加1、角度加3.6度，直到达到目标分数
	private class CircleThread implements Runnable {
		/**
		 * Because the thread starts here, new CircleThread() on its own begins the animation.
		 */
		public CircleThread() {
			Thread thread=new Thread(this);
			thread.start();
		}
		
		public void run() {
			// Each tick adds 3.6 degrees, one hundredth of a circle, per score point; target 50
			// takes about 500 ms and ends at angle -360 + 180 = -180. The first pass through state
			// 0 only switches to counting, and postInvalidate is used because this runs off the UI
			// thread.
			do {
				switch (state) {
				case 0:
					state = 1;
					break;
				case 1:
					try {
						Thread.sleep(10);
						angle = angle + 3.6f;
						score = score + 1;
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			} while (score < target);
		}
	}
}
