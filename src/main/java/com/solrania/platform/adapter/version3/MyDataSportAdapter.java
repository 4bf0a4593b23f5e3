/*
 * Shows one row per daily Step record with its step count, a derived distance, derived calories
 * and a formatted date. Distance comes from sumDistance using the user's height. Calories come
 * from CtUtils.sumKCal using the user's weight and that distance, so one User's height and weight
 * apply to every row.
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
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MyDataSportAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Step> list;
	Context mContext;
	User user;
	
	public MyDataSportAdapter(Context mContext, List<Step> list,User user) {
		super();
		this.mContext = mContext;
		this.list = list;
		inflater=LayoutInflater.from(mContext);
		this.user = user;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.version3_list_item_my_data_sport, null);
			viewHolder.step = (TextView) convertView.findViewById(R.id.my_data_step);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.my_data_distance);
			viewHolder.cal = (TextView) convertView.findViewById(R.id.my_data_cal);
			viewHolder.date = (TextView) convertView.findViewById(R.id.my_data_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Step step = list.get(position);
		int disStep = step.step;
		// Distance is in meters. For 170 cm and 10000 steps it is 1.7 * 0.45 * 10000 = 7650, shown
		// as 7650 / 1000 = 7.65 passed to CtUtils.bigDecimals with one decimal place.
		float distance = sumDistance(user, disStep);
		int cal = (int) CtUtils.sumKCal(user.uweight, distance);
		viewHolder.step.setText(String.valueOf(disStep));
		viewHolder.distance.setText(String.valueOf(CtUtils.bigDecimals(distance / 1000f, 1)));
		// Integer division drops the remainder, so a cal of 76500 shows as 76 and anything below
		// 1000 shows as 0.
		viewHolder.cal.setText(String.valueOf(cal / 1000));
		viewHolder.date.setText(CtUtils.formatDateToUsa(mContext,step.date));
		return convertView;
	}

	
	/**
	 * Estimates stride as 0.45 of the user's height (uheight in centimeters, divided by 100) and
	 * multiplies it by the step count. Zero steps or a zero height give 0.
	 */
	public static float sumDistance(User user,int step){
		float heightMeters = (float)user.uheight/100f;
		return heightMeters*0.45f*step;
	}
	
	
	private class ViewHolder {
		TextView step;
		TextView distance;
		TextView cal;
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
