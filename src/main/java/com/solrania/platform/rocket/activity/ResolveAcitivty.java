/*
 * Lets the player convert a pool of resolve points into metal, rubber and energy in steps of 100,
 * holding every change in local counters until the confirm button commits it. onCreate loads the
 * current user's saved rocket record and copies its point and resource totals into the temp
 * fields. onClick adjusts those copies, while three pending counters remember how much was added
 * since the last confirm. Confirming writes the copies back into the RocketEntity, saves it
 * through RocketDao, uploads its JSON through GameHttp and plays an icon animation for each
 * resource that changed. Leaving returns RESULT_OK so the calling screen reloads.
 */
package com.solrania.platform.rocket.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.game.RocketDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.GameHttp;
import com.solrania.platform.rocket.entity.RocketEntity;
import com.solrania.platform.rocket.until.CtUtils;
import com.solrania.platform.rocket.until.IconAnimator;
import com.solrania.platform.rocket.until.LoadSound;

import org.json.JSONException;

public class ResolveAcitivty extends BaseActivity implements View.OnClickListener {

	/**
	 * The Value views show the amount pending for each resource, the Text views show running
	 * totals, and resolveText shows the points left.
	 */
	private TextView resolveText,metalText,rubberText,energyText,metalX,metalNum,metalConsumption,metalValue,rubberX,rubberNum,rubberConsumption,rubberValue,energyX,energyNum,energyConsumption,energyValue;
	private Button back,sure,metalReduction,metalAdd,rubberReduction,rubberAdd,energyReduction,energyAdd;
	/**
	 * tempResolveText and the three resource totals are working copies of the entity fields. The
	 * three Value counters start at zero and hold only what has been added since the last confirm,
	 * which limits how much the minus buttons can give back.
	 */
	private int tempResolveText,tempMetalText,tempRubberText,tempEnergyText,tempMetalValue,tempRubberValue,tempEnergyValue;
	private ImageView metalIcon,rubberIcon,energyIcon;
	private RelativeLayout metalBgWhite,plasticBgWhite,energyBgWhite;
	private IconAnimator metalAnimator,rubberAnimator,energyAnimator;
	private boolean isChooseMetal,isChooseRubber,isChooseEnergy;
	private RocketEntity rocketEntity;
	private LoadSound loadSound;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏幕显示
		setContentView(R.layout.version3_activity_rocket_resolve);
		user = User.getUserInfo(this, "");
		rocketEntity = new RocketEntity();
		loadSound = new LoadSound(this);
		// The entity is loaded before its fields are copied into the temp counters below, so the
		// copies reflect the saved record.
		rocketEntity.getRocketData(this, user.uid);
		// initView must run first: initAnimation wraps the icon views it finds, and the listeners
		// use sure and the background layouts.
		initView();
		initAnimation();
		tempResolveText = rocketEntity.keyiResolve;
		tempMetalText = rocketEntity.metal;
		tempRubberText = rocketEntity.rubber;
		tempEnergyText = rocketEntity.energy;
		back.setText(getString(R.string.go_back));
		CtUtils.setNormalTypeFace(this, metalConsumption);
		CtUtils.setNormalTypeFace(this, metalX);
		CtUtils.setNormalTypeFace(this, metalNum);
		CtUtils.setNormalTypeFace(this, rubberConsumption);
		CtUtils.setNormalTypeFace(this, rubberX);
		CtUtils.setNormalTypeFace(this, rubberNum);
		CtUtils.setNormalTypeFace(this, energyConsumption);
		CtUtils.setNormalTypeFace(this, energyX);
		CtUtils.setNormalTypeFace(this, energyNum);
		CtUtils.setNormalTypeFace(this, metalText);
		CtUtils.setNormalTypeFace(this, rubberText);
		CtUtils.setNormalTypeFace(this, energyText);
		CtUtils.setBoldTypeFace(this, resolveText);
		CtUtils.setBoldTypeFace(this, metalValue);
		CtUtils.setBoldTypeFace(this, rubberValue);
		CtUtils.setBoldTypeFace(this, energyValue);
		// setData runs last, after the copies and typefaces are in place, so the first drawing
		// shows the loaded totals with zero pending.
		setData();
	}

	private void setResolveData(){
		resolveText.setText(new StringBuilder(String.valueOf(tempResolveText)).toString());
	}
	private void setTopData(){
		metalText.setText(new StringBuilder(String.valueOf(tempMetalText)).toString());
		rubberText.setText(new StringBuilder(String.valueOf(tempRubberText)).toString());
		energyText.setText(new StringBuilder(String.valueOf(tempEnergyText)).toString());
	}
	private void setSelectData(){
		metalValue.setText(new StringBuilder(String.valueOf(tempMetalValue)).toString());
		rubberValue.setText(new StringBuilder(String.valueOf(tempRubberValue)).toString());
		energyValue.setText(new StringBuilder(String.valueOf(tempEnergyValue)).toString());
	}
	/**
	 * Redraws all three groups from the temp fields; the click handlers redraw only the groups
	 * they change.
	 */
	private void setData(){
		setSelectData();
		setTopData();
		setResolveData();
	}
	/**
	 * Each animator shows its resource's white background while it plays and hides it at the end.
	 * Only the metal animator also disables the confirm button for its duration.
	 */
	private void initAnimation() {
		metalAnimator = new IconAnimator(metalIcon);
		rubberAnimator = new IconAnimator(rubberIcon);
		energyAnimator = new IconAnimator(energyIcon);
		metalAnimator.setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				sure.setEnabled(false);
				metalBgWhite.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				sure.setEnabled(true);
				metalBgWhite.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		rubberAnimator.setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				plasticBgWhite.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				plasticBgWhite.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		energyAnimator.setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				energyBgWhite.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				energyBgWhite.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}
	private void initView() {
		back = (Button)findViewById(R.id.resolve_back);
		sure = (Button)findViewById(R.id.resolveSure);
		metalText = (TextView)findViewById(R.id.metalText);
		rubberText = (TextView)findViewById(R.id.plasticeText);
		energyText = (TextView)findViewById(R.id.energyText);
		resolveText = (TextView)findViewById(R.id.resolveText);
		metalX = (TextView)findViewById(R.id.metalX);
		metalNum = (TextView)findViewById(R.id.metalnum);
		metalConsumption = (TextView)findViewById(R.id.metalConsumption);
		metalValue = (TextView)findViewById(R.id.metalValue);
		rubberX = (TextView)findViewById(R.id.rubberX);
		rubberNum = (TextView)findViewById(R.id.rubbernum);
		rubberConsumption = (TextView)findViewById(R.id.rubberConsumption);
		rubberValue = (TextView)findViewById(R.id.rubberValue);
		energyX = (TextView)findViewById(R.id.energyX);
		energyNum = (TextView)findViewById(R.id.energynum);
		energyConsumption = (TextView)findViewById(R.id.energyConsumption);
		energyValue = (TextView)findViewById(R.id.energyValue);
		metalReduction = (Button)findViewById(R.id.metalReduction);
		metalAdd = (Button)findViewById(R.id.metalAdd);
		rubberReduction = (Button)findViewById(R.id.rubberReduction);
		rubberAdd = (Button)findViewById(R.id.rubberAdd);
		energyReduction = (Button)findViewById(R.id.energyReduction);
		energyAdd = (Button)findViewById(R.id.energyAdd);
		metalIcon = (ImageView)findViewById(R.id.metalIcon);
		rubberIcon = (ImageView)findViewById(R.id.rubberIcon);
		energyIcon = (ImageView)findViewById(R.id.energyIcon);
		energyBgWhite = (RelativeLayout)findViewById(R.id.energyBg_white);
		plasticBgWhite = (RelativeLayout)findViewById(R.id.plasticBg_white);
		metalBgWhite = (RelativeLayout)findViewById(R.id.metalBg_white);
		back.setOnClickListener(this);
		sure.setOnClickListener(this);
		metalReduction.setOnClickListener(this);
		metalAdd.setOnClickListener(this);
		rubberReduction.setOnClickListener(this);
		rubberAdd.setOnClickListener(this);
		energyReduction.setOnClickListener(this);
		energyAdd.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns RESULT_OK even if nothing was confirmed; pending amounts are dropped because
		// only the confirm branch writes to the entity.
		case R.id.resolve_back:
			loadSound.playButtonSound();
			setResult(RESULT_OK);
			finish();
			break;
		// Only resources with a pending amount animate. The entity takes the temp totals, and
		// resolved is derived as total minus the points left, e.g. total 1000 with 400 points left
		// gives resolved 600.
		case R.id.resolveSure:
			if(tempMetalValue>0)metalAnimator.startAnimation();
			if(tempRubberValue>0)rubberAnimator.startAnimation();
			if(tempEnergyValue>0)energyAnimator.startAnimation();
			loadSound.soundPool.play(loadSound.ResolveSound, 1, 1, 0, 0, 1);
			rocketEntity.keyiResolve = tempResolveText;
			rocketEntity.resolved = rocketEntity.total - rocketEntity.keyiResolve ;
			rocketEntity.metal = tempMetalText;
			rocketEntity.rubber = tempRubberText;
			rocketEntity.energy = tempEnergyText;
			// Clearing the pending counters makes the committed amounts final: the minus buttons
			// can no longer refund them.
			tempMetalValue = 0;
			tempRubberValue = 0;
			tempEnergyValue = 0;
			// The record is saved locally before the upload, so it is stored even if toJson
			// throws; that JSONException is only printed.
			RocketDao.saveRocket(this,user.uid,rocketEntity);
			try {
				GameHttp.gameUpload(this, user.uid, 2, rocketEntity.toJson().toString(), 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setData();
			break;
		// A refund needs at least 100 pending, so a total never drops below its loaded or last
		// confirmed value. Metal trades at 300 points per 100 units: 400 points with 200 pending
		// become 700 points with 100 pending.
		case R.id.metalReduction:
			loadSound.playButtonSound();
			if(tempMetalValue>=100){
				tempResolveText +=300;
				tempMetalText -=100;
				tempMetalValue -=100;
				setResolveData();
				setSelectData();
			}
			break;
		// Buys 100 metal only while at least 300 points remain: from 700 points two presses leave
		// 100 points and 200 pending, and a third press changes nothing.
		case R.id.metalAdd:
			loadSound.playButtonSound();
			if(tempResolveText>=300){
				tempResolveText -=300;
				tempMetalText +=100;
				tempMetalValue +=100;
				setResolveData();
				setSelectData();
			}
			break;
		// Rubber follows the same rules at 200 points per 100 units.
		case R.id.rubberReduction:
			loadSound.playButtonSound();
			if(tempRubberValue>=100){
				tempResolveText +=200;
				tempRubberText -=100;
				tempRubberValue -=100;
				setResolveData();
				setSelectData();
			}
			break;
		case R.id.rubberAdd:
			loadSound.playButtonSound();
			if(tempResolveText>=200){
				tempResolveText -=200;
				tempRubberText +=100;
				tempRubberValue +=100;
				setResolveData();
				setSelectData();
			}
			break;
		// Energy costs 1000 points per 100 units, so with 900 points energyAdd does nothing.
		case R.id.energyReduction:
			loadSound.playButtonSound();
			if(tempEnergyValue>=100){
				tempResolveText +=1000;
				tempEnergyText -=100;
				tempEnergyValue -=100;
				setResolveData();
				setSelectData();
			}
			break;
		case R.id.energyAdd:
			loadSound.playButtonSound();
			if(tempResolveText>=1000){
				tempResolveText -=1000;
				tempEnergyText +=100;
				tempEnergyValue +=100;
				setResolveData();
				setSelectData();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Releases the sound pool and both players held by loadSound before the base teardown;
	 * System.gc only requests a collection.
	 */
	@Override
	protected void onDestroy() {
		loadSound.soundPool.release();
		loadSound.GameBackGroundSound.release();
		loadSound.ShutSound.release();
		System.gc();
		super.onDestroy();
	}
}
