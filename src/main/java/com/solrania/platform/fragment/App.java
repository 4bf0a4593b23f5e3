/*
 * Shows a fixed grid of five in-app features and opens the matching activity when a cell is
 * tapped. onCreate builds the shared apps list and its adapter once. onCreateView attaches the
 * grid to that adapter and calls setData, which refills the list and notifies the adapter.
 * onItemClick maps grid positions to activities by the same order that setData adds entries.
 */
package com.solrania.platform.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.Health;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.ReportActivity;
import com.solrania.platform.activity.version3.alarm.DrinkRemindActivity;
import com.solrania.platform.adapter.version3.AppContentAdapter;
import com.solrania.platform.cityfire.CityFireActivity;
import com.solrania.platform.rocket.activity.RocketActivity;

import java.util.ArrayList;
import java.util.List;

public class App extends Fragment implements AdapterView.OnItemClickListener {

	MainActivity mActivity;
	List<AppEntity> apps;
	AppContentAdapter adapter;
	GridView appContent;
	TextView titleView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MainActivity.
		mActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list and adapter are created once per fragment instance and reused if the view is
		// recreated; setData only changes the list's contents.
		apps = new ArrayList<App.AppEntity>();
		adapter = new AppContentAdapter(getActivity(), apps);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.version3_activity_mercare_application, null);
		appContent = (GridView) v.findViewById(R.id.local_app_content);
		appContent.setAdapter(adapter);
		appContent.setOnItemClickListener(this);
		
		titleView = (TextView) v.findViewById(R.id.main_title);
		titleView.setText(getString(R.string.myapplication));
		
		// This runs after the adapter is attached, so the notifyDataSetChanged call inside setData
		// refreshes the grid.
		setData();
		return v;
	}

	private void setData() {
		// Clearing first keeps the grid at five entries when onCreateView runs again, instead of
		// appending a second set.
		apps.clear();
		
		AppEntity cityFire=new AppEntity();
		cityFire.icon=R.drawable.application_city_fire;
		cityFire.name=getString(R.string.app_name_cityfire);
		apps.add(cityFire);
		
		AppEntity rocket=new AppEntity();
		rocket.icon=R.drawable.application_rocket;
		rocket.name=getString(R.string.app_name_rocket);
		apps.add(rocket);
		
		AppEntity report=new AppEntity();
		report.icon=R.drawable.application_report;
		report.name=getString(R.string.app_name_reprot);
		apps.add(report);
		
		AppEntity health=new AppEntity();
		health.icon=R.drawable.application_health;
		health.name=getString(R.string.app_name_health);
		apps.add(health);
		
		AppEntity drinkRemind=new AppEntity();
		drinkRemind.icon=R.drawable.application_drink_remind;
		drinkRemind.name=getString(R.string.app_name_drink_remind);
		apps.add(drinkRemind);
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * One grid cell: a drawable resource id plus its label text.
	 */
	public class AppEntity {
		public int icon;
		public String name;
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=null;
		// The cases must follow setData's insertion order: 0 city fire, 1 rocket, 2 report, 3
		// health, 4 drink remind. Reordering entries in only one of the two places opens the wrong
		// screen.
		switch (position) {
		case 0:
			intent=new Intent(getActivity(),CityFireActivity.class);			
			break;
        case 1:			
			intent=new Intent(getActivity(),RocketActivity.class);
			break;
        case 2:
            intent=new Intent(getActivity(),ReportActivity.class);
            break;
        case 3:
        	intent=new Intent(getActivity(),Health.class);
        	break;
        case 4:
        	intent=new Intent(getActivity(),DrinkRemindActivity.class);
        	break;
		// Any other position leaves intent null, so the check below starts nothing.
		default:
			break;
		}
		
		if(intent!=null){
			startActivity(intent);
		}
		
	}

}
