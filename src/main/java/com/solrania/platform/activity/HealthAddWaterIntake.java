/*
 * Shows a list of preset water amounts from 100 to 1000, given as strings, through
 * HealthAddWaterListAdapter, and finishes when the back layout is tapped.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.adapter.HealthAddWaterListAdapter;
import com.solrania.platform.common.BaseActivity;

/**
 * 添加饮水量
 */
public class HealthAddWaterIntake extends BaseActivity implements
		View.OnClickListener {

	ListView HealthAddWaterIntakeistView;
	HealthAddWaterListAdapter adapter;

	/**
	 * The list shows these values in the order given here.
	 */
	String[] water = { "100", "200", "350", "500", "600", "1000" };
	RelativeLayout layout_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_add_waterintake);
		initView();
		initData();
	}

	public void initView() {
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		adapter = new HealthAddWaterListAdapter(HealthAddWaterIntake.this);
		// The items go straight into the adapter's list before it is attached to the ListView, so
		// the first draw already shows them.
		for (int i = 0; i < water.length; i++) {
			adapter.list.add(water[i]);
		}
		HealthAddWaterIntakeistView = (ListView) findViewById(R.id.HealthAddWaterIntakeistView);
		HealthAddWaterIntakeistView.setAdapter(adapter);
	}

	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}

}
