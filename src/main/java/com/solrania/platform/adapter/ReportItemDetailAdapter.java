/*
 * Binds each DeviceTemp to a recycled row that holds an icon, a name and an arrow. The isBuy flag
 * is fixed at construction and sets the arrow the same way for every row. The list is the caller's
 * own reference and is read on each getCount and getView, so the caller's changes appear after a
 * notify.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.DeviceTemp;

import java.util.List;

/**
 * Devices for one report item, each with its icon and name: either the devices the user owns or
 * the devices to buy. Rows of devices to buy show an arrow, since tapping them opens the shop.
 */
public class ReportItemDetailAdapter extends BaseAdapter {

	private List<DeviceTemp> list;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's lifetime, so one adapter never mixes owned rows with rows to buy.
	 */
	private boolean isBuy;

	public ReportItemDetailAdapter(Context context, List<DeviceTemp> list, boolean isBuy) {
		this.list = list;
		this.isBuy = isBuy;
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
		ViewHolder holder;
		// Inflate and look up children only for a fresh row; a recycled row brings its ViewHolder
		// back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_report_buy_device, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.name = (TextView) convertView.findViewById(R.id.device_name);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceTemp device = list.get(position);
		// device.icon is taken as a drawable resource id and device.name as the label, and both
		// are rebound on every call.
		holder.icon.setImageResource(device.icon);
		holder.name.setText(device.name);
		// GONE rather than INVISIBLE, so rows without the arrow give up its space to the name.
		holder.arrow.setVisibility(isBuy ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView arrow;
	}
}
