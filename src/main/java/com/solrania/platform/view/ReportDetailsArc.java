/*
 * Draws a score dial whose white arc grows from zero to the score once the view first draws. A
 * pre-draw listener starts a background thread that waits, then adds 3.6 degrees to arc_y per step
 * and requests a redraw, until it has stepped score times. The dial is laid out from the top of
 * the view and centred horizontally, with sizes scaled by the historyscore_tb dimension.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solrania.platform.R;

public class ReportDetailsArc extends View {

	private int score;// 分数
	private Paint paint_black, paint_white, paint_text;
	private float tb;
	private RectF rectf;
	private Resources res;

	private int whiteColor = 0xffffffff;// 白色
	private int score_text;
	private float arc_y = 0;

	public ReportDetailsArc(final Context context, final int score) {
		super(context);
		init(score);
	}

	public int getScore() {
		return score;
	}

	/**
	 * Only stores the value: nothing is redrawn, and a running animation loop reads score as its
	 * bound on each pass.
	 */
	public void setScore(final int score) {
		this.score = score;
	}

	public void init(final int score) {
		this.score = score;
		res = getResources();
		tb = (float) res.getDimension(R.dimen.historyscore_tb);
		// 定义画笔
		paint_black = new Paint();
		paint_black.setAntiAlias(true);
		paint_black.setColor(whiteColor);
		paint_black.setStrokeWidth(tb * 0.12f);
		paint_black.setStyle(Paint.Style.STROKE);
		paint_black.setShadowLayer(6, 0, 0, whiteColor);

		// 定义画笔
		paint_white = new Paint();
		paint_white.setAntiAlias(true);
		paint_white.setColor(whiteColor);
		paint_white.setTextSize(tb * 6.0f);
		paint_white.setStrokeWidth(tb * 0.6f);
		paint_white.setTextAlign(Paint.Align.CENTER);
		paint_white.setStyle(Paint.Style.STROKE);
		paint_white.setShadowLayer(6, 0, 0, Color.CYAN);

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(whiteColor);
		paint_text.setTextSize(tb * 6.0f);
		paint_text.setStrokeWidth(tb * 0.2f);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.FILL);// 设置填充效果
		rectf = new RectF();
		// These bounds are replaced in onDraw before any arc is drawn.
		rectf.set(tb * 3.0f, tb * 3.0f, tb * 17.0f, tb * 17.0f);

		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Removing the listener after starting the thread means the animation runs only once.
		// Returning false cancels that first drawing pass.
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						new thread();
						getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// 外部圆环
		int x = getWidth() / 2;
		float sweep = 360;

		// Outer ring of radius 8 * tb centred at (x, 10 * tb); the progress arc below uses radius
		// 7.3 * tb on the same centre.
		rectf.set(x - tb * 8.0f, tb * 2.0f, x + tb * 8.0f, tb * 18.0f);
		canvas.drawArc(rectf, -90, sweep, false, paint_black);

		// 描边效果
		paint_white.setStyle(Paint.Style.STROKE);

		rectf.set(x - tb * 7.3f, tb * 2.7f, x + tb * 7.3f, tb * 17.3f);
		canvas.drawArc(rectf, -90, arc_y, false, paint_white);

		// 分数
		paint_text.setTextSize(tb * 6.0f); // 设置字体大小
		// Number and label share the baseline 12 * tb, and the label is shifted 4 * tb right of
		// centre.
		canvas.drawText(score + "", x, tb * 12.0f, paint_text);

		paint_text.setTextSize(tb * 2.0f); // 设置字体大小
		canvas.drawText(res.getString(R.string.report_points), x + tb * 4.0f,
				tb * 12.0f, paint_text);
	}

	class thread implements Runnable {
		private Thread thread = new Thread(this);
		int count;
		private int statek;

		public thread() {

			thread.start();
		}

		public void run() {
			// State 0 waits 500 ms once; state 1 steps every 15 ms, so for score 80 the arc
			// reaches 288 degrees after about 500 + 80 * 15 = 1700 ms. Because this is a do-while,
			// a score of 0 still sleeps the first 500 ms before the count check ends the loop. An
			// interrupt during the first wait leaves statek at 0, so the wait is repeated.
			do {
				switch (statek) {
				case 0:
					try {
						Thread.sleep(500);
						statek = 1;
					} catch (InterruptedException e) {

					}
					break;
				case 1:
					try {
						Thread.sleep(15);
						arc_y = arc_y + 3.6f;
						count++;
						postInvalidate();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			} while (count < score);
		}
	}

}
