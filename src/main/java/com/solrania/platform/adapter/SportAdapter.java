/*
 * Keeps its own list of TimeLine entries, filled by setList (append) or resetList (replace), each
 * of which refreshes the view. getView picks a layout from the entry's moveOrStop state. Stop rows
 * show a time range, a location and an orange icon. State-1 rows show a walk label with a
 * distance, and every other non-empty state shows a car label with a coordinate-based distance.
 * updateLocation writes an address straight into an on-screen stop row through the ListView given
 * at construction, and into the matching entry.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.LocationTextView;

import java.util.ArrayList;
import java.util.List;

public class SportAdapter extends BaseAdapter{

	private List<TimeLine>  list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept only so updateLocation can reach the rows that are currently on screen.
	 */
	private ListView mListView;
	
	
	ViewHolder viewHolder = null;
	ViewHolder1 viewHolder1 = null;
	ViewHolder2 viewHolder2 = null;
	
	public SportAdapter(Context context,ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Callers' lists are copied into this one element by element, so later changes to a
		// caller's list do not appear until it is passed in again.
		list = new ArrayList<TimeLine>();
		mListView=listView;
	}
	
	/**
	 * Appends rather than replaces, so passing the same list twice shows each entry twice.
	 */
	public void setList(List<TimeLine>  list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Clears first, so the adapter ends up holding exactly the given entries.
	 */
	public void resetList(List<TimeLine>  list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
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
		// States other than 0, 1 and 4 share the move layout (type 3)
		TimeLine tempTest = list.get(position);
		if (tempTest.getMoveOrStop() == 0) {
			return 0;
		}else if(tempTest.getMoveOrStop() ==1){
			return 1;
		}else if(tempTest.getMoveOrStop() ==4){
			return 4;
		}else{
			return 3;
		}
			
		
	}
	
	@Override
	public int getViewTypeCount() {
		// Must exceed the highest type returned (4); type 2 is never produced.
		return 5;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		int viewType = getItemViewType(position);
		if (convertView == null) {
			switch (viewType) {
			case 0:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_sport_stop,  null);
				viewHolder.sport_icon = (ImageView) convertView.findViewById(R.id.sport_icon);
				viewHolder.location =  (LocationTextView) convertView.findViewById(R.id.sport_location);

				viewHolder.date = (TextView) convertView.findViewById(R.id.sport_date);
				convertView.setTag(viewHolder);
				break;
			case 1:
			case 3:
				
				viewHolder1 = new ViewHolder1();
				convertView = inflater.inflate(R.layout.list_item_sport_move, null);
				viewHolder1.sport_icon = (ImageView) convertView.findViewById(R.id.sport_icon);
				viewHolder1.address = (TextView) convertView.findViewById(R.id.sport_address);
				viewHolder1.date = (TextView) convertView.findViewById(R.id.sport_date);
				convertView.setTag(viewHolder1);
				break;
			case 4:
				viewHolder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.list_item_sport_empty, null);
				convertView.setTag(viewHolder2);
				break;
			default:
				break;
			}
		} else {
			// A recycled row always matches the requested type, so the cast to that type's holder
			// matches what the inflate branch stored.
			switch (viewType) {
			case 0:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case 4:
				viewHolder2= (ViewHolder2) convertView.getTag();
				break;
			case 1:
			case 3:
				viewHolder1 = (ViewHolder1) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		
		TimeLine timeLine= list.get(position);
		
		// The float literal forces floating-point division, so a distance of 1234 becomes 1.234
		// before CtUtils.formatFloatByTwo formats it.
		double distance=timeLine.getDistance()/1000.0F;
		String dateString="";  
		
		dateString =timeLine.getStartTimeString()+" - "+timeLine.getEndTimeString(context);

		switch (viewType) {
		case 0:
			viewHolder.date.setText(dateString);
			viewHolder.location.setLatLng(timeLine,position);
			
			// Stop rows set the icon's image source, while move rows below set its background
			// instead.
			viewHolder.sport_icon.setImageResource(R.drawable.sport_list_circle_orange);
			break;
			
		case 1:
			viewHolder1.sport_icon.setBackgroundResource(R.drawable.sport_list_long_circle);
			String movetype =context.getResources().getString(R.string.sport_adapter_walk);
			String distancestring = CtUtils.formatFloatByTwo(distance);
			String ss =context.getResources().getString(R.string.report_adapter_km);
			// The text is the walk label, then the formatted distance, then the unit string,
			// joined with no separators.
			viewHolder1.address.setText(movetype+distancestring+ss);
			viewHolder1.date.setText(dateString);
			break;
		case 3:
			// Type 3 also covers states other than 0, 1 and 4; only state 3 gets the blue
			// background, and other states keep the background from the layout or from the row's
			// earlier use.
			if (timeLine.getMoveOrStop()==3) {
				viewHolder1.sport_icon.setBackgroundResource(R.drawable.sport_list_long_circle_blue);
				
			}
			movetype =context.getResources().getString(R.string.sport_adapter_car);
			// Car rows use the coordinate-based distance as is, without the divide by 1000 that
			// walk rows get.
			distancestring = CtUtils.formatFloatByTwo(timeLine.getDistanceFromCoordinates());
			ss =context.getResources().getString(R.string.report_adapter_km);
			viewHolder1.address.setText(movetype+distancestring+ss);
			viewHolder1.date.setText(dateString);
			
			break;
		default:
			break;
		}
		
		return convertView;
	}

	
	private class ViewHolder {
		LocationTextView location;
		ImageView sport_icon;
		TextView date;
	}

	
	private class ViewHolder1 {
		TextView address;
		ImageView sport_icon;
		TextView  date;
	}
	
	private class ViewHolder2 {
		TextView de;
	}
	/**
	 * Only stop rows (type 0) are updated. The child index is the row's offset from the first
	 * visible position plus one, so position 7 with position 5 first visible reads child 3. If
	 * that child is off screen, getChildAt returns null and neither the view nor the entry
	 * changes.
	 */
	public void updateLocation(int position,String location){
		  int first_p=mListView.getFirstVisiblePosition();
		  
		  
		  int up_type=getItemViewType(position);
		  if(up_type==0){
			  View v=mListView.getChildAt(position-first_p+1);
			  if(v!=null){
				  // Builds a new holder and looks the view up again instead of reading the row's
				  // tag.
				  SportAdapter.ViewHolder view_holder=new SportAdapter.ViewHolder();
			  	  view_holder.location =  (LocationTextView)v.findViewById(R.id.sport_location);
			      view_holder.location.setText(location);
			      list.get(position).location=location;
			  }
		  
		  
		  }
	}
	
}
