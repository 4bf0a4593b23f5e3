/*
 * Draws and moves one white vertical streak that slides down the screen, slowing and fading over
 * finishTime. It restarts at the top at a new x once it passes the bottom, keeping its current
 * speed and alpha.
 */
package com.solrania.platform.rocket.entity.rocketitem;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.RectF;

import com.solrania.platform.rocket.activity.RocketSurfaceView;

//气流线
public class WindLine {
	RocketSurfaceView msv;
	float x,y;
	float w,h;
	float alpha, alphaSpeed;
	Resources resources;
	RectF rectF;


	/*飞船速度*/
	double nebulaSpeed;
	/*飞船速度的减速度*/
	double	jianSpeed;
	public WindLine(RocketSurfaceView sv){
		msv=sv;
		resources=msv.getResources();
		init();
	}
	
	public void init(){
		w = 1*msv.dp;
		h = 180*msv.dp;
		initParam();
	}

	public void initParam() {
		x = (float) msv.logicUtil.GetRandomDate((int)(10*msv.dp), (int)(msv.Screen_w-10*msv.dp));
		y = 0;
	}
	
	public void draw(){

		msv.paint.setStrokeWidth(w);
		msv.paint.setColor(Color.argb((int)alpha, 255, 255, 255));
 		msv.canvas.drawLine(x, y, x, y+h, msv.paint);
		// Resets the shared paint so this stroke width and colour do not carry over to later
		// draws.
		msv.paint.reset();
	}

	public void logic(){
		y=(float)(y+nebulaSpeed);
		if(nebulaSpeed>0)
			nebulaSpeed=nebulaSpeed-jianSpeed/msv.timeBySecond;
		else
			nebulaSpeed=0;
		if(alpha>0)
			alpha-=alphaSpeed;
		else
			alpha=0;
		if(y>msv.Screen_h)
			initParam();
	}
	
	public void setSpeed(){
        nebulaSpeed=250*msv.dp;
		// Speed and alpha are scaled so both reach zero after finishTime/1000 × timeBySecond logic
		// calls, e.g. 60 calls for 2000 ms at 30.
		jianSpeed=nebulaSpeed	/(msv.finishTime/1000f);

		alpha=179;
		alphaSpeed=(alpha/(msv.finishTime/1000f))/msv.timeBySecond;
	}
	
}
