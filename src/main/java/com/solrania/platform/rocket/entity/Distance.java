/*
 * Counts a displayed distance up toward a target with linear deceleration and reports each value
 * to the view's listener. setDistance stores the target and recomputes the speeds; distanceLogic
 * runs once per frame.
 */
package com.solrania.platform.rocket.entity;

import android.content.res.Resources;

import com.solrania.platform.rocket.activity.RocketSurfaceView;

/**
 * 路程
 * 
 * 
 */
public class Distance {

	RocketSurfaceView msv;
	Resources resources;
	
	public float distanceSpeed;//路程速度
	public float jianSpeed; //路程减速度
	public int tempDistance;//当前显示的距离
	public int targetDistance;//目标距离
	
	public Distance(RocketSurfaceView msv) {
		this.msv = msv;
		resources = msv.getResources();
		distanceInit();
	}

	public void distanceInit() {
		tempDistance = 0;
		//设置距离速率
		distanceSpeed = 2*(float)targetDistance/((float)msv.finishTime/1000)/msv.timeBySecond;
		jianSpeed = distanceSpeed/((float)msv.finishTime/1000);
		if(msv.upListener!=null){
			msv.upListener.updateDistance(tempDistance);
		}
	}
		
	public void distanceLogic() {
		tempDistance += Math.round(distanceSpeed);
		if (tempDistance < targetDistance) {
			if (distanceSpeed > 0) {
				distanceSpeed -= jianSpeed/msv.timeBySecond;
			} else {
				distanceSpeed = 0;
			}
		}else{
			tempDistance = targetDistance;
		}
		if(msv.upListener!=null){
			msv.upListener.updateDistance(tempDistance);
		}
	}
	
	public void distanceDraw() {
	}

	public void setDistance(int distance) {
		this.targetDistance = distance;
		distanceInit();
	}
}
