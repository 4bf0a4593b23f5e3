/*
 * Binds each drink reminder to a list row that shows its clock time and an on/off switch, and lets
 * that switch start or cancel the reminder's alarm. The owning DrinkRemindActivity supplies the
 * master switch state (switchSet and zongSwitch) and the startAlarm and cancleAlarm calls. Each
 * row toggle saves the new state through DrinkRemindDao and then redraws the list. The adapter
 * holds the caller's list directly, so a changed DrinkRemind shows up on the next redraw.
 */
package com.solrania.platform.adapter.version3;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.version3.alarm.DrinkRemindActivity;
import com.solrania.platform.dao.alarm.DrinkRemindDao;
import com.solrania.platform.entity.alarm.DrinkRemind;
import com.solrania.platform.service.ReportReceiver;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.ShSwitchView;

import java.util.List;

public class DrinkRemindAdapter extends BaseAdapter{

	private List<DrinkRemind> list;
	private LayoutInflater inflater;
	private DrinkRemindActivity activity;
	
	public DrinkRemindAdapter(List<DrinkRemind> list,DrinkRemindActivity activity) {
		this.list = list;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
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

	/**
	 * Rows are recycled through the ViewHolder tag. The switch listener is set again on every
	 * bind, so a recycled switch acts on the reminder now at that position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.version2_drink_remind_item, null);
			viewHolder = new ViewHolder();
			viewHolder.clock = (TextView) convertView.findViewById(R.id.clock);
			viewHolder.switchView = (ShSwitchView) convertView.findViewById(R.id.time_swich);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final DrinkRemind remind = list.get(position);
		CtUtils.setTypeFace(activity, viewHolder.clock);
		viewHolder.clock.setText(remind.date);
		
		// When the master switch is off, every row is greyed, unchecked and disabled, whatever its
		// own isOpen value is.
		if(activity.switchSet){
			viewHolder.switchView.setEnabled(true);
			// isOpen uses 0 for on and 1 for off, so 0 gets the normal text color and a checked
			// switch.
			if(remind.isOpen == 0){
				viewHolder.clock.setTextColor(activity.getResources().getColor(R.color.list_item_text_color_50));
			}else{
				viewHolder.clock.setTextColor(Color.GRAY);
			}
			
			viewHolder.switchView.setChecked(remind.isOpen == 0 ? true : false);
			viewHolder.switchView.setId(position);
			viewHolder.switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
				@Override
				public void onSwitchStateChange(int id, boolean isEnable) {
					if(isEnable){
						activity.switchSet = true;
						activity.zongSwitch.setChecked(activity.switchSet);
						// If the reminder's minute is at or before the current minute, it is moved
						// later by drinkRemindTime minutes before the alarm starts; a reminder set
						// at the current minute lands drinkRemindTime minutes ahead.
						if(ReportReceiver.millionToMinute(remind.time) <= ReportReceiver.millionToMinute(System.currentTimeMillis())){
							remind.time = ReportReceiver.minuteToMillion(ReportReceiver.millionToMinute(remind.time)+ReportReceiver.drinkRemindTime);
						}
						activity.startAlarm(remind);
					}else{
						activity.cancleAlarm(remind);
					}
					
					remind.isOpen = isEnable ? 0 : 1;
					DrinkRemindDao.updateRemind(activity, remind,"-1");;
					notifyDataSetChanged();
				}
			});
		}else{
			viewHolder.clock.setTextColor(Color.GRAY);
			viewHolder.switchView.setChecked(false);
			viewHolder.switchView.setEnabled(false);
		}
		return convertView;
	}
	
	
	class ViewHolder{
		TextView clock;
		ShSwitchView switchView;
	}
	
}
