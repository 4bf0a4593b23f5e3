/*
 * Draws a fixed-size score dial centred in the view: a full outer ring with a white progress arc
 * over it, a translucent filled disc inside, and the score number with a points label. The
 * progress arc sweeps 3.6 degrees per score point. All sizes scale from the historyscore_tb
 * dimension, and the view fills its parent.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.platform.R;

@SuppressLint("ViewConstructor")
public class PhysicalArc extends View {

	private int score;// 分数
	private int score_text;

	private Paint paint_black, paint_white, paint_bg, paint_text;

	private float tb;
	private RectF rectf, rectf1;
	private Context context;

	private int blackColor = 0xff79e56e;
	private int whiteColor = 0xffffffff;// 白色
	private int greenColor = 0x40ffffff;// 半透明
	private float arc_y = 0;

	public PhysicalArc(final Context context, final int score) {
		super(context);
		this.context = context;
		init(score);
	}

	public void init(final int score) {
		this.score = score;
		tb = (float) getResources().getDimension(R.dimen.historyscore_tb);

		// 定义画笔
		paint_black = new Paint();
		paint_black.setAntiAlias(true);
		paint_black.setColor(blackColor);
		paint_black.setStrokeWidth(tb * 0.15f);
		paint_black.setStyle(Paint.Style.STROKE);
		paint_black.setShadowLayer(6, 0, 0, blackColor);

		// 定义画笔
		paint_white = new Paint();
		paint_white.setAntiAlias(true);
		paint_white.setColor(whiteColor);
		paint_white.setTextSize(tb * 6.0f);
		paint_white.setStrokeWidth(tb * 0.15f);
		paint_white.setTextAlign(Paint.Align.CENTER);
		paint_white.setStyle(Paint.Style.STROKE);
		paint_white.setShadowLayer(6, 0, 0, Color.CYAN);
		

		// 定义画笔
		paint_bg = new Paint();
		paint_bg.setAntiAlias(true);
		paint_bg.setColor(greenColor);
		paint_bg.setTextSize(tb * 6.0f);
		paint_bg.setStrokeWidth(tb * 0.2f);
		paint_bg.setTextAlign(Paint.Align.CENTER);
		paint_bg.setStyle(Paint.Style.FILL);

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(whiteColor);
		paint_text.setTextSize(tb * 5.5f);
		paint_text.setStrokeWidth(tb * 0.2f);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.FILL);// 设置填充效果

		rectf = new RectF();
		rectf1 = new RectF();
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 外部圆环
		float x = getWidth() / 2;
		float y = getHeight() / 2;
		float sweep = 360;

		// The outer ring has radius 7 * tb and the inner disc radius 6.3 * tb, both centred in the
		// view.
		rectf.set(x - tb * 7.0f, y - tb * 7.0f, x + tb * 7.0f, y + tb * 7.0f);
		rectf1.set(x - tb * 6.3f, y - tb * 6.3f, x + tb * 6.3f, y + tb * 6.3f);

		canvas.drawArc(rectf, -90, sweep, false, paint_black);

		// 描边效果
		paint_white.setStyle(Paint.Style.STROKE);
		// 画圆弧
		canvas.drawArc(rectf, -90, (float) 3.6f * score, false, paint_white);
		canvas.drawArc(rectf1, 0, sweep, false, paint_bg);

		// 分数
		paint_text.setTextSize(tb * 5.5f); // 设置字体大小
		canvas.drawText(score + "", x, y + tb * 2.0f, paint_text);

		paint_text.setTextSize(tb * 2.0f); // 设置字体大小
		// The label sits 4 * tb right of centre, on the same baseline as the number.
		canvas.drawText(context.getString(R.string.points), x + tb * 4.0f, y
				+ tb * 2.0f, paint_text);
	}

	public void setScore(final int s) {
		// invalidate only schedules a redraw, so the next onDraw already sees s rather than 0.
		score = 0;
		invalidate();
		score = s;
	}

}
