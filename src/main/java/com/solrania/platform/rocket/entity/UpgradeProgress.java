/*
 * A progress bar with two layers, drawn on its own surface. Callers pass fractions to setProgress.
 * A logic thread slides the bar end x and the translucent floor end floorX toward matching pixel
 * targets by fixed steps, while a draw thread repaints every 25 ms. Both threads start in
 * surfaceCreated and loop while the shared flag is true; surfaceDestroyed clears the flag so both
 * loops end.
 */
package com.solrania.platform.rocket.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solrania.platform.R;
import com.solrania.platform.rocket.until.ImageUtil;
import com.solrania.platform.rocket.until.LogicUtil;

public class UpgradeProgress extends SurfaceView implements SurfaceHolder.Callback{
	/* 自适应参数 */
	public float Screen_w;// surfaceview
	public float Screen_h;
	public int ThreadSleepTime;
	public Rect textRect;
	public Typeface boldTypeface;
	public ImageUtil imageUtil;
	public LogicUtil logicUtil;
	private Canvas canvas; 
	private SurfaceHolder surfaceHolder;
	private Bitmap progress; 
	private Bitmap progressBg;
	public float progressW;
	public float progressH; 
	private Paint paint; 
	private  int target = 100;
	float x,targetX,floorTargetX,floorX;
	private float progressValue,progressFloorValue;
	private boolean flag;
	private float dp ;
	public UpgradeProgress(Context context) {
		super(context);
		init(context);

	}

	public UpgradeProgress(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}

	public UpgradeProgress(Context context, AttributeSet attrs,
						   int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}

	 

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
			int arg3) {

	}
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		 flag = true;
		
		ThreadSleepTime = 25;
		/* 获取各项自适应属性 */ 
		Screen_w = getWidth();
		Screen_h = getHeight();
		 

		new Thread(DealRunnable).start();
		new Thread(DrawRunnable).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		flag = false;
		 
	}
	private void init(Context context) {
		imageUtil = new ImageUtil();
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		canvas = new Canvas();
		paint = new Paint();
		textRect = new Rect();

		dp = this.getResources().getDimension(R.dimen.game_unit);
		
		// The bar size is given in multiples of game_unit. Both bitmaps are scaled to exactly this
		// size, so they line up when drawn at the origin.
		progressW = 153.33333f*dp;
		progressH = 13.333333f*dp;
		
		progress = BitmapFactory.decodeResource(getResources(),
				R.drawable.game_rocket_upgrade_thrust_progress);
		progress = imageUtil.zoomBitmap(progress, progressW, progressH);
		
		progressBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.game_rocket_upgrade_thrust_bg);
		progressBg = imageUtil.zoomBitmap(progressBg, progressW, progressH);
		boldTypeface = getTypeFace(context,"AGENCYB.TTF");
		 

		 
	}

	
	Runnable DealRunnable = new Runnable() {
		@Override
		public void run() {
			while (flag) {
				logic();
				try {
					Thread.sleep(ThreadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};

	
	Runnable DrawRunnable = new Runnable() {
		@Override
		public void run() {
			while (flag) {
				try {
					// The locked canvas is stored in the shared field that draw() paints into. It
					// is posted in finally, so an exception in draw does not leave the surface
					// locked.
					canvas = surfaceHolder.lockCanvas();
					if (canvas != null) {
						draw();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null)
						surfaceHolder.unlockCanvasAndPost(canvas);
				}
				try {
					Thread.sleep(ThreadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};

	private void logic() {
		
 		// This reduces to progressValue / target * progressW. For example, setProgress(0.4, ...)
 		// gives a value of 40 and a target at 0.4 of the bar width.
 		targetX = (float) (progressW -(1-progressValue/target)*progressW);
 		floorTargetX = (float) (progressW -(1-progressFloorValue/target)*progressW);
 		
		// Both checks run in the same call, so near the target they cancel out. With x at 0, a
		// target of 2 dp and a step of 4.5 dp, x goes to 4.5 dp and then back to 0. As a result, x
		// settles up to one step below its target.
		if(x<targetX){
			x+=4.5f*dp;
		}
		if(x>targetX){
			x-=4.5f*dp;
		}
		
		if(floorX<floorTargetX){
			floorX+=5f*dp;
		}
		if(floorX>floorTargetX){
			floorX-=5f*dp;
		}
	}

	private void draw() {
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(),paint);
		paint.reset();
		paint.setColor(Color.WHITE);
		paint.setAlpha(70);
		paint.setStrokeWidth(progressH);
		paint.setStyle(Paint.Style.FILL);
		// The floor layer is white at alpha 70, filled up to floorX. paint is reset after each
		// layer so its colour and alpha do not tint the bitmaps.
		canvas.drawRect(0, 0, floorX, progressH, paint);
		paint.reset();
		canvas.save();
		// Clipping to width x reveals the left part of the full-size progress bitmap instead of
		// stretching it.
		canvas.clipRect(0, 0, x, progressH);
		canvas.drawBitmap(progress, 0, 0, paint);
		canvas.restore();
		canvas.drawBitmap(progressBg, 0, 0, paint);
	}
	
	public static final Typeface getTypeFace(Context context,String fileName) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fileName);
		return tf;
	}

	/**
	 * Fractions are scaled by target (100), so 1 gives a full bar.
	 */
	public void setProgress(float progress,float floorProgress){
		progressValue = (progress*target);
		progressFloorValue = (floorProgress*target);
	}
	
	/**
	 * Only the main bar's value is cleared; the floor keeps its last target.
	 */
	public void reset(){
		progressValue = 0;
	}
	 
	
}
