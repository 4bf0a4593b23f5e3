/*
 * Lists water amounts held as strings, each followed by a space and the unit label from CtUtils,
 * and marks one row by the public id field. The owner sets list and id, then notifies the adapter
 * to rebind.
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

public class DrinkAddWaterListAdapter extends BaseAdapter{
	public ArrayList<String> list = new ArrayList<String>();
	private LayoutInflater inflater;
	/**
	 * -1 means no row is marked; any other value is the position whose mark is shown.
	 */
	public int id = -1;
	ViewHolder holder = null;
	Context context;

	public DrinkAddWaterListAdapter(Context context){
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_health_add_water, null);
			holder.list_item_health_add_text_water = (TextView) convertView.findViewById(R.id.list_item_health_add_text_water);
			holder.list_item_health_add_text_gou = (TextView) convertView.findViewById(R.id.list_item_health_add_text_gou);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.list_item_health_add_text_water.setText(list.get(position) + " "+CtUtils.mlToOZUnit(context));
		// With id -1 the mark's visibility is left as the layout or reused view had it. Otherwise
		// only the row at id shows it, and every other row hides it.
		if(id!=-1){
			if(position == id ){
				holder.list_item_health_add_text_gou.setVisibility(View.VISIBLE);
			}else{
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
