/*
 * Shows drinking history over one of three periods as a scrolling chart, with a list of the times
 * returned by NSRange.getStrTime. The three period buttons each call update with 0, 1 or 2. update
 * highlights the matching button, loads the history array for that period and rebuilds the chart.
 * It scrolls the chart to the first entry with data and fills the list from NSRange. An empty list
 * shows a good-habits image instead. Another button opens the drink reminder screen.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.version3.alarm.DrinkRemindActivity;
import com.solrania.platform.adapter.DrinkingAnalysisAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.NSRange;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.view.DrinkingDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝水
 * 数据分析
 */
public class DrinkingAnalysis extends BaseActivity implements View.OnClickListener {
	Button drinking_analysis_bt_weeks;
	Button drinking_analysis_bt_two_month;
	Button drinking_analysis_bt_three_month;
	HorizontalScrollView drinking_analysis_scroll;
	TextView drinking_analysis_text_ic;
	TextView drinking_analysis_text_tx;
	RelativeLayout layout_back;
	RelativeLayout drinking_analysis_view_layout;
	DrinkingDiagram dd;
	/**
	 * The latest history from WaterDao, read by the chart, the scroll position and NSRange.
	 */
	int[] array;
	NSRange nr;
	/**
	 * Index of the first non-zero history entry. It is set only when one exists, so an all-zero
	 * history keeps the index from the previous update, or 0 on the first.
	 */
	int Numberindex;
	DrinkingAnalysisAdapter adapter;
	ListView drinking_analysis_listview;
	RelativeLayout drinking_analysis_relativeLayout;
	RelativeLayout drinking_analysis_img_relativeLayout;
	Button to_drink_remider;
	List<Integer> list = new ArrayList<Integer>();
	Cuptime2Setting setting;
	User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiay_drinking_analysis);
		// setting must exist before initView, which loads its values for the user.
		setting = new Cuptime2Setting();
		initView();
		// Runs after initView because it needs the views and the loaded user; it opens on the
		// first period.
		update(0);
	}

	public void initView(){
		
		user = User.getUserInfo(this, "");
		setting.getValue(this, user.uid);
		
		
		drinking_analysis_bt_weeks = (Button) findViewById(R.id.drinking_analysis_bt_weeks);
		drinking_analysis_bt_two_month = (Button) findViewById(R.id.drinking_analysis_bt_two_month);
		drinking_analysis_bt_three_month = (Button) findViewById(R.id.drinking_analysis_bt_three_month);
		
		//喝水提醒按钮
		to_drink_remider = (Button) findViewById(R.id.to_drink_remider);
		to_drink_remider.setOnClickListener(this);
		
		drinking_analysis_bt_weeks.setOnClickListener(this);
		drinking_analysis_bt_two_month.setOnClickListener(this);
		drinking_analysis_bt_three_month.setOnClickListener(this);
		
		drinking_analysis_scroll = (HorizontalScrollView) findViewById(R.id.drinking_analysis_scroll);
		drinking_analysis_text_ic = (TextView) findViewById(R.id.drinking_analysis_text_ic);
		drinking_analysis_text_tx = (TextView) findViewById(R.id.drinking_analysis_text_tx);
		
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		drinking_analysis_view_layout = (RelativeLayout) findViewById(R.id.drinking_analysis_view_layout);
		
		drinking_analysis_relativeLayout = (RelativeLayout) findViewById(R.id.drinking_analysis_relativeLayout);
		drinking_analysis_img_relativeLayout = (RelativeLayout) findViewById(R.id.drinking_analysis_img_relativeLayout);
		drinking_analysis_listview = (ListView) findViewById(R.id.drinking_analysis_listview);
		
		adapter = new DrinkingAnalysisAdapter(this);
		drinking_analysis_listview.setAdapter(adapter);
	}

	public void update(int i){
		// Every button is first reset to the plain background and light text, and then only the
		// chosen one is highlighted, so exactly one looks selected for i from 0 to 2.
		drinking_analysis_bt_weeks.setBackgroundResource(R.drawable.bt_come_to_week);
		drinking_analysis_bt_two_month.setBackgroundResource(R.drawable.bt_come_to_week);
		drinking_analysis_bt_three_month.setBackgroundResource(R.drawable.bt_come_to_week);
		
		drinking_analysis_bt_weeks.setTextColor(0xfff2f2f2);
		drinking_analysis_bt_two_month.setTextColor(0xfff2f2f2);
		drinking_analysis_bt_three_month.setTextColor(0xfff2f2f2);
		switch (i) {
		case 0:
			drinking_analysis_bt_weeks.setBackgroundResource(R.drawable.bt_come_to_week_while);
			drinking_analysis_bt_weeks.setTextColor(0xff0ba1e7);
			break;
		case 1:
			drinking_analysis_bt_two_month.setBackgroundResource(R.drawable.bt_come_to_week_while);
			drinking_analysis_bt_two_month.setTextColor(0xff0ba1e7);
			break;
		case 2:
			drinking_analysis_bt_three_month.setBackgroundResource(R.drawable.bt_come_to_week_while);
			drinking_analysis_bt_three_month.setTextColor(0xff0ba1e7);
			break;

		default:
			break;
		}

		list.clear();
		// The old chart is removed before a new one is added, so switching periods never stacks
		// diagrams.
		drinking_analysis_view_layout.removeAllViews();
				
				// The period index i goes straight to the query, so the button order must match
				// what queryWaterHistory expects.
				array = WaterDao.queryWaterHistory(this, user.uid, i);
				
				
				for(int k =0;k<array.length;k++){
					list.add(array[k]);
					
				}
				
				dd = new DrinkingDiagram(DrinkingAnalysis.this, list);
				drinking_analysis_view_layout.addView(dd);
				// Chart column spacing: the scroll offset below is tb*2 per entry.
				final float tb = getResources().getDimension(R.dimen.tb);
				
				// scroll the diagram to the first entry that has data
				for (int k = 0; k < array.length; k++) {
					if (array[k] != 0) {
						Numberindex = k;
						break;
					}
				}
				
				// The scroll is set just before the first draw, so it runs after layout, once the
				// chart has a width to scroll within.
				dd.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						
						// With tb at 10 px and the first data at entry 3, the view scrolls to x =
						// 60.
						drinking_analysis_scroll.scrollTo((int)(tb*2*Numberindex), 0);
						dd.getViewTreeObserver().removeOnPreDrawListener(this);
						// The listener removes itself so the scroll happens once; returning false
						// cancels this draw pass, and a new one follows with the scrolled
						// position.
						return false;
					}
				});
				nr = new NSRange(array);
				adapter.list.clear();
				// setting.goal/8 is integer division, so a goal of 2000 passes 250 and a goal of
				// 2003 also passes 250.
				adapter.setList(nr.getStrTime(setting.goal/8));
				adapter.notifyDataSetChanged();
				// An empty result hides the header and list and shows the good-habits image;
				// otherwise the list and header show and the image is hidden.
				if(adapter.list.size() == 0){
					
					drinking_analysis_text_ic.setBackgroundResource(R.drawable.data_analysis_icon2);
					drinking_analysis_text_tx.setText(getString(R.string.Good_habits));
					
					drinking_analysis_relativeLayout.setVisibility(View.GONE);
					drinking_analysis_listview.setVisibility(View.GONE);
					drinking_analysis_img_relativeLayout.setVisibility(View.VISIBLE);
				}else{
					
					drinking_analysis_text_ic.setBackgroundResource(R.drawable.data_analysis_icon1);
					drinking_analysis_text_tx.setText(getString(R.string.The_following_time_drink_less));
					
					drinking_analysis_relativeLayout.setVisibility(View.VISIBLE);
					drinking_analysis_listview.setVisibility(View.VISIBLE);
					drinking_analysis_img_relativeLayout.setVisibility(View.GONE);
				}
}
		
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.drinking_analysis_bt_weeks:
			update(0);
			break;
		case R.id.drinking_analysis_bt_two_month:
			update(1);
			break;
		case R.id.drinking_analysis_bt_three_month:
			update(2);
			break;
		//去添加喝水提醒
		case R.id.to_drink_remider:
			Intent intent = new Intent(this,DrinkRemindActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	
}
