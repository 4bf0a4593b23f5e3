/*
 * Shows one past day's activity timeline. onCreate wires the back control, reads the date extra
 * and embeds a ViewPagerSportFragment with that date and isHistory set; getDate then loads the
 * day's TimeLine records and builds the adapter before setDate shows the date and binds it. Real
 * entries open SportMapActivityVersion2, while an empty day shows one placeholder entry that is
 * not clickable. finish reports RESULT_OK unless a back control cleared isReturn.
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
import com.solrania.platform.adapter.MainFragmentSportAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.sport.TimeLineDao;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;
import com.solrania.platform.fragment.version2.ViewPagerSportFragment;

import java.util.ArrayList;

public class HistorySportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String date;
	private TextView titleDate;
	private ArrayList<TimeLine> sportData;
	
	private ListView sportListView;
	private MainFragmentSportAdapter adapter;
	private User user;
	private RelativeLayout back;

	private boolean isReturn=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version2_activity_history_sport);
		initView();
		date = getIntent().getStringExtra("date");
		ViewPagerSportFragment fragment = new ViewPagerSportFragment();
 		Bundle bundle = new Bundle();
 		bundle.putString("date", date);
 		bundle.putBoolean("isHistory", true);
 		fragment.setArguments(bundle);
 		getSupportFragmentManager().beginTransaction()
 				.add(R.id.history_sport_content, fragment)
 				.commit();
		// getDate has to run before setDate, since it creates the adapter that setDate attaches.
		getDate();
		setDate();
	}

	private void setDate() {
		titleDate.setText(date);
		sportListView.setAdapter(adapter);
	}
	
	private void initView(){
		sportListView = (ListView) findViewById(R.id.history_sport_data_list);
		titleDate = (TextView) findViewById(R.id.title_date);
		back = (RelativeLayout) findViewById(R.id.main_Fragment_layout_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isReturn=false;
				finish();
			}
		});
	}
	
	private String getDate() {
		user = User.getUserInfo(HistorySportActivity.this);
		sportData = (ArrayList<TimeLine>) TimeLineDao.query(HistorySportActivity.this, date, user);
		// With no records, a single entry with moveOrStop 4 stands in and no click listener is
		// set; otherwise taps go to onItemClick.
		if (sportData.size() == 0) {
			// placeholder entry shown when there is no data
			TimeLine timeLine = new TimeLine();
			timeLine.setMoveOrStop(4);
			sportData.add(timeLine);
		} else {
			sportListView.setOnItemClickListener(this);
		}
		adapter = new MainFragmentSportAdapter(HistorySportActivity.this, user, sportData);
		return date;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		TimeLine item = (TimeLine) adapter.getItem(position);
		// The map screen receives the tapped position as index together with the whole day's list.
		if(item.getMoveOrStop() != 4){
				Intent stopIntent = new Intent(this,SportMapActivityVersion2.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				bundle.putParcelableArrayList("timeLine", sportData);
				stopIntent.putExtra("bundle", bundle);
				startActivity(stopIntent);
		}
	}
	
	@Override
	public void finish() {
		// Only a finish not caused by the back control or the back key returns RESULT_OK, which
		// History treats as a signal to close as well.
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
