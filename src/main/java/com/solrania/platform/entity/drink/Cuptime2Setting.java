/*
 * Holds one user's cup settings and mirrors them to CtUtils storage under keys made of the uid
 * followed by a field name, e.g. uid "7" gives "7goal". getValue loads all five values, with goal
 * defaulting to 2000 and the times to tempStart and tempEnd. Each setter updates the field and
 * saves it in the same call. setValue leaves the times alone; setTime and getTime handle those.
 */
package com.solrania.platform.entity.drink;

import android.content.Context;

import com.solrania.platform.util.CtUtils;

public class Cuptime2Setting {
	
	public int goal,startTime,endTime;
	public boolean vibration,sound;
	
	private String GOAL = "goal", VIBRATION = "vibration", SOUND = "sound";
	
	private int tempStart=691200;
	private int tempEnd=1900800;
	
	public void getValue(Context context,String uid){
		goal = CtUtils.getInteger(context, uid+GOAL, 2000);
		vibration = CtUtils.getBoolean2(context, uid+VIBRATION);
		sound = CtUtils.getBoolean2(context, uid+SOUND);
		startTime = CtUtils.getInteger(context, uid+"startTime", tempStart);
		endTime = CtUtils.getInteger(context, uid+"endTime", tempEnd);
	}
	
	public void setValue(Context context,int goal,boolean vibration,boolean sound,String uid){
		this.goal=goal;
		this.vibration=vibration;
		this.sound=sound;
		CtUtils.saveInteger(context, uid+GOAL, goal);
		CtUtils.saveBoolean(context, uid+VIBRATION, vibration);
		CtUtils.saveBoolean(context, uid+SOUND, sound);
	}
	
	public void setGoal(Context context,int goal,String uid){
		this.goal=goal;
		CtUtils.saveInteger(context, uid+GOAL, goal);
	}
	
	public void setTime(Context context,int startTime,int endTime,String uid){
		// A zero start or end falls back to the same default that getValue uses, so 0 is never
		// stored.
		this.startTime=startTime==0?tempStart:startTime;
		this.endTime=endTime==0?tempEnd:endTime;
		CtUtils.saveInteger(context, uid+"startTime", this.startTime);
		CtUtils.saveInteger(context, uid+"endTime", this.endTime);
	}
	
	public void getTime(Context context,String uid){
		startTime = CtUtils.getInteger(context, uid + "startTime", tempStart);
		endTime = CtUtils.getInteger(context, uid + "endTime", tempEnd);
	}
}
