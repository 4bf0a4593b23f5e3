/*
 * Switches a stored setting, CtUtils.DRINK_UTIL, between 0 and 1 and highlights the chosen text
 * view. Every change is saved immediately and announced with the local broadcasts
 * "drinking_update" and "device_update" so listeners can refresh. No result is returned to the
 * caller; the back layout simply finishes.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.util.CtUtils;

@SuppressLint("NewApi")
public class SetUserUnit extends BaseActivity implements View.OnClickListener{

	private RelativeLayout set_user_sex_layout_back;
	Button set_user_unit_bt_ml;
	Button set_user_unit_bt_zs;
	TextView set_user_unit_text_ml;
	TextView set_user_unit_text_zs;
	/**
	 * The current choice, 0 or 1, mirroring the saved setting.
	 */
	int unit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_unit);
		initView();
		initDate();

	}
	public void initView(){
		set_user_sex_layout_back=(RelativeLayout) findViewById(R.id.set_user_sex_layout_back);
		set_user_sex_layout_back.setOnClickListener(this);
		set_user_unit_bt_ml=(Button) findViewById(R.id.set_user_unit_bt_ml);
		set_user_unit_bt_zs=(Button) findViewById(R.id.set_user_unit_bt_zs);
		set_user_unit_bt_ml.setOnClickListener(this);
		set_user_unit_bt_zs.setOnClickListener(this);
		set_user_unit_text_ml=(TextView) findViewById(R.id.set_user_unit_text_ml);
		set_user_unit_text_zs=(TextView) findViewById(R.id.set_user_unit_text_zs);
	}


	public void initDate(){
		// The saved value defaults to 0, and any nonzero value is shown as 1. Because setSex saves
		// and broadcasts, opening the screen already sends both broadcasts once.
		int state=CtUtils.getInteger(this, CtUtils.DRINK_UTIL, 0);
		if (state==0) {
			setSex(0);
		}else {
			setSex(1);
		}
	}
	/**
	 * Updates the highlight, saves the value and notifies listeners in one step. There is no
	 * separate save button.
	 */
	public void setSex(int unit){
		this.unit=unit;
		if (unit==0) {
			set_user_unit_text_zs.setBackground(null);
			set_user_unit_text_ml.setBackgroundResource(R.drawable.setting_account_on);
			CtUtils.saveInteger(this, CtUtils.DRINK_UTIL, 0);
		}else {
			set_user_unit_text_ml.setBackground(null);
			set_user_unit_text_zs.setBackgroundResource(R.drawable.setting_account_on);
			CtUtils.saveInteger(this, CtUtils.DRINK_UTIL, 1);
		}
		// LocalBroadcastManager delivers these only to receivers registered with it inside this
		// app process.
		Intent intent = new Intent("drinking_update");
		Intent intenteer = new Intent("device_update");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intenteer);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_user_sex_layout_back:
			// Finishes without a result, since the choice is already saved.
			finish();
			break;
		case R.id.set_user_unit_bt_ml:
			setSex(0);
			break;
		case R.id.set_user_unit_bt_zs:
			setSex(1);
			break;
		default:
			break;
		}
	}
}
