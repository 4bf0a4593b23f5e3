/*
 * Shows each low-drinking time range as a single text row. A ViewHolder is inflated and tagged
 * once per row view and reused when the view is recycled. The typeface is loaded once in the
 * constructor and applied only when a row view is first inflated, so recycled rows keep it.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of the drinking analysis: each map holds a "time" range such as "9:00-11:00" in which the
 * user drinks too little.
 */
public class DrinkingAnalysisAdapter extends BaseAdapter {
	/**
	 * Holds the rows; it is public because callers clear it directly.
	 */
	public List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private LayoutInflater inflater;
	ViewHolder holder = null;
	Context context;
	private Typeface typeface;

	public DrinkingAnalysisAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		typeface = CtUtils.getTypeFace(context, "DINCOND-MEDIUM.OTF");
	}

	/**
	 * Adds the ranges after the ones already held; callers clear list first.
	 */
	public void setList(List<HashMap<String, String>> value) {
		// This does not call notifyDataSetChanged; the caller must call it after setList for the
		// list to redraw.
		list.addAll(value);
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_drink_analysis, null);
			holder.list_item_drink_analysis_time = (TextView) convertView.findViewById(R.id.list_item_drink_analysis_time);
			holder.list_item_drink_analysis_time.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the "time" key is read; any other keys in the map are ignored.
		holder.list_item_drink_analysis_time.setText(list.get(position).get("time"));
		return convertView;
	}

	private class ViewHolder {
		public TextView list_item_drink_analysis_time;
	}
}
