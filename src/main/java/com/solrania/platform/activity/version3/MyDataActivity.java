/*
 * Shows a list of either the user's recorded weight entries or their step entries, chosen by an
 * int extra in the launching intent. onCreate loads the current user, reads that extra, binds
 * views in initView and then fills the list in setData, so the views must exist before setData
 * runs. setData queries the matching DAO. It then either attaches the matching adapter to the
 * single ListView or swaps the content area for the empty-state layout.
 */
package com.solrania.platform.activity.version3;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.version3.MyDataSportAdapter;
import com.solrania.platform.adapter.version3.MyDataWeightAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;

import java.util.ArrayList;
import java.util.List;

public class MyDataActivity extends BaseActivity {
	
	/**
	 * Chooses which list to show; it is set once in onCreate from the dataType extra.
	 */
	private int type;
	/**
	 * Intent extra key that callers use to pass sportType or weightType.
	 */
	public static final String dataType = "dataType";
	public static final int sportType = 0;
	public static final int weightType = 1;
	
	private TextView back,titleView;
	
	private ListView listView;
	
	private MyDataSportAdapter sportAdapter;
	private MyDataWeightAdapter weightAdapter;
	private LinearLayout data_content,nodata;
	
	private User user;
	
	private List<Physical> weights;
	private List<Step> steps;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_activity_my_data);
		user = User.getUserInfo(this, "");
		// A missing extra defaults to 1, so a launch without the extra shows weights.
		type = getIntent().getIntExtra(dataType, 1);
		initView();
		setData();
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.main_title);
		listView = (ListView) findViewById(R.id.my_data_list);
		data_content = (LinearLayout) findViewById(R.id.data_content);
		back = (TextView) findViewById(R.id.back);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		titleView.setText(R.string.physique_details_my);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setData() {
		// Only 1 (weightType) selects weights; sportType 0 and any other value fall through to the
		// step list.
		if (type == 1) {
			weights = new ArrayList<Physical>();
			// Results are copied into a fresh list, and the weight adapter also receives the
			// user's height.
			weights.addAll(PhysicalDao.queryAllByMyData(this, user.uid));
			if (weights.size() > 0) {
				data_content.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				weightAdapter = new MyDataWeightAdapter(this, weights,user.uheight);
				listView.setAdapter(weightAdapter);
			}else {
				data_content.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}
		}else {
			steps = new ArrayList<Step>();
			steps.addAll(StepDao.queryAllByMyData(this, user));
			if (steps.size() > 0) {
				data_content.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				sportAdapter = new MyDataSportAdapter(this, steps,user);
				listView.setAdapter(sportAdapter);
			}else {
				data_content.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
