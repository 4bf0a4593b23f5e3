/*
 * Shows one past day's body measurements. onCreate reads the date extra and embeds a
 * ViewPagerWeightFragment with that date and isHistory set. When CardCommon.resistance is neither
 * 0 nor 65535, Physical.physicalAlgorithm fills the list for the user and date and tapping any row
 * opens PhysicalDetailsActivity for that date; otherwise one type 0 entry is shown. finish reports
 * RESULT_OK unless a back control cleared isReturn.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.MainFragmentWeightAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.TempPhysical;
import com.solrania.platform.entity.User;
import com.solrania.platform.fragment.version2.ViewPagerWeightFragment;

import java.util.ArrayList;
import java.util.List;

public class HistoryWeightActivity extends BaseActivity {

	private List<TempPhysical> physicals;
	private ListView weightListView;
	private MainFragmentWeightAdapter adapter;
	private String date;
	private TextView titleDate;
	private Physical physical;
	private String[] name;
	private User user;
	private RelativeLayout back;

	private boolean isReturn=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version2_activity_history_weight);
		user = User.getUserInfo(this);
		initView();
		physicals = new ArrayList<TempPhysical>();
		date = this.getIntent().getStringExtra("date");
		ViewPagerWeightFragment fragment = new ViewPagerWeightFragment();
		Bundle bundle = new Bundle();
		bundle.putString("date", date);
		bundle.putBoolean("isHistory", true);
		fragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.history_weight_content,
						fragment).commit();
		// The branch reads only the shared static CardCommon.resistance, not anything loaded for
		// this date.
		if (CardCommon.resistance != 0 && CardCommon.resistance != 65535) {
			// physicals is passed in here and is the same list the adapter below is built from.
			Physical.physicalAlgorithm(this, physicals, user, date);
			//点击进行详情
			weightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Every row opens the same details screen; only the date is passed, not the
					// tapped position.
					Intent intent = new Intent(HistoryWeightActivity.this, PhysicalDetailsActivity.class);
					intent.putExtra("date", date);
					startActivity(intent);
				}
			});
		}else{
			//如果数据是空，则加空数据
			physicals.clear();
			TempPhysical physical = new TempPhysical();
			physical.type = 0;
			physicals.add(physical);
		}
		adapter = new MainFragmentWeightAdapter(this,
				physicals);
		weightListView.setAdapter(adapter);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isReturn=false;
				finish();
			}
		});
		
		titleDate.setText(date);
	}
	
	private void initView(){
		weightListView = (ListView) findViewById(R.id.history_weight_data_list);
		back = (RelativeLayout) findViewById(R.id.main_Fragment_layout_back);
		titleDate = (TextView) findViewById(R.id.title_date);
	}
	
	@Override
	public void finish() {
		// Same rule as the other history screens: RESULT_OK makes History close after this one.
		if (isReturn) {
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		isReturn=false;
		super.onBackPressed();
	}
}
