/*
 * Shows the device a user already owns for a report item. This is either a single panel with icon
 * and name, or a list of cup devices when cupstate is 0. onCreate reads the DataModel and a
 * cupstate integer from the arguments, and bindViews grabs the views. onStart then calls getData
 * to choose the device from dataModel.type. hideListView and showListView switch between the
 * single panel and the list.
 */
package com.solrania.platform.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.ReportItemDetailAdapter;
import com.solrania.platform.entity.DeviceTemp;
import com.solrania.platform.entity.report.Comment;
import com.solrania.platform.entity.report.DataModel;

import java.util.ArrayList;
import java.util.List;

public class ReportHaveDevice extends Fragment {
	List<DeviceTemp> list = new ArrayList<DeviceTemp>();
	private DataModel dataModel;
	private ListView listView;
	private LinearLayout listContent;
	private LinearLayout layout;
	private TextView mDevice_de;
	private ImageView mDevice_icon;
	private TextView mDevice_name;
	private Button mDevice_bing;
	/**
	 * Taken from the cupstate argument: 1 and 2 select one cup device, and 0 lists both.
	 * Bundle.getInt returns 0 when the key is absent.
	 */
	private int cupState;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			dataModel = (DataModel) bundle.getSerializable("dataModel");
			cupState = bundle.getInt("cupstate");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_report_have_device, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getData, run later from onStart, relies on the fields bound here.
		bindViews(view);
		super.onViewCreated(view, savedInstanceState);
	}

	private void bindViews(View view) {
		mDevice_de = (TextView) view.findViewById(R.id.device_de);
		mDevice_icon = (ImageView) view.findViewById(R.id.device_icon);
		mDevice_name = (TextView) view.findViewById(R.id.device_name);
		listView = (ListView) view.findViewById(R.id.cups);
		layout = (LinearLayout) view.findViewById(R.id.havecontent);
		listContent = (LinearLayout) view.findViewById(R.id.listcontent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getData();
	}

	private void getData() {
		if (dataModel != null) {
			// The ifs run in order and independently, so for weightDetection the next block also
			// matches. Its here icon and name overwrite lemon2, so the last matching block decides
			// what is shown.
			if (dataModel.type == Comment.weightDetection.ordinal()) {
				// 体重
				mDevice_icon.setImageResource(R.drawable.lemon);
				mDevice_name.setText("lemon2");
				hideListView();
			}
			if(dataModel.type==Comment.weightDetection.ordinal()||
					dataModel.type==Comment.fatMassDetection.ordinal()||
					dataModel.type==Comment.viscusFatMassDetection.ordinal()||
					dataModel.type==Comment.bodyWaterDetection.ordinal()||
					dataModel.type==Comment.muscleDetection.ordinal()||
					dataModel.type==Comment.boneDetection.ordinal()||
					dataModel.type==Comment.riskOfHyperlipidemia.ordinal()	){
				//体重，脂肪量，内脏脂肪量，水分，肌肉，骨量，高血脂风险
				hideListView();
				mDevice_icon.setImageResource(R.drawable.here);
				mDevice_name.setText("here");
				}
			if(dataModel.type==Comment.waterQuantityDetection.ordinal()||
					dataModel.type==Comment.riskOfKidneyStones.ordinal() ){
				//水量，  肾的结石的风险
				if(cupState==1){
					hideListView();
					mDevice_icon.setImageResource(R.drawable.cuptime);
					mDevice_name.setText("Cuptime");
				}else if(cupState==2){
					hideListView();
					mDevice_icon.setImageResource(R.drawable.icon_cuptime2);
					mDevice_name.setText("Cuptime2");
				}else if(cupState==0){
					showListView();
					// Cleared so that restarting the fragment doesn't duplicate the two cup rows.
					list.clear();
					DeviceTemp tem=new DeviceTemp();
					tem.icon=R.drawable.cuptime;
					tem.name="Cuptime";
					list.add(tem);
					
					DeviceTemp tem2=new DeviceTemp();
					tem2.icon=R.drawable.icon_cuptime2;
					tem2.name="Cuptime2";
					list.add(tem2);
					
					ReportItemDetailAdapter adapter = new ReportItemDetailAdapter(
							getActivity(), list, false);
					listView.setAdapter(adapter);
				}
			}
			// Unlike the buy-device list, respiratory-disease risk is in this group and shows
			// bongII.
			if(dataModel.type==Comment.sleepTimeDetection.ordinal()||
					dataModel.type==Comment.sleepQualityDetection.ordinal()||
					dataModel.type==Comment.sleepHabitsDetection.ordinal()||
					dataModel.type==Comment.momentumDetection.ordinal()||
					dataModel.type==Comment.sportCustomDetection.ordinal()||
					dataModel.type==Comment.riskOfHighBloodPressure.ordinal()||
					dataModel.type==Comment.riskOfLumbarCervicalVertebraDisease.ordinal()||
					dataModel.type==Comment.riskOfRespiratorySystemDiseas.ordinal()	){
				//睡眠时间，睡眠质量，睡眠习惯，运动量，运动习惯，高血压风险，腰颈椎疾病风险，呼吸系统疾病的风险
				hideListView();
				mDevice_icon.setImageResource(R.drawable.bong);
				mDevice_name.setText("bongII");
				}
		}
	}

	/**
	 * Hides the list area and shows the single-device panel; showListView does the reverse.
	 */
	private void hideListView() {
		listContent.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	private void showListView() {
		listContent.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
	}
}
