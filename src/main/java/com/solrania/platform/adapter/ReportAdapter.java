/*
 * Backs a report checklist ListView. Construction fills the list with a run of "---" placeholder
 * rows sized from the given height and dp value. These are followed by four section titles, each
 * followed by its check items, and every entry starts at state -1. getView draws three row kinds
 * (title, item, placeholder) from name comparisons against string resources, and item rows show an
 * icon picked by state. The adapter keeps the ListView so updateLocation can patch an on-screen
 * row's icon directly, while changeState stores the state and triggers a full rebind.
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
import com.solrania.platform.entity.ReportEntity;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

	public List<ReportEntity> list = new ArrayList<ReportEntity>();
	public List<Float> x = new ArrayList<Float>();
	private float dp;
	private Context context;
	private LayoutInflater inflater;
	public int lenght = 0;
	
	private int count;
	private ListView listView;
	
	private int height;
	/**
	 * h and d are only used by init to size the placeholder run. init runs here, so the list is
	 * fully built before the adapter is attached.
	 */
	public ReportAdapter(Context pContext, ListView lv, int h, float d) {
		context = pContext;
		inflater = LayoutInflater.from(pContext);
		this.listView = lv;
		this.height = h;
		this.dp = d;
		init();
	}
	
	public int getSpaceCount(){
		return count;
	}

	/**
	 * Placeholder count is height / (dp × 3), truncated; e.g. height 600 and dp 2 give 100
	 * placeholders. Nineteen entries follow: four titles and fifteen items, in display order.
	 * Callers address rows by absolute position, so the item indexes shift with the placeholder
	 * count.
	 */
	public void init(){
		count = (int)(height/(dp*3));
		for(int i = 0;i<count;i++){
			ReportEntity remp = new ReportEntity();
			remp.name = "---";
			remp.state = -1;
			list.add(remp);
		}
		ReportEntity r0 = new ReportEntity();
		r0.name = context.getResources().getString(R.string.report_physical);
		r0.state = -1;
		list.add(r0);
		ReportEntity r1 = new ReportEntity();
		r1.name = context.getResources().getString(R.string.weight_test);
		r1.state = -1;
		list.add(r1);
		ReportEntity r3 = new ReportEntity();
		r3.name = context.getResources().getString(R.string.fat_test);
		r3.state = -1;
		list.add(r3);
		ReportEntity r4 = new ReportEntity();
		r4.name = context.getResources().getString(R.string.viscus_test);
		r4.state = -1;
		list.add(r4);
		ReportEntity r5 = new ReportEntity();
		r5.name = context.getResources().getString(R.string.body_water_test);
		r5.state = -1;
		list.add(r5);
		ReportEntity r6 = new ReportEntity();
		r6.name = context.getResources().getString(R.string.muscle_test);
		r6.state = -1;
		list.add(r6);
		ReportEntity r7 = new ReportEntity();
		r7.name = context.getResources().getString(R.string.bone_test);
		r7.state = -1;
		list.add(r7);
		ReportEntity r8 = new ReportEntity();
		r8.name = context.getResources().getString(R.string.report_life);
		r8.state = -1;
		list.add(r8);
		ReportEntity r9 = new ReportEntity();
		r9.name = context.getResources().getString(R.string.sleep_time_test);
		r9.state = -1;
		list.add(r9);
		ReportEntity r10 = new ReportEntity();
		r10.name = context.getResources().getString(R.string.sleep_qul_test);
		r10.state = -1;
		list.add(r10);
		ReportEntity r11 = new ReportEntity();
		r11.name = context.getResources().getString(R.string.sleep_habits_test);
		r11.state = -1;
		list.add(r11);
		ReportEntity r12 = new ReportEntity();
		r12.name = context.getResources().getString(R.string.moment_detection_test);
		r12.state = -1;
		list.add(r12);
		ReportEntity r13 = new ReportEntity();
		r13.name = context.getResources().getString(R.string.sport_test);
		r13.state = -1;
		list.add(r13);
		ReportEntity r14 = new ReportEntity();
		r14.name = context.getResources().getString(R.string.report_eat);
		r14.state = -1;
		list.add(r14);
		ReportEntity r15 = new ReportEntity();
		r15.name = context.getResources().getString(R.string.water_quantity_test);
		r15.state = -1;
		list.add(r15);
		ReportEntity r16 = new ReportEntity();
		r16.name = context.getResources().getString(R.string.eating_habits_test);
		r16.state = -1;
		list.add(r16);
		ReportEntity r17 = new ReportEntity();
		r17.name = context.getResources().getString(R.string.fat_intake_test);
		r17.state = -1;
		list.add(r17);
		ReportEntity r18 = new ReportEntity();
		r18.name = context.getResources().getString(R.string.report_live);
		r18.state = -1;
		list.add(r18);
		ReportEntity r19 = new ReportEntity();
		r19.name = context.getResources().getString(R.string.pm2_test);
		r19.state = -1;
		list.add(r19);
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Returns 0 for the four title names and 2 for any name containing "---". Every other name
	 * returns 1. A title check comes first, so a title string is never classed as a placeholder.
	 */
	@Override
	public int getItemViewType(int position){
		ReportEntity s = list.get(position);
		return 
			s.name.equals(context.getResources().getString(R.string.report_physical)) ||
			s.name.equals(context.getResources().getString(R.string.report_life)) ||
			s.name.equals(context.getResources().getString(R.string.report_eat)) ||
			s.name.equals(context.getResources().getString(R.string.report_live)) 
								? 0 : ((s.name.contains("---"))?2:1);
	}
	/**
	 * This matches the three values getItemViewType returns, so the ListView recycles views only
	 * within the same type. That keeps the getTag casts below consistent with the layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		// Types 1 and 2 share the item layout and ViewHolder; only type 0 uses the title layout
		// and ViewHolder2.
		if (view == null) {
			
			switch (type) {
			case 0:
				holder2 = new ViewHolder2();
				view = inflater.inflate(R.layout.list_item_report_title, null);
				holder2.list_item_ranking_title = (TextView) view.findViewById(R.id.list_item_ranking_title);
				holder2.titleIcon = (ImageView) view.findViewById(R.id.title_icon);
				view.setTag(holder2);
				break;
			case 1 :
			default:
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.list_item_report, null);
				holder.list_item_ranking_text_step = (TextView) view.findViewById(R.id.list_item_ranking_text_step);
				holder.report_icon = (ImageView) view.findViewById(R.id.report_icon);
				view.setTag(holder);
				break;
			}

		} else {
			switch (type) {
			case 0:
				holder2 = (ViewHolder2) view.getTag();
				break;
			default:
				holder = (ViewHolder) view.getTag();
				break;
			}
		}
		// Item icons follow the state: 0 normal, 1 abnormal, 2 unknown, −1 the default icon. Any
		// other state leaves whatever image the recycled view last had.
		switch (type) {
		case 0:
			String txt = list.get(position).name;
			holder2.list_item_ranking_title
					.setText(list.get(position).name);
			if (txt.equals(context.getResources().getString(R.string.report_physical))) {
				holder2.titleIcon
					.setImageResource(R.drawable.report_tz);
			} else if(txt.equals(context.getResources().getString(R.string.report_life))) {
				holder2.titleIcon
					.setImageResource(R.drawable.report_life);
			} else if (txt.equals(context.getResources().getString(R.string.report_eat))) {
				holder2.titleIcon
					.setImageResource(R.drawable.report_ys);
			}else if (txt.equals(context.getResources().getString(R.string.report_live))) {
				holder2.titleIcon
					.setImageResource(R.drawable.report_living);
			}
			break;
		case 1:
			holder.list_item_ranking_text_step
					.setText(list.get(position).name);
			holder.report_icon.setVisibility(ImageView.VISIBLE);
			if (list.get(position).state==0) {
				holder.report_icon
						.setImageResource(R.drawable.report_normal);
			} else if(list.get(position).state==1){
				holder.report_icon
						.setImageResource(R.drawable.report_abnormal);
			} else if(list.get(position).state== 2){
				holder.report_icon
						.setImageResource(R.drawable.report_unknow);
			} else if (list.get(position).state ==-1){
				holder.report_icon
				.setImageResource(R.drawable.report_default_icon);
			}
			break;
		// Placeholder rows only hide the icon; their text is not set here.
		default:
			holder.report_icon.setVisibility(ImageView.GONE);
			break;
		}

		return view;
	}

	/**
	 * Maps the absolute position to a child index by subtracting the first visible position. The
	 * stored state and the icon are changed only when that row is on screen and holds an item
	 * ViewHolder. An off-screen or title row leaves both untouched. State −1 or other values
	 * update the entity but not the icon.
	 */
	public synchronized void updateLocation(int location, int state) {
		int visibleFirstPosy = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(location - visibleFirstPosy);
		
		if (view != null
				&& view.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) view.getTag();
			ReportEntity r = list.get(location);
			r.state = state;
			if (state== 0) {
				holder.report_icon
						.setImageResource(R.drawable.report_normal);
			} else if (state == 1){
				holder.report_icon
						.setImageResource(R.drawable.report_abnormal);
			} else if (state == 2){
				holder.report_icon
				.setImageResource(R.drawable.report_unknow);
			}
		}
	}
	/**
	 * Behaves like the two-argument overload; the name argument is not read. Both methods are
	 * synchronized on the adapter, so they do not interleave with each other.
	 */
	public synchronized void updateLocation(int location, String name, int state) {
		int visibleFirstPosy = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(location - visibleFirstPosy);
		System.out.println(listView.getLastVisiblePosition());
		if (view != null
				&&  view.getTag()  instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) view.getTag();
			ReportEntity r = list.get(location);
			r.state = state;
			if (state== 0) {
				holder.report_icon
						.setImageResource(R.drawable.report_normal);
			} else if (state == 1){
				holder.report_icon
						.setImageResource(R.drawable.report_abnormal);
			} else if (state == 2){
				holder.report_icon
				.setImageResource(R.drawable.report_unknow);
			}
		}
	}
	
	/**
	 * Stores the state regardless of visibility, then notifyDataSetChanged makes every visible row
	 * rebind through getView. An out-of-range location throws from list.get.
	 */
	public void changeState(int location, int state){
		ReportEntity r = list.get(location);
		r.state = state;
		this.notifyDataSetChanged();
	}
	class ViewHolder {
		TextView list_item_ranking_text_step;
		ImageView report_icon;
	}

	class ViewHolder2 {
		TextView list_item_ranking_title;
		ImageView titleIcon;

	}

}
