/*
 * Shows one row per Physical record with its weight, a BMI computed from that weight, and a
 * formatted date. The height is fixed when the adapter is built and is used for every row's BMI.
 */
package com.solrania.platform.adapter.version3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.util.CtUtils;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MyDataWeightAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Physical> list;
	Context mContext;
	/**
	 * Height passed to CtUtils.calculateBmi for every row; there is no setter, so it cannot change
	 * after construction.
	 */
	float height;
	
	public MyDataWeightAdapter(Context mContext, List<Physical> list,float height) {
		super();
		this.mContext = mContext;
		this.list = list;
		inflater=LayoutInflater.from(mContext);
		this.height = height;
	}

	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row through the ViewHolder tag and fills every field on each call, so no
	 * value from a previous record stays on the row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.version3_list_item_my_data_weight, null);
			viewHolder.weight = (TextView) convertView.findViewById(R.id.my_data_weight);
			viewHolder.bmi = (TextView) convertView.findViewById(R.id.my_data_bmi);
			viewHolder.date = (TextView) convertView.findViewById(R.id.my_data_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Physical physical = list.get(position);
		viewHolder.weight.setText(String.valueOf(physical.weight));
		// BMI is recalculated on each bind from the record's weight and the constructor's height;
		// it is not read from the record.
		viewHolder.bmi.setText(String.valueOf(CtUtils.calculateBmi(physical.weight, height)));
		viewHolder.date.setText(CtUtils.formatDateToUsa(mContext,physical.date));
		return convertView;
	}

	
	
	private class ViewHolder {
		TextView weight;
		TextView bmi;
		TextView date;
	}
	

	private String formatDate(String date){
		int year = date.indexOf("-")+1;
		int month = date.lastIndexOf("-")+1;
		StringBuffer stringBuffer = new StringBuffer();
		String[] strings = date.split("");
		for (int i = 1; i < strings.length; i++) {
			if (i == year) {
				strings[i]=strings[i].replace("-", "\u5e74");
			}else if(i == month){
				strings[i]=strings[i].replace("-", "\u6708");
			}
			stringBuffer.append(strings[i]);
		}
		stringBuffer.append("\u65e5");
		return stringBuffer.toString();
	}
	
}
