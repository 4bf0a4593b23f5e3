/*
 * Binds a list of Entry rows to recycled row views for a TitledListView. getView inflates a row
 * only when no recycled view is offered and keeps its two text views in a ViewHolder stored as the
 * view's tag. A row shows its title only when it is the first row or its title differs from the
 * row above. The list object is kept as given, not copied, so a change to it shows after the view
 * is notified.
 */
package com.solrania.platform.view.titleview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;

import java.util.List;

/**
 * Rows of a TitledListView. The list must be ordered by title: the first row of each title shows
 * that title above its content.
 */
public class TitledListAdapter extends BaseAdapter {
	private List<Entry> list;
	private LayoutInflater inflater;

	public TitledListAdapter(Context context, List<Entry> list) {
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
		// The position doubles as the id, so ids do not survive a change to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.version3_list_item_titlelistview, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Entry entry = list.get(position);
		// Rows are recycled, so the title is set visible or gone on every bind.
		if (position == 0 || !entry.getTitle().equals(list.get(position - 1).getTitle())) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(entry.getTitle());
		} else {
			// GONE rather than INVISIBLE, so the hidden title takes no height and the row is only
			// its content.
			holder.title.setVisibility(View.GONE);
		}
		holder.content.setText(entry.getContent());
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView content;
	}
}
