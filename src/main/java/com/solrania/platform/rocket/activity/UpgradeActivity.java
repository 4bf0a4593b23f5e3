/*
 * Screen for upgrading rocket parts: the player taps one of six slots, sees that part's thrust and
 * the metal, rubber and energy the next level costs, and spends them to raise its level. onCreate
 * takes the rocket entity from RocketActivity and wires views, then setData reloads it for the
 * user, rebuilds the part objects from it and repaints every stat. A tap on a slot sets index and
 * the selection fields in chooseLogic, and a tap on upgrade changes them in upgradeLogic. setData
 * must run after either so the screen matches them. Upgrades are saved locally as they happen, and
 * finish uploads the rocket as JSON.
 */
package com.solrania.platform.rocket.activity;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.game.RocketDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.GameHttp;
import com.solrania.platform.rocket.entity.RocketEntity;
import com.solrania.platform.rocket.entity.UpgradeProgress;
import com.solrania.platform.rocket.entity.rocketitem.Accelerator;
import com.solrania.platform.rocket.entity.rocketitem.Assistor;
import com.solrania.platform.rocket.entity.rocketitem.Control;
import com.solrania.platform.rocket.entity.rocketitem.Cowling;
import com.solrania.platform.rocket.entity.rocketitem.Engine;
import com.solrania.platform.rocket.entity.rocketitem.RocketEquip;
import com.solrania.platform.rocket.entity.rocketitem.UpgradeMaterial;
import com.solrania.platform.rocket.until.CtUtils;
import com.solrania.platform.rocket.until.IconAnimator;
import com.solrania.platform.rocket.until.LoadSound;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
	private Button back, upgrade;
	private TextView itemName, level, push, pushAdd, upgradeMetal, upgradeRubber, upgradeEnergy;
	private TextView metalText, rubberText, energyText;
	private ImageView metalIcon, rubberIcon, energyIcon;
	private RelativeLayout cowlingChoose, controlChoose, acceleratorChoose, engineChoose, assistorAChoose, assistorBChoose, currentChoose, rocket_contentLayout;
	private LinearLayout cailiaoLayout1, cailiaoLayout2;
	private UpgradeProgress progress;
	private TextView upgrade_no_choose;
	private RocketView rocketView;
	private RelativeLayout content;
	private View tipsView;
	private User user;
	private IconAnimator metalAnimator, rubberAnimator, energyAnimator;
	private RocketEntity rocketEntity;
	private List<RocketEquip> list;
	private List<RelativeLayout> items;
	/**
	 * index picks the part in list (0 cowling, 1 control, 2 accelerator, 3 engine, 4 assistor).
	 * currentId is the slot id the tip is anchored to after an upgrade; either assistor slot
	 * stores slot B here.
	 */
	private int index, currentId;
	/**
	 * Stays null until the first slot is chosen, and setData checks for that.
	 */
	private UpgradeMaterial upM;
	/**
	 * All three start at 0, so a setData before any choice finds 0 >= 0, shows "MAX" and skips the
	 * progress division.
	 */
	private float currentPower, upgradePower, maxPower;
	private LoadSound loadSound;
	/**
	 * Gates the upgrade button and the material panels, and upgradeLogic spends nothing while it
	 * is false.
	 */
	private boolean isChoose = false;
	/**
	 * These part wrappers are rebuilt from rocketEntity on every setData call and handed to
	 * rocketView for drawing.
	 */
	public Cowling cowling;
	public Control control;
	public Accelerator accelerator;
	public Engine engine;
	public Assistor assistor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when content
		// already exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.version3_activity_rocket_upgrade);
		user = User.getUserInfo(UpgradeActivity.this, "");
		// The static entity is shared, so spent materials and new levels made here are seen by
		// RocketActivity after this screen closes.
		rocketEntity = RocketActivity.rocketEntity;
		loadSound = new LoadSound(this);
		list = new ArrayList<RocketEquip>();
		items = new ArrayList<RelativeLayout>();
		// initView must come first because setData, initAnimation and controlCailiaoLayout all
		// write into the views it looks up. Passing false to controlCailiaoLayout hides the cost
		// panels and disables upgrade until a slot is tapped.
		initView();
		initPopupWindow();
		setData();
		initAnimation();
		controlCailiaoLayout(isChoose);
		CtUtils.setNormalTypeFace(this, metalText);
		CtUtils.setNormalTypeFace(this, rubberText);
		CtUtils.setNormalTypeFace(this, energyText);
		CtUtils.setBoldTypeFace(this, push);
		CtUtils.setBoldTypeFace(this, pushAdd);
		CtUtils.setBoldTypeFace(this, upgradeMetal);
		CtUtils.setBoldTypeFace(this, upgradeRubber);
		CtUtils.setBoldTypeFace(this, upgradeEnergy);
	}

	private void initAnimation() {
		metalAnimator = new IconAnimator(metalIcon);
		rubberAnimator = new IconAnimator(rubberIcon);
		energyAnimator = new IconAnimator(energyIcon);
		// Only the metal animation has a listener, so the upgrade button is disabled from that
		// animation's start to its end, which blocks repeat upgrade taps while it runs.
		metalAnimator.setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				upgrade.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				upgrade.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	private void startAnimator() {
		metalAnimator.startAnimation();
		rubberAnimator.startAnimation();
		energyAnimator.startAnimation();
	}

	private void initView() {
		back = (Button) findViewById(R.id.upgrade_back);
		upgrade = (Button) findViewById(R.id.upgrade);
		metalText = (TextView) findViewById(R.id.metalText);
		rubberText = (TextView) findViewById(R.id.plasticeText);
		energyText = (TextView) findViewById(R.id.energyText);
		progress = (UpgradeProgress) findViewById(R.id.progress);
		push = (TextView) findViewById(R.id.push);
		pushAdd = (TextView) findViewById(R.id.pushAdd);
		rocketView = (RocketView) findViewById(R.id.rocket);
		cowlingChoose = (RelativeLayout) findViewById(R.id.cowlingChoose);
		controlChoose = (RelativeLayout) findViewById(R.id.controlChoose);
		acceleratorChoose = (RelativeLayout) findViewById(R.id.acceleratorChoose);
		engineChoose = (RelativeLayout) findViewById(R.id.engineChoose);
		assistorAChoose = (RelativeLayout) findViewById(R.id.assistorAChoose);
		assistorBChoose = (RelativeLayout) findViewById(R.id.assistorBChoose);
		cailiaoLayout1 = (LinearLayout) findViewById(R.id.cailiao_content1);
		cailiaoLayout2 = (LinearLayout) findViewById(R.id.cailiao_content2);
		upgrade_no_choose = (TextView) findViewById(R.id.upgrade_no_choose);
		content = (RelativeLayout) findViewById(R.id.content);
		rocket_contentLayout = (RelativeLayout) findViewById(R.id.rocket_content);
		upgradeMetal = (TextView) findViewById(R.id.upgrade_metal);
		upgradeRubber = (TextView) findViewById(R.id.upgrade_rubber);
		upgradeEnergy = (TextView) findViewById(R.id.upgrade_energy);
		metalIcon = (ImageView) findViewById(R.id.metalIcon);
		rubberIcon = (ImageView) findViewById(R.id.rubberIcon);
		energyIcon = (ImageView) findViewById(R.id.energyIcon);

		back.setOnClickListener(this);
		upgrade.setOnClickListener(this);
		cowlingChoose.setOnClickListener(this);
		controlChoose.setOnClickListener(this);
		acceleratorChoose.setOnClickListener(this);
		engineChoose.setOnClickListener(this);
		assistorAChoose.setOnClickListener(this);
		assistorBChoose.setOnClickListener(this);

		// This order matches the slots on screen, and changeBackground and showTips scan it by
		// view id. The two assistor slots must stay last, which the break in changeBackground
		// relies on.
		items.add(cowlingChoose);
		items.add(controlChoose);
		items.add(acceleratorChoose);
		items.add(engineChoose);
		items.add(assistorAChoose);
		items.add(assistorBChoose);
	}

	private void setData() {
		// The rocket is reloaded for this user before the parts are rebuilt from its fields.
		rocketEntity.getRocketData(UpgradeActivity.this, user.uid);
		cowling = new Cowling(UpgradeActivity.this, rocketEntity.cowling);
		control = new Control(UpgradeActivity.this, rocketEntity.control);
		accelerator = new Accelerator(UpgradeActivity.this, rocketEntity.accelerator);
		engine = new Engine(UpgradeActivity.this, rocketEntity.engine);
		assistor = new Assistor(UpgradeActivity.this, rocketEntity.assistor);
		list.add(cowling);
		list.add(control);
		list.add(accelerator);
		list.add(engine);
		list.add(assistor);
		metalText.setText(new StringBuilder().append(rocketEntity.metal).toString());
		rubberText.setText(new StringBuilder().append(rocketEntity.rubber).toString());
		energyText.setText(new StringBuilder().append(rocketEntity.energy).toString());
		// Example: currentPower 40, upgradePower 5, maxPower 100 gives "40" and "+5", and the
		// progress bar gets 0.4 and 0.45.
		if (currentPower >= maxPower) {
			push.setText("MAX");
			pushAdd.setText("");
		} else {
			push.setText(new StringBuilder().append((int) currentPower).toString());
			if (upgradePower > 0) {
				pushAdd.setText("+" + (int) upgradePower);
			} else {
				pushAdd.setText("");
			}
		}
		// The guard also covers the start state, where maxPower is 0 too and 0/0 would give NaN.
		if (currentPower == 0) {
			progress.setProgress(0, 0);
		} else {
			progress.setProgress(currentPower / maxPower, (currentPower + upgradePower) / maxPower);
		}

		// Each cost turns red when it exceeds stock, for example 30 metal needed with 20 held. A
		// cost of zero or less is shown as "--".
		if (upM != null) {
			if (upM.material > rocketEntity.metal) {
				upgradeMetal.setTextColor(Color.RED);
			} else {
				upgradeMetal.setTextColor(Color.WHITE);
			}
			if (upM.rubber > rocketEntity.rubber) {
				upgradeRubber.setTextColor(Color.RED);
			} else {
				upgradeRubber.setTextColor(Color.WHITE);
			}
			if (upM.energy > rocketEntity.energy) {
				upgradeEnergy.setTextColor(Color.RED);
			} else {
				upgradeEnergy.setTextColor(Color.WHITE);
			}
			if (upM.material <= 0) {
				upgradeMetal.setText("--");
			} else {
				upgradeMetal.setText(new StringBuilder().append(upM.material).toString());
			}
			if (upM.rubber <= 0) {
				upgradeRubber.setText("--");
			} else {
				upgradeRubber.setText(new StringBuilder().append(upM.rubber).toString());
			}
			if (upM.energy <= 0) {
				upgradeEnergy.setText("--");
			} else {
				upgradeEnergy.setText(new StringBuilder().append(upM.energy).toString());
			}
		} else {
			upgradeMetal.setText("--");
			upgradeRubber.setText("--");
			upgradeEnergy.setText("--");
		}

		rocketView.updateAll(true, cowling, control, accelerator, engine, assistor);
	}

	@Override
	public void onClick(View v) {
		// The sound plays for every click, back included.
		loadSound.playButtonSound();
		switch (v.getId()) {
		// Each slot case follows one pattern: set index, highlight the slot, load its stats with
		// chooseLogic, show the panels, place the tip and repaint. chooseLogic must come before
		// setData, or the old part's numbers would be shown.
		case R.id.cowlingChoose:
			index = 0;
			currentId = v.getId();
			changeBackground(v.getId());
			chooseLogic();
			controlCailiaoLayout(isChoose);
			showTips(v.getId());
			setData();
			break;
		case R.id.controlChoose:
			index = 1;
			currentId = v.getId();
			changeBackground(v.getId());
			chooseLogic();
			controlCailiaoLayout(isChoose);
			showTips(v.getId());
			setData();
			break;
		case R.id.acceleratorChoose:
			index = 2;
			currentId = v.getId();
			changeBackground(v.getId());
			chooseLogic();
			controlCailiaoLayout(isChoose);
			showTips(v.getId());
			setData();
			break;
		case R.id.engineChoose:
			index = 3;
			currentId = v.getId();
			changeBackground(v.getId());
			chooseLogic();
			controlCailiaoLayout(isChoose);
			showTips(v.getId());
			setData();
			break;
		// Both assistor slots share one equipment entry; the tip is anchored on slot B
		case R.id.assistorAChoose:
			index = 4;
			currentId = R.id.assistorBChoose;
			changeBackground(v.getId());
			chooseLogic();
			controlCailiaoLayout(isChoose);
			showTips(R.id.assistorBChoose);
			setData();
			break;
		case R.id.assistorBChoose:
			index = 4;
			currentId = R.id.assistorBChoose;
			changeBackground(v.getId());
			chooseLogic();
			controlCailiaoLayout(isChoose);
			showTips(R.id.assistorBChoose);
			setData();
			break;
		// setData and showTips run even when upgradeLogic spends nothing. The tip is then
		// re-placed on the last chosen slot, showing the level it now has.
		case R.id.upgrade:
			upgradeLogic();
			setData();
			showTips(currentId);
			break;
		case R.id.upgrade_back:
			finish();
			break;
		}
	}

	/**
	 * Copies the chosen part's next-level cost, thrust gain, current thrust and cap into fields
	 * for setData to draw, and clears the progress bar.
	 */
	private void chooseLogic() {
		RocketEquip tempE = list.get(index);
		isChoose = true;
		upM = tempE.getMaterial();
		upgradePower = upM.power;
		currentPower = tempE.startPower;
		maxPower = tempE.maxPower;
		progress.reset();
	}

	private void upgradeLogic() {
		// All three stocks must cover their cost. With a cost of 10/5/3 and stock of 12/5/2,
		// energy falls short and nothing changes.
		if (isChoose && upM.material <= rocketEntity.metal && upM.rubber <= rocketEntity.rubber && upM.energy <= rocketEntity.energy) {
			RocketEquip tempE = list.get(index);
			tempE.setLevel(tempE.level + 1);
			// The gain is added and cut to an int, so 40 + 5.7 stores 45.
			tempE.startPower = (int) (tempE.startPower + upgradePower);
			// The new level is written into the shared entity before the materials are deducted
			// and the entity is saved.
			rocketEntity.setLevel(tempE);
			rocketEntity.metal -= upM.material;
			rocketEntity.rubber -= upM.rubber;
			rocketEntity.energy -= upM.energy;
			// The part's level has moved up, so this loads the cost and gain of the step after it
			// for the panel.
			upM = tempE.getMaterial();
			upgradePower = upM.power;
			currentPower = tempE.startPower;
			maxPower = tempE.maxPower;
			startAnimator();
			// Only the local copy is saved here; the server upload waits until finish.
			RocketDao.saveRocket(UpgradeActivity.this, user.uid, rocketEntity);
		}
	}

	/**
	 * Highlights the slot with this id and resets the rest. Either assistor slot also lights its
	 * partner, so both show as chosen.
	 */
	private void changeBackground(int id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == id) {
				items.get(i).setBackgroundResource(R.drawable.rocket_choose_item);
				if (id == R.id.assistorAChoose) {
					assistorBChoose.setBackgroundResource(R.drawable.rocket_choose_item);
					// The break stops slot B being reset later in the loop. When B is tapped, A
					// has already been reset, so it is lit again below.
					break;
				}
				if (id == R.id.assistorBChoose) {
					assistorAChoose.setBackgroundResource(R.drawable.rocket_choose_item);
					break;
				}
			} else {
				items.get(i).setBackgroundResource(R.drawable.rocket_item);
			}
		}
	}

	/**
	 * true shows both cost panels and enables upgrade; false hides them and shows the
	 * nothing-chosen text instead.
	 */
	private void controlCailiaoLayout(boolean isGone) {
		upgrade.setEnabled(isGone);
		if (!isGone) {
			cailiaoLayout1.setVisibility(View.GONE);
			cailiaoLayout2.setVisibility(View.GONE);
			upgrade_no_choose.setVisibility(View.VISIBLE);
		} else {
			cailiaoLayout1.setVisibility(View.VISIBLE);
			cailiaoLayout2.setVisibility(View.VISIBLE);
			upgrade_no_choose.setVisibility(View.GONE);
		}
	}

	private void initPopupWindow() {
		// Inflated once without a parent and reused; showTips attaches it to content and detaches
		// it again.
		tipsView = LayoutInflater.from(this).inflate(R.layout.version3_popupwindow_rocket_upgrade_tips, null);
		itemName = (TextView) tipsView.findViewById(R.id.items_name);
		level = (TextView) tipsView.findViewById(R.id.level);
		CtUtils.setBoldTypeFace(this, level);
	}

	private void showTips(int id) {
		RocketEquip tempE = list.get(index);
		// It is removed before any add, because a view that still has a parent makes addView
		// throw. If no slot matches the id, the tip just stays hidden.
		content.removeView(tipsView);
		for (RelativeLayout item : items) {
			if (item.getId() == id) {
				currentChoose = item;
				// The tip's corner sits at the slot's centre plus rocket_content's offset. For
				// example, rocket_content at x 100 and a slot at x 40 with width 60 gives 170.
				tipsView.setX(rocket_contentLayout.getX() + item.getX() + item.getWidth() / 2);
				tipsView.setY(rocket_contentLayout.getY() + item.getY() + item.getHeight() / 2);
				itemName.setText(tempE.itemName);
				level.setText("Lv " + tempE.level);
				content.addView(tipsView);
				break;
			}
		}
	}

	@Override
	public void finish() {
		// The result is always OK. A JSONException while building the upload is only printed, and
		// the activity still closes.
		setResult(Activity.RESULT_OK);
		try {
			GameHttp.gameUpload(UpgradeActivity.this, user.uid, 2, rocketEntity.toJson().toString(), 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.finish();
	}

}
