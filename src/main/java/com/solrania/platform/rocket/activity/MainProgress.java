/*
 * Draws a horizontal progress bar on a SurfaceView using two threads started in surfaceCreated:
 * one moves the fill edge x toward the target every 25 ms, and the other redraws the layered
 * bitmaps. Both loops stop when surfaceDestroyed clears flag. setProgress takes a fraction, turns
 * it into 0–100 and picks the direction x should travel, so the fill slides rather than jumps.
 */
package com.solrania.platform.rocket.activity;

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

public class MainProgress extends SurfaceView implements SurfaceHolder.Callback{
	
	
	private boolean flag ;
	private SurfaceHolder surfaceHolder;
	private Canvas canvas;
	private Paint paint;
	
	public int ThreadSleepTime;
	
	public float Screen_w,Screen_h;
	public float progressW;
	public float progressH;
	private float dp;

	
	private Bitmap progress;
	private Bitmap progressBg;
	private Bitmap progressTop;
	private Bitmap progressBottom;

	
	public Rect textRect;
	/**
	 * Full scale of progressValue; setProgress clamps to it.
	 */
	private int target=100;
	private int state=0;
	private static final int up=0;
	private static final int down=1;
	
	
	float lastValue;
	private float progressValue;
	private float progressFloorValue;
	
	public Typeface boldTypeface;

	
	public LogicUtil logicUtil;
	public ImageUtil imageUtil;
	
	float x,targetX;

	public MainProgress(Context context) {
		super(context);
		init(context);
	}

	public MainProgress(Context context,AttributeSet attr) {
		super(context,attr);
		init(context);
	}
	public MainProgress(Context context, AttributeSet attr,int defStyle) {
		super(context,attr,defStyle);
		init(context);
	}
	
	
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		

	}


	public void surfaceCreated(SurfaceHolder holder) {
		flag=true;
		ThreadSleepTime=25;
		Screen_w=getWidth();
		Screen_h=getHeight();
		new Thread(DealRunnable).start();
		new Thread(DrawRunnable).start();
	}


	public void surfaceDestroyed(SurfaceHolder holder) {
		flag=false;
	}
	
	private void init(Context context){
		lastValue=0;
		imageUtil=new ImageUtil();
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		canvas=new Canvas();
		paint=new Paint();
		textRect=new Rect();

        dp = getResources().getDimension(R.dimen.game_unit);

		// 134.66667 + 5 = 139.66667 dp units; the fill bitmap gets 5 units more width than the
		// other three layers.
		progressW = 134.66667f*dp+5*dp;
		progressH = 
		
		14.666667f*dp;
		

		progress=BitmapFactory.decodeResource(getResources(), R.drawable.game_rocket_progress);
		progress=imageUtil.zoomBitmap(progress, progressW, progressH);
		progressBg = BitmapFactory.decodeResource(getResources(), R.drawable.game_rocket_progress_bg);
		progressBg=imageUtil.zoomBitmap(progressBg, progressW-5*dp, progressH);
		progressTop = BitmapFactory.decodeResource(getResources(), R.drawable.game_rocket_progress_top);
		progressTop=imageUtil.zoomBitmap(progressTop, progressW-5*dp, progressH);
		progressBottom = BitmapFactory.decodeResource(getResources(), R.drawable.game_rocket_progress_bg_bottom);
		progressBottom=imageUtil.zoomBitmap(progressBottom, progressW-5*dp, progressH);
		
		
		boldTypeface = getTypeFace(context,"AGENCYB.TTF");
	}
	

	Runnable DealRunnable=new Runnable() {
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
	
	Runnable DrawRunnable=new Runnable() {
		public void run() {
			while (flag) {
				try {
					// lockCanvas gives null when the surface is not ready, so draw and
					// unlockCanvasAndPost run only for a locked canvas.
					canvas=surfaceHolder.lockCanvas();
					if(canvas!=null)draw();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(canvas!=null)surfaceHolder.unlockCanvasAndPost(canvas);			
				}
				try {
					Thread.sleep(ThreadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
		}
	};
	
 
	private void logic(){

		// Simplifies to progressValue / 100 × progressW; at 50, with progressW at 139.67 dp units,
		// the target is about 69.8.
		targetX = progressW - (1 - progressValue / target ) * progressW;		

		switch (state) {
		case up:
			
			// Steps 8 dp units per tick and may overshoot once, after which the else branch snaps
			// x to targetX: from 0 to 69.8, the ninth step reaches 72 and the tenth tick snaps
			// back.
			if(x<targetX){
				x=x+8*dp;
			}else{
				x=targetX;
			}
			break;
		case down:
			
			if(x>targetX){
				x=x-8*dp;
			}else{
				x=targetX;
			}
			break;
		}
		
	}
	
	private void draw(){
		paint.setColor(Color.BLACK);
		// 清理屏幕
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

		paint.reset();
		canvas.drawBitmap(progressBottom, 0,0, paint);
		
		canvas.save();
		// The clip shows only the filled part of the fill bitmap; save and restore keep it off the
		// overlays drawn afterwards.
		canvas.clipRect(0, 0, x, progressH);
		canvas.drawBitmap(progress, 0,0, paint);
		canvas.restore();
		
		canvas.drawBitmap(progressBg, 0,0, paint);
		canvas.drawBitmap(progressTop, 0,0, paint);
		
	}
	
	
	public static final Typeface getTypeFace(Context cx, String str){
	    Typeface tf = Typeface.createFromAsset(cx.getAssets(), str);
	    return tf;
	}

	public void setProgress(float mProgress){
		// For example, 0.42 becomes 42; inputs above 1 are clamped to 100.
		progressValue = mProgress * 100;
		if (progressValue>100) {
			progressValue=100;
		}
		
		// An unchanged value chooses down, which snaps x straight to targetX if x is still below
		// it.
		if (progressValue>lastValue) {
			state=up;
		}else{
			state=down;
		}
		
		System.out.println("----"+lastValue);
		lastValue=progressValue;
		
		
	
	}
	
}
