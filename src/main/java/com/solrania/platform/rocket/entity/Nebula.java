/*
 * A falling sprite cut from an eight-cell horizontal strip, dropped at a random x above the screen
 * and slowed each tick until it stops. setSpeed must run before logic gives it motion. When its
 * speed reaches zero the listener's gameOver fires once, and passing the bottom edge respawns it
 * with a new position and cell.
 */
package com.solrania.platform.rocket.entity;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.solrania.platform.rocket.activity.RocketSurfaceView;

/**
 * 气体星云类
 * 
 * 
 */
public class Nebula extends Wizard {

	double nebulaSpeed; //星云速度
	double jianSpeed; //星云减速度
	float nebulaX;
	float nebulaY;
	float nebulaW;
	float nebulaH;
	int nebulaImageId;
	Bitmap nebulaBmp;
	int count = 0;
	int overCount = 0;
	int imageCount = 8;
	
	RocketSurfaceView msv;
	Resources resources;
	
	private int id; //星云ID
	
	public Nebula(RocketSurfaceView msv, int id) {
		this.msv = msv;
		this.id = id;
		nebulaInit();
	}

	public void nebulaInit() {
		resources = msv.getResources();
		int defaultW = (int)(266.66666f * msv.dp );
		int defaultH = (int)(33.333332f * msv.dp ); 
		
		if (nebulaBmp==null) {
			nebulaBmp = msv.imageUtil.getBitmap("/assets/rocket/rocket_yunshi2.png");
			nebulaBmp = msv.imageUtil.zoomBitmap(nebulaBmp, nebulaBmp.getWidth(), nebulaBmp.getHeight());
		}
		
		// Frame width is one eighth of the strip; height is the whole strip.
		nebulaW = nebulaBmp.getWidth()/imageCount;
		nebulaH = nebulaBmp.getHeight();
	}
	
	public void resetBitmap(){
		if (nebulaBmp != null){
			nebulaBmp.recycle();
			nebulaBmp = null;
		}
	}
	
	public void initParameters()
	{
		overCount = 0;
		count = 0;
		// The x range leaves room for one full cell at the right edge.
		this.nebulaX = msv.logicUtil.GetRandomDate(0, (int)(msv.Screen_w-(nebulaBmp.getWidth()/8)));
		
		// Id 0 starts within a quarter screen above the top; other ids start within half a screen.
		if(id == 0){
			//表示是第一朵云
			this.nebulaY = msv.logicUtil.GetRandomDate((-(int)msv.Screen_h)/4, 0);
		}else{
		if (count>0) {
			this.nebulaY = msv.logicUtil.GetRandomDate(-(int)msv.Screen_h, 0);
		}else {
			this.nebulaY = msv.logicUtil.GetRandomDate((-(int)msv.Screen_h)/2, 0);
		}	
		}
		
		nebulaImageId = msv.logicUtil.GetRandomDate(0, imageCount-1);
	}
	
	public void logic()
	{
		this.nebulaY += nebulaSpeed;
		
		if (nebulaSpeed>0) {
			nebulaSpeed -= jianSpeed/msv.timeBySecond;
		}else {
			// overCount makes gameOver fire only on the first stopped tick.
			if(overCount==0){
				msv.upListener.gameOver();
			}
			overCount++;
			count = 0;
			nebulaSpeed = 0;
		}
				
		if(nebulaY>msv.Screen_h)
		{
			count++;
			initParameters();
		}
	}
	
	public void draw()
	{
		int FrameW = (int)nebulaW;
		int FrameH = (int)nebulaH;
	
		int x = (nebulaImageId%imageCount)*FrameW;
		int y = (nebulaImageId/imageCount)*FrameH;
		
		msv.canvas.save(); //保存画布快照1
		msv.canvas.clipRect(nebulaX, nebulaY, nebulaX +nebulaW, nebulaY+nebulaH); //cell区裁断,这样就不需要理会后面特效等图片的destRect设置(减少cell图片自带的空白导致的美术偏移)
		if (nebulaBmp != null){
			msv.canvas.drawBitmap(nebulaBmp, nebulaX-x, nebulaY-y, msv.paint);
		}
		msv.canvas.restore(); //恢复快照1
	}
	
	public void setSpeed() {
		// jianSpeed makes the speed reach zero after finishTime ms: speed 60 and finishTime 4000
		// give 15, so 0.75 per tick at 20 ticks per second, stopping in 80 ticks.
		nebulaSpeed = msv.logicUtil.GetRandomDate((int)(50*msv.dp), (int)(100*msv.dp));
		jianSpeed = nebulaSpeed/((float)msv.finishTime/1000);
	}
}
