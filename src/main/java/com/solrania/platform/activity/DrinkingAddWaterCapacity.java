/*
 * Shows a fixed list of drink sizes with icons and logs the tapped size as a drink for today.
 * initData loads the user and works out the goal, converts the amounts to the display unit and
 * fills the list. A tap goes to returnNumber, which passes the amount to AddWater.drinkingGuard.
 * When that returns true, it closes this screen and the one held in AddWater.act, then broadcasts
 * "drinking_update".
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.adapter.DrinkingAddCapacityAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.AddWater;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 喝水
 *添加喝水量
 */
public class DrinkingAddWaterCapacity extends BaseActivity implements View.OnClickListener {
	RelativeLayout layout_back;
	ListView drinking_add_water_intake;
	DrinkingAddCapacityAdapter adapter;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	/**
	 * Icons and amounts line up by index, 18 entries each; positions 0 and 9 hold 0 in both
	 * arrays.
	 */
	int[] icons = {0, R.drawable.manually_add_capacity_icon1, R.drawable.manually_add_capacity_icon2, R.drawable.manually_add_capacity_icon3
		          , R.drawable.manually_add_capacity_icon4, R.drawable.manually_add_capacity_icon5, R.drawable.manually_add_capacity_icon6, R.drawable.manually_add_capacity_icon7
		          , R.drawable.manually_add_capacity_icon8, 0, R.drawable.manually_add_capacity_icon9, R.drawable.manually_add_capacity_icon10, R.drawable.manually_add_capacity_icon11
		           , R.drawable.manually_add_capacity_icon12, R.drawable.manually_add_capacity_icon13, R.drawable.manually_add_capacity_icon14, R.drawable.manually_add_capacity_icon15
		           , R.drawable.manually_add_capacity_icon16,};
	/**
	 * Values start in ml; initData overwrites each entry in place with the mlToOZAdd result, so
	 * the click handler reads converted amounts.
	 */
	int[] amounts = {0, 300, 320, 160, 355, 550, 500, 300, 250, 0, 80, 100, 130,  100, 120,80, 460, 350};
	User user;
	int goal;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drink_add_capacity);
		
		initView();
		initData();
	}
	
	public void initView(){
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		drinking_add_water_intake = (ListView) findViewById(R.id.drinking_add_water_intake);
	}
	
	public void initData(){
		user = User.getUserInfo(this, "");
		
		Cuptime2Setting setting = new Cuptime2Setting();
		setting.getValue(this, user.uid);
		
		Water water = WaterDao.queryWater(this, CtUtils.getDateToday(),user.uid);
		// A stored percent below 100 is replaced by the setting's goal: a stored 80 becomes
		// setting.goal, while a stored 2500 is kept as the goal.
		if(water.percent < 100){
			water.percent = setting.goal;
		}
		goal =water.percent;
		
		for (int i = 0; i < amounts.length; i++) {
			amounts[i] = CtUtils.mlToOZAdd(this, amounts[i]);
		}
			
		for (int i = 0; i < amounts.length; i++) {
			HashMap<String, Object> map = new HashMap<String,Object>();
			// Each row map carries the icon under "img" and the converted amount under "text", the
			// keys the adapter is given.
			map.put("img", icons[i]);
			map.put("text", amounts[i]);
			list.add(map);
		}
		
		
		adapter = new DrinkingAddCapacityAdapter(DrinkingAddWaterCapacity.this, list);
		drinking_add_water_intake.setAdapter(adapter);
		drinking_add_water_intake.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0 || arg2 == 9) {
					// rows 0 and 9 carry no amount
				}else {
					// The amount is passed as a decimal string, so a converted 355 becomes "355".
					returnNumber(amounts[arg2]+"");
				}
				
			}
			
		});
		
		
	}
	
	public void returnNumber(String num){
			
		if(AddWater.drinkingGuard(this, user.uid, num, goal)){					
			// AddWater.act holds the intake screen that launched this one, and it is finished too,
			// so both screens close together after a drink is accepted.
			AddWater.act.finish();
			Intent cIntent = new Intent("drinking_update");
			LocalBroadcastManager.getInstance(this).sendBroadcast(cIntent);
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
