/*
 * onCreate reads a serialized DataModel from the arguments under the key "dataModel".
 * onViewCreated finds the text view, and onActivityCreated, which runs after both, writes the
 * message into it. Without arguments or that key, dataModel stays null and the text keeps the
 * layout's default.
 */
package com.solrania.platform.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.report.DataModel;

/**
 * Shows dataModel.message for a problem item that no device of the app measures.
 */
public class ReportUnknowDevice extends Fragment {
	private DataModel dataModel;
	private TextView unknow;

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
		// Returned without being attached; the fragment manager adds it to the container itself.
		return inflater.inflate(R.layout.fragment_report_unknow_device, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		unknow = (TextView) view.findViewById(R.id.unknow_de);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (dataModel != null) {
			unknow.setText(dataModel.message);
		}
	}
}
