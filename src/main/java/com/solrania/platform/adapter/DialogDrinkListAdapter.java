/*
 * Binds a list of maps, each holding "date" and "sun" string entries, to rows showing the date and
 * the amount converted by CtUtils into the user's unit with its unit label. The owner fills the
 * public list. The custom typeface is loaded once in the constructor and applied only when a row
 * view is first inflated.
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

public class DialogDrinkListAdapter extends BaseAdapter{
	public List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private LayoutInflater inflater;
	ViewHolder holder = null;
	Context context;
	Typeface typeface;
	String year;

	public DialogDrinkListAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Loaded once per adapter, not per row.
		typeface = CtUtils.getTypeFace(context, "DINCOND-MEDIUM.OTF");
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so item lookups through the adapter get nothing.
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
			convertView = inflater.inflate(R.layout.list_item_dialog_drink, null);
			holder.list_item_health_text_water = (TextView) convertView.findViewById(R.id.list_item_health_text_water);
			holder.list_item_health_text_time = (TextView) convertView.findViewById(R.id.list_item_health_text_time);
			setType(holder.list_item_health_text_water);
			setType(holder.list_item_health_text_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Cast to String, so any other type stored under "date" throws ClassCastException.
		String time = (String) list.get(position).get("date");
		holder.list_item_health_text_time.setText(time);
		
		String sun = (String) list.get(position).get("sun");
		// Parsed as a float and truncated toward zero, so "250.7" becomes 250 before conversion. A
		// null or non-numeric value throws.
		String sunText = (int)Float.parseFloat(sun)+"";
		holder.list_item_health_text_water.setText(CtUtils.mlToOZ(context,Integer.parseInt(sunText))+CtUtils.mlToOZUnit(context));
		return convertView;
	}

	private void setType(TextView text){
		text.setTypeface(typeface);
	}
	private class ViewHolder {
		public TextView list_item_health_text_water;
		public TextView list_item_health_text_time;
	}
}
