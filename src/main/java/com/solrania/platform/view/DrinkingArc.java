/*
 * Draws a ring showing water intake against a goal, with the amount and unit in the middle.
 * updateView turns the water and goal into a percentage, capped at 100, and then into a sweep
 * angle. onDraw draws the background ring, the progress arc and an inner circle. Then it may draw
 * a spinning segment and a hint line, and always draws the amount and unit. rotatingStart starts a
 * thread that moves the spinner and redraws every 20 ms until rotatingEnd clears the flag.
 * rotatingEnd also saves the "rotatBool" preference as false, which hides the hint on later draws.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.util.CtUtils;

@SuppressLint({ "ViewConstructor", "DrawAllocation" }) public class DrinkingArc extends View {
	private Paint paint_black;
	// Alpha 0x32 makes it a faint, see-through white.
	private int blackColor = 0x32ffffff;
	private Paint paint_white;
	private int whiteColor = 0xffeaf7fd;
	// The arc turns this full white once the goal is reached.
	private int cwhiteColor = 0XFFFFFFFF;//完成目标颜色
	Context context;
	private Paint paint_bg;
	private RectF rectf;
	private Paint paint;
	private Paint paint_text;
	private float sweepAngle = 0;
	// Base size in pixels; every stroke width, text size and radius below is a multiple of it.
	float tb;
	private float centerX;
	private float centerY;

	int goal = 0;
	// Not capped, so it can go above 100.
	int ratio = 0; //百分比
	int water=0;
	float arcSize;
	String str = "", strtext = "";
	// Start angle offset of the spinner in degrees; it grows by 8 on each 20 ms tick.
	int rotating = 0;// 刷新变量
	boolean rotatBool;// 是否 刷新

	// The percentage capped at 100; it sets the sweep angle and the arc colour.
	int Proportion;

	public DrinkingArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();

	}

	/**
	 * The older form: the arc filled to percent of the goal.
	 */
	public DrinkingArc(Context context, int percent) {
		this(context, (AttributeSet) null);
		// Using a goal of 100 makes the ratio equal to percent; for example, 40 gives a 144-degree
		// sweep.
		updateView(percent, 100);
	}

	/**
	 * The older form: the amount, in ml, shown in the middle.
	 */
	public void setScoreText(String score) {
		// Throws NumberFormatException unless score is a plain integer.
		water = Integer.parseInt(score);
		postInvalidate();
	}

	public void init() {
		Resources res = getResources();
		tb = res.getDimension(R.dimen.historyscore_tb);
		str = res.getString(R.string.set_sport_target) ;
		strtext = res.getString(R.string.click_on_the_synchronous);
		
		//圆环底1   跨笔触
		paint_black = new Paint();
		paint_black.setAntiAlias(true); // 设置画笔为抗锯齿
		paint_black.setColor(blackColor); // 画笔颜色
		// The background ring is slightly thinner than the progress stroke of 1.8 tb.
		paint_black.setStrokeWidth(tb*1.72f); // 线宽
		paint_black.setStyle(Paint.Style.STROKE);
		//圆环进度  跨笔触
		paint_white = new Paint();
		paint_white.setAntiAlias(true);
		paint_white.setColor(whiteColor);
		paint_white.setStrokeWidth(tb*1.8f);
		paint_white.setStyle(Paint.Style.STROKE);
		paint_white.setStrokeCap(Paint.Cap.ROUND); 
		paint_white.setShadowLayer(12, 0, 0,blackColor);// 设置阴影

		//中间小圆形
		paint_bg = new Paint();
		paint_bg.setAntiAlias(true);
		paint_bg.setColor(blackColor);
		paint_bg.setTextSize(tb*6);
		paint_bg.setStrokeWidth(tb*0.1f);
		paint_bg.setTextAlign(Paint.Align.CENTER);
		paint_bg.setStyle(Paint.Style.STROKE);
		//中间水文字
		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(cwhiteColor);
		paint_text.setTextSize(tb*6.3f);
		paint_text.setStrokeWidth(tb*0.2f);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.FILL);
		paint_text.setTypeface(CtUtils.getTypeFace(context, "DINCOND-MEDIUM.OTF"));
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xffffffff);
		paint.setTextSize(tb*1.8f);
		paint.setStrokeWidth(tb*0.2f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);

		// 画线路
		rectf = new RectF();
	}

	@Override protected void onDraw(Canvas c) {
		super.onDraw(c);
		// Integer division, so odd sizes lose half a pixel.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		//底圆
		arcSize = centerY - 1.5f*tb;
		rectf.set(centerX - arcSize, centerY - arcSize, centerX+ arcSize, centerY + arcSize);
		// -90 degrees is the top of the circle; the sweep runs clockwise.
		c.drawArc(rectf, -90, 360, false, paint_black);
		
		// 进度条 
		paint_white.setStyle(Paint.Style.STROKE);
		if(Proportion>=100){
			paint_white.setColor(cwhiteColor);
		}else{
			paint_white.setColor(whiteColor);
		}
		
		arcSize = centerY - 1.5f*tb;
		rectf.set(centerX - arcSize, centerY - arcSize, centerX + arcSize, centerY + arcSize);
		c.drawArc(rectf, -90, sweepAngle, false, paint_white);


		// 中间圆
		arcSize = centerY - 3.5f*tb;
		paint_bg.setColor(blackColor);
		rectf.set(centerX - arcSize, centerY - arcSize, centerX + arcSize,centerY + arcSize);
		c.drawArc(rectf, 0, 360, false, paint_bg);

		if (rotatBool) {
			paint_bg.setColor(0xa0ffffff);
			// A 150-degree segment starting at the spinner offset, drawn only while refreshing.
			c.drawArc(rectf, rotating-90, 150, false, paint_bg);
		}
		// Defaults to true, so the hint shows until rotatingEnd saves false.
		boolean temp = CtUtils.getBoolean(context, "rotatBool", true);
		if(temp){
			paint.setColor(0x80ffffff);
			paint.setTextSize(tb*1.6f);
			c.drawText(strtext, centerX, centerY-3.5f*tb,paint);// 文字
		}
		// 水量按用户的单位显示
		String waterStr =CtUtils.mlToOZ(context, water);
		// CtUtils.mlToOZ formats the ml value for display, and mlToOZUnit below gives the matching
		// unit label.
		c.drawText(waterStr, centerX, centerY + 2.3f*tb,paint_text);// 数字
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(tb*2.1f);
		paint.setColor(0xffffffff);
		c.drawText(CtUtils.mlToOZUnit(context) , centerX, centerY + 5.5f*tb,  paint);
	}


	/**
	 * 更新UI
	 * @param water
	 * @param goal
	 */
	public void updateView(int water,int goal) {
		this.goal=goal;
		this.water=water;
		// Example: water 1500 and goal 2000 give 75, so the sweep is 270 degrees. With goal 0, a
		// positive water gives Infinity, which is capped to 100, and 0/0 gives NaN, which casts to
		// 0.
		ratio = (int) (((float)water/goal*100));
		Proportion = ratio;
		if(Proportion>=100){
			Proportion=100;
		}
		sweepAngle = Proportion * 3.6F;
		postInvalidate();
	}

	/**
	 * 开始刷新
	 */
	public void rotatingStart() {
		// The flag check stops a second thread from starting while one is running.
		if (!rotatBool) {
			rotatBool = true;
			rotating = 0;
			new thread();
		}
	}

	@Override protected void onMeasure(int wMS, int hMS) {
		setMeasuredDimension(wMS, hMS);
	}

	// 刷新动画线程
	class thread implements Runnable {
		private Thread thread = new Thread(this);
		int count;

		public thread() {
			thread.start();
		}

		/**
		 * The flag is checked only after a completed sleep; an interrupt goes straight back to
		 * sleeping.
		 */
		@Override public void run() {
			while (true) {
				try {
					Thread.sleep(20);
					rotating = rotating + 8;
					postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				if (!rotatBool) {
					return;
				}
			}
		}
	}
	
	/**
	 * 是否在刷新
	 * @return
	 */
	public boolean getRotatBool(){
		return rotatBool;
	}

	/**
	 * 结束刷新
	 */
	public void rotatingEnd() {
		// The running thread notices this at its next check, up to 20 ms later.
		rotatBool = false;
		CtUtils.saveBoolean(context, "rotatBool", false);
	}

}
