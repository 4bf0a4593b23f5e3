/*
 * Shows the user's latest stored health report score with counts of normal, problem and failed
 * items, and runs a new check when the start button is tapped. On create, the newest date's
 * records are read from ReportDao, and a delayed message to mHandler paints the score, button text
 * and counts. A check computes today's items and score, replaces today's stored rows and uploads
 * them as JSON. A background Testing thread then paces a scan: every 100 ms it posts to
 * TextAinrHandler, which labels the current row and broadcasts UPDATE_REPORT so the receiver
 * scrolls the list and advances index. When the adapter's rows run out, resetView restores the
 * report screen.
 */
package com.solrania.platform.activity.version3;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.ReportDetailsActivity;
import com.solrania.platform.adapter.ReportAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.HistoryModel;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.ReportEntity;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.httprequest.ReportHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.ReportUtil;
import com.solrania.platform.view.ReportScrollView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
	private ImageView scan_icon;// 动画
	private RelativeLayout circle_content;
	private LinearLayout checkTitle;
	private LinearLayout reportTitle;
	private ImageView circle;// 圆舒张动画
	private RelativeLayout scroll_content;// 懿有底的框
	private RelativeLayout checking_content;// 检查中的框
	private TextView reporting;// 基础代谢率准备中的文字
	private TextView back;// 返回按钮
	private TextView history;// 历史报告文字
	private TextView score;// 分数
	private Button report_bt_start_check;// 最下面的检查健康按钮
	private Button check_details;// 检查详情按钮
	private ReportScrollView report_scrollView_evaluation;// 滑动的listview
	private TextView problem_number;// 问题指数
	private TextView normal_number;// 正常指数
	private TextView erro_number;// 检测失败指数

	private ReportAdapter reportAdapter;

	/** 基础数据 */
	private float dp;// 基础dp

	private ObjectAnimator scanAnimator; // 扫描动画线
	private ObjectAnimator scoreAnimator; // 分数动画
	private Animation scaleAnimation; // 背景扩展动画

	/**
	 * Score returned by the last check; resetView shows it and each uploaded JSON item carries it
	 * as globalScore.
	 */
	float temptotal;
	/**
	 * Score of the newest stored report, or 0 when there is none; 0 also selects the no-data
	 * button text in mHandler.
	 */
	private int displayScore;
	private boolean isChecking;
	public BroadcastReceiver receiver;
	public static int bitmapHeight, bitmapWidth;
	private List<DataModel> allList = new ArrayList<DataModel>();

	/**
	 * Runs on the main thread after initData, so the views found in initView exist; a score of 0
	 * leaves the score text untouched and shows the no-data button label.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.v(getClass().getSimpleName(), displayScore + "");
			Resources res = getResources();
			String bottonString = "";
			bottonString = res.getString(R.string.report_text_review);
			String message = "";
			if (displayScore == 0) {
				bottonString = res.getString(R.string.report_text_nodata_view);
				message = "";
				changeNoDataUi(displayScore, true, message, bottonString);
			} else {
				changeNoDataUi(displayScore, false, message, bottonString);
			}
			setReportDetails();
		}
	};
	private HistoryModel model;

	List<View> views = new ArrayList<View>();

	private boolean stopMove = false;

	private int listViewHeight;

	/**
	 * Pixel height of scroll_content, captured once it is laid out and passed to ReportAdapter.
	 */
	int height;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_activity_report);
		//初始化广播
		IntentFilter myIntentFilter = new IntentFilter();
		// The same action string is broadcast by TextAinrHandler, so each scanned row triggers one
		// scroll below.
		myIntentFilter.addAction("UPDATE_REPORT");
		user = User.getUserInfo(this, "MenuReport");
		model = new HistoryModel();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, android.content.Intent intent) {
				// 扫描的时候更新基础分数的面板
				if (intent.getAction().equals("UPDATE_REPORT")) {
					// Scrolls by three tb steps with a zero duration and records the total in
					// finalOffset; incrementing index moves TextAinrHandler on to the next row.
					report_scrollView_evaluation.smoothScrollBy((int) (tb*3), 0);
					finalOffset+=(int) (tb*3);
					index++;
				}
			};
		};
		registerReceiver(receiver, myIntentFilter);
		// initView must run before initAnimation, which animates scan_icon, score and circle, and
		// before any broadcast, since the receiver uses tb.
		initView();
		initData();
		initAnimation();
		CtUtils.setTypeFace(this, problem_number);
		CtUtils.setTypeFace(this, normal_number);
		CtUtils.setTypeFace(this, erro_number);
	}

	private void initAnimation() {
		dp = getResources().getDimension(R.dimen.default_dp);
		// -108.6dp~292.3dp
		scanAnimator = ObjectAnimator.ofFloat(scan_icon, "y", -108.6f *dp, 292.3f * dp);
		scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		scanAnimator.setRepeatMode(ObjectAnimator.RESTART);
		scanAnimator.setDuration(1000);
		scoreAnimator = ObjectAnimator.ofFloat(score, "alpha", 0, 1);
		scoreAnimator.setDuration(500);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle);
		// The score is hidden while the circle expands and fades in over 500 ms once the expansion
		// ends; resetView reuses this by restarting the animation.
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				score.setAlpha(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scoreAnimator.start();
			}
		});
		circle.setAnimation(scaleAnimation);
		scaleAnimation.start();
	}

	/** 初始化数据 */
	public void initData() {
		// Only the first date returned by queryDate is loaded; when no dates or no rows exist, the
		// score stays 0 and the counts are not recomputed.
		List<String> queryDate = ReportDao.queryDate(this, user);
		if (queryDate.size() == 0) {
			displayScore = 0;
		} else {
			allList.clear();
			allList = ReportDao.queryByDate(this, queryDate.get(0), user);
			displayScore = 0;
			if (allList.size() == 0) {
				displayScore = 0;
			} else {
				// calculateScore saves every row of one check with the same total, so the last
				// row's total is that check's score.
				displayScore = (int) allList.get(allList.size() - 1).total;
				initReportDetails();
			}

		}

		// The 30 ms delay hands painting to mHandler instead of doing it inside onCreate.
		mHandler.sendEmptyMessageDelayed(0, 30);
	}

	/** 初始化所有报告详情 **/
	private void initReportDetails() {
		// Sorts each item of allList into ReportUtil's normal, problem and unknown lists and
		// replaces model with their sizes; allList must already be filled.
		ReportUtil reportUtil = new ReportUtil();
		for (DataModel model : allList) {
			reportUtil.groupByState(model);
		}

		model = new HistoryModel();
		model.normalCount = reportUtil.normalList.size();
		model.abnormalCount = reportUtil.problemList.size();
		model.errCount = reportUtil.unKnowList.size();
	}

	/** 设置数据 */
	private void setReportDetails() {
		problem_number.setText(String.valueOf(model.abnormalCount));
		normal_number.setText(String.valueOf(model.normalCount));
		erro_number.setText(String.valueOf(model.errCount));
	}

	/** 为无身体数据的用户UI处理 */
	private void changeNoDataUi(int displayScore, boolean changNodata, String message, String bottonString) {
		// A true changNodata keeps whatever the score view already shows; the message argument is
		// not used here.
		if (changNodata == false) {
			score.setText(String.valueOf(displayScore));
		}
		report_bt_start_check.setText(bottonString);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void initView() {
		// tb is the row step used both by the adapter and by the receiver's three-step scroll.
		tb = getResources().getDimension(R.dimen.historyscore_tb);
		ViewGroup transitionsContainer = (ViewGroup) findViewById(R.id.report_content);
		LayoutTransition lt = new LayoutTransition();
		lt.disableTransitionType(LayoutTransition.CHANGING);
		transitionsContainer.setLayoutTransition(lt);
		scroll_content = (RelativeLayout) findViewById(R.id.details_content);
		checkTitle = (LinearLayout) findViewById(R.id.check_title);
		reportTitle = (LinearLayout) findViewById(R.id.report_title);
		checking_content = (RelativeLayout) findViewById(R.id.checking_content);
		circle_content = (RelativeLayout) findViewById(R.id.circle_content);
		reporting = (TextView) findViewById(R.id.reporting);
		back = (TextView) findViewById(R.id.back);
		history = (TextView) findViewById(R.id.history);
		score = (TextView) findViewById(R.id.displayScroe);
		problem_number = (TextView) findViewById(R.id.problem_number);
		normal_number = (TextView) findViewById(R.id.normal_number);
		erro_number = (TextView) findViewById(R.id.erro_number);
		scan_icon = (ImageView) findViewById(R.id.scan_icon);
		circle = (ImageView) findViewById(R.id.circle);
		report_bt_start_check = (Button) findViewById(R.id.report_bt_start_check);
		check_details = (Button) findViewById(R.id.check_details);
		report_scrollView_evaluation = (ReportScrollView) findViewById(R.id.report_scrollView_evaluation);
		back.setOnClickListener(this);
		history.setOnClickListener(this);
		report_bt_start_check.setOnClickListener(this);
		check_details.setOnClickListener(this);

		// The adapter needs the container's real height, which is known only at the first draw, so
		// the listener builds it then and removes itself to run only once; returning false skips
		// that one frame.
		scroll_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				height = scroll_content.getHeight();
				setAdapter();
				scroll_content.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		CtUtils.setTypeFace(this, score);
	}

	private void setAdapter() {
		reportAdapter = new ReportAdapter(ReportActivity.this, report_scrollView_evaluation, height, tb);
		report_scrollView_evaluation.setAdapter(reportAdapter);
	}

	private boolean isRun = false;

	/***
	 * 开始检测
	 */
	public void StartToCheck() {
		// The score and stored rows are computed synchronously before the UI switches to checking
		// mode.
		calculateScore();
		report_scrollView_evaluation.setVisibility(View.VISIBLE);
		reportTitle.setVisibility(View.GONE);
		checkTitle.setVisibility(View.VISIBLE);
		circle_content.setVisibility(View.GONE);
		checking_content.setVisibility(View.VISIBLE);
		scroll_content.setVisibility(View.GONE);
		scan_icon.setVisibility(View.VISIBLE);
		report_bt_start_check.setText(getString(R.string.report_text_In_the_inspection));
		// Disabling the button blocks another check until resetView enables it again.
		report_bt_start_check.setEnabled(false);
		isRun = true;
		score.setAlpha(0);
		scanAnimator.start();
		// The constructor starts its own thread; isRun must already be true or the loop exits at
		// once.
		new Testing();
		
	}

	/**
	 * 重置初始状态
	 */
	private void resetView() {
		// Runs on the main thread when Testing sends message 1, after every adapter row has been
		// scanned.
		score.setText(String.valueOf((int) temptotal));
		stopMove = false;
		// finalOffset and index return to their starting values so the next check scans from the
		// first row again.
		finalOffset=0;
		index = 1;
		report_scrollView_evaluation.setVisibility(View.GONE);
		reportTitle.setVisibility(View.VISIBLE);
		checkTitle.setVisibility(View.GONE);
		report_scrollView_evaluation.setSelection(0);
		Resources res = getResources();
		final String bottonString = res.getString(R.string.report_text_review);
		report_bt_start_check.setVisibility(View.VISIBLE);
		scroll_content.setVisibility(View.VISIBLE);
		report_bt_start_check.setText(report_bt_start_checkInit);
		circle_content.setVisibility(View.VISIBLE);
		checking_content.setVisibility(View.GONE);
		report_bt_start_check.setEnabled(true);
		// This overrides the text set from report_bt_start_checkInit a few steps earlier, so the
		// button ends on the review label.
		report_bt_start_check.setText(bottonString);
		scan_icon.setVisibility(View.GONE);
		scanAnimator.cancel();
		scaleAnimation.reset();
		scaleAnimation.start();
		setReportDetails();
		// A new adapter replaces the one whose rows updateLocation changed during the scan.
		setAdapter();
	}

	String report_bt_start_checkInit;
	int report_bt_start_checkDrawInit;
	int report_bt_start_checkTextColor;

	public void getInitState() {
		// Saves the button's current label for resetView; the drawable and colour are stored
		// beside it.
		report_bt_start_checkInit = report_bt_start_check.getText().toString();
		report_bt_start_checkDrawInit = R.drawable.bt_report_check;
		report_bt_start_checkTextColor = 0xCC15ADE6;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.history:
			Intent hIntent = new Intent(this, ReportHistoryActivity.class);
			hIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(hIntent);
			break;
		case R.id.check_details:
			Intent intent = new Intent(this, ReportDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.report_bt_start_check:

			// The button is also disabled while a check runs, so repeated taps do nothing until
			// resetView.
			if (!isChecking) {
				StartToCheck();
			}
			break;
		}
	}

	/**
	 * 计算分数，并隐藏其他界面，显示动画及加载历史记录
	 */
	public void calculateScore() {
		try {
			// allList is passed in empty and read afterwards, so its items come from
			// Physical.calculateScore.
			allList.clear();
			Physical physical = Physical.calculateScore(ReportActivity.this, null, null, null, null, allList, CtUtils.getDateToday(), user, false);
			initReportDetails();
			temptotal = physical.score;
			long timeMillis = System.currentTimeMillis();
			String dateToday = CtUtils.getDateToday();
			String todayTime = CtUtils.getTodayTime(timeMillis);
			// Today's rows for this user are deleted first, so running several checks in one day
			// leaves only the last one stored.
			ReportDao.deleteByDate(ReportActivity.this, dateToday, user.uid);
			for (DataModel model : allList) {
				ReportDao.insert(ReportActivity.this, user.uid, dateToday, temptotal, todayTime, timeMillis, 1, model);
			}
			// Maps each item title to its state so TextAinrHandler can look up rows by name during
			// the scan.
			for (DataModel data : allList) {
				hashTable.put(data.title, data.state);
			}

			JSONArray uploadJson = getUploadJson(user.uid, allList);
			ReportHttp.uploadReport(ReportActivity.this, dateToday, uploadJson.toString(), user);
		} catch (Exception e) {
			// Any failure is only printed, so StartToCheck still runs the scan with whatever
			// allList and temptotal hold.
			e.printStackTrace();
		}
	}

	// 生成上传用的报告数据
	private JSONArray getUploadJson(String uid, List<DataModel> allList) throws JSONException {
		// Builds one JSON object per item; temptotal must be set before the call because every
		// object carries it as globalScore.
		JSONArray jsonArray = new JSONArray();
		for (DataModel d : allList) {
			JSONObject josobj = new JSONObject();
			josobj.put("uid", uid);
			josobj.put("reportType", d.type);
			josobj.put("subGroupType", d.groupType);
			// The item's state goes under groupType and its groupType under subGroupType.
			josobj.put("groupType", d.state);
			josobj.put("date", CtUtils.getDateToday());// 当前日期
			josobj.put("globalScore", temptotal);// 总分
			josobj.put("describtionkey", d.key);// 分数依据key
			josobj.put("itemScore", d.x);// 各项分数
			jsonArray.put(josobj);
		}
		return jsonArray;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
		// Clearing isRun ends the Testing loop, and the receiver registered in onCreate is
		// released.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Drives the scan pace from a background thread, sending message 0 once per adapter row about
	 * every 100 ms and message 1 at the end; with 20 rows that is 20 messages over about 2 s, then
	 * a reset.
	 */
	class Testing implements Runnable {
		public Testing() {
			synchronized (this) {
				Thread crawlThread = new Thread(this);
				crawlThread.start();
			}
		}

		@Override
		public void run() {
			int index1 = 0;
			while (isRun) {
				try {
					// Reads reportAdapter, so setAdapter must already have run from the pre-draw
					// listener.
					if (index1 < reportAdapter.list.size()) {
						stopMove = true;
						Thread.sleep(100);
						Message message = new Message();
						message.what = 0;
						TextAinrHandler.sendMessage(message);
						index1++;
					} else {
						// Ends the loop once every row has been announced.
						isRun = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Message 1 falls to the default branch of TextAinrHandler, which calls resetView.
			TextAinrHandler.sendEmptyMessage(1);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler TextAinrHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// index starts at 1, so index - 1 is the zero-based row being scanned.
				int i = index - 1;
				ReportEntity entity = (ReportEntity) report_scrollView_evaluation.getItemAtPosition(i);
				if (entity.name != null) {
					// Group headings and the "---" separator show the generic parsing text instead
					// of an item name.
					if (entity.name.equals(getString(R.string.report_physical)) || entity.name.equals(getString(R.string.report_life))
							|| entity.name.equals(getString(R.string.report_eat)) || entity.name.equals(getString(R.string.report_live))
							|| entity.name.equals(getString(R.string.report_health)) || entity.name.equals("---")) {
						reporting.setText(getString(R.string.data_parseing));
					} else {
						// Only rows whose names match a title from calculateScore get a label and
						// a state update.
						if (hashTable.containsKey(entity.name)){
						reporting.setText(entity.name + getString(R.string.ing));
						reportAdapter.updateLocation(i, hashTable.get(entity.name));
						}
					}
				}
				// The receiver catches this broadcast to scroll the list and advance index for the
				// next message.
				sendBroadcast(new Intent("UPDATE_REPORT"));
				break;
			default:
				resetView();
				break;
			}
		}
	};

	/**
	 * One-based row position of the scan, reset to 1 by resetView.
	 */
	private int index = 1;

	int offset = 0;
	/**
	 * Title-to-state map filled by calculateScore; entries are never removed, so titles from
	 * earlier checks stay.
	 */
	private Hashtable<String, Integer> hashTable = new Hashtable<String, Integer>();
	/**
	 * offset的总长度
	 */
	int finalOffset=0;
	
	float tb;

	
}
