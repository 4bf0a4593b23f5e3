/*
 * Hosts the fire game: it loads the current user, makes a CitySurfaceView the whole content view,
 * switches CitySurfaceView.currentState between 2 and 3 as the activity starts and pauses, and
 * passes the rank from an HTTP reply to the view's handler.
 */
package com.solrania.platform.cityfire;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CityFireActivity extends BaseActivity implements HttpOpt.RequestListener{
	
	CitySurfaceView csv;
	User user;
	String uAccount="";
	int water;
	Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}
	
	public void init(){
		user = User.getUserInfo(this, "CityFireActivity");
		water = WaterDao.queryWaterTotal(this, user.uid);
		uAccount=user.uaccount;
		csv = new CitySurfaceView(this,this);
		setContentView(csv);
		
		// Message 293 ends the game by finishing the activity.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 293){
					System.out.println("游戏结束");
					finish();
				}
			}
		};
		
	}
		
	/**
	 * 
	 * 拦截返回键
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			// Key code 4 is the back key; its first press is consumed, so a dialog using this
			// listener is not dismissed by it.
			if(keyCode==4&&event.getRepeatCount()==0){
				return true;
			}
			return false;
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		
        // A return to state 2 resumes as state 3 unless csv.dialogExitBool is set; onPause maps 3
        // back to 2.
        if(CitySurfaceView.currentState == 2 && !csv.dialogExitBool)
              CitySurfaceView.currentState = 3;
        
        HttpOpt.setUserListener(this);
	}    
    @Override
    public void onPause() {
    	 
	      super.onPause();
	      if(CitySurfaceView.currentState == 3)
	      CitySurfaceView.currentState = 2;  
	      
	      csv.loadSound.soundPool.stop(csv.loadSound.BulletRewardSound);
	      csv.loadSound.soundPool.stop(csv.loadSound.BulletBomSound);
    }
	@Override
	public void onSuccess(JSONObject resultInfo, int tag) {
		try {
			// The data field is itself a JSON string, and its rank, e.g. 5, becomes the what of an
			// empty message; a JSONException is only printed.
			String strData = new JSONObject(resultInfo.getString("data")).getString("rank");
			int temp = Integer.parseInt(strData);
			csv.handler.sendEmptyMessage(temp);

		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}
	@Override
	public void onSuccess(JSONArray resultInfo, int tag) {}
	
}
