/*
 * Spins an image endlessly while a connection is in progress and stops it on request, holding the
 * animator in one static field shared by all callers; actionDisConncetion does nothing until
 * actionConncetion has run.
 */
package com.solrania.platform.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class BleConnectionAnimation{

	/**
	 * Only the most recent animator is kept here, so each start replaces the reference and a stop
	 * cancels only that one.
	 */
	private static ObjectAnimator weightCircleRotation;
	
	private static float xuxian1X;
	private static float xuxian2X;
	
	
	private static void initXY(ImageView xuxian1,ImageView xuxian2){
		
		xuxian1X = xuxian1.getX();
		xuxian2X = xuxian2.getX();
		
		
	}
	
	public static void actionConncetion(ImageView weightCircle){

		
		
		weightCircleRotation = ObjectAnimator.ofFloat(weightCircle, "rotation", 0, 360);
		weightCircleRotation.setRepeatMode(ObjectAnimator.RESTART);
		weightCircleRotation.setRepeatCount(ValueAnimator.INFINITE);
		weightCircleRotation.setDuration(500);
		weightCircleRotation.setInterpolator(new LinearInterpolator());
		// A later animator on the same view and property cancels this one when it starts.
		weightCircleRotation.setAutoCancel(true);
		weightCircleRotation.start();
		
		}
		
	public static void actionDisConncetion(){
		
		if (weightCircleRotation!=null) {
			weightCircleRotation.cancel();
		}
		
		
	}
	
	
	static AnimatorSet set;
	static AnimatorSet mySet;
	
}
