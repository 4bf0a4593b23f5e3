/*
 * Feeds a ListView with drink entries of two kinds, chosen by DrinkTemp.type. Type 0 is a divider
 * row whose text can be hidden, and type 1 shows an amount with " ml" and a time. The list is kept
 * by reference, so changes the caller makes to it appear on the next bind.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.DrinkTemp;

import java.util.List;

public class MainFragmentDrinkAdapter extends BaseAdapter {

	private Context mContext;
	private List<DrinkTemp> list;
	private LayoutInflater inflater;
	/**
	 * When false, divider rows hide their text view but are still inflated and take a slot in the
	 * list.
	 */
	private boolean divderEnbale;

	public MainFragmentDrinkAdapter(Context mContext, List<DrinkTemp> mList,
			boolean divderEnbale) {
		this.mContext = mContext;
		this.list = mList;
		this.inflater = LayoutInflater.from(mContext);
		this.divderEnbale = divderEnbale;
	}

	/**
	 * The older form: the divider (placeholder) rows show their text.
	 */
	public MainFragmentDrinkAdapter(Context mContext, List<DrinkTemp> mList) {
		this(mContext, mList, true);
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
	public int getItemViewType(int position) {
		DrinkTemp temp = list.get(position);
		return temp.type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				holder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.list_item_sport_empty,
						null);
				holder2.textView = (TextView) convertView
						.findViewById(R.id.divder);
				convertView.setTag(holder2);
				break;
			case 1:
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.version2_drink_listitem, null);
				holder.value = (TextView) convertView
						.findViewById(R.id.drink_value);
				holder.time = (TextView) convertView
						.findViewById(R.id.drink_time);
				convertView.setTag(holder);
				break;
			}
		} else {
			// ListView hands back only a recycled view of the same type, so the tag cast matches
			// the holder class stored for that layout.
			switch (type) {
			case 0:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case 1:
				holder = (ViewHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case 0:
			// The flag is applied on every bind, so reused divider rows always follow the current
			// setting.
			if (divderEnbale) {
				holder2.textView.setVisibility(View.VISIBLE);
			} else {
				holder2.textView.setVisibility(View.GONE);
			}
			break;
		case 1:
			DrinkTemp temp = list.get(position);
			// value is shown as stored with a fixed " ml" suffix; no unit conversion or formatting
			// happens here.
			holder.value.setText(temp.value + " ml");
			holder.time.setText(temp.date);
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView value;
		TextView time;
	}

	class ViewHolder2 {
		TextView textView;
	}

}
