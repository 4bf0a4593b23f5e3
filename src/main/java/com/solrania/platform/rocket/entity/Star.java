/*
 * A falling star sprite that shows one frame from a strip of ten frames and drifts down the
 * screen. setSpeed gives it a random speed and a deceleration, and logic moves it and slows it on
 * each tick. When it passes the bottom edge, it respawns above the screen at a random position
 * with a random frame.
 */
package com.solrania.platform.rocket.entity;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.solrania.platform.rocket.activity.RocketSurfaceView;

public class Star extends Wizard {
	int starFinishTime;
	float starW;             // 宽高
	float starH; 
	float starX; 
	float starY; 
	int imageCount ;
	RocketSurfaceView msv;
	Bitmap nebulaBmp;        // 星云bitmap
	Resources resources;
	private int id;
	int starImageId;
	double starSpeed ;
	double jianSpeed ;
	int timeCont;
	int count = 0;
	public Star(RocketSurfaceView msv, int id,int nebulaFinishTime){
		this.imageCount = 10;
		this.msv = msv;
		this.id = id;
		this.starFinishTime = nebulaFinishTime;
		nebulaInit();
	}

	public void nebulaInit(){
		resources = msv.getResources();
		nebulaBmp = msv.imageUtil.getBitmap("/assets/rocket_star.png");
		nebulaBmp = msv.imageUtil.zoomBitmap(nebulaBmp, nebulaBmp.getWidth()/1, nebulaBmp.getHeight()/1);
		// The strip holds imageCount frames side by side, so one frame is a tenth of the bitmap's
		// width.
		starW =  nebulaBmp.getWidth() /  imageCount; 
		starH =  nebulaBmp.getHeight(); 
		initParameters();
	}
	
	private void initParameters(){
		starX = msv.logicUtil.GetRandomDate(0, (int)(msv.Screen_w - nebulaBmp.getWidth() / 8));
		// Star 0 starts within a quarter screen above the top. The others start within half a
		// screen, or within a full screen once they have wrapped since they last stopped.
		if(id==0){
			starY = msv.logicUtil.GetRandomDate(-(int)msv.Screen_h/4, 0);
		}else {
			if(count>0){
				starY = msv.logicUtil.GetRandomDate(-(int)msv.Screen_h, 0);
			}else{
				starY = msv.logicUtil.GetRandomDate(-(int)msv.Screen_h/2, 0);
			}
			
		}
		starImageId  = msv.logicUtil.GetRandomDate(0, imageCount-1);
	}
	@Override
	public void logic() {
		starY+=starSpeed;
		
		if(starSpeed>0){
			starSpeed-=jianSpeed/msv.timeBySecond;
		}else {
			count = 0;
			starSpeed = 0;
		}
		
		if(starY>msv.Screen_h){
			count++;
			initParameters();
			
		}
	}

	@Override
	public void draw() {
		int FrameW =  (int)starW;
		int FrameH =  (int)starH;
		int col =  imageCount;

		// Example: frame 3 with starW 20 gives x 60. The bitmap is shifted left by 60 and clipped
		// to one frame width, so only frame 3 shows.
		int x =  (starImageId % col)  * FrameW;
		int y =  (starImageId / col)  * FrameH;
		msv.canvas.save();
		msv.canvas.clipRect(starX , starY, starX +  starW, starY +  starH ) ;
		msv.canvas.drawBitmap(nebulaBmp, starX - x, starY - y , msv.paint);
		msv.canvas.restore();
	}

	public void setSpeed(){
		starSpeed = (int ) msv.logicUtil.GetRandomDate(20,40);// 数越大速度越高
		
		// The deceleration is the start speed divided by msv.finishTime in seconds: a speed of 30
		// with 3000 ms gives 10. logic subtracts this value divided by msv.timeBySecond on each
		// tick.
		jianSpeed = starSpeed/((float)msv.finishTime/1000); 
	}
}
