/*
 * Binds ranking rows for a list view, reusing row views through a ViewHolder. Each head image is
 * loaded asynchronously with the shared ImageLoader using the default head options.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solrania.platform.R;
import com.solrania.platform.entity.Ranking;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking rows in the server's order: place, head image, name and steps. The caller replaces
 * list and calls notifyDataSetChanged.
 */
public class RankingAdapter extends BaseAdapter {

	public List<Ranking> list = new ArrayList<Ranking>();
	private LayoutInflater inflater;

	public RankingAdapter(Context context) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_ranking, null);
			holder.place = (TextView) convertView.findViewById(R.id.list_item_ranking_place);
			holder.head = (ImageView) convertView.findViewById(R.id.list_item_ranking_head);
			holder.name = (TextView) convertView.findViewById(R.id.list_item_ranking_name);
			holder.step = (TextView) convertView.findViewById(R.id.list_item_ranking_text_step);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Ranking ranking = list.get(position);
		// The place comes from the position, not from the data: row 0 shows 1 and row 4 shows 5,
		// so list must already be in ranking order.
		holder.place.setText((position + 1) + "");
		holder.name.setText(ranking.uname);
		holder.step.setText(ranking.steps);
		// Called on every bind, also for recycled rows, so a reused ImageView is given the new
		// row's image address rather than keeping the previous one.
		ImageLoader.getInstance().displayImage(ranking.headimg, holder.head,
				CtUtils.showDefaultHead());
		return convertView;
	}

	class ViewHolder {
		TextView place;
		ImageView head;
		TextView name;
		TextView step;
	}
}
