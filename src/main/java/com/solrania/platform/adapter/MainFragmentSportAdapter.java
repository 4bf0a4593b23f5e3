/*
 * Binds a list of TimeLine entries to rows. getItemViewType maps each entry's moveOrStop state to
 * a row type. getView either inflates a layout for that type or reuses a recycled row, storing the
 * widget lookups in a holder set as the row's tag. It then fills stop rows with a time range and
 * location, and state-1 rows with steps, distance and calories. Distance comes from the user and
 * the step count through LocationUtils, and calories from the user's weight and that distance.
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
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.LocationUtils;
import com.solrania.platform.view.LocationTextView;

import java.util.List;

public class MainFragmentSportAdapter extends BaseAdapter {

	/**
	 * Held as passed in, so the adapter reads whatever the caller's list holds at the time of each
	 * call.
	 */
	private List<TimeLine>  list;
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Reassigned on every getView call, so these holders only refer to the row being bound right
	 * now.
	 */
	MoveViewHolder moveViewHolder = null;
	StopViewHolder stopViewHolder = null;
	ViewHolder2 viewHolder2;
	
	private User user;
	int totleStep;
	
	public MainFragmentSportAdapter(Context context, User user,
			List<TimeLine> list) {
		this.list = list;
		
		this.context = context;
		this.user = user;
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
	public int getItemViewType(int position) 
	{
		// States other than 0, 1 and 4 share the move layout (type 3)
		TimeLine tempTest = list.get(position);
		// For example, a state of 2 or 5 falls through to type 3 and gets the move layout.
		if (tempTest.getMoveOrStop() == 0) 
		{
			return 0;
		}
		else if(tempTest.getMoveOrStop() ==1)
		{
			return 1;
		}
		else if(tempTest.getMoveOrStop() ==4)
		{
			return 4;
		}
		else
		{
			return 3;
		}
			
		
	}
	
	@Override
	public int getViewTypeCount() {
		// The framework needs every returned type to be below this count; 4 is the highest
		// returned, so 5 covers it, even though type 2 is never produced.
		return 5;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		int viewType = getItemViewType(position);
		
		if (convertView == null) 
		{
			switch (viewType) 
			{
			case 0:
				stopViewHolder = new StopViewHolder();
				// Inflating with a null parent drops the root layout params from the XML, and the
				// ListView then applies its own.
				convertView = inflater.inflate(R.layout.version2_sport_list_item_stop,  null);
				
				stopViewHolder.sportLocation =  (LocationTextView) convertView.findViewById(R.id.sport_location);

				stopViewHolder.date = (TextView) convertView.findViewById(R.id.sport_date);
				
				convertView.setTag(stopViewHolder);
				break;

			case 1:
			// Types 1 and 3 share the move layout and holder, so a recycled row of either type can
			// serve the other.
			case 3:
				
				moveViewHolder = new MoveViewHolder();
				convertView = inflater.inflate(R.layout.version2_sport_list_item_move, null);
				
				moveViewHolder.sportStep = (TextView) convertView.findViewById(R.id.sport_step);
				moveViewHolder.sportDistance = (TextView) convertView.findViewById(R.id.sport_distance);
				moveViewHolder.sportCal = (TextView) convertView.findViewById(R.id.sport_cal);
				moveViewHolder.date = (TextView) convertView.findViewById(R.id.sport_date);
				
				convertView.setTag(moveViewHolder);
				break;
			case 4:
				viewHolder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.list_item_sport_empty, null);
				convertView.setTag(viewHolder2);
				break;
			default:
				break;
			}
		} 
		else 
		{
			// A recycled row always matches the requested type, so its tag holds that type's
			// holder; type 4 has nothing to fetch because none of its widgets are bound.
			switch (viewType) 
			{
			case 0:
				stopViewHolder = (StopViewHolder) convertView.getTag();
				break;
			case 1:
			case 3:
				moveViewHolder = (MoveViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		
		TimeLine timeLine= list.get(position);
		
		// Stamps the entry with its current row position, overwriting the value each time the row
		// is bound.
		timeLine.displayIndex = position;
		
		
		// Computed for every row type, including stop rows that never show it; the sum is divided
		// by 1000, so 2500 becomes 2.5.
		float distance=LocationUtils.sumDistance(user, timeLine.getStep())/1000.0F;
		String dateString="";  
		
		dateString = timeLine.getStartTimeString()+" - "+timeLine.getEndTimeString(context);
		
		
		
		// Casting to int drops the fraction, so 123.9 shows as 123.
		int sumCal =(int) CtUtils.sumKCal(user.uweight,distance);
		switch (viewType) {
		case 0:
			stopViewHolder.date.setText(dateString);
			stopViewHolder.sportLocation.setLatLng(timeLine,position);
			break;
		case 1:
			moveViewHolder.date.setText(dateString);
			moveViewHolder.sportStep.setText(context.getString(R.string.list_item_sport, timeLine.getStep()));
			moveViewHolder.sportDistance.setText(context.getString(R.string.main_fragment_sport_distance, CtUtils.formatFloatByOne(distance)));
			moveViewHolder.sportCal.setText(context.getString(R.string.main_fragment_sport_cal, sumCal));
			break;
		// Type 3 and type 4 rows get their layout but no text is set here.
		default:
			break;
		}
		
		return convertView;
	}
	
	private class MoveViewHolder {
		TextView sportStep,sportDistance,sportCal;
		TextView date;
	}
	
	private class ViewHolder2 {
		TextView de;
	}
	
	private class StopViewHolder {
		LocationTextView sportLocation;
		TextView date,sportStep,sportDistance,sportCal;
		ImageView icon;
	}

	
}
