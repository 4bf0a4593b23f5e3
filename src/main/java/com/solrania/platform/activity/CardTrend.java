/*
 * Charts a user's stored history as one of three series, calories from step records, weight from
 * physical records and water intake, each turned into a list of Score objects when the screen is
 * created. updateView replaces the chart with a new TrendColumn for the chosen list and, once it
 * is measured, scrolls the horizontal view to its right end. The three tab buttons call
 * setButtonState, which resets every tab's look, highlights the chosen one and shows its series;
 * calories are shown first.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.Score;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.view.TrendColumn;

import java.util.ArrayList;
import java.util.List;

public class CardTrend extends BaseActivity implements View.OnClickListener {

	TrendColumn tc;

	Button trend_bt_back;
	TextView trend_img_calories, trend_img_weight, trend_img_water;
	RelativeLayout trend_bt_calories, trend_bt_weight, trend_bt_water;
	HorizontalScrollView trend_rel_Scroll;
	RelativeLayout trend_rel_column;
	LinearLayout trend_rel_not_data;
	Button trend_day;

	User user;

	/**
	 * One series per tab: Score.drink carries the plotted number for every series, and level marks
	 * the series (0 calories, 1 weight, 2 water), matching setButtonState's type.
	 */
	List<Score> calories = new ArrayList<Score>();
	List<Score> weight = new ArrayList<Score>();
	List<Score> water = new ArrayList<Score>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiay_card_trend);
		initView();
	}

	public void initView() {
		user = User.getUserInfo(this);
		trend_rel_column = (RelativeLayout) this.findViewById(R.id.trend_rel_column);
		trend_rel_not_data = (LinearLayout) this.findViewById(R.id.trend_rel_not_data);
		trend_bt_back = (Button) this.findViewById(R.id.trend_bt_back);
		trend_bt_back.setOnClickListener(this);
		trend_bt_calories = (RelativeLayout) this.findViewById(R.id.trend_bt_calories);
		trend_bt_weight = (RelativeLayout) this.findViewById(R.id.trend_bt_weight);
		trend_bt_water = (RelativeLayout) this.findViewById(R.id.trend_bt_water);
		trend_bt_calories.setOnClickListener(this);
		trend_bt_weight.setOnClickListener(this);
		trend_bt_water.setOnClickListener(this);
		trend_img_calories = (TextView) this.findViewById(R.id.trend_img_calories);
		trend_img_weight = (TextView) this.findViewById(R.id.trend_img_weight);
		trend_img_water = (TextView) this.findViewById(R.id.trend_img_water);
		trend_rel_Scroll = (HorizontalScrollView) this.findViewById(R.id.trend_rel_Scroll);
		trend_day = (Button) this.findViewById(R.id.trend_day);
		trend_day.setOnClickListener(this);
		Score s;
		// One Score per stored step record, with its calories from getCalories(user).
		List<Step> strepList = StepDao.queryAll(this, user);
		for (int i = 0; i < strepList.size(); i++) {
			s = new Score();
			s.date = strepList.get(i).date;
			s.drink = strepList.get(i).getCalories(user);
			s.level = 0;
			calories.add(s);
		}

		ArrayList<Physical> phList = PhysicalDao.queryAll(this, user.uid);
		for (int i = 0; i < phList.size(); i++) {
			s = new Score();
			s.date = phList.get(i).date;
			// The cast drops the fraction, so a weight of 62.8 is plotted as 62.
			s.drink = (int) phList.get(i).weight;
			s.level = 1;
			weight.add(s);
		}
		
		
		ArrayList<Water> waterList = WaterDao.queryAll(this, user.uid);
		for (int i = 0; i < waterList.size(); i++) {
			s = new Score();
			s.date = waterList.get(i).date;
			s.drink = waterList.get(i).sum;
			s.level = 2;
			water.add(s);
		}
		
		updateView(calories);
	}
	
	/**
	 * The empty-data placeholder shows only for an empty list, but a new chart is still added. The
	 * one-shot pre-draw listener scrolls by the chart's width after it is measured, so the right
	 * end is visible, then removes itself so later draws do not snap back.
	 */
	public void updateView(List<Score> list) {
		if (list.size() == 0) {
			trend_rel_not_data.setVisibility(View.VISIBLE);
		} else {
			trend_rel_not_data.setVisibility(View.GONE);
		}
		trend_rel_column.removeAllViews();
		tc = new TrendColumn(this, list);
		trend_rel_column.addView(tc);
		tc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				trend_rel_Scroll.scrollTo(tc.getWidth(), 0);
				tc.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
	}

	/**
	 * Every tab background and icon is reset first, so only v and the icon for type end up
	 * highlighted. A type outside 0 to 2 leaves all icons unfocused and the chart unchanged.
	 */
	public void setButtonState(View v, int type) {
		trend_bt_calories.setBackgroundResource(R.drawable.trend_bg_kg);
		trend_bt_weight.setBackgroundResource(R.drawable.trend_bg_kg);
		trend_bt_water.setBackgroundResource(R.drawable.trend_bg_kg);
		v.setBackgroundResource(R.drawable.trend_bg_kg_focus);
		trend_img_calories.setBackgroundResource(R.drawable.icon_trend_calories_unfocused);
		trend_img_weight.setBackgroundResource(R.drawable.icon_trend_weight_unfocused);
		trend_img_water.setBackgroundResource(R.drawable.icon_trend_water_unfocused);
		switch (type) {
		case 0:
			trend_img_calories.setBackgroundResource(R.drawable.icon_trend_calories_focused); 
			updateView(calories);
			break;
		case 1:
			trend_img_weight.setBackgroundResource(R.drawable.icon_trend_weight_focused);
			updateView(weight);
			break;
		case 2:
			trend_img_water.setBackgroundResource(R.drawable.icon_trend_water_focused);
			updateView(water);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trend_bt_back:
			finish();
			break;
		case R.id.trend_bt_calories:
			setButtonState(trend_bt_calories, 0);
			break;
		case R.id.trend_bt_weight:
			setButtonState(trend_bt_weight, 1);
			break;
		case R.id.trend_bt_water:
			setButtonState(trend_bt_water, 2);
			break;
		case R.id.trend_day:
			// Scrolls the existing chart back to its right end on its next draw; tc is already set
			// because initView calls updateView.
			tc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					trend_rel_Scroll.scrollTo(tc.getWidth(), 0);
					tc.getViewTreeObserver().removeOnPreDrawListener(this);
					return false;
				}
			});
			break;
		default:
			break;
		}
	}

}
