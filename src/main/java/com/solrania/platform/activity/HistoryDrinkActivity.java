/*
 * Shows one past day's drinking record. onCreate reads the date extra, embeds a
 * ViewPagerDrinkFragment with that date and isHistory set, loads the day's Water row and expands
 * its waterdrink JSON into timed list entries, using a single type 0 entry when there are none.
 * finish reports RESULT_OK unless the on-screen back control or the system back key set isReturn
 * to false.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.MainFragmentDrinkAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.DrinkTemp;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.fragment.version2.ViewPagerDrinkFragment;
import com.solrania.platform.util.JsonGenerator;

import java.util.ArrayList;
import java.util.List;

public class HistoryDrinkActivity extends BaseActivity {

	private List<DrinkTemp> drinks;
	private ListView drinktListView;
	private MainFragmentDrinkAdapter adapter;

	private TextView titleDate;
	private String date;
	private Physical physical;
	private User user;
	private RelativeLayout back;

	private boolean isReturn=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version2_activity_history_drink);
		user = User.getUserInfo(this);
		initView();
		// Created before updateList runs, because updateList clears and refills this list.
		drinks = new ArrayList<DrinkTemp>();
		date = this.getIntent().getStringExtra("date");
		ViewPagerDrinkFragment fragment = new ViewPagerDrinkFragment();
		Bundle bundle = new Bundle();
		bundle.putString("date", date);
		bundle.putBoolean("isHistory", true);
		fragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.history_weight_content,
						fragment).commit();
		// The Water row is looked up by the passed date and the user id; its waterdrink field is
		// the JSON that updateList expands.
		Water water = WaterDao.queryWater(this, date, user.uid);
		updateList(water.waterdrink);
		//如果数据是空，则加空数据
		if (drinks.size() == 0) {
			drinks.clear();
			DrinkTemp drinkTemp = new DrinkTemp();
			drinkTemp.type = 0;
			drinks.add(drinkTemp);
		}
		adapter = new MainFragmentDrinkAdapter(this, drinks);
		drinktListView.setAdapter(adapter);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isReturn=false;
				finish();
			}
		});

		titleDate.setText(date);
	}

	/**
	 * Keeps only non-zero amounts and labels each one with the clock time of its slot.
	 */
	public void updateList(String json) {
		drinks.clear();
		List<Integer> listTemp = JsonGenerator.jsonToWaterDrink(json);
		// each entry covers half an hour of the day
		for (int i = 0; i < listTemp.size(); i++) {
			int value = listTemp.get(i);
			if (value != 0) {
				DrinkTemp drinkTemp = new DrinkTemp();
				drinkTemp.value = value;
				// Slot i starts at i / 2 hours: i = 3 gives 1.5, the fraction equals 0.5 and the
				// label is 1:30; i = 4 gives 2.0 and 2:00. Halves are exact in float, so the
				// equality test holds.
				float temp = i * 0.5f;
				String date, minute;
				if (temp % 1 == 0.5f) {
					date = (int) temp + "";
					minute = ":30";
				} else {
					minute = ":00";
					date = (int) temp + "";
				}
				drinkTemp.date = date + minute;
				drinks.add(drinkTemp);
			}
		}
	}

	private void initView() {
		drinktListView = (ListView) findViewById(R.id.history_weight_data_list);
		back = (RelativeLayout) findViewById(R.id.main_Fragment_layout_back);
		titleDate = (TextView) findViewById(R.id.title_date);
	}
	
	@Override
	public void finish() {
		// isReturn stays true only when finish is reached some other way, so the History screen
		// that started this with request 1000 closes as well.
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
