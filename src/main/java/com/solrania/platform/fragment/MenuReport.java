/*
 * Shows the user's health-check report. On resume it loads stored report rows through ReportDao
 * and shows either the latest total on the score circle or a no-data layout. Pressing the check
 * button computes a new score, replaces today's stored rows, uploads them as JSON, then runs a
 * timed walk through the adapter's items. A Testing thread posts one message per item to
 * TextAinrHandler, which updates the current row and sends an UPDATE_REPORT broadcast. The
 * receiver registered in onCreate then scrolls one step and advances index, so handler and
 * receiver take turns. A final message restores the layout recorded by getInitState.
 */
package com.solrania.platform.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.ReportDetailsActivity;
import com.solrania.platform.adapter.ReportAdapter;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.ReportEntity;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.httprequest.ReportHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.ReportUtil;
import com.solrania.platform.view.ImageEraser;
import com.solrania.platform.view.NewReportCircle;
import com.solrania.platform.view.ReportScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuReport extends Fragment implements View.OnClickListener {
	/* 报告界面 */
	private RelativeLayout report_relativeLayout_evaluation;
	public static int bitmapWidth;
	public static int bitmapHeight;
	private ImageView no_data_circle;
	private TextView no_data_text;
	private LinearLayout noDataTitle;
	private ImageEraser circleEraser;
	private NewReportCircle circle;
	private RelativeLayout circle_icon;
	private TextView score;
	private LinearLayout socre_content;
	private LinearLayout report_detail_content;
	private TextView line;
	private TextView report_text_evaluation;
	private LinearLayout reportTitle;
	private LinearLayout checkTitle;
	private ReportScrollView report_scrollView_evaluation;
	private ImageView ivHeadView;
	private LinearLayout scroll_content;
	private static final String ERASER_ANGLE = "eraser_angle";
	private static int preAngle = 0;
	private int angle = 90;
	private Activity act;
	private User user;
	private int displayScore;
	float temptotal;
	/**
	 * Holds the report rows. initData reloads it from ReportDao and calculateScore refills it, and
	 * its size decides whether a tap on the circle area opens the details screen.
	 */
	private List<DataModel> allList = new ArrayList<DataModel>();
	private ReportAdapter reportAdapter;
	private int listViewHeight;
	private boolean isChecking;
	private TextView reporting;
	private Button report_bt_start_check;
	float tb;
	private ReportUtil reportUtil;
	/**
	 * Runs on the looper of the thread that builds the fragment, 30 ms after initData. It picks
	 * the no-data layout when displayScore is 0 and the score layout otherwise, each with its own
	 * hint and button strings.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.v(getClass().getSimpleName(), displayScore + "");
			Resources res = getResources();
			String title;
			String bottonText;
			if (displayScore == 0) {
				title = res.getString(R.string.report_text_nodata_check_that);
				bottonText = res.getString(R.string.report_text_nodata_view);
				changeNoDataUi(displayScore, true, title, bottonText);
			} else {
				title = res.getString(R.string.report_text_check_that);
				bottonText = res.getString(R.string.report_text_review);
				changeNoDataUi(displayScore, false, title, bottonText);
			}
		}
	};
	List<View> views = new ArrayList<View>();

	private boolean stopMove = false;
	private int index = 1;
	int offset = 0;
	int finalOffset = 0;
	int height;

	/**
	 * The receiver is registered on the host activity here and unregistered in onDestroy, so it
	 * lives as long as the fragment. It only reacts to UPDATE_REPORT, which TextAinrHandler sends
	 * after each checked row.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*
		 * 广播接收重要动作
		 */
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("UPDATE_REPORT");
		user = User.getUserInfo(getActivity());

		getActivity().registerReceiver(receiver, myIntentFilter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_report, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		getInitState();
	}

	/**
	 * Called from onResume. Reloads every stored report row for the user and takes the score from
	 * the last row in the returned list, so an empty result means 0 and the no-data layout.
	 */
	public void initData() {
		allList.clear();
		allList = ReportDao.queryAll(act, user);// 获取数据库全部数据
		displayScore = 0;
		if (allList.size() == 0) {
			displayScore = 0;
		} else {
			// The total is truncated, not rounded: a last row with total 87.6 shows 87.
			displayScore = (int) allList.get(allList.size() - 1).total;
		}
		// The UI change is posted rather than run inline, so it happens on the handler's thread
		// after the short delay.
		mHandler.sendEmptyMessageDelayed(0, 30);

	}

	/**
	 * The flag chooses the layout. True hides the circle, score and report title and shows the
	 * no-data views; false does the reverse and sets the circle angle and score text to the given
	 * value. Both paths set the hint text and the button label.
	 */
	private void changeNoDataUi(int display, boolean changNodata, String hint,
			String BottonString) {
		if (changNodata) {
			circle.setVisibility(View.INVISIBLE);
			socre_content.setVisibility(View.INVISIBLE);
			reportTitle.setVisibility(View.INVISIBLE);
			noDataTitle.setVisibility(View.VISIBLE);
			no_data_circle.setVisibility(View.VISIBLE);
			no_data_text.setVisibility(View.VISIBLE);
		} else {
			circle.setVisibility(View.VISIBLE);
			socre_content.setVisibility(View.VISIBLE);
			reportTitle.setVisibility(View.VISIBLE);
			noDataTitle.setVisibility(View.INVISIBLE);
			no_data_circle.setVisibility(View.INVISIBLE);
			no_data_text.setVisibility(View.INVISIBLE);
			circle.setAngle(display);
			score.setText(display + "");
		}
		report_text_evaluation.setText(hint);
		report_bt_start_check.setText(BottonString);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Binds the views, wires click handling for the button and the circle area, and defers adapter
	 * creation until the scroll content has been measured.
	 */
	public void initView(View view) {
		act = this.getActivity();
		tb = getResources().getDimension(R.dimen.historyscore_tb);

		// 关闭报告动画
		ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.report_content);
		// Only CHANGING animations are turned off, so appear and disappear transitions in
		// report_content still animate when StartToCheck and resetView toggle visibility.
		LayoutTransition lt = new LayoutTransition();
		lt.disableTransitionType(LayoutTransition.CHANGING);
		viewGroup.setLayoutTransition(lt);

		scroll_content = (LinearLayout) view.findViewById(R.id.scroll_content);
		checkTitle = (LinearLayout) view.findViewById(R.id.check_title);
		reportTitle = (LinearLayout) view.findViewById(R.id.report_title);
		report_text_evaluation = (TextView) view
				.findViewById(R.id.report_text_evaluation);
		report_bt_start_check = (Button) view
				.findViewById(R.id.report_bt_start_check);
		report_bt_start_check.setOnClickListener(this);

		report_relativeLayout_evaluation = (RelativeLayout) view
				.findViewById(R.id.report_relativeLayout_evaluation);
		report_scrollView_evaluation = (ReportScrollView) view
				.findViewById(R.id.report_scrollView_evaluation);
		circle_icon = (RelativeLayout) view.findViewById(R.id.circle_icon);
		reporting = (TextView) view.findViewById(R.id.reporting);
		report_detail_content = (LinearLayout) view
				.findViewById(R.id.report_detail_content);
		line = (TextView) view.findViewById(R.id.line);
		score = (TextView) view.findViewById(R.id.score);
		circle = (NewReportCircle) view.findViewById(R.id.circle);
		noDataTitle = (LinearLayout) view
				.findViewById(R.id.no_data_report_title);
		socre_content = (LinearLayout) view.findViewById(R.id.socre_content);
		circle_icon.setOnClickListener(this);

		no_data_circle = (ImageView) view.findViewById(R.id.no_data_circle);
		no_data_text = (TextView) view.findViewById(R.id.no_data_text);

		// The adapter needs the measured height of scroll_content, which is only known once layout
		// has run, so it is built in the first pre-draw callback. reportAdapter stays null until
		// then, so StartToCheck relies on the view having been drawn once.
		scroll_content.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						height = scroll_content.getHeight();
						setAdapter();
						// Each row counts as three times the historyscore_tb dimension: 10 items
						// with tb of 20 px give 600.
						listViewHeight = (int) (reportAdapter.list.size() * (tb * 3));

						scroll_content.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// The listener removes itself, so it runs once. Returning false cancels
						// only this drawing pass, and the next pass draws with the adapter in
						// place.
						return false;
					}
				});
	}

	/**
	 * Creates a fresh adapter each time, so resetView also uses it to drop the row states set by
	 * updateLocation during a check.
	 */
	private void setAdapter() {
		reportAdapter = new ReportAdapter(act, report_scrollView_evaluation,
				height, tb);
		report_scrollView_evaluation.setAdapter(reportAdapter);
	};

	// 开始体检动作
	public void StartToCheck() {
		// 计算分数
		calculateScore();

		// calculateScore has already run on the main thread at this point. Today's rows are saved,
		// the title-to-state table is filled and the upload has started before the animation
		// begins. The view changes below switch to the checking layout, and resetView reverses
		// each of them from the values saved in getInitState.
		report_text_evaluation.setVisibility(View.GONE);

		// REPORT_SCROLL_VIEW 背景色改变
		report_relativeLayout_evaluation.setBackgroundColor(0xaac7c7c7);
		report_scrollView_evaluation.setVisibility(View.VISIBLE);
		reportTitle.setVisibility(View.GONE);
		checkTitle.setVisibility(View.VISIBLE);
		report_detail_content.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		report_bt_start_check.setText(getString(R.string.report_text_In_the_inspection));
		report_bt_start_check.setBackgroundResource(R.drawable.icon_check_);
		report_bt_start_check.setTextColor(0x3515ade6);
		// The button stays disabled until resetView re-enables it, so a second check cannot start
		// while the thread is still posting.
		report_bt_start_check.setEnabled(false);
		if (noDataTitle.getVisibility() == View.VISIBLE) {
			noDataTitle.setVisibility(View.INVISIBLE);
		}
		// The Testing constructor starts its own thread, so no reference needs to be kept.
		new Testing();

	}

	/**
	 * Paces the check animation off the main thread. It sleeps 200 ms per adapter item and posts
	 * what 0 for each, then after a further 100 ms posts what 1. With 10 items the whole run takes
	 * about 2.1 s. The item count is re-read from reportAdapter on every pass.
	 */
	class Testing implements Runnable {

		public Testing() {
			Thread thread = new Thread(this);
			thread.start();
		}

		@Override
		public void run() {
			for (int i = 0; i < reportAdapter.list.size(); i++) {

				try {
					// Set on every pass so onClick ignores taps on the circle area while the check
					// runs; only resetView clears it.
					stopMove = true;
					Thread.sleep(200);
					Message message = new Message();
					message.what = 0;
					TextAinrHandler.sendMessage(message);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = TextAinrHandler.obtainMessage(1);
			msg.sendToTarget();
		}
	}

	/**
	 * Handles messages from Testing on the main thread. what 0 acts on the row at index minus 1,
	 * and any other what ends the check through resetView.
	 */
	@SuppressLint("HandlerLeak")
	Handler TextAinrHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// index starts at 1 and only the receiver advances it, so k is the row reached by
				// the last scroll step.
				int k = index - 1;
				ReportEntity r = (ReportEntity) report_scrollView_evaluation
						.getItemAtPosition(k);
				if (r.name != null) {
					// Section headings and the "---" separator have no result of their own, so
					// they show the data-parsing text instead of a per-item message.
					if (r.name.equals(act.getString(R.string.report_physical)) || r.name.equals(act.getString(R.string.report_life))
							|| r.name.equals(act.getString(R.string.report_eat)) || r.name.equals(act.getString(R.string.report_live)) 
							|| r.name.equals(act.getString(R.string.report_health)) || r.name.equals("---")) {
						reporting.setText(act.getString(R.string.data_parseing));
					} else {
						// A row whose name matches a DataModel title from calculateScore shows the
						// name plus the "ing" string and gets that title's state. Names missing
						// from the table leave the text and the row unchanged.
						if (hashTable.containsKey(r.name)) {
							reporting.setText(r.name + act.getString(R.string.ing));
							reportAdapter.updateLocation(k,
									hashTable.get(r.name));
						}
					}
				}
				// The broadcast drives the next scroll step and index increment through the
				// receiver. It is skipped once the fragment has no activity, and index then stops
				// advancing.
				if (MenuReport.this.getActivity() != null) {
					MenuReport.this.getActivity().sendBroadcast(
							new Intent("UPDATE_REPORT"));
				}
				break;
			default:
				resetView();
				break;
			}

		};
	};

	/**
	 * Ends a check. It animates the circle to the new total, clears the step state, rebuilds the
	 * adapter and restores each view changed by StartToCheck to its saved value. It then forces
	 * the score layout even if the no-data views were showing before.
	 */
	private void resetView() {

		// temptotal is truncated for display, so 72.9 shows 72 and animates the circle to 72.
		score.setText((int) temptotal + "");
		circle.reset();
		circle.setAngleByAnimation((int) temptotal);
		stopMove = false;
		finalOffset = 0;
		index = 1;
		// index and finalOffset are reset before the new adapter is set, so the next check starts
		// again at the first row.
		setAdapter();
		report_text_evaluation.setVisibility(report_text_evaluationVisibilityInit);
		report_relativeLayout_evaluation.setBackgroundColor(report_relativeLayout_evaluationBgColor);
		report_scrollView_evaluation.setVisibility(report_scrollView_evaluationVisibilityInit);
		reportTitle.setVisibility(reportTitleVisibilityInit);
		checkTitle.setVisibility(checkTitleVisibilityInit);
		report_detail_content.setVisibility(report_detail_contentVisibilityInit);
		line.setVisibility(lineVisibilityInit);
		report_bt_start_check.setText(report_bt_start_checkInit);
		report_bt_start_check.setBackgroundResource(report_bt_start_checkDrawInit);
		report_bt_start_check.setTextColor(report_bt_start_checkTextColor);
		report_bt_start_check.setEnabled(true);
		report_scrollView_evaluation.setSelection(0);

		// After a check there is always a score to show, so the no-data views are hidden whatever
		// displayScore was.
		Resources res = act.getResources();
		String title = res.getString(R.string.report_text_check_that);
		String buttonText = res.getString(R.string.report_text_review);
		if (circle.getVisibility() == View.INVISIBLE) {
			circle.setVisibility(View.VISIBLE);
		}

		if (socre_content.getVisibility() == View.INVISIBLE) {
			socre_content.setVisibility(View.VISIBLE);
		}
		if (noDataTitle.getVisibility() == View.VISIBLE) {
			noDataTitle.setVisibility(View.INVISIBLE);
		}
		if (no_data_circle.getVisibility() == View.VISIBLE) {
			no_data_circle.setVisibility(View.INVISIBLE);
			no_data_text.setVisibility(View.INVISIBLE);
		}
		report_text_evaluation.setText(title);
		report_bt_start_check.setText(buttonText);
	}

	/**
	 * Snapshot of the layout before any check, written by getInitState and read back by resetView.
	 */
	int report_text_evaluationVisibilityInit;
	int report_relativeLayout_evaluationBgColor;
	int report_scrollView_evaluationVisibilityInit;
	int reportTitleVisibilityInit;
	int checkTitleVisibilityInit;
	String report_bt_start_checkInit;
	int report_bt_start_checkDrawInit;
	int report_bt_start_checkTextColor;
	int report_detail_contentVisibilityInit;
	int lineVisibilityInit;
	int report_bt_start_checkVisibility;

	/**
	 * Must run after initView and before any check, while the views still show their layout
	 * defaults, because it records the current visibility and button text as the state to restore.
	 */
	public void getInitState() {
		report_text_evaluationVisibilityInit = report_text_evaluation
				.getVisibility();
		// The background colour, drawable and text colour are fixed values, not read from the
		// views; 0 is a fully transparent colour.
		report_relativeLayout_evaluationBgColor = 0;
		report_scrollView_evaluationVisibilityInit = report_scrollView_evaluation
				.getVisibility();
		reportTitleVisibilityInit = reportTitle.getVisibility();
		checkTitleVisibilityInit = checkTitle.getVisibility();
		report_bt_start_checkInit = report_bt_start_check.getText().toString();
		report_bt_start_checkDrawInit = R.drawable.bt_report_check;
		report_bt_start_checkTextColor = 0xcc15ade6;
		report_detail_contentVisibilityInit = report_detail_content
				.getVisibility();
		lineVisibilityInit = line.getVisibility();
		report_bt_start_checkVisibility = report_bt_start_check.getVisibility();
	}

	/**
	 * A tap on the circle area opens ReportDetailsActivity only when report rows are loaded and no
	 * check animation is running. The button starts a check while isChecking is false.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_icon:
			// 如果动画结束，查看是否有报告

			if (!(allList.size() == 0)) {

				if (!stopMove) {
					// 启动报告页面
					Intent intent = new Intent(getActivity(),
							ReportDetailsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}
			}
			break;

		case R.id.report_bt_start_check:
			if (!isChecking) {

				StartToCheck();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Computes today's score into temptotal and the per-item models into allList. It then replaces
	 * today's stored rows, records each title's state for TextAinrHandler and uploads the rows.
	 * Any exception is printed and swallowed, so StartToCheck still goes on. If the exception
	 * comes before temptotal is set, the previous total is shown at the end.
	 */
	public void calculateScore() {
		try {
			// allList is emptied and passed to Physical.calculateScore; the loops below use
			// whatever it holds afterwards.
			allList.clear();
			Physical p = Physical.calculateScore(getActivity(), null, null,
					null, null, allList, CtUtils.getDateToday(), user, false);
			temptotal = p.score;
			long now = System.currentTimeMillis();
			String date = CtUtils.getDateToday();
			String updateTime = CtUtils.getTodayTime(now);
			// Deleting today's rows first means a second check on the same day replaces that day's
			// report instead of adding to it. Every inserted row carries the same overall total
			// and timestamp.
			ReportDao.deleteByDate(act, date, user.uid);
			for (DataModel d : allList) {
				ReportDao.insert(act, user.uid, date, temptotal, updateTime,
						now, 1, d);
			}
			// Titles are the keys, so a repeated title keeps the last state. Entries from earlier
			// checks stay unless the same title overwrites them.
			for (DataModel d : allList) {
				hashTable.put(d.title, d.state);
			}
			JSONArray json = getUploadJson(user.uid, allList);
			ReportHttp.uploadReport(getActivity(), date, json.toString(), user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one JSON object per model. Each repeats the user id, today's date and the overall
	 * score next to the model's own type, state, key and item score. An empty list gives an empty
	 * array.
	 */
	private JSONArray getUploadJson(String uid, List<DataModel> list)
			throws JSONException {
		JSONArray array = new JSONArray();
		for (DataModel d : list) {
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("reportType", d.type);
			// The key subGroupType carries d.groupType, while the key groupType carries d.state.
			json.put("subGroupType", d.groupType);
			json.put("groupType", d.state);
			json.put("date", CtUtils.getDateToday());

			json.put("globalScore", temptotal);
			json.put("describtionkey", d.key);

			json.put("itemScore", d.x);
			array.put(json);
		}
		return array;
	}

	/**
	 * Maps a DataModel title to its state. calculateScore fills it and TextAinrHandler reads it,
	 * both on the main thread.
	 */
	private Hashtable<String, Integer> hashTable = new Hashtable<String, Integer>();

	/**
	 * Each UPDATE_REPORT scrolls the list by one row step of three tb and moves index to the next
	 * row, so the next what-0 message acts on that row.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UPDATE_REPORT")) {
				report_scrollView_evaluation.smoothScrollBy((int) (tb * 3), 0);
				finalOffset += (int) (tb * 3);
				index = index + 1;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * initData runs on every resume, so returning from another screen reloads the stored rows and
	 * refreshes the score or no-data layout.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
		MobclickAgent.onResume(act);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(act);
	}
}
