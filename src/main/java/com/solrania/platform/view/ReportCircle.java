/*
 * Draws a thin circular progress ring: a faint full background circle, plus a colored arc from the
 * top whose length follows a 0 to 100 score.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.R;

public class ReportCircle extends View {

	private float angle;
	private Paint circlePaint,bgCirclePaint;
	private float dp;
	private int width,height;
	public ReportCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ReportCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ReportCircle(Context context) {
		super(context);
		init(context);
	}
		
	private void init(Context context){
		dp = getResources().getDimension(R.dimen.tb);
		circlePaint =new Paint();
		circlePaint.setColor(Color.parseColor("#cc15ADE6"));
		circlePaint.setAntiAlias(true);
		circlePaint.setDither(true);
		circlePaint.setPathEffect(new CornerPathEffect(10f));
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeCap(Paint.Cap.ROUND);
		circlePaint.setStrokeWidth(0.1f*dp);
		
		
		bgCirclePaint =new Paint(circlePaint);
		bgCirclePaint.setColor(0x20000000);
	}
	
	public void setAngle(int score){
		// Only values above 100 are clamped; a score of 40 gives 0.4 * 360 = 144 degrees.
		if(score>100)score=100;
		float f=(float)score/100f;
		angle=360f*f;
		// postInvalidate lets this be called from a thread other than the UI thread.
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by 0.3 * dp on each side, three times the 0.1 * dp stroke width, so
		// the stroke stays inside the view.
		float offset =dp*0.3f;
		width = getWidth();
		height = getHeight();
		RectF rectF=new RectF(offset, offset, width-offset, height-offset);
		canvas.drawArc(rectF, -90f, 360f, false,bgCirclePaint);
		canvas.drawArc(rectF, -90f, angle, false,circlePaint);
	}

}
