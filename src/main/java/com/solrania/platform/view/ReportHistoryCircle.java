/*
 * Draws a filled colored disc with a white rim, the score text centred in it and a points label
 * below. setCircleState changes the fill color and the score string, then redraws. GREEN, YELLOW
 * and RED are offered as fill colors, and every constructor starts with GREEN. Text sizes and
 * offsets come from CtUtils.size applied to the view's resources.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.util.CtUtils;

public class ReportHistoryCircle extends View {

	/**
	 * These initialisers run after the View constructor, so getResources is already available.
	 */
	private float scoreSize=CtUtils.size(getResources(), 40, 2);
	private float fenSize=CtUtils.size(getResources(), 15, 2);
	private Paint circlePaint,scorePaint,
	fenPaint;
	private RectF rectF,rectF2;
	private Rect mTextBound,fenRect;
	private String score="0";
	private String fen=getResources().getString(R.string.report_points);
	private int color;
	public static int GREEN=Color.parseColor("#01C18E");
	public static int YELLOW=Color.parseColor("#EFA302");
	public static int RED=Color.parseColor("#F04602");
	
	public void setCircleState(int changeColor, String changeScore){
		this.color = changeColor;
		this.score = changeScore;
		invalidate();
	}

	public ReportHistoryCircle(Context context) {
		super(context);
		color = GREEN;
		init(context);
	}

	public ReportHistoryCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		color = GREEN;
		init(context);
	}

	public ReportHistoryCircle(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		color = GREEN;
		init(context);
	}
		
	private void init(Context context){
		circlePaint =new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setDither(true);
		circlePaint.setPathEffect(new CornerPathEffect(10f));
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setStrokeCap(Paint.Cap.ROUND);
		
		scorePaint=new Paint();
		scorePaint.setColor(Color.WHITE);
		scorePaint.setTypeface(Typeface.DEFAULT_BOLD);
		scorePaint.setTextSize(scoreSize);
		scorePaint.setStyle(Paint.Style.FILL);
		scorePaint.setStrokeCap(Paint.Cap.ROUND);
		scorePaint.setAntiAlias(true);
		scorePaint.setDither(true);
		
		fenPaint=new Paint(scorePaint);
		fenPaint.setColor(Color.WHITE);
		fenPaint.setTextSize(fenSize);
		fenPaint.setTypeface(Typeface.DEFAULT);
		
		mTextBound = new Rect();
		fenRect=new Rect();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float offset =(int)CtUtils.size(getResources(), 1, 1);
		// Both ovals use the width as their height, so the discs are sized by width alone. The
		// white disc is drawn first and the colored one, inset by offset, on top of it, leaving a
		// white rim offset wide.
		rectF=new RectF(offset,offset, getWidth()-offset, getWidth()-offset);
		rectF2=new RectF(0, 0,getWidth(), getWidth());
		circlePaint.setColor(Color.WHITE);
		canvas.drawArc(rectF2, 0f, 360f, false,circlePaint);
		circlePaint.setColor(color);
		canvas.drawArc(rectF, 0f, 360f,false,circlePaint);
		
		scorePaint.getTextBounds(score, 0, score.length(), mTextBound);
		// Centres the score horizontally, then shifts it a little to the left. The baseline sits a
		// quarter of the text height below the centre: a 40 px high string has its baseline 10 px
		// below centre.
		int x = (int) (getMeasuredWidth() / 2 - mTextBound.width()/2-CtUtils.size(getResources(), 2, 1));
		int y = this.getMeasuredWidth() / 2+mTextBound.height()/2/2;
		canvas.drawText(score, x, y, scorePaint);
		
		fenPaint.getTextBounds(fen, 0, fen.length(), fenRect);
		int fenx=getMeasuredWidth() / 2-fenRect.width()/2;
		// The label is centred horizontally, with its baseline half the score text's height plus a
		// further gap below the centre.
		int feny=(int)(getMeasuredWidth()/2+mTextBound.height()/2+CtUtils.size(getResources(), 10, 1));
		canvas.drawText(fen, fenx, feny, fenPaint);
	}

}
