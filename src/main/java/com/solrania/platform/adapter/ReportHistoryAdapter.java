/*
 * Binds each HistoryModel to a recycled row. getView inflates the row layout only when no view is
 * offered and keeps its six child views in a ViewHolder stored as the view's tag. On every call it
 * picks a band colour from the score and writes the date, score, colour and the three counts.
 * getCount and getView read the list reference directly, so they always see its current contents.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.HistoryModel;
import com.solrania.platform.view.ReportHistoryCircle;

import java.util.List;

/**
 * One row per stored report date: the score in a coloured circle and the counts of problem,
 * normal and unmeasured items. The adapter shows the caller's list itself, so the caller refills
 * that list and calls notifyDataSetChanged.
 */
public class ReportHistoryAdapter extends BaseAdapter {

	/**
	 * Held by reference and never copied, so the count the list view last saw must still match
	 * this list until notifyDataSetChanged runs.
	 */
	private List<HistoryModel> list;
	private LayoutInflater inflater;

	public ReportHistoryAdapter(List<HistoryModel> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// The position doubles as the id, so an id names a slot rather than a report and changes
		// whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse, so one is inflated and its children
		// are looked up once; recycled rows bring their ViewHolder back through the tag, which
		// saves findViewById on every scroll.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.version2_list_report_history_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.report_history_date);
			holder.circle = (ReportHistoryCircle) convertView.findViewById(R.id.report_history_circle);
			holder.color = convertView.findViewById(R.id.report_history_color);
			holder.abnormal = (TextView) convertView.findViewById(R.id.report_history_abnoraml);
			holder.normal = (TextView) convertView.findViewById(R.id.report_history_normal);
			holder.erro = (TextView) convertView.findViewById(R.id.report_history_erro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryModel model = list.get(position);
		// The same score bands as the report details screen: above 80 green, above 70 yellow,
		// anything else red.
		int color;
		// Example: 85 gives green, while 80 and 75 give yellow because 80 is not above 80; 70 or
		// less gives red, and so does any score above 100.
		if (model.score <= 100 && model.score > 80) {
			color = ReportHistoryCircle.GREEN;
		} else if (model.score <= 80 && model.score > 70) {
			color = ReportHistoryCircle.YELLOW;
		} else {
			color = ReportHistoryCircle.RED;
		}
		holder.date.setText(model.date);
		// The same colour value tints both the circle and the colour strip, so the two always
		// match.
		holder.circle.setCircleState(color, String.valueOf(model.score));
		holder.color.setBackgroundColor(color);
		// Every field is set on each call, because a recycled row still shows the previous model's
		// values until it is overwritten.
		holder.abnormal.setText(String.valueOf(model.abnormalCount));
		holder.normal.setText(String.valueOf(model.normalCount));
		holder.erro.setText(String.valueOf(model.errCount));
		return convertView;
	}

	class ViewHolder {
		TextView date;
		ReportHistoryCircle circle;
		View color;
		TextView abnormal;
		TextView normal;
		TextView erro;
	}
}
