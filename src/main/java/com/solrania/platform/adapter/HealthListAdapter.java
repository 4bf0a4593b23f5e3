/*
 * Shows drink records with row positions mirrored onto list indexes, so the last entry fills the
 * top row. Each row shows four things: the amount converted through CtUtils with its unit, and the
 * temperature in degrees Celsius unless it is "-1". It also shows a manual-add label when
 * manualadd is "1", and the time passed through CtUtils with the pattern HH:mm.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;

public class HealthListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public List<Data> list = new ArrayList<Data>();
	Context context;
	ViewHolder holder = null;

	public HealthListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = inflater.inflate(R.layout.list_item_health, null);
			holder.list_item_health_text_water = (TextView) convertView
					.findViewById(R.id.list_item_health_text_water);
			holder.list_item_health_text_temperature = (TextView) convertView
					.findViewById(R.id.list_item_health_text_temperature);
			holder.list_item_health_text_source = (TextView) convertView
					.findViewById(R.id.list_item_health_text_source);
			holder.list_item_health_text_time = (TextView) convertView
					.findViewById(R.id.list_item_health_text_time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// items are shown in reverse order of the list
		int positions = list.size() - (position + 1);

		// With 5 entries, row 0 reads index 4 and row 4 reads index 0. The amount text is parsed
		// as a float and cast to int, so "250.7" becomes 250 before conversion. Text that is not a
		// number throws NumberFormatException.
		String water = (CtUtils.mlToOZ(context, (int) Float.parseFloat(list
				.get(positions).getAmount())) + CtUtils.mlToOZUnit(context));
		holder.list_item_health_text_water.setText(water);

		String temperature = list.get(positions).getTemp();
		// A temperature of "-1" gives an empty label. Setting the empty text stops a reused row
		// from keeping an earlier record's temperature. A null temperature would throw here.
		if (!temperature.equals("-1")) {
			holder.list_item_health_text_temperature.setText(temperature
					+ "℃");
		} else {
			holder.list_item_health_text_temperature.setText("");
		}
		// Any value other than "1" clears the label, so reused rows do not keep text from an
		// earlier record.
		if (list.get(positions).getManualadd().equals("1")) {
			holder.list_item_health_text_source.setText(context.getString(R.string.add_quantity));
		} else {
			holder.list_item_health_text_source.setText("");
		}
		String date = list.get(positions).getTime();
		// The stored time and the pattern HH:mm go to CtUtils.getDateforSeconds, and its result
		// becomes the row's time text.
		date = CtUtils.getDateforSeconds(date, "HH:mm");
		holder.list_item_health_text_time.setText(date + "");
		return convertView;
	}

	private class ViewHolder {
		public TextView list_item_health_text_water;
		public TextView list_item_health_text_temperature;
		public TextView list_item_health_text_source;
		public TextView list_item_health_text_time;
	}

}
