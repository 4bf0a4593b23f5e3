/*
 * Shows a ranking list for yesterday's date. On creation it reads the stored user, sends the
 * ranking request through RankingHttp and binds an initially empty RankingAdapter to the list
 * view, and each onStart registers the activity with HttpOpt as its listener. A RANKING_SHOW_LIST
 * reply that carries err_code reveals the no-list text, while any other reply replaces the
 * adapter's list and refreshes the view.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.RankingAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.RankingHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.JsonGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoundRanking extends BaseActivity implements View.OnClickListener {

	RelativeLayout found_ranking_layout_back;//返回键
	ListView found_ranking_listview;
	User user;
	RankingAdapter adapter;
	TextView found_ranking_no_list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_ranking);
		initView();
	}

	public void initView() {
		user = User.getUserInfo(this);
		// The request goes out before the views below are looked up; its reply is handled in
		// onSuccess, which uses found_ranking_no_list and adapter.
		RankingHttp.getRanking(this, user, CtUtils.getDateOfYesterday());
		found_ranking_layout_back = (RelativeLayout) findViewById(R.id.found_ranking_layout_back);
		found_ranking_layout_back.setOnClickListener(this);

		found_ranking_no_list = (TextView) findViewById(R.id.found_ranking_no_list);

		adapter = new RankingAdapter(this);
		found_ranking_listview = (ListView) findViewById(R.id.found_ranking_listview);
		found_ranking_listview.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Repeated on every start, not only once in onCreate.
		HttpOpt.setUserListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.found_ranking_layout_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(JSONArray j, int evt) {

	}

	@Override
	public void onSuccess(JSONObject j, int evt) {

		switch (evt) {
		// ranking request result
		case HttpOpt.RANKING_SHOW_LIST:
			// An err_code key marks a reply with no ranking, so the adapter keeps whatever list it
			// already had and the placeholder text is shown.
			if(j.has("err_code"))
				found_ranking_no_list.setVisibility(View.VISIBLE);
			else{
				found_ranking_no_list.setVisibility(View.GONE);
				// The parsed list replaces the adapter's list as a whole, and notifyDataSetChanged
				// makes the ListView redraw from it.
				adapter.list = JsonGenerator.jsonToRanking(j);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
