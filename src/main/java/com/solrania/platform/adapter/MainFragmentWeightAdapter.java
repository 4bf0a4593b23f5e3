/*
 * Feeds a ListView with named value rows of two kinds, chosen by TempPhysical.type. Type 0 is a
 * divider row, and type 1 shows a name, a value with a unit suffix, and a level icon. The suffix
 * depends on the row's absolute position in the list, divider rows included, so entry order
 * decides each value's unit. getResultBg maps an entry's der text to a high, standard or low icon.
 * The list is kept by reference, so the caller's changes appear on the next bind.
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
import com.solrania.platform.entity.TempPhysical;

import java.util.List;

public class MainFragmentWeightAdapter extends BaseAdapter {

	private Context mContext;
	private List<TempPhysical> lists;
	private LayoutInflater inflater;
	/**
	 * When false, divider rows hide their text view but are still inflated and keep their slot.
	 */
	private boolean divderEnbale;

	public MainFragmentWeightAdapter(Context mContext,
			List<TempPhysical> lists, boolean divderEnbale) {
		this.mContext = mContext;
		this.lists = lists;
		this.inflater = LayoutInflater.from(mContext);
		this.divderEnbale = divderEnbale;
	}

	/**
	 * The older form: the divider (placeholder) rows show their text.
	 */
	public MainFragmentWeightAdapter(Context mContext, List<TempPhysical> lists) {
		this(mContext, lists, true);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		TempPhysical temp = lists.get(position);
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
				convertView = inflater.inflate(
						R.layout.version2_weight_listitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case 1:
				// ListView recycles only views of the same type, so the tag cast matches the
				// holder stored when that layout was inflated.
				holder = (ViewHolder) convertView.getTag();
				break;
			}
		}
		TempPhysical temp = lists.get(position);
		switch (type) {
		case 0:
			if (divderEnbale) {
				holder2.textView.setVisibility(View.VISIBLE);
			} else {
				holder2.textView.setVisibility(View.GONE);
			}
			break;
		case 1:
			holder.name.setText(temp.name);
			String value;
			// A value of 0 shows "--" and hides the icon, so getResultBg is not called for that
			// row.
			if (temp.value == 0) {
				value = "--";
				holder.icon.setVisibility(View.GONE);
			} else {
				String houzui = "";
				// Example: a value of 20 at position 0 reads "20%", at position 3 it reads "20kg",
				// and at position 5 or later no suffix is added.
				if (position == 3) {
					houzui = "kg";
				} else if (position == 0 || position == 1 || position == 2
						|| position == 4) {
					houzui = "%";
				}
				value = temp.value + houzui;
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(getResultBg(position));
			}
			holder.value.setText(value);
			break;
		}
		return convertView;
	}

	/**
	 * id is a list position. A null der gives the standard icon. Otherwise der is compared with
	 * the localized heigh and normal strings, so it must be in the current resource language, and
	 * any other text gives the low icon.
	 */
	public int getResultBg(int id) {
		String result = lists.get(id).der;
		if (result == null) {
			return R.drawable.health_constitution_icon_standard;
		}
		if (result.equals(mContext.getString(R.string.heigh))) {
			return R.drawable.health_constitution_icon_high;
		} else if (result.equals(mContext.getString(R.string.normal))) {
			return R.drawable.health_constitution_icon_standard;
		} else {
			return R.drawable.health_constitution_icon_low;
		}

	}

	class ViewHolder {
		TextView name;
		TextView value;
		ImageView icon;
	}

	class ViewHolder2 {
		TextView textView;
	}

}
