/*
 * Recycles grid cells with the view-holder pattern. getView inflates the cell layout only when no
 * view is offered, keeps the icon and name views in the tag, and on each call rebinds both from
 * the App.AppEntity at that position.
 */
package com.solrania.platform.adapter.version3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.fragment.App;

import java.util.List;

/**
 * One grid cell per App.AppEntity, showing its icon and name. The list is the fragment's own, so
 * entries it adds show after notifyDataSetChanged.
 */
public class AppContentAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<App.AppEntity> list;
	Context mContext;

	public AppContentAdapter(Context mContext, List<App.AppEntity> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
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
		// The position serves as the id, so ids follow the order of the list rather than the
		// entities themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh cell is built only when the grid has none to reuse; otherwise the holder comes
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.version3_app_content_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.app_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		App.AppEntity app = list.get(position);
		// app.icon is taken as a drawable resource id. Both fields are set on every bind, because
		// a recycled cell still shows the previous entry.
		viewHolder.icon.setImageResource(app.icon);
		viewHolder.name.setText(app.name);
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
