/*
 * Shows drink records newest first by reading the list from its end. Each row shows the amount
 * converted to the user's unit, the temperature in °C, a manual-add label and the time as HH:mm.
 * The caller supplies the typeface, which is applied to the water, temperature and time views but
 * not to the source view.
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
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;

public class DrinkListAdapter extends BaseAdapter{
	public List<Data> list = new ArrayList<Data>();
	private LayoutInflater inflater;
	ViewHolder holder = null;
	Context context;
	private Typeface typeface;

	public DrinkListAdapter(Context context,Typeface typeface){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.typeface = typeface;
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_health, null);
			holder.list_item_health_text_water = (TextView) convertView.findViewById(R.id.list_item_health_text_water);
			holder.list_item_health_text_temperature = (TextView) convertView.findViewById(R.id.list_item_health_text_temperature);
			holder.list_item_health_text_source = (TextView) convertView.findViewById(R.id.list_item_health_text_source);
			holder.list_item_health_text_time = (TextView) convertView.findViewById(R.id.list_item_health_text_time);
			holder.list_item_health_text_water.setTypeface(typeface);
			holder.list_item_health_text_temperature.setTypeface(typeface);
			holder.list_item_health_text_time.setTypeface(typeface);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Maps positions in reverse: with 5 items, position 0 reads index 4 and position 4 reads
		// index 0.
		int positions = list.size() - (position+1);
		// The amount string is parsed as a float and truncated to an int before conversion, so
		// "330.9" becomes 330.
		String water = CtUtils.mlToOZ(context,(int)Float.parseFloat(list.get(positions).getAmount()))+CtUtils.mlToOZUnit(context);
		holder.list_item_health_text_water.setText(water);
		
		String temp = list.get(positions).getTemp();
		// "-1" marks a missing temperature, so the text is cleared instead of shown.
		if(!temp.equals("-1")) {
			holder.list_item_health_text_temperature.setText(temp + "℃");
		} else {
			holder.list_item_health_text_temperature.setText("");
		}
		
		String manualadd = list.get(positions).getManualadd();
		// Only "1" shows the manual-add label. Any other value clears the text, which also resets
		// recycled rows.
		if(manualadd.equals("1")){
			holder.list_item_health_text_source.setText(context.getString(R.string.add_quantity));
		}else{
			holder.list_item_health_text_source.setText("");
		}
		
		// The time value is treated as epoch seconds and formatted as hours and minutes.
		String time = CtUtils.getDateforSeconds(list.get(positions).getTime(), "HH:mm");
		holder.list_item_health_text_time.setText(time+"");
		
		return convertView;
	}

	private class ViewHolder {
		public TextView list_item_health_text_water;
		public TextView list_item_health_text_temperature;
		public TextView list_item_health_text_source;
		public TextView list_item_health_text_time;
	}
}
