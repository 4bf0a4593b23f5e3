/*
 * Home screen of the rocket game: shows the current user's water total, resources, points
 * available to resolve, level and experience progress, and draws the rocket from its five part
 * values. setData reloads the RocketEntity and repaints every view. It runs on creation, when the
 * resolve or upgrade screen returns RESULT_OK, and after a download arrives. onCreate starts a
 * GameHttp download and onStart registers this activity with HttpOpt, so a JSONArray response is
 * parsed into the entity and passed through the handler to refresh the screen. Tapping the
 * progress area opens a popup with the experience earned inside the current level.
 */
package com.solrania.platform.rocket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.GameHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.rocket.entity.Exp;
import com.solrania.platform.rocket.entity.RocketEntity;
import com.solrania.platform.rocket.entity.rocketitem.Accelerator;
import com.solrania.platform.rocket.entity.rocketitem.Assistor;
import com.solrania.platform.rocket.entity.rocketitem.Control;
import com.solrania.platform.rocket.entity.rocketitem.Cowling;
import com.solrania.platform.rocket.entity.rocketitem.Engine;
import com.solrania.platform.rocket.until.CtUtils;
import com.solrania.platform.rocket.until.LoadSound;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页界面
 */
public class RocketActivity extends BaseActivity implements View.OnClickListener, HttpOpt.RequestListener{

	private TextView totalWater,metalValue,rubberValue,energyValue,resolveValue,gameLevel,exp;
	private ImageView icon_tips;
	private LinearLayout resolve_layout;
	private Button btShoot, btUpgrade, btExit;
	private MainProgress progress;
	private RocketView rocketView;
	private int currentLevel;
	private Cowling cowling; // 机身
	private Control control; // 姿态调整器
	private Accelerator accelerator; // 加速器
	private Engine engine; // 点火器
	private Assistor assistor; // 缓冲器
	public static RocketEntity rocketEntity; // 火箭
	private LoadSound loadSound;
	private User user;
	private RelativeLayout main_progress_content;
	private PopupWindow popupWindow;
	private TextView expPopupWinow,yimanji;

	/**
	 * The handler is built while the activity is constructed, so it is bound to the main thread's
	 * Looper. Sending it a message runs setData on that thread, whichever thread delivers the HTTP
	 * response.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setData();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏幕显示
		setContentView(R.layout.version3_activity_rocket_main);
		user = User.getUserInfo(this, "");
		rocketEntity = new RocketEntity();
		loadSound = new LoadSound(this);
		initView();
		initPopupWindow();
		CtUtils.initTypeFace(this);
		CtUtils.setBoldTypeFace(this, totalWater);
		CtUtils.setBoldTypeFace(this, resolveValue);
		CtUtils.setNormalTypeFace(this, metalValue);
		CtUtils.setNormalTypeFace(this, rubberValue);
		CtUtils.setNormalTypeFace(this, energyValue);
		CtUtils.setNormalTypeFace(this, exp);
		CtUtils.setNormalTypeFace(this, gameLevel);
		setData();
		// The download starts only after setData has shown the stored values; its result arrives
		// in onSuccess.
		GameHttp.gameDownLoad(this, user.uid, 2);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registers this activity with HttpOpt each time it becomes visible, including on return
		// from another screen.
		HttpOpt.setUserListener(this);
	}
	private void initView(){
		totalWater = (TextView)findViewById(R.id.totalWater);
		metalValue = (TextView)findViewById(R.id.metalValue);
		rubberValue = (TextView)findViewById(R.id.rubberValue);
		energyValue = (TextView)findViewById(R.id.energyValue);
		resolveValue = (TextView)findViewById(R.id.resolveValue);
		gameLevel = (TextView)findViewById(R.id.gameLevel);
		resolve_layout = (LinearLayout)findViewById(R.id.resolve_layiout);
		btShoot = (Button)findViewById(R.id.bt_shoot);
		btUpgrade = (Button)findViewById(R.id.bt_upgrade);
		btExit = (Button)findViewById(R.id.bt_exit);
		progress = (MainProgress)findViewById(R.id.progress);
		exp = (TextView)findViewById(R.id.exp);
		rocketView = (RocketView)findViewById(R.id.rocket);
		icon_tips = (ImageView)findViewById(R.id.icon_tips);
		main_progress_content = (RelativeLayout)findViewById(R.id.main_progress_content);
		main_progress_content.setOnClickListener(this);
		resolve_layout.setOnClickListener(this);
		btShoot.setOnClickListener(this);
		btUpgrade.setOnClickListener(this);
		btExit.setOnClickListener(this);
	}
	@Override
	public void onPause() {

		super.onPause();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x100 and 0x101 are the request codes passed when opening the resolve and upgrade
		// screens; either one reloads only on RESULT_OK.
		if(requestCode == 0x100){
			if(resultCode == RESULT_OK){
				setData();
			}
		}
		else if(requestCode == 0x101){
			if(resultCode == RESULT_OK){
				setData();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, exit included, plays the button sound before the branch is chosen.
		loadSound.playButtonSound();
		switch (v.getId()){

		case R.id.resolve_layiout:
			Intent intent = new Intent(RocketActivity.this,ResolveAcitivty.class);
			startActivityForResult(intent, 0x100);
			break;
			
		case R.id.bt_shoot:
			Intent GameActivity = new Intent(RocketActivity.this,GameActivity.class);
			startActivity(GameActivity);
			break;
			
		case R.id.bt_upgrade:
			Intent intent1 = new Intent(this, UpgradeActivity.class);
			startActivityForResult(intent1, 0x101);
			break;
			
		case R.id.bt_exit: // 返回
			finish();
			break;
		// The popup text is refreshed before the popup is shown below the progress area.
		case R.id.main_progress_content:
			setPopupWindowData();
			popupWindow.showAsDropDown(main_progress_content);
			popupWindow.update();
			break;
		default:
			break;
		}
	}
	
	private void initPopupWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		popupWindow = new PopupWindow(this);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.version3_main_pop_window,null);
	    popupWindow.setContentView(menuView);
	    expPopupWinow = (TextView)menuView.findViewById(R.id.exp);
	    yimanji = (TextView)menuView.findViewById(R.id.yimanji);
	    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow));
	    popupWindow.setFocusable(true);
	}
	private void setPopupWindowData(){
		Exp tempExp = rocketEntity.getCurrentExp();
		// With maxLevel 10, level 9 and above count as the top. The popup then shows yimanji
		// instead of the experience text, the same cutoff setProgressData uses to hide exp.
		if(currentLevel>=rocketEntity.maxLevel-1){
			expPopupWinow.setVisibility(View.GONE);
			yimanji.setVisibility(View.VISIBLE);
		}else{
			expPopupWinow.setVisibility(View.VISIBLE);
			yimanji.setVisibility(View.GONE);
			// Shows experience earned inside the current level over the amount that level spans;
			// gameExp 250, upLevelExp 200 and upLevalAdd 100 give 50 / 100.
			expPopupWinow.setText(new StringBuilder(String.valueOf(rocketEntity.gameExp - tempExp.upLevelExp)).append(" / ").append(tempExp.upLevalAdd).toString());
		}
		
	}
	private void setData() {
		// The entity is reloaded on every call, so values saved by the resolve or upgrade screen
		// appear here. currentLevel is set from the reloaded data before the progress code reads
		// it.
		rocketEntity.getRocketData(this, user.uid,0);
		totalWater.setText(new StringBuilder(String.valueOf(rocketEntity.total)).append("ml").toString());
		metalValue.setText(new StringBuilder(String.valueOf(rocketEntity.metal)).toString());
		rubberValue.setText(new StringBuilder(String.valueOf(rocketEntity.rubber)).toString());
		energyValue.setText(new StringBuilder(String.valueOf(rocketEntity.energy)).toString());
		resolveValue.setText(new StringBuilder(String.valueOf(rocketEntity.keyiResolve)).toString());
		currentLevel = rocketEntity.getCurrentLevel();
		gameLevel.setText("lv "+currentLevel);
		// The tip icon is visible only while points remain to resolve.
		if(rocketEntity.keyiResolve>0)icon_tips.setVisibility(View.VISIBLE);
		else icon_tips.setVisibility(View.GONE);
		setProgressData();
		setRocket();
	}
	private void setProgressData(){
		
		Exp tempExp = rocketEntity.getCurrentExp();
		// Both values are floats so the ratio is not truncated to zero by integer division; the
		// example above sets the bar to 0.5. A zero upLevalAdd gives infinity or NaN rather than
		// an exception.
		float tempGameExp = rocketEntity.gameExp - tempExp.upLevelExp;
		float tempAddExp = tempExp.upLevalAdd;
		progress.setProgress(tempGameExp/tempAddExp);
		exp.setText(new StringBuilder(String.valueOf((int)tempGameExp)).toString());
		if(currentLevel>=rocketEntity.maxLevel-1)exp.setVisibility(View.GONE);
		else exp.setVisibility(View.VISIBLE);
	}
	
	private void setRocket() {
		// All five part objects are rebuilt from the current entity on each refresh and passed to
		// the rocket view together.
		cowling = new Cowling(this,rocketEntity.cowling);
		control = new Control(this,rocketEntity.control);
		accelerator = new Accelerator(this,rocketEntity.accelerator);
		engine = new Engine(this,rocketEntity.engine);
		assistor = new Assistor(this,rocketEntity.assistor);
		rocketView.updateAll(true, cowling, control, accelerator, engine, assistor);
	}
	@Override
	public void onSuccess(JSONObject result, int id) {
		System.out.println("JSONObject:"+result.toString());
	}
	@Override
	public void onSuccess(JSONArray result, int id) {
		// praseJson fills the shared entity from the downloaded array, and the empty message makes
		// the handler call setData.
		rocketEntity.praseJson(this, result,user.uid);
		handler.sendEmptyMessage(0);
	}
	@Override
	public void onFailure(int id) {
		
	}
}
