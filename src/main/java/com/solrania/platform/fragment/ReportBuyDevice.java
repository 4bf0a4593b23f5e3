/*
 * Lists the devices that can measure a report item and opens a shop page for some of them when
 * tapped. onCreate reads a DataModel from the fragment arguments, and onViewCreated binds the list
 * view. onStart calls getData, which rebuilds the shared list from dataModel.type and attaches a
 * new ReportItemDetailAdapter. onItemClick indexes into that same list, so rows and positions stay
 * in step.
 */
package com.solrania.platform.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.ReportItemDetailAdapter;
import com.solrania.platform.entity.DeviceTemp;
import com.solrania.platform.entity.report.Comment;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportBuyDevice extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Shared between getData and onItemClick, and rebuilt on each onStart.
	 */
	List<DeviceTemp> list = new ArrayList<DeviceTemp>();
	private DataModel dataModel;
	private ListView deviceList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments, dataModel stays null and getData fills nothing and sets no
			// adapter.
			dataModel = (DataModel) bundle.getSerializable("dataModel");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_report_buy_device, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		deviceList = (ListView) view.findViewById(R.id.device_list);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilding in onStart means returning to the fragment recomputes the list from the same
		// dataModel.
		getData();
	}

	private void getData() {
		if (dataModel != null) {
			// Cleared before filling so that repeated onStart calls don't stack duplicate rows.
			list.clear();
			if (dataModel.type == Comment.weightDetection.ordinal()) {
				// 体重
				DeviceTemp tem = new DeviceTemp();
				tem.icon = R.drawable.lemon;
				tem.name = "lemon2";
				list.add(tem);
			}
			// These are independent ifs, not else-if, so one type can collect rows from several
			// blocks. For example, weightDetection matches both this block and the one above,
			// giving two rows: lemon2, then here.
			if(dataModel.type==Comment.weightDetection.ordinal()||
					dataModel.type==Comment.fatMassDetection.ordinal()||
					dataModel.type==Comment.viscusFatMassDetection.ordinal()||
					dataModel.type==Comment.bodyWaterDetection.ordinal()||
					dataModel.type==Comment.muscleDetection.ordinal()||
					dataModel.type==Comment.boneDetection.ordinal()||
					dataModel.type==Comment.riskOfHyperlipidemia.ordinal()	){
				//体重，脂肪量，内脏脂肪量，水分，肌肉，骨量，高血脂风险
					DeviceTemp tem=new DeviceTemp();
					tem.icon=R.drawable.icon_here;
					tem.name="here";
					list.add(tem);
				}
			// Water quantity and kidney-stone risk each get two cup rows, Cuptime then Cuptime2.
			if(dataModel.type==Comment.waterQuantityDetection.ordinal()||
					dataModel.type==Comment.riskOfKidneyStones.ordinal() ){
				//水量，  肾的结石的风险
				DeviceTemp tem=new DeviceTemp();
				tem.icon=R.drawable.cuptime;
				tem.name="Cuptime";
				list.add(tem);
				
				DeviceTemp tem2=new DeviceTemp();
				tem2.icon=R.drawable.icon_cuptime2;
				tem2.name="Cuptime2";
				list.add(tem2);
			}
			if(dataModel.type==Comment.sleepTimeDetection.ordinal()||
					dataModel.type==Comment.sleepQualityDetection.ordinal()||
					dataModel.type==Comment.sleepHabitsDetection.ordinal()||
					dataModel.type==Comment.momentumDetection.ordinal()||
					dataModel.type==Comment.sportCustomDetection.ordinal()||
					dataModel.type==Comment.riskOfHighBloodPressure.ordinal()||
					dataModel.type==Comment.riskOfLumbarCervicalVertebraDisease.ordinal()	){
				//睡眠时间，睡眠质量，睡眠习惯，运动量，运动习惯，高血压风险，腰颈椎疾病风险
					DeviceTemp tem=new DeviceTemp();
					tem.icon=R.drawable.bong;
					tem.name="bongII";
					list.add(tem);
				}
			// Respiratory-disease risk gets a row named bong, separate from the bongII group
			// above.
			if(dataModel.type==Comment.riskOfRespiratorySystemDiseas.ordinal()){
				//呼吸系统疾病的风险
				DeviceTemp tem=new DeviceTemp();
				tem.icon=R.drawable.bong;
				tem.name="bong";
				list.add(tem);
			}
			// A new adapter is created on every getData run, wrapping the same list instance.
			ReportItemDetailAdapter adapter = new ReportItemDetailAdapter(
					getActivity(), list, true);
			deviceList.setAdapter(adapter);
			deviceList.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DeviceTemp tempDevice = list.get(position);
		String TAG = tempDevice.name;
		// Only the here, Cuptime and Cuptime2 rows react; tapping lemon2, bongII or bong does
		// nothing. The match is by name, so renaming a row in getData must be mirrored here.
		if(TAG.equals("Cuptime")||TAG.equals("here")||TAG.equals("Cuptime2")){
			CtUtils.toLiuLanQi(getActivity(), "http://vendor.example/shop");
		}

	}
}
