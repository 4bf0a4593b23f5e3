/*
 * Shows the report for one date. initData loads that date's DataModel records from ReportDao and
 * uses ReportUtil to sort them into problem, unknown and normal maps, each keyed by a BigComment
 * ordinal. Each initListView method turns one map into ReportItem groups of ReportItemChild rows
 * on its own expandable list, with a header giving the row count. The score total drives the arc
 * view and the background colour. onCreate's order matters: initView needs total from initData,
 * and the list builders need act and the header views from initView.
 */
package com.solrania.platform.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.ReportDetailsListAdapter;
import com.solrania.platform.adapter.ReportInDetailsListAdapter;
import com.solrania.platform.adapter.ReportNormalDetailsListAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.BigComment;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.entity.report.ReportItem;
import com.solrania.platform.entity.report.ReportItemChild;
import com.solrania.platform.util.ReportUtil;
import com.solrania.platform.view.NoScrollListView;
import com.solrania.platform.view.ReportDetailsArc;
import com.solrania.platform.view.ReportHistoryCircle;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	NoScrollListView report_details_list_problem, report_details_list_normal,
			report_details_list_unable_to_detect;
	Button report_details_bt_normal;
	LinearLayout report_details_arc;
	TextView report_details_bt_line;
	ReportNormalDetailsListAdapter reportNormalDetailsListAdapter;
	ReportInDetailsListAdapter reportInDetailsListAdapter;
	ReportDetailsListAdapter reportDetailsListAdapter;
	/**
	 * True while the normal-items list is shown; the normal button toggles it.
	 */
	boolean listNormalBool;
	TextView abnormal_de, unknow_de, normal_de, back;
	float tb;
	/**
	 * Score of the last record read in initData; it stays 0 when no records are found.
	 */
	float total;
	/**
	 * Set in initView; the adapters are created with it, so initView must run before the list
	 * builders.
	 */
	Activity act;
	ReportUtil reportUtil;
	/**
	 * Starts empty, so when no date exists the grouping loop runs zero times.
	 */
	List<DataModel> allList = new ArrayList<DataModel>();
	ScrollView report_details_scroll;
	User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_details);
		reportUtil = new ReportUtil();
		user = User.getUserInfo(this, "ReportDetailsActivity");
		initData();
		initView();
		initListViewProblem();
		initListViewUnableToDetect();
		initListViewNormal();
		// Scrolls to the top just before the first draw and then removes the listener, so it fires
		// once. Returning false cancels that single frame.
		ViewTreeObserver vto = report_details_scroll.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				report_details_scroll.scrollTo(0, 0);
				report_details_scroll.getViewTreeObserver()
						.removeOnPreDrawListener(this);
				return false;
			}
		});
	}

	private void initData() {
		// A "date" in the "bundle" extra chooses the day; without it, the first date returned by
		// queryDate is used, looked up with a separate User read.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// 从数据库中查询必须用户实体也要
			String date = bundle.getString("date");
			allList = ReportDao.queryByDate(this, date, user);
		} else {
			List<String> dates = ReportDao.queryDate(this,
					User.getUserInfo(this, "ReportHistory"));
			if (dates.size() > 0) {
				allList = ReportDao.queryByDate(this, dates.get(0), user);
			}
		}
		// ReportUtil is reset and initialised before any record is grouped; the three group calls
		// then read the lists that groupByState filled.
		reportUtil.reset();
		reportUtil.init();
		for (DataModel messagePackget : allList) {
			reportUtil.groupByState(messagePackget);
			// Overwritten on each pass, so the last record's total is the one kept.
			total = messagePackget.total;
		}
		reportUtil.groupNormalByType(reportUtil.normalList);
		reportUtil.groupProblemByType(reportUtil.problemList);
		reportUtil.groupUnKnowByType(reportUtil.unKnowList);
	}

	public void initView() {
		act = this;
		tb = this.getResources().getDimension(R.dimen.historyscore_tb);
		report_details_arc = (LinearLayout) findViewById(R.id.report_details_arc);
		back = (TextView) findViewById(R.id.back);
		// The arc gets the total cut to an int, for example 85.7 becomes 85.
		ReportDetailsArc red = new ReportDetailsArc(act, (int) total);
		report_details_arc.addView(red);
		report_details_bt_normal = (Button) findViewById(R.id.report_details_bt_normal);
		report_details_bt_normal.setOnClickListener(this);
		report_details_scroll = (ScrollView) findViewById(R.id.report_details_scroll);
		back.setOnClickListener(this);
		abnormal_de = (TextView) findViewById(R.id.abnormal_de);
		unknow_de = (TextView) findViewById(R.id.unknow_de);
		normal_de = (TextView) findViewById(R.id.normal_de);
		// Above 80 up to 100 is green and above 70 up to 80 is yellow. Everything else is red,
		// including 70, 0 and any value over 100.
		if (total <= 100 && total > 80) {
			report_details_scroll.setBackgroundColor(ReportHistoryCircle.GREEN);
		} else if (total <= 80 && total > 70) {
			report_details_scroll.setBackgroundColor(ReportHistoryCircle.YELLOW);
		} else {
			report_details_scroll.setBackgroundColor(ReportHistoryCircle.RED);
		}
	}

	public void initListViewProblem() {
		report_details_list_problem = (NoScrollListView) findViewById(R.id.report_details_list_problem);
		reportDetailsListAdapter = new ReportDetailsListAdapter(act);
		// A null or empty map hides both the header and the list.
		if (reportUtil.problemTemp == null
				|| reportUtil.problemTemp.size() == 0) {
			abnormal_de.setVisibility(View.GONE);
			report_details_list_problem.setVisibility(View.GONE);
		} else {
			int count = 0;
			abnormal_de.setVisibility(View.VISIBLE);
			report_details_list_problem.setVisibility(View.VISIBLE);
			// Each key is a BigComment ordinal. The four known ordinals get an icon and a title;
			// any other key gets neither set here.
			for (Integer index : reportUtil.problemTemp.keySet()) {
				ReportItem pb = new ReportItem();
				if (index == BigComment.bodyConstitution.ordinal()) {
					pb.icon = R.drawable.body_icon;
					pb.text = getString(R.string.report_physical);
				} else if (index == BigComment.lifeConstitution.ordinal()) {
					pb.icon = R.drawable.life_icon;
					pb.text = getString(R.string.report_life);
				} else if (index == BigComment.eatingHabitsConstitution
						.ordinal()) {
					pb.icon = R.drawable.eat_icon;
					pb.text = getString(R.string.report_eat);
				} else if (index == BigComment.livingEnvironmentConstitution
						.ordinal()) {
					pb.icon = R.drawable.living_icon;
					pb.text = getString(R.string.report_live);
				}
				// count adds up children across all groups; for example, groups of 3 and 1 give "
				// 4 " in the header.
				for (int j = 0; j < reportUtil.problemTemp.get(index).size(); j++) {
					ReportItemChild pc = new ReportItemChild();
					pc.icon = R.drawable.icon_report_check_problem;
					pc.text = reportUtil.getAbNoramlDescribtion(index,
							reportUtil.problemTemp.get(index).get(j).type, this);
					pc.dataModel = reportUtil.problemTemp.get(index).get(j);
					pb.listChild.add(pc);
					count++;
				}
				reportDetailsListAdapter.list.add(pb);
			}
			// The header is assembled as the first string, the padded count, then the second
			// string.
			String s = getString(R.string.report_have_problem1);
			String s1 = " " + count + " ";
			String s2 = getString(R.string.report_have_problem2);
			abnormal_de.setText(s + s1 + s2);
			report_details_list_problem.setAdapter(reportDetailsListAdapter);
		}
	}

	public void initListViewUnableToDetect() {
		report_details_list_unable_to_detect = (NoScrollListView) findViewById(R.id.report_details_list_unable_to_detect);
		reportInDetailsListAdapter = new ReportInDetailsListAdapter(act);
		if (reportUtil.unKnowTemp == null
				|| reportUtil.unKnowTemp.size() == 0) {
			unknow_de.setVisibility(View.GONE);
			report_details_list_unable_to_detect.setVisibility(View.GONE);
		} else {
			int count = 0;
			unknow_de.setVisibility(View.VISIBLE);
			report_details_list_unable_to_detect.setVisibility(View.VISIBLE);
			// Same grouping as the problem list, but with the "cannot check" icon and unknown
			// descriptions.
			for (Integer index : reportUtil.unKnowTemp.keySet()) {
				ReportItem pb = new ReportItem();
				if (index == BigComment.bodyConstitution.ordinal()) {
					pb.icon = R.drawable.body_icon;
					pb.text = getString(R.string.report_physical);
				} else if (index == BigComment.lifeConstitution.ordinal()) {
					pb.icon = R.drawable.life_icon;
					pb.text = getString(R.string.report_life);
				} else if (index == BigComment.eatingHabitsConstitution
						.ordinal()) {
					pb.icon = R.drawable.eat_icon;
					pb.text = getString(R.string.report_eat);
				} else if (index == BigComment.livingEnvironmentConstitution
						.ordinal()) {
					pb.icon = R.drawable.living_icon;
					pb.text = getString(R.string.report_live);
				}
				for (int j = 0; j < reportUtil.unKnowTemp.get(index).size(); j++) {
					ReportItemChild pc = new ReportItemChild();
					pc.icon = R.drawable.icon_report_check_canit;
					pc.text = reportUtil.getUnknowDescribtion(index,
							reportUtil.unKnowTemp.get(index).get(j).type, this);
					pc.dataModel = reportUtil.unKnowTemp.get(index).get(j);
					pb.listChild.add(pc);
					count++;
				}
				// The header is rewritten on each group, so after the loop it holds the total for
				// all groups.
				String s = getString(R.string.report_err1);
				String s1 = " " + count + " ";
				String s2 = getString(R.string.report_err2);
				unknow_de.setText(s + s1 + s2);
				reportInDetailsListAdapter.list.add(pb);
			}
			report_details_list_unable_to_detect
					.setAdapter(reportInDetailsListAdapter);
		}
	}

	public void initListViewNormal() {
		report_details_bt_line = (TextView) findViewById(R.id.report_details_bt_line);
		// The divider line shows while the normal list is collapsed; onClick swaps the two.
		report_details_bt_line.setVisibility(View.VISIBLE);
		report_details_list_normal = (NoScrollListView) findViewById(R.id.report_details_list_normal);
		reportNormalDetailsListAdapter = new ReportNormalDetailsListAdapter(act);
		if (reportUtil.normalTemp == null || reportUtil.normalTemp.size() == 0) {
			normal_de.setVisibility(View.GONE);
			report_details_list_normal.setVisibility(View.GONE);
		} else {
			int count = 0;
			normal_de.setVisibility(View.VISIBLE);
			report_details_list_normal.setVisibility(View.VISIBLE);
			for (Integer index : reportUtil.normalTemp.keySet()) {
				ReportItem pb = new ReportItem();
				if (index == BigComment.bodyConstitution.ordinal()) {
					pb.icon = R.drawable.body_icon;
					pb.text = getString(R.string.report_physical);
				} else if (index == BigComment.lifeConstitution.ordinal()) {
					pb.icon = R.drawable.life_icon;
					pb.text = getString(R.string.report_life);
				} else if (index == BigComment.eatingHabitsConstitution
						.ordinal()) {
					pb.icon = R.drawable.eat_icon;
					pb.text = getString(R.string.report_eat);
				} else if (index == BigComment.livingEnvironmentConstitution
						.ordinal()) {
					pb.icon = R.drawable.living_icon;
					pb.text = getString(R.string.report_live);
				}
				for (int j = 0; j < reportUtil.normalTemp.get(index).size(); j++) {
					ReportItemChild pc = new ReportItemChild();
					// Normal rows set no icon, unlike the other two lists.
					pc.text = reportUtil.getNormalDescribtion(index, reportUtil.normalTemp.get(index).get(j).type, this);
					pc.dataModel = reportUtil.normalTemp.get(index).get(j);
					pb.listChild.add(pc);
					count++;
				}
				reportNormalDetailsListAdapter.list.add(pb);
			}
			String s = getString(R.string.report_err1)+" ";
			String s1 = " "+getString(R.string.report_normal);
			normal_de.setText(s + count + s1);
			report_details_list_normal
					.setAdapter(reportNormalDetailsListAdapter);
			// The list is hidden right after being filled; it appears only through the normal
			// button.
			report_details_list_normal.setVisibility(View.GONE);
			report_details_list_normal
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							return true;
						}
					});
		}
	}

	/**
	 * 展开所有正常项列表
	 */
	public void scrollToBottomAndExpandList(final ScrollView scroll) {
		// Expands every group of the normal adapter; with zero groups the loop does nothing.
		int groupCount = reportNormalDetailsListAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			report_details_list_normal.expandGroup(i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.report_details_bt_normal:
			// The first tap shows and expands the list and hides the divider; the next tap
			// reverses only the visibility, and groups stay expanded.
			if (!listNormalBool) {
				listNormalBool = true;
				report_details_list_normal.setVisibility(View.VISIBLE);
				report_details_bt_line.setVisibility(View.GONE);
				scrollToBottomAndExpandList(report_details_scroll);
			} else {
				listNormalBool = false;
				report_details_bt_line.setVisibility(View.VISIBLE);
				report_details_list_normal.setVisibility(View.GONE);
			}
			break;
		}
	}

}
