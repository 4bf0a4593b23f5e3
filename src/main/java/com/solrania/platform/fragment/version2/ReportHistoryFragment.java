/*
 * Shows the stored daily health reports as a list and can build today's report on demand.
 * calculateScore gets a score from Physical.calculateScore, which fills allList; it replaces
 * today's stored rows in ReportDao, uploads the items as JSON and then calls setDate. setDate
 * posts runnable after 500 ms. The runnable reads every stored date, builds one HistoryModel per
 * date with counts of normal, abnormal and unknown items, and sends message 8738. The handler then
 * refreshes the adapter and closes the waiting dialog. Tapping a row opens ReportDetailsActivity
 * for that row's date.
 */
package com.solrania.platform.fragment.version2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.Main;
import com.solrania.platform.activity.ReportDetailsActivity;
import com.solrania.platform.adapter.ReportHistoryAdapter;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.HistoryModel;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.httprequest.ReportHttp;
import com.solrania.platform.service.ReportReceiver;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.ReportUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	private List<DataModel> allList;
	private ListView reportList;
	private List<HistoryModel> historyModels;
	private ReportHistoryAdapter adapter;
	/**
	 * Total score from the last calculateScore run; getUploadJson writes it into every uploaded
	 * item as globalScore.
	 */
	private int temptotal;
	private ReportUtil reportUtil;
	private TextView getReport;
	private List<String> dateList;
	private User user;
	private Main mActivity;
	private RelativeLayout back;
	/**
	 * Waiting dialog shown while a report is built or loaded; each dialogShow call replaces it
	 * with a new instance.
	 */
	public Dialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to Main; any other activity throws
		// ClassCastException here.
		mActivity = (Main) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.version2_fragment_report_history, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		user = User.getUserInfo(getActivity());
		allList = new ArrayList<DataModel>();
		historyModels = new ArrayList<HistoryModel>();
		// The adapter shares historyModels, which the runnable fills in place before notifying the
		// adapter, so this list object must stay the same one.
		adapter = new ReportHistoryAdapter(historyModels, mActivity);
		reportList.setAdapter(adapter);
		Bundle bundle = getArguments();
		// Any arguments bundle, whatever it holds, triggers a fresh calculation; without one, only
		// the stored history is loaded.
		if (bundle != null) {
			calculateScore();
		} else {
			setDate();
		}
	}

	private void initView(View view) {
		reportList = (ListView) view.findViewById(R.id.report_history_list);
		getReport = (TextView) view.findViewById(R.id.get_report);
		back = (RelativeLayout) view.findViewById(R.id.report_back);
		reportList.setOnItemClickListener(this);
		getReport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calculateScore();
				// After a manual build, the report alarm is set again for the time
				// ReportReceiver.getTime returns.
				ReportReceiver.setAlarm(getActivity(), ReportReceiver.getTime());
			}

		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.getSlidingMenu().toggle();
			}
		});
	}

	public void dialogShow(Context context) {
		dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_waiting, null);
		dialog.setContentView(view);
		dialog.show();
	}

	public void dialogCancel() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void calculateScore() {
		dialogShow(mActivity);
		try {
			// Physical.calculateScore appends to allList, so clearing it first keeps items from an
			// earlier run from being stored and uploaded twice.
			allList.clear();
			Physical currentPhysical = Physical.calculateScore(getActivity(), null, null, null, null,
					allList, CtUtils.getDateToday(), user, false);
			temptotal = currentPhysical.score;
			long time = System.currentTimeMillis();
			String date = CtUtils.getDateToday();
			String todayTime = CtUtils.getTodayTime(time);
			/**
			 * 先删掉已经存在的得分
			 */
			ReportDao.deleteByDate(getActivity(), date, user.uid);
			// One row per item, each carrying today's date, the same total score and the same
			// timestamp, which is why the runnable can read the total from any row of a date.
			for (DataModel messagePackget : allList) {
				ReportDao.insert(mActivity, user.uid, date, temptotal, todayTime, time, 1,
						messagePackget);
			}
			JSONArray jsonArray = getUploadJson(user.uid, allList);
			ReportHttp.uploadReport(getActivity(), date, jsonArray.toString(),
					user);
			// Reloading now includes today's report, so the runnable hides the get-report button;
			// it is also what dismisses the dialog opened above.
			setDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成上传用的健康报告数据
	 */
	private JSONArray getUploadJson(String uid, List<DataModel> list) throws JSONException {

		// Each item becomes one object. The "groupType" key takes the item's state and
		// "subGroupType" takes its groupType. For example, three items give three objects that all
		// share the same globalScore and today's date.
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
		for (DataModel messagePackget : list) {
			jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("reportType", messagePackget.type);
			jsonObject.put("subGroupType", messagePackget.groupType);
			jsonObject.put("groupType", messagePackget.state);
			jsonObject.put("date", CtUtils.getDateToday());
			jsonObject.put("globalScore", temptotal);
			jsonObject.put("describtionkey", messagePackget.key);
			jsonObject.put("itemScore", messagePackget.x);
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	private void setDate() {
		handler.postDelayed(runnable, 500);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			dateList = ReportDao.queryDate(mActivity, user);
			// With no stored dates the list is left as it was and only message 8738 is sent.
			if (dateList.size() == 0) {
				handler.sendEmptyMessage(8738);
				return;
			}
			// The button is hidden only when the first date returned by queryDate is today.
			if (dateList.get(0).equals(CtUtils.getDateToday())) {
				getReport.setVisibility(View.GONE);
			} else {
				getReport.setVisibility(View.VISIBLE);
			}
			// Cleared before rebuilding so that each date appears once after repeated loads.
			historyModels.clear();
			for (int i = 0; i < dateList.size(); i++) {
				String date = dateList.get(i);
				// A new ReportUtil for each date keeps one date's counts from carrying into the
				// next.
				reportUtil = new ReportUtil();
				List<DataModel> list = ReportDao.queryByDate(mActivity, date, user);
				for (DataModel messagePackget : list) {
					reportUtil.groupByState(messagePackget);
				}
				HistoryModel hm = new HistoryModel();
				hm.normalCount = reportUtil.normalList.size();
				hm.abnormalCount = reportUtil.problemList.size();
				hm.errCount = reportUtil.unKnowList.size();
				hm.date = date;
				// The score is truncated to int from the first row's total.
				hm.score = (int) (list.get(0).total);
				historyModels.add(hm);

			}
			handler.sendEmptyMessage(8738);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HistoryModel model = (HistoryModel) adapter.getItem(position);
		Intent intent = new Intent(mActivity, ReportDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("date", model.date);
		// The date travels inside a nested Bundle stored under the extra "bundle", not as a direct
		// extra.
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8738:
				// Message 8738 is the only code handled; it is sent by the runnable both when
				// dates are found and when there are none.
				adapter.notifyDataSetChanged();
				dialogCancel();
				break;
			default:
				break;
			}
		}
	};
}
