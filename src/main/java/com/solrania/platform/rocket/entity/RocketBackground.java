/*
 * Scrolls two full-screen backgrounds down in a loop and slides an earth image off the bottom, all
 * slowing to a stop. setSpeed sets the starting speeds. logic moves the backgrounds, logic4Earth
 * moves the earth, and draw paints bg, bg2 and earth in that order.
 */
package com.solrania.platform.rocket.entity;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.solrania.platform.rocket.activity.RocketSurfaceView;

/**
 * 我的地球 时空的界限
 * 
 * 
 */
public class RocketBackground {

	private RocketSurfaceView msv;
	private Resources resources;

	private Bitmap bgBitmap; // 第一张背景
	private Bitmap bgBitmap2; // 第二张背景
	private Bitmap earth; // 星球

	private float y; // y坐标
	private float y2; // y2坐标
	private float speed1; // 速度1
	private float speed2; // 速度2
	private float jianSpeed; // 减速量
	
	private float w; //屏幕宽
	private float h; //屏幕高
	
	private float earthW; //地球画面宽
	private float earthH; //地球画面高
	private float earthY; //地球画面top
	private float earthSpeed; //地球速度
	private float earthJian; //地球减速
	
	public RocketBackground(RocketSurfaceView msv) {
		this.msv = msv;
		resources = msv.getResources();
		init();
	}
	
	//加载资源
	private void init(){
		w = msv.Screen_w;
		h = msv.Screen_h;
		
		// Runs before loading because the earth's scaled size is set there.
		initParameters();
		
		if (bgBitmap == null) {
			bgBitmap = msv.imageUtil.getBitmap("/assets/rocket/rocket_launch_bg1.jpg");
			bgBitmap = msv.imageUtil.zoomBitmap(bgBitmap, w, h );
		}
		if (bgBitmap2 == null) {
			bgBitmap2 = msv.imageUtil.getBitmap("/assets/rocket/rocket_launch_bg2.jpg");
			bgBitmap2 = msv.imageUtil.zoomBitmap(bgBitmap2, w, h );
		}
		if (earth == null) {
			earth = msv.imageUtil.getBitmap("/assets/rocket/rocket_launch_earth.png");
			earth = msv.imageUtil.zoomBitmap(earth, earthW, earthH );
		}
	}
	
	public void resetBitmap(){
		if (bgBitmap != null){
			bgBitmap.recycle();
			bgBitmap = null;
		}
		
		if (bgBitmap2 != null){
			bgBitmap2.recycle();
			bgBitmap2 = null;
		}
		
		if (earth != null){
			earth.recycle();
			earth  = null;
		}
	}
	
	public void initParameters() {
		y = 0;
		// The second image starts one screen above the first so the two tile.
		y2 = -msv.Screen_h;
		
		earthW = msv.Screen_w;
		earthH = (500f/3)*msv.dp;
		earthY = msv.Screen_h - earthH;
	}

	public void resetParameters1() {
		// Moves the first image one screen above the second: h 1920, y 1920 and y2 0 give y -1920.
		y = y2 - msv.Screen_h;
	}

	private void resetParameters2() {
		y2 = y - msv.Screen_h;
	}

	public void draw() {
		if (bgBitmap != null) {
			msv.canvas.drawBitmap(bgBitmap, 0, y, msv.paint);
		}

		if (bgBitmap2 != null) {
			msv.canvas.drawBitmap(bgBitmap2, 0, y2, msv.paint);
		}
		if (earth != null){
			msv.canvas.drawBitmap(earth, 0, earthY, msv.paint);
		}
	}

	public void logic() {
		y += speed1;
		y2 += speed2;
		
		if(speed1>0){
			speed1 -= jianSpeed;
		}else{
			speed1=0f;
		}
		if(speed2>0){
			speed2 -= jianSpeed;
		}else{
			speed2=0f;
		}
		if (y >= msv.Screen_h) {
			System.out.println("----y:" + y);
			resetParameters1();
		}
		if (y2 >= msv.Screen_h) {
			System.out.println("----y2:" + y2);
			resetParameters2();
		}
	}
	
	//单独为地球减速的方法
	public void logic4Earth(){
		// The earth moves only until its top passes the screen bottom, then it is pinned there.
		if(earthY<msv.Screen_h){
			earthY += earthSpeed;
			if(earthSpeed>0){
				earthSpeed -= earthJian;
			}else{
				earthSpeed = 0;
			}
		}else{
			earthY = msv.Screen_h;
		}
	}

	public void setSpeed() {
		// Earth speed falls to zero after timeBySecond ticks: earthY 1420 and timeBySecond 20 give
		// 71 per tick, dropping 3.55 per tick.
		earthSpeed = (earthY)/msv.timeBySecond;
		earthJian = earthSpeed / msv.timeBySecond;
		
		speed1 = (15 * msv.dp);
		speed2 = speed1;
		// Background speed reaches zero after finishTime/1000 times timeBySecond ticks, so 5000
		// and 20 give 100 ticks.
		jianSpeed = speed2 / ((float)msv.finishTime / 1000) / msv.timeBySecond;
	}
}
