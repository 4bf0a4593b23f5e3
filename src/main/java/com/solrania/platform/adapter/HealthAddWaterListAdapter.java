/*
 * Binds a list of amount strings to rows. Each row shows the amount followed by the unit text from
 * CtUtils.mlToOZUnit, and one chosen row can show a check mark. The caller fills the public list
 * and sets id, and getView reads both each time a row is bound.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;

public class HealthAddWaterListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public ArrayList<String> list = new ArrayList<String>();
	/**
	 * Position of the row whose check text is shown. The caller sets it, and getView compares it
	 * with each row's position.
	 */
	public int id = -1;
	Context context;
	ViewHolder holder = null;

	public HealthAddWaterListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row reports a null item and an id of 0, so callers must read list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_health_add_water,
					null);
			holder.list_item_health_add_text_water = (TextView) convertView
					.findViewById(R.id.list_item_health_add_text_water);
			holder.list_item_health_add_text_gou = (TextView) convertView
					.findViewById(R.id.list_item_health_add_text_gou);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.list_item_health_add_text_water.setText(list.get(position)
				+ " " + CtUtils.mlToOZUnit(context));
		// With id at -1 no visibility is set, so a reused row keeps the check visibility from its
		// last bind.
		if (id != -1) {
			if (position == id) {
				holder.list_item_health_add_text_gou.setVisibility(View.VISIBLE);
			} else {
				holder.list_item_health_add_text_gou.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView list_item_health_add_text_water;
		public TextView list_item_health_add_text_gou;
	}

}
