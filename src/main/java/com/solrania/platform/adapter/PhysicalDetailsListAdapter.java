/*
 * Renders a list of body-measurement rows, each showing an icon, name, value with a unit, advice
 * text and a pointer placed on a coloured scale. Callers fill the public list; getView reads each
 * entry by position, so the unit and scale rules depend on the entries being in a fixed order. The
 * scale width is worked out once in the constructor from the screen width and a dimension
 * resource, and every row reuses it. Row views are recycled through a tagged ViewHolder.
 * getResultColor maps each entry's type text to the value's text colour.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.PhysicalDetails;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;

public class PhysicalDetailsListAdapter extends BaseAdapter{

	public ArrayList<PhysicalDetails> list = new ArrayList<PhysicalDetails>();
	private LayoutInflater inflater;
	ViewHolder holder = null;
	Context context;
	float tb;
	/**
	 * Track width in pixels: the value CtUtils.getScreenWidth returns, minus 4.8 times the
	 * historyscore_tb dimension; e.g. 1080 minus 4.8 × 18 = 993.6, truncated to 993.
	 */
	int viewWidth;
	public PhysicalDetailsListAdapter(Context pContext) {
		context = pContext;
		inflater = LayoutInflater.from(pContext);
		tb = pContext.getResources().getDimension(R.dimen.historyscore_tb);
		viewWidth = (int) (CtUtils.getScreenWidth(pContext) - 4.8f*tb);
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	/**
	 * Compares the entry's type with the localized heigh and normal strings and returns one of
	 * three fixed ARGB colour ints; any other type falls through to the third. The type must be
	 * non-null, because equals is called on it.
	 */
	public int getResultColor(int id){
		String result = list.get(id).type;
		return result.equals(context.getString(R.string.heigh))?
				0xffea691b:result.equals(context.getString(R.string.normal))?0xff3dc96b:0xff1898e1;
	}
	private class ViewHolder {
		public TextView list_item_physical_icon;
		public TextView list_item_hardware_name;
		public TextView list_item_hardware_value;
		public TextView list_item_physical_suggest;
		public TextView list_item_physical_color_red;
		public TextView list_item_physical_color_green;
		public TextView list_item_physical_color_blue;
		public TextView list_item_physical_pointer;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder in its tag, so views are looked up only
		// when a new row is inflated.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = inflater.inflate(
					R.layout.list_item_physical, null);

			holder.list_item_physical_icon =(TextView)convertView.findViewById(R.id.list_item_physical_icon);
			holder.list_item_hardware_name=(TextView)convertView.findViewById(R.id.list_item_physical_name);
			holder.list_item_hardware_value=(TextView)convertView.findViewById(R.id.list_item_physical_value);
			holder.list_item_physical_suggest=(TextView)convertView.findViewById(R.id.list_item_physical_suggest);
			holder.list_item_physical_color_blue=(TextView)convertView.findViewById(R.id.list_item_physical_color_blue);
			holder.list_item_physical_color_green=(TextView)convertView.findViewById(R.id.list_item_physical_color_green);
			holder.list_item_physical_color_red=(TextView)convertView.findViewById(R.id.list_item_physical_color_red);
			holder.list_item_physical_pointer=(TextView)convertView.findViewById(R.id.list_item_physical_pointer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//单位
		String houzui = "";
		// The unit is chosen by list position rather than by entry data: positions 0 and 4 are kg,
		// 1–3 and 5 are %, 6 is kcal, and any later position gets no unit.
		switch(position){
		case 0:
		case 4:
			houzui = "kg";
			break;
		case 1:
		case 2:
		case 3:
		case 5:
			houzui = "%";
			break;
		case 6:
			houzui = "kcal";
			break;
		}

		// If the advice text is null or empty, the localized "unknown" string is shown instead.
		String results = list.get(position).textChild;
		if(results==null || results.equals("")){
			results = context.getResources().getString(R.string.physical_unknow);
		}
		holder.list_item_physical_icon.setBackgroundResource(list.get(position).icon);
		holder.list_item_hardware_name.setText(list.get(position).text);
		holder.list_item_hardware_value.setText(list.get(position).number+" "+houzui);
		holder.list_item_hardware_value.setTextColor(getResultColor(position));
		holder.list_item_physical_suggest.setText(results);
		// Position 6 always shows the fixed Physical_hint6 text, replacing the advice set just
		// above.
		if(position==6){
			holder.list_item_physical_suggest.setText(context.getString(R.string.Physical_hint6));
		}
		//配置进度
		float currentValues = 0;
		float rightValues = 0;
		float leftValues = 0;
		currentValues = list.get(position).number;
		rightValues = list.get(position).max;
		leftValues = list.get(position).min;
		// Positions 2–4 ignore the entry's own min and max and use a fixed 0–100 range.
		if(position==2 || position==3 || position==4){
			rightValues = 100;
			leftValues = 0;
		}
		// Visibility is set in both branches because a recycled row may still hold the state left
		// by a different position.
		if(position==6){
			holder.list_item_physical_color_blue.setVisibility(TextView.GONE);
			holder.list_item_physical_color_red.setVisibility(TextView.GONE);
		}else{
			holder.list_item_physical_color_blue.setVisibility(TextView.VISIBLE);
			holder.list_item_physical_color_red.setVisibility(TextView.VISIBLE);
		}
		if(position==2 || position==3 || position==4){
			holder.list_item_physical_color_green.setVisibility(TextView.GONE);
		}else{
			holder.list_item_physical_color_green.setVisibility(TextView.VISIBLE);
		}
		// The track covers three equal bands, from min−(max−min) to max+(max−min). For example,
		// with min 18.5, max 24, value 22 and viewWidth 990: parts = 5.5 and percent = 990 / 16.5
		// = 60. That gives xPos = (22 − 13) × 60 = 540. The mapping relies on max being different
		// from min.
		float parts = (rightValues - leftValues);
		float percent = viewWidth / (parts * 3);
		int xPos = (int) ((currentValues - (leftValues - parts)) * percent);
		// The pointer is clamped to 0..viewWidth, so values outside the three bands rest at either
		// end of the track.
		if (xPos > viewWidth) {
			holder.list_item_physical_pointer.setX((float) (viewWidth));
		} else if (xPos <= 0) {
			holder.list_item_physical_pointer.setX((float) 0);
		} else{
			holder.list_item_physical_pointer.setX((float) xPos);
		}

		return convertView;
	}
}
