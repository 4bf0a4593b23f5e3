/*
 * Shows a view and spins it endlessly about its center, one turn per second, until a delayed
 * message clears the animation and hides the view after 12 seconds. A listener records whether the
 * spin is running, and getAnimationState reports it.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class Rotateanin {
	private int TIMEOUT = 12000;
	private RotateAnimation rotateAnimation;
	private Paint paint;
	View view;
    /**
     * Built with no looper argument, so it handles messages on the thread that created this
     * object; the timeout message stops and hides the last view passed to rotating.
     */
    @SuppressLint("HandlerLeak") Handler TimeoutHandler = new Handler(){
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		if(view != null){
    			view.clearAnimation();
    			view.setVisibility(View.GONE);
    		}
    	}
    };
    /**
     * -1 before the first start and after the animation ends; 0 once it has started or repeated.
     */
    private int state = -1;
	public void rotating(View view){
		this.view = view;
		view.setVisibility(View.VISIBLE);
		Message msg = new Message();  
		msg.what = 1;  
		// Every call queues its own timeout, and each one that fires acts on whichever view was
		// set last.
		TimeoutHandler.sendMessageDelayed(msg, TIMEOUT); 
		rotateAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		paint = new Paint();
		paint.setAntiAlias(true);
		view.startAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				state = 0;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				state = 0;
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				state = -1;
			}
		});

	}
	public interface EndListener{
		public void onEnd();
	} 
	
	public int getAnimationState(){
		return state;
	}
}
