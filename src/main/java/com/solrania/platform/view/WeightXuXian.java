/*
 * Draws two dashed horizontal lines across the full width. They are placed the same distance from
 * the top and from the bottom edge, at a third of the height plus 20 px.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.R;

/**
 * 体重记录中间的虚线
 */
public class WeightXuXian extends View {

	private float tb;
	private Paint xuXianPaint;

	public WeightXuXian(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WeightXuXian(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WeightXuXian(Context context) {
		super(context);
		init();
	}

	private void init() {

		tb = getResources().getDimension(R.dimen.historyscore_tb);
		xuXianPaint = new Paint();
		xuXianPaint.setColor(getResources().getColor(R.color.weight_line_xuxian));
		xuXianPaint.setAntiAlias(true);// 去锯齿
		xuXianPaint.setDither(true);// 设置防抖动
		xuXianPaint.setStyle(Paint.Style.STROKE);
		xuXianPaint.setStrokeCap(Paint.Cap.BUTT);
		xuXianPaint.setStrokeJoin(Paint.Join.ROUND);
		// Truncated to int, so with tb 20 the dash is 1 px wide.
		xuXianPaint.setStrokeWidth((int) (tb * 0.06));
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/*横向虚线*/
		int xuHeight = getHeight() / 3 + 20;
		drawDottedLine(canvas, xuHeight);
	}

	/**
	 * 画虚线
	 */
	public void drawDottedLine(Canvas canvas, int xuHeight) {

		Path path = new Path();
		//在高度xuHeight处从左到右画线
		path.moveTo(0, xuHeight);
		path.lineTo(getWidth(), xuHeight);

		// Dashes are 10 px on and 10 px off, with the pattern shifted by 1 px.
		PathEffect effects = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1);
		xuXianPaint.setPathEffect(effects);
		canvas.drawPath(path, xuXianPaint);
		// The path still holds the first segment, so this second draw strokes both lines.
		path.moveTo(0, getHeight() - xuHeight);
		path.lineTo(getWidth(), getHeight() - xuHeight);
		canvas.drawPath(path, xuXianPaint);
	}
}
