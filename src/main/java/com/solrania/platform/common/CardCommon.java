/*
 * Process-wide static store for the current activity readings and the user's daily goals. initData
 * loads the goals through CtUtils with defaults of 10000 steps, 1000 calories, distance 2, drink
 * 2000 and pm 0, and saveData writes the same five keys back. The readings themselves are not
 * saved by saveData, and reset zeroes them but leaves pm and the goals untouched.
 */
package com.solrania.platform.common;

import android.app.Activity;

import com.solrania.platform.util.CtUtils;

public class CardCommon {

	//步数
	public static int step;
	//热量
	public static int cal;
	//阻力
	public static float resistance;
	//距离
	public static float distance;
	//喝水量
	public static int drink=1000;
	
	
	//目标
	public static int targetStep;
	public static int targetCal;
	public static float targetDistance;
	/**
	 * This initial value holds only until initData replaces it with the stored value or the
	 * default of 2000.
	 */
	public static int targetDrink=2000;

	//pm25
	public static int pm;
	
	//起始步数
	public static int laststep;
	
	public static final String SPORT_STEP_CHANGE="sport_step_change";
	public static final int RECORD_STEP=50;
	public static int circleState=0;
	//0:饼状图pager,1:柱状图pager
	
	public static final void initData(Activity a){
		targetStep=CtUtils.getInteger(a, "targetStep",10000);
		targetCal=CtUtils.getInteger(a, "targetCal",1000);
		targetDistance=CtUtils.getFloat(a, "targetDistance",2);
		targetDrink=CtUtils.getInteger(a, "targetDrink",2000);
		pm=CtUtils.getInteger(a, "pm",0);
	}
	
	public static final void saveData(Activity a){
		CtUtils.saveInteger(a, "targetStep",targetStep);
		CtUtils.saveInteger(a, "targetCal",targetCal);
		CtUtils.saveFloat(a, "targetDistance",targetDistance);
		CtUtils.saveInteger(a, "targetDrink",targetDrink);
		CtUtils.saveInteger(a, "pm",pm);
		
	}
	
	public static final void reset(){
		step = 0;
		cal = 0;
		distance = 0;
		drink = 0;
		resistance = 0;
	}
	
}
