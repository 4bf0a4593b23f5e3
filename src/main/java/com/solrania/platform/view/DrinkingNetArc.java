/*
 * Draws a circular progress display of a water amount against a goal. updateView turns the amount
 * and goal into a percentage and a sweep angle, then asks for a redraw. onDraw reads that shared
 * state and paints, in order: an outer ring whose missing part shows progress, a background
 * bitmap, either a mark icon (goal reached) or hint text, an inner ring, and the amount with its
 * unit. rotatingStart starts a background thread that advances a 150-degree arc on the inner ring
 * until rotatingEnd clears the rotatBool flag the thread polls.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.util.CtUtils;

@SuppressLint({"ViewConstructor", "DrawAllocation"})
public class DrinkingNetArc extends View {

	private Paint paint, paint_bg, paint_white, paint_black, paint_text;
	private int blackColor = 0x32ffffff;
	private int whiteColor = 0x9600ffff;// 圆圈颜色
	private int cwhiteColor = 0x32000000;
	private float centerX;// 圆心X
	private float centerY;// 圆心Y
	// tb is the base length that every size and offset in this view is a multiple of; sp is
	// multiplied by 50 for the large amount text.
	private float tb, sp;
	private float water;
	// Always Proportion * 3.6, so it stays in 0..360 once updateView has run.
	private float sweepAngle;// 经过的圆弧
	private RectF rectf;// 椭圆
	float arcSize;// 圆弧大小
	Bitmap bitmap_arc,bitmap_mark;
	// Capped at 100 by updateView, while ratio keeps the uncapped value; at 100 onDraw switches
	// the ring colour and shows the mark bitmap instead of the hint text.
	public int Proportion;//刻度（饮水量百分比）//当Proportion小于100的时候，每格为360 / 100 = 3.6度
	int goal = 0;// 目标
	int ratio = 0;// 饮水量百分比
	String str = "";// 提示文字
	String strtext = "";// 提示文字
	// Written by the UI-side start and end methods and polled by the worker thread to decide when
	// to stop.
	boolean rotatBool;// 旋转开关
	// Degrees added by the worker thread, 8 per tick, and used as the rotating arc's start angle;
	// it is only reset by rotatingStart.
	int rotating = 0;
	Context context;
	
	public DrinkingNetArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public void init() {

		Resources res = getResources();
		tb = res.getDimension(R.dimen.historyscore_tb);
		sp = res.getDimension(R.dimen.text_size);
		str = res.getString(R.string.set_sport_target);
		strtext = res.getString(R.string.have_clean_water);
		bitmap_arc = BitmapFactory.decodeResource(getResources(),
				R.drawable.water_purification_bg);
		bitmap_mark = BitmapFactory.decodeResource(getResources(),
				R.drawable.water_purification_icon);

		paint_black = new Paint();
		paint_black.setAntiAlias(true);
		paint_black.setColor(blackColor);
		paint_black.setStrokeWidth(tb * 1.72f);
		paint_black.setStyle(Paint.Style.STROKE);

		// 圆圈
		paint_white = new Paint();
		paint_white.setAntiAlias(true);
		paint_white.setColor(whiteColor);
		paint_white.setStrokeWidth(tb * 1.8f);
		paint_white.setStyle(Paint.Style.STROKE);
		paint_white.setStrokeCap(Paint.Cap.ROUND);// 设置圆角
		paint_white.setShadowLayer(12, 0, 0, blackColor);// 阴影

		// 内圈
		paint_bg = new Paint();
		paint_bg.setAntiAlias(true);
		paint_bg.setColor(blackColor);
		paint_bg.setTextSize(tb * 6.0f);
		paint_bg.setStrokeWidth(tb * 0.1f);
		paint_bg.setTextAlign(Paint.Align.CENTER);
		paint_bg.setStyle(Paint.Style.STROKE);

		// 大字
		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(sp * 50f);
		paint_text.setStrokeWidth(tb * 0.2f);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.FILL);
		paint_text.setTypeface(CtUtils.getTypeFace(context, "DINCOND-MEDIUM.OTF"));
		
		// 小字
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(tb * 1.8f);
		paint.setStrokeWidth(tb * 0.2f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);

		rectf = new RectF();
	}

	@Override
	protected void onDraw(Canvas c) {

		super.onDraw(c);
		
		// getWidth() / 2 is integer division before the float store, so a width of 301 gives 150.
		centerX = getWidth() / 2; // 圆心X
		centerY = getHeight() / 2;// 圆心Y
		// The radius comes from the height only, so the ring fits vertically; with height 400 and
		// tb 10 it is 200 - 17 = 183.
		arcSize = centerY - tb * 1.7f;
		
		// 外圈
		rectf.set(centerX - arcSize, centerY - arcSize, centerX + arcSize,
				centerY + arcSize);
		paint_white.setStyle(Paint.Style.STROKE);
		// When the goal is reached, a full ring is drawn here first, because the arc below then
		// has a span of 360 - 360 = 0.
		if (Proportion >= 100) {
			paint_white.setColor(0x32000000);
			c.drawArc(rectf, 0, 360, false, paint_white);
		} else {
			paint_white.setColor(whiteColor);
		}
		// Angles run clockwise from three o'clock, so -90 is the top. With Proportion 25,
		// sweepAngle is 90 and the arc starts at 0 and covers 270 degrees back to the top, leaving
		// the first quarter empty as the progress gap.
		if ((int) sweepAngle == 0) {
			c.drawArc(rectf, sweepAngle - 90, 360 - sweepAngle, false,
					paint_white);
		} else {
			Path path = new Path();
			path.arcTo(rectf, sweepAngle - 90, 360 - sweepAngle, false);
			path.setFillType(Path.FillType.WINDING);
			c.drawPath(path, paint_white);
		}

		// 背景图
		arcSize = centerY - tb * 0.7f;
		rectf.set(centerX - arcSize, centerY - arcSize, centerX + arcSize,
				centerY + arcSize);
		c.drawBitmap(bitmap_arc, null, rectf, null);

		// 达标图标或提示字
		if (Proportion >= 100) {
			// Square with a half-side of tb * 1.4, centred tb * 4 above the view centre, where the
			// hint text otherwise sits.
			arcSize = tb * 1.4f;
			rectf.set(centerX - arcSize, centerY - tb * 4.0f - arcSize,
					centerX + arcSize, centerY - tb * 4.0f + arcSize);
			c.drawBitmap(bitmap_mark, null, rectf, null);
		} else {
			paint.setColor(0x80ffffff);
			paint.setTextSize(tb * 1.6f);
			c.drawText(strtext + "", centerX, centerY - tb * 3.5f, paint);
		}
		
		// 内圈及旋转弧
		arcSize = centerY - tb * 3.7f;
		paint_bg.setColor(blackColor);
		rectf.set(centerX - arcSize, centerY - arcSize, centerX + arcSize,
				centerY + arcSize);
		c.drawArc(rectf, 0, 360, false, paint_bg);
		// The 150-degree arc starts at rotating - 90; each worker tick redraws it 8 degrees
		// further on.
		if(rotatBool){
			paint_bg.setColor(0xa0ffffff);
			c.drawArc(rectf, rotating - 90, 150, false, paint_bg);
		}
		
		// 饮水量
		c.drawText(CtUtils.mlToLOrOZ(context, water), centerX, centerY + tb * 2.1f, paint_text);
		paint.setTypeface(Typeface.DEFAULT);
		// 单位
		paint.setTextSize(tb * 2.1f);
		paint.setColor(0xffffffff);
		c.drawText(CtUtils.mlToLOrOZUnit(context, water), centerX, centerY + tb * 5.3f, paint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	public void updateView(float water, int goal) {
		this.goal = goal;
		this.water = water;
		// Float division: a water of 750 and a goal of 2000 give 37, so sweepAngle is 133.2. A
		// goal of 0 gives Infinity, which casts to Integer.MAX_VALUE and is capped to 100, unless
		// water is also 0; then NaN casts to 0.
		ratio = (int) ((water / goal) * 100f);
		Proportion = ratio;
		if (Proportion >= 100) {
			Proportion = 100;
		}
		sweepAngle = Proportion * 3.6f;//当Proportion小于100的时候，每格为360 / 100 = 3.6度
		invalidate();
	}

	public void rotatingStart() {
		// The flag check means a second call while rotating starts no further thread and does not
		// reset the angle.
		if(!rotatBool){
			rotatBool = true;
			rotating = 0;
			new thread();
		}
	}
	
	public boolean getRotatBool() {
		return rotatBool;
	}
	
	public void rotatingEnd() {
		// The worker sees the cleared flag only after its next sleep and increment, so one more
		// frame is posted. The false value is also saved through CtUtils under the key
		// "rotatBool".
		rotatBool = false;
		CtUtils.saveBoolean(context, "rotatBool", false);
	}
	
	// Building an instance starts its own Thread on this Runnable, so `new thread()` alone begins
	// the animation.
	class thread implements Runnable {
		private Thread thread = new Thread(this);
		int count;

		public thread() {
			thread.start();
		}

		@Override
		public void run() {
			// Each pass sleeps 20 ms, adds 8 degrees and calls postInvalidate, which may be called
			// off the UI thread. That is nominally 400 degrees a second. An interrupt is printed
			// and the loop goes on.
			while (true) {
				try {
					Thread.sleep(20);
					rotating += 8;
					postInvalidate();//转的时候，修改UI
					if (!rotatBool) {
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
