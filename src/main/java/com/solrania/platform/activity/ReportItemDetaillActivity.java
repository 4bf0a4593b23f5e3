/*
 * Shows the detail page for one report item: it reads a DataModel and an isProblem flag from the
 * intent's "bundle" extra, sets the title from the model's type, and fills the content container
 * with one of four report fragments. When isProblem is false the no-problem fragment is shown;
 * otherwise getData picks a fragment by report type and by which of the current user's devices
 * HardwareDao has stored locally. The user is loaded before getData runs, since every device
 * lookup filters on user.uid.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.Comment;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.fragment.ReportBuyDevice;
import com.solrania.platform.fragment.ReportHaveDevice;
import com.solrania.platform.fragment.ReportNoProblem;
import com.solrania.platform.fragment.ReportUnknowDevice;

import java.util.ArrayList;

public class ReportItemDetaillActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout back;
	private TextView title;
	private FragmentManager fm;
	private User user;
	/**
	 * Stays false when the intent carries no "bundle" extra, which sends onCreate straight to the
	 * no-problem fragment.
	 */
	private boolean isProblem;
	private DataModel dataModel;
	/**
	 * Cup-state codes put under CUP_STATE in the arguments of the buy or have-device fragment;
	 * getData derives one from whether Cuptime and Cuptime2 devices are stored.
	 */
	public static final int ALL_CUP = 0;
	public static final int ONLY_CUP1 = 1;
	public static final int ONLY_CUP2 = 2;
	public static final int ZERO_CUP = 3;

	public static final String CUP_STATE = "cupstate";

	/**
	 * All four fragments are created on every onCreate and start with the intent bundle as
	 * arguments; getData may replace those arguments before committing.
	 */
	ReportHaveDevice reportHaveDevice;
	ReportNoProblem reportNoProblem;
	ReportUnknowDevice reportUnknowDevice;
	ReportBuyDevice reportBuyDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = User.getUserInfo(this, "ReportItemDetaillActivity");
		setContentView(R.layout.activity_report_detail);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			dataModel = (DataModel) bundle.getSerializable("dataModel");
			isProblem = bundle.getBoolean("isProblem");
		}
		// 初始化布局
		title = (TextView) findViewById(R.id.main_title);
		back = (RelativeLayout) findViewById(R.id.userinfo_layout_back);
		back.setOnClickListener(this);

		fm = getSupportFragmentManager();
		reportNoProblem = new ReportNoProblem();
		reportHaveDevice = new ReportHaveDevice();
		reportUnknowDevice = new ReportUnknowDevice();
		reportBuyDevice = new ReportBuyDevice();
		// Without a "bundle" extra these arguments are null and dataModel stays null, so getData
		// commits nothing and the title text is left as the layout has it.
		reportHaveDevice.setArguments(bundle);
		reportUnknowDevice.setArguments(bundle);
		reportBuyDevice.setArguments(bundle);
		reportNoProblem.setArguments(bundle);
		if (isProblem) {
			getData();
		} else {
			fm.beginTransaction().replace(R.id.content, reportNoProblem)
					.commit();
		}
		setTitle();
	}

	/**
	 * 得到评语结果
	 */
	private void getData() {
		// dataModel.type is an int compared against Comment ordinals, so the mapping follows
		// Comment's declaration order. With a null model no fragment is committed and the
		// container stays empty.
		if (dataModel != null) {

			// A weight report shows the have-device fragment when a "lemon2" device is bound;
			// otherwise it falls through to the "here" lookup below.
			if (dataModel.type == Comment.weightDetection.ordinal()
					&& getDeviceList("lemon2").size() > 0) {
				fm.beginTransaction().replace(R.id.content, reportHaveDevice)
						.commit();
			} else if (dataModel.type == Comment.weightDetection.ordinal()
					|| dataModel.type == Comment.fatMassDetection.ordinal()
					|| dataModel.type == Comment.viscusFatMassDetection
							.ordinal()
					|| dataModel.type == Comment.bodyWaterDetection.ordinal()
					|| dataModel.type == Comment.muscleDetection.ordinal()
					|| dataModel.type == Comment.boneDetection.ordinal()
					|| dataModel.type == Comment.riskOfHyperlipidemia.ordinal()) {
				getDevice("here");

			} else if (dataModel.type == Comment.waterQuantityDetection
					.ordinal()
					|| dataModel.type == Comment.riskOfKidneyStones.ordinal()) {
				// The two list sizes decide the state: 0 and 0 give ZERO_CUP with the buy
				// fragment, 2 and 0 give ONLY_CUP1, 0 and 1 give ONLY_CUP2, and any two nonzero
				// sizes give ALL_CUP. Sizes are never negative, so the four branches cover every
				// case.
				ArrayList<Hardware> alist = getDeviceList("Cuptime");
				ArrayList<Hardware> blist = getDeviceList("Cuptime2");
				// This fresh bundle holds only dataModel and the cup state and replaces the intent
				// bundle as arguments, so keys such as isProblem are not passed on in this branch.
				Bundle bundle = new Bundle();
				bundle.putSerializable("dataModel", dataModel);
				if (alist.size() == 0 && blist.size() == 0) {
					bundle.putInt(CUP_STATE, ZERO_CUP);
					reportBuyDevice.setArguments(bundle);
					fm.beginTransaction().replace(R.id.content, reportBuyDevice)
							.commit();

				} else if (alist.size() > 0 && blist.size() == 0) {
					bundle.putInt(CUP_STATE, ONLY_CUP1);
					reportHaveDevice.setArguments(bundle);
					fm.beginTransaction()
							.replace(R.id.content, reportHaveDevice).commit();
				} else if (blist.size() > 0 && alist.size() == 0) {
					bundle.putInt(CUP_STATE, ONLY_CUP2);
					reportHaveDevice.setArguments(bundle);
					fm.beginTransaction()
							.replace(R.id.content, reportHaveDevice).commit();
				} else if (blist.size() > 0 && alist.size() > 0) {
					bundle.putInt(CUP_STATE, ALL_CUP);
					reportHaveDevice.setArguments(bundle);
					fm.beginTransaction()
							.replace(R.id.content, reportHaveDevice).commit();
				}

			} else {
				// Types not listed above, for example the sleep or PM2 reports, get the
				// unknown-device fragment whatever devices are stored.
				fm.beginTransaction().replace(R.id.content, reportUnknowDevice)
						.commit();
			}

		}
	}

	/**
	 * Chooses between the buy and have-device fragments for one device type: an empty stored list
	 * means the user has none of that type. Both fragments keep the intent bundle as arguments
	 * here, with no CUP_STATE.
	 */
	private void getDevice(String type) {
		ArrayList<Hardware> arrayList = HardwareDao.queryHardwareInfo(this,
				user.uid, type);
		if (arrayList.size() == 0) {
			fm.beginTransaction().replace(R.id.content, reportBuyDevice)
					.commit();

		} else {
			fm.beginTransaction().replace(R.id.content, reportHaveDevice)
					.commit();
		}
	}

	/**
	 * Returns the devices of the given type stored locally for the current user, as read by
	 * HardwareDao.
	 */
	private ArrayList<Hardware> getDeviceList(String type) {
		ArrayList<Hardware> arrayList = HardwareDao.queryHardwareInfo(this,
				user.uid, type);
		return arrayList;
	}

	/**
	 * 动态显示标题
	 */
	private void setTitle() {
		// Maps each known report type to its title string; a type matched by no branch leaves the
		// title unchanged. Like getData, it relies on Comment ordinals.
		if (dataModel != null) {
			if (dataModel.type == Comment.weightDetection.ordinal()) {
				title.setText(getString(R.string.weight_test));

			} else if (dataModel.type == Comment.fatMassDetection.ordinal()) {
				title.setText(getString(R.string.fat_test));

			} else if (dataModel.type == Comment.viscusFatMassDetection
					.ordinal()) {
				title.setText(getString(R.string.viscus_test));

			} else if (dataModel.type == Comment.bodyWaterDetection.ordinal()) {
				title.setText(getString(R.string.body_water_test));

			} else if (dataModel.type == Comment.muscleDetection.ordinal()) {
				title.setText(getString(R.string.muscle_test));

			} else if (dataModel.type == Comment.boneDetection.ordinal()) {
				title.setText(getString(R.string.bone_test));

			} else if (dataModel.type == Comment.sleepTimeDetection.ordinal()) {
				title.setText(getString(R.string.sleep_time_test));

			} else if (dataModel.type == Comment.sleepQualityDetection
					.ordinal()) {
				title.setText(getString(R.string.sleep_qul_test));

			} else if (dataModel.type == Comment.sleepHabitsDetection.ordinal()) {
				title.setText(getString(R.string.sleep_habits_test));

			} else if (dataModel.type == Comment.momentumDetection.ordinal()) {
				title.setText(getString(R.string.moment_detection_test));

			} else if (dataModel.type == Comment.sportCustomDetection.ordinal()) {
				title.setText(getString(R.string.sport_test));

			} else if (dataModel.type == Comment.waterQuantityDetection
					.ordinal()) {
				title.setText(getString(R.string.water_quantity_test));

			} else if (dataModel.type == Comment.eatingHabitsDetection
					.ordinal()) {
				title.setText(getString(R.string.eating_habits_test));

			} else if (dataModel.type == Comment.fatIntakeDetection.ordinal()) {
				title.setText(getString(R.string.fat_intake_test));

			} else if (dataModel.type == Comment.pm2Detection.ordinal()) {
				title.setText(getString(R.string.pm2_test));

			} else if (dataModel.type == Comment.riskOfKidneyStones.ordinal()) {
				title.setText(getString(R.string.stone_test));

			} else if (dataModel.type == Comment.riskOfHighBloodPressure
					.ordinal()) {
				title.setText(getString(R.string.risk_high_blood_test));

			} else if (dataModel.type == Comment.riskOfHyperlipidemia.ordinal()) {
				title.setText(getString(R.string.hyper_test));

			} else if (dataModel.type == Comment.riskOfRespiratorySystemDiseas
					.ordinal()) {
				title.setText(getString(R.string.respiratory_test));

			} else if (dataModel.type == Comment.riskOfLumbarCervicalVertebraDisease
					.ordinal()) {
				title.setText(getString(R.string.lumbar_test));

			}

		}
	}

	/**
	 * Only the back layout registers this listener, so any click closes the page.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

}
