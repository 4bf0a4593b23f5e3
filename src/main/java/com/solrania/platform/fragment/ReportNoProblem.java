/*
 * Shows a no-problem message and a group icon for one report item, taken from the DataModel
 * argument. onCreate reads the model, and onViewCreated binds the text and image views.
 * onActivityCreated then fills them through getData.
 */
package com.solrania.platform.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.report.BigComment;
import com.solrania.platform.entity.report.Comment;
import com.solrania.platform.entity.report.DataModel;

public class ReportNoProblem extends Fragment{
	private DataModel dataModel;
	private TextView normal;
	private ImageView icon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			dataModel = (DataModel) bundle.getSerializable("dataModel");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_report_no_problem, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		normal=(TextView)view.findViewById(R.id.normal_de);
		icon=(ImageView)view.findViewById(R.id.normal_icon);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here because onViewCreated has already bound the views by this point.
		getData();
	}

	private void getData() {
		if(dataModel!=null){
			// Only the eating-habits water item has its {0} placeholder filled, with 2000; every
			// other message is shown unchanged.
			if(dataModel.groupType==BigComment.eatingHabitsConstitution.ordinal()&&
					dataModel.type==Comment.waterQuantityDetection.ordinal()){
				//标准饮水量2000
				String str=dataModel.message.replace("{0}", "2000");
		        normal.setText(str);
			}else{
				normal.setText(dataModel.message);
			}
			// A groupType outside these four groups keeps whatever icon the layout defines.
			if(dataModel.groupType==BigComment.bodyConstitution.ordinal()){
				icon.setImageResource(R.drawable.icon_bodyconstitution);
			}else if(dataModel.groupType==BigComment.lifeConstitution.ordinal()){
				icon.setImageResource(R.drawable.icon_lifeconstitution);
			}else if(dataModel.groupType==BigComment.eatingHabitsConstitution.ordinal()){
				icon.setImageResource(R.drawable.icon_eatinghabitsconstitution);
			}else if(dataModel.groupType==BigComment.livingEnvironmentConstitution.ordinal()){
				icon.setImageResource(R.drawable.icon_livingenvironmentconstitution);
			}
		}
	}
}
