/*
 * Lists one summary row per stored report date, with its score and its normal, problem and failed
 * counts, and opens the detail screen for a tapped date. The adapter is bound to historyModels,
 * which the runnable refills in place before the handler refreshes the list or shows the
 * empty-state view. The runnable is posted to a handler created on the main thread, so the
 * database reads run on the UI thread.
 */
package com.solrania.platform.activity.version3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.activity.ReportDetailsActivity;
import com.solrania.platform.adapter.ReportHistoryAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.HistoryModel;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private RelativeLayout back;
	private ListView reportList;
	private ReportHistoryAdapter adapter;
	private List<DataModel> allList;
	private List<HistoryModel> historyModels;
	private LinearLayout no_history_data;
	private int temptotal;
	private List<String> dateList;
	private ReportUtil reportUtil;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version2_fragment_report_history);
		initView();
		// The user must be set before setDate posts the runnable that queries by user.
		user=User.getUserInfo(this, "ReportHistoryFragment");
		allList = new ArrayList<DataModel>();
		historyModels = new ArrayList<HistoryModel>();
		// The adapter holds the same list that the runnable rebuilds, so notifyDataSetChanged
		// alone shows new rows.
		adapter = new ReportHistoryAdapter(historyModels, ReportHistoryActivity.this);
		reportList.setAdapter(adapter);
		setDate();
	}

	private void initView() {
		reportList = (ListView) findViewById(R.id.report_history_list);
		back = (RelativeLayout) findViewById(R.id.report_back);
		no_history_data = (LinearLayout) findViewById(R.id.no_history_data);
		reportList.setOnItemClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// When no dates are stored, no message is sent and the list and empty view keep their
			// layout visibility.
			dateList = ReportDao.queryDate(ReportHistoryActivity.this, user);
			if(dateList.size()!=0){
			historyModels.clear();
				for (int i = 0; i < dateList.size(); i++) {
					String date = dateList.get(i);
					// A fresh ReportUtil per date keeps one date's counts from adding to
					// another's.
					reportUtil=new ReportUtil();
					List<DataModel> allList=ReportDao.queryByDate(ReportHistoryActivity.this, date, user);
						for(DataModel model:allList){
							reportUtil.groupByState(model);
						}
						HistoryModel model = new HistoryModel();
						model.normalCount=reportUtil.normalList.size();
						model.abnormalCount=reportUtil.problemList.size();
						model.errCount=reportUtil.unKnowList.size();
						model.date = date;
						// Rows saved by one check share a total, so the first row gives the date's
						// score.
						model.score = (int) allList.get(0).total;
						historyModels.add(model);
					}
				handler.sendEmptyMessage(8738);
			}
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8738:
				// The adapter's count reflects historyModels, already refilled by the runnable.
				if (adapter.getCount() == 0) {
					no_history_data.setVisibility(View.VISIBLE);
					reportList.setVisibility(View.GONE);
				} else {
					no_history_data.setVisibility(View.GONE);
					reportList.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	private void setDate() {
		handler.post(runnable);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HistoryModel dataModel = (HistoryModel) adapter.getItem(position);
		Intent intent = new Intent(this, ReportDetailsActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives the date inside a nested Bundle stored under the "bundle"
		// extra.
		bundle.putString("date", dataModel.date);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
}
