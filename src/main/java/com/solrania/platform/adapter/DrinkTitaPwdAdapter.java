/*
 * Adapts a caller-owned list of Tita hardware into one-line rows for a chooser, recycling row
 * views through a ViewHolder tag. Each getView resolves the display name from the names map and
 * reads the saved "TitaId" index again. The highlight therefore follows the stored choice after
 * notifyDataSetChanged, without the adapter keeping any selection state.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.util.CtUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the Tita chooser popup, one per bound Tita. A row shows the name the filter data gives
 * for that hardware name, or the hardware name itself when there is none. The Tita saved under
 * "TitaId" (the first one when that index is past the end) is shown highlighted.
 */
public class DrinkTitaPwdAdapter extends BaseAdapter {
	private List<Hardware> list;
	private HashMap<String, String> names;
	private LayoutInflater inflater;
	/**
	 * A shared field that every getView reassigns; it only holds the row currently being bound.
	 */
	ViewHolder holder = null;
	Context context;

	public DrinkTitaPwdAdapter(Context context, List<Hardware> list, HashMap<String, String> names) {
		this.context = context;
		this.list = list;
		this.names = names;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_drink_tita_pow, null);
			holder.groupItem = (TextView) convertView.findViewById(R.id.groupItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Hardware hardware = list.get(position);
		// names is keyed by hardware name; a missing or empty entry falls back to the raw name.
		String name = names.get(hardware.name);
		if (name == null || name.equals("")) {
			name = hardware.name;
		}
		holder.groupItem.setText(name);

		// Example: with 3 Titas and a stored 5, index 5 is past the end, so row 0 is highlighted.
		int selected = CtUtils.getInteger(context, "TitaId", 0);
		if (selected >= list.size()) {
			selected = 0;
		}
		if (position == selected) {
			holder.groupItem.setTextColor(0xff0BA1E7);
		} else {
			holder.groupItem.setTextColor(0xff666666);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView groupItem;
	}
}
