/*
 * Runs the rocket game screen around a RocketSurfaceView: the view reports progress through
 * RocketUpListener callbacks, which set numeric codes in gameView.currentState and post messages
 * to handler, and handler makes the view changes. A round goes from the launch finishing, to
 * either the first-run tip (closed through gotItClicked) or straight to the bouncing finger hint,
 * then a fling that starts a five-step countdown, then play until gameOver shows the result
 * dialog. Per-user preferences hold the last banked distance, the first-run flag and a
 * once-per-day record flag. The result dialog's add button banks the round's distance into the
 * rocket entity, saves it locally and uploads it.
 */
package com.solrania.platform.rocket.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.game.RocketDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.GameHttp;
import com.solrania.platform.rocket.until.CtUtils;
import com.solrania.platform.view.showtips.ShowTipsBuilder;
import com.solrania.platform.view.showtips.ShowTipsView;
import com.solrania.platform.view.showtips.ShowTipsViewInterface;

import org.json.JSONException;

/**
 * Animator pause() and resume() exist from API 19 on; they freeze the countdown and finger hint
 * behind the rules dialog and across onPause.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class GameActivity extends BaseActivity implements View.OnClickListener,RocketUpListener,ShowTipsViewInterface {

	private Button rocketBack;
	private RocketSurfaceView gameView;
	private TextView rocketDistance;
	private RelativeLayout tipsContent;
	private Dialog gameOverDialog;
	private Dialog gameRuleDialog;
	/**gameOver显示的距离*/
	private TextView game_over_distance;
	private Button addDistance;
	private Button playAgain;
	private Button exit;
	private RelativeLayout relativeLayout1;
	private Button closeRule;
	/**根据不同的状态展示不同的动画效果*/
	private ObjectAnimator fingerAnimator,rotateAnimator1,rotateAnimator2,daoshuAnimator;
	private ImageView finger;
	private TextView tipsText;
	private TextView totalDistance;
	private TextView daoshu;
	private RelativeLayout rotateLayout;
	private ImageView rotateImage1;
	private ImageView rotateImage2;
	private TextView progress;
	
	/**
	 * Countdown digit shown in daoshu; originalState resets it to 5 and each repeat of
	 * daoshuAnimator lowers it by one.
	 */
	private int number;
	/**上次游戏滚动的距离，显示在gameOver界面上*/
	private int lastDistance;
	/**当前显示的距离*/
	private int displayDistance;
	/**
	 * The finger's laid-out Y, captured by the one-shot pre-draw listener in onCreate; the hint
	 * animation bounces down from here.
	 */
	private float fingerY;
	private ImageView gameRule;
	

	/**
	 * True until the user dismisses the first-run tip; read from and saved to a per-user
	 * preference.
	 */
	private boolean isFirstStart;
	/**是否处于暂停状态*/
	private boolean isPlause;
	/**是否已经记录了今天的滚动数据，1天只能记录一次*/
	private boolean isRecordDistance;

	private ShowTipsView showtips;

	private User user;
	/**
	 * Plays the countdown together with the endlessly spinning large circle; the rules dialog,
	 * onPause and onResume pause and resume it.
	 */
	private AnimatorSet set ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏 
		setContentView(R.layout.version3_activity_game);
		
		// user must be loaded before praseInitParamter, because every preference key it reads
		// includes user.uid.
		user = User.getUserInfo(this, "");
		
		praseInitParamter();

		gameView = (RocketSurfaceView) findViewById(R.id.game_view);
		rotateLayout = (RelativeLayout) findViewById(R.id.rotateLayout);
		daoshu = (TextView) findViewById(R.id.daoshu);
		rotateImage1 = (ImageView) findViewById(R.id.rotateImage1);
		rotateImage2 = (ImageView) findViewById(R.id.rotateImage2);
		
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		rocketBack = (Button) findViewById(R.id.rocket_back);
		rocketDistance = (TextView) findViewById(R.id.rocket_distance);
		tipsContent = (RelativeLayout) findViewById(R.id.tips_content);
		finger = (ImageView) findViewById(R.id.finger);
		tipsText = (TextView) findViewById(R.id.tips);
		progress = (TextView) findViewById(R.id.progress);
		gameRule = (ImageView) findViewById(R.id.game_rule);

		initShowTips();
		//初始化游戏结束后展示的动画效果
		initGameOverDialog();
		//初始化游戏规则
		initGameRulesDialog();

		rocketBack.setText(getString(R.string.go_back));
		rocketDistance.setText(displayDistance + "km");
		
		CtUtils.setBoldTypeFace(this,rocketDistance);

		// Alpha 127 of 255 gives a roughly half-transparent black backdrop.
		relativeLayout1.setBackgroundColor(Color.argb(127, 0, 0, 0));
		rocketBack.setOnClickListener(this);
		gameRule.setOnClickListener(this);
		gameView.setRocketUpListener(this);
		//获取手指的初始位置
		finger.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				fingerY=finger.getY();
				finger.getViewTreeObserver().removeOnPreDrawListener(this);  
				return false;
			}
		});
		hideFingerLayout();
		
		// Must come before initAnimation, which fixes the countdown's repeat count from number.
		originalState();
		//初始化动画效果
		initAnimation();
	}
	/**初始化新手引导*/
	private void initShowTips() {
		showtips = new ShowTipsBuilder(this)
		.setTarget(progress)
		.build();
		showtips.setDisplayOneTime(false);
		showtips.setDisplayOneTimeID(1);
		showtips.setCallback(this);
	}
	/**初始化游戏规则相关dialog*/
	private void initGameRulesDialog() {
		gameRuleDialog = new Dialog(this,R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.version3_rocket_game_rule, null);
		gameRuleDialog.setContentView(view);
		gameRuleDialog.setCancelable(false);

		closeRule = (Button) view.findViewById(R.id.close_rule);
		closeRule.setSoundEffectsEnabled(false);
		closeRule.setOnClickListener(this);
	}
	/**初始化游戏结束的dialog*/
	private void initGameOverDialog() {
		gameOverDialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.version3_rocket_game_over, null);
		gameOverDialog.setContentView(view);
		gameOverDialog.setCancelable(false);

		game_over_distance = (TextView) view.findViewById(R.id.game_over_distance);
		totalDistance = (TextView) view.findViewById(R.id.total_distance);
		exit = (Button) view.findViewById(R.id.exit);
		addDistance = (Button) view.findViewById(R.id.add_distance);
		playAgain = (Button) view.findViewById(R.id.play_again);
		exit.setSoundEffectsEnabled(false);
		playAgain.setSoundEffectsEnabled(false);

		playAgain.setOnClickListener(this);
		exit.setOnClickListener(this);
		addDistance.setOnClickListener(this);
		
		CtUtils.setNormalTypeFace(this,game_over_distance);
		CtUtils.setNormalTypeFace(this,addDistance);
		CtUtils.setNormalTypeFace(this,totalDistance);
	}
	
	private void praseInitParamter() {
		// Keys are per user; the record flag's key also carries today's date, so it reads false
		// again on a new day until changeGameOverUI saves it.
		lastDistance=com.solrania.platform.util.CtUtils.getInteger(this, "lastDistance"+user.uid, 0);
		isFirstStart = com.solrania.platform.util.CtUtils.getBoolean(this, user.uid+"_isFirstStart", true);
		// 是否已经计入记录
		isRecordDistance = com.solrania.platform.util.CtUtils.getBoolean(this, user.uid+"_isFirstStart_"+ com.solrania.platform.util.CtUtils.getDateToday(), false);
	}
	
	/**设置游戏结束时的数据*/
	private void setGameOverData() {
		// Negative values are clamped to zero so the dialog never shows a negative distance.
		if(displayDistance<0)
			displayDistance=0;
		
		if(lastDistance<0)
			lastDistance=0;
		
		changeGameOverUI();
		
		game_over_distance.setText(displayDistance+"km");
	}
	/**根据游戏结束的不同状态修改文字*/
	private void changeGameOverUI() {
		// Once today's distance is recorded, the button is disabled and labelled with
		// lastDistance; otherwise it is enabled so the round can be banked.
		if(isRecordDistance){
			addDistance.setEnabled(false);
			addDistance.setBackgroundResource(R.drawable.rocket_launch_ending_btn2_score);
			addDistance.setText(getString(R.string.add_distance_finish,lastDistance));
			addDistance.setTextColor(Color.argb(255, 182, 192, 200));
		}else{
			addDistance.setBackgroundResource(R.drawable.rocket_over_btn);
			addDistance.setEnabled(true);
			addDistance.setTextColor(Color.WHITE);
		}
		// Written on every call, so the daily flag is stored even when the dialog is only being
		// shown.
		com.solrania.platform.util.CtUtils.saveBoolean(this, user.uid+"_isFirstStart_"+ com.solrania.platform.util.CtUtils.getDateToday(), isRecordDistance);
		// %,d groups thousands in the default locale, e.g. 1234567 becomes "1,234,567 km".
		totalDistance.setText(String.format("%,d", gameView.rocket.rocketEntity.distance)+" km");
	}
	/**游戏初始化状态*/
	private void originalState() {
		number = 5;
		daoshu.setText(number+"");
		hideDaoShuLayout();
	}
	
	private void rocketUp() {
	}
	
	private void hideDaoShuLayout(){
		rotateLayout.setVisibility(View.GONE);
		daoshu.setVisibility(View.GONE);
	}
	
	private void showDaoShuLayout(){
		rotateLayout.setVisibility(View.VISIBLE);
		daoshu.setVisibility(View.VISIBLE);
	}
	
	private void showFingerLayout(){
		tipsContent.setVisibility(View.VISIBLE);
		tipsText.setVisibility(View.VISIBLE);
	}
	
	private void hideFingerLayout() {
		tipsContent.setVisibility(View.GONE);
		tipsText.setVisibility(View.GONE);
		
	}
	
	private void initAnimation(){
		// 旋转大圆
		rotateAnimator1 = ObjectAnimator.ofFloat(rotateImage1,"rotation",0, 360);
		rotateAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
		rotateAnimator1.setDuration(1000);
		rotateAnimator1.setInterpolator(new LinearInterpolator());
		// 旋转小圆
		rotateAnimator2 = ObjectAnimator.ofFloat(rotateImage2, "rotation",360, 0);		
		rotateAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
		rotateAnimator2.setDuration(1000);
		rotateAnimator2.setInterpolator(new LinearInterpolator());
				
		// The animated value runs from 0 to 1 and the update listener maps it onto the digit: at
		// 0.25 the alpha is 0.75 and the scale 0.25, so each digit grows while it fades out.
		daoshuAnimator = ObjectAnimator.ofFloat(daoshu,"zhy",0,1);
		daoshuAnimator.setDuration(800);
		// With number at 5 this is 4 repeats, so there are five 800 ms runs, one for each digit
		// from 5 down to 1, about 4 s in all.
		daoshuAnimator.setRepeatCount(number-1);
		daoshuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				daoshu.setAlpha(Math.abs(1-cVal));
				daoshu.setScaleX(cVal);
				daoshu.setScaleY(cVal);
			}
		});
		daoshuAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				// Fires between runs, so the text goes 5→4→3→2→1 and never drops below 1.
				number--;
				daoshu.setText(number + "");
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The set is cancelled here because rotateAnimator1 repeats forever and would keep
				// the set running.
				set.cancel();
				// Skipped when isPlause is set, for example by clearAndFinish, so the launch sound
				// and code 25 follow only a countdown that runs its course.
				if(!isPlause){
					hideDaoShuLayout();
					gameView.loadSound.ShutSound.start();
					
					gameView.currentState = 25;
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		set = new AnimatorSet();
		set.play(daoshuAnimator).with(rotateAnimator1);
		// 手指上下移动
		fingerAnimator = ObjectAnimator.ofFloat(finger, "y", 
				fingerY, fingerY+(146+56)*gameView.dp);
				
		// Starting it cancels any other ObjectAnimator running on the same target and property.
		fingerAnimator.setAutoCancel(true);
		fingerAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		fingerAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		fingerAnimator.setInterpolator(new LinearInterpolator());
		fingerAnimator.setDuration(1000);
	}

	@Override
	public void onClick(View v) {
		// Every click, dialog buttons included, plays the button sound first.
		gameView.loadSound.playButtonSound();
		switch (v.getId()) {
		case R.id.rocket_back:
			clearAndFinish();
			break;
		case R.id.game_rule:
			// Freezes the countdown and the finger hint while the rules are read; close_rule
			// resumes both.
			if(set.isRunning())
				set.pause();
			fingerAnimator.pause();
			
			gameRuleDialog.show();
			break;
		case R.id.add_distance:
			// Banks this round into the entity total, e.g. 1,000 plus 250 gives 1,250;
			// isRecordDistance then disables the button through changeGameOverUI, so only one
			// round is banked per day.
			gameView.rocket.rocketEntity.distance += displayDistance;
			isRecordDistance = true;
			/** 保存至本地   */
			saveLastDistance();
			
			changeGameOverUI();
			
			// Saved locally first and then uploaded; a JSONException while serialising skips only
			// the upload.
			RocketDao.saveRocket(this, user.uid, gameView.rocket.rocketEntity);
			
			try {
				GameHttp.gameUpload(this, user.uid,2,gameView.rocket.rocketEntity.toJson().toString(),gameView.rocket.rocketEntity.distance);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			break;
		case R.id.exit:
			if(gameOverDialog.isShowing())
				gameOverDialog.dismiss();

			gameView.currentState = 32;
			
			break;
		case R.id.play_again:
			// Code 17 restarts the round, and originalState puts the countdown back at 5 and hides
			// it.
			gameView.currentState = 17;
			originalState();
			gameOverDialog.dismiss();
			break;
		//关闭游戏规则
		case R.id.close_rule:
			if(set.isPaused())
				set.resume();
			fingerAnimator.resume();
			gameRuleDialog.dismiss();
			break;
		}

	}
	/**点击知道了*/
	@Override
	public void gotItClicked() {
		// Clears the first-run flag in memory and in preferences, so later rounds go straight to
		// the finger hint.
		isFirstStart = false;
		com.solrania.platform.util.CtUtils.saveBoolean(this, user.uid+"_isFirstStart", false);
		handler.sendEmptyMessage(START_FINGER_ANIMATION);
	}
	
	private void clearAndFinish() {
		// isPlause is set before set.cancel(), because cancelling a running countdown ends
		// daoshuAnimator, and its end listener would otherwise hide the countdown, play the sound
		// and set code 25.
		isPlause=true;
		gameView.currentState = 32;
		set.cancel();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		isPlause=false;
		// Play resumes only when no result dialog is up, so a finished round stays on code 23.
		if(gameView.currentState == 23 && !gameOverDialog.isShowing()){
			gameView.currentState = 19;
			
		}
		if(set.isPaused())
			set.resume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume swaps these states back (23→19) and resumes the set; isPlause stops a countdown
		// that ends while paused from launching.
		isPlause=true;
		if(gameView.currentState == 19){
			gameView.currentState = 23;
		}
		
		set.pause();
	}

	private static final int START_DAOSHU_ANIMATION = 1;
	private static final int DISTANCE_DISPLAY = 2;
	private static final int START_FINGER_ANIMATION = 3;
	private static final int GAME_OVER = 4;
	private static final int GAME_BEGIN = 5;
	private static final int SHOW_FIRSET_UI = 6;
	private static final int GMAE_START = 7;
	
	/**
	 * Created during the activity's construction on the main thread, so its messages run there;
	 * the listener callbacks route their view changes through it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_DAOSHU_ANIMATION:
				hideFingerLayout();
				showDaoShuLayout();
				// Cancelled before the countdown starts so the finger stops bouncing.
				fingerAnimator.cancel();
				
				set.start();
				break;
			case DISTANCE_DISPLAY:
				rocketDistance.setText(displayDistance+"km");
				break;
			case START_FINGER_ANIMATION:
				
				// 让手指出现
				showFingerLayout();
				// 播放手指动画
				fingerAnimator.setFloatValues(fingerY, fingerY+(146+56)*gameView.dp);
				fingerAnimator.start();
				break;
			case GAME_OVER:
				// Guards against a repeated GAME_OVER: the dialog and the upload happen once,
				// while code 23 is set each time.
				if(!gameOverDialog.isShowing()){
					setGameOverData();
					gameOverDialog.show();
					try {
						GameHttp.gameUpload(GameActivity.this, user.uid,2,gameView.rocket.rocketEntity.toJson().toString(),gameView.rocket.rocketEntity.distance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
                gameView.currentState = 23;

				break;
			case GAME_BEGIN:
				rocketUp();
				
				gameRule.setVisibility(View.VISIBLE);
				break;
			case SHOW_FIRSET_UI:
				showtips.show(GameActivity.this);
				break;
			case GMAE_START:
				gameRule.setVisibility(View.GONE);
				break;
			}
		};
	};
	@Override
	public void gameInitFinish() {
		// The rules button appears 200 ms after the game finishes initialising.
		handler.sendEmptyMessageDelayed(GAME_BEGIN, 200);
	}
	@Override
	public void gameOver() {
		handler.sendEmptyMessage(GAME_OVER);
	}
	@Override
	public void tipsFling() {
		// Code 21 is set before the countdown message is posted.
		gameView.currentState = 21;
		handler.sendEmptyMessage(START_DAOSHU_ANIMATION);
	}
	@Override
	public void rocketUpAgainFinish() {
		handler.sendEmptyMessage(GMAE_START);
		gameView.startGame();
	}
	@Override
	public void rocketUpFinish() {
		isPlause = false;
		gameView.currentState = 24;
		//是第一次游戏，显示新手引导，第一次以后不显示
		if (isFirstStart) {
			handler.sendEmptyMessage(SHOW_FIRSET_UI);
		} else {
		    handler.sendEmptyMessage(START_FINGER_ANIMATION);
		}
	}
	@Override
	public void updateDistance(int finalDistance) {
		// Stored here and shown by the handler; the same value is what the result dialog shows and
		// add_distance banks.
		this.displayDistance = finalDistance;
		handler.sendEmptyMessage(DISTANCE_DISPLAY);
	}
	/** 保存飞行的距离至本地 */
	private void saveLastDistance() {
		// lastDistance becomes this round's banked distance, which the disabled button later
		// shows.
		lastDistance = displayDistance;
		com.solrania.platform.util.CtUtils.saveInteger(this, "lastDistance"+user.uid, lastDistance);
	}
	
	@Override
	public void gameClear() {
	}
	
	@Override
	public void gameExit() {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A fresh back press is consumed so it does not close the screen, and leaving goes through
		// the rocket_back button; repeated key events still reach super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(event.getRepeatCount()==0){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
