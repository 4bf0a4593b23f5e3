/*
 * Shows history report rows. Each row has a score, a ring drawn from that score, up to four tip
 * lines with problem or normal icons, and the day of the month. The constructor copies the given
 * list, so items later added to or removed from the caller's list do not reach the adapter. Three
 * helpers split each date on '-' into year, month and day. getView then compares those parts with
 * the row above to decide whether a year/month header shows, so rows from one month sit under a
 * single header.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.HistoryModel;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.ReportCircle;

import java.util.ArrayList;
import java.util.List;

public class HistoryReportListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The adapter's own copy, filled in the constructor. Nothing else in this class adds to or
	 * removes from it.
	 */
	private List<HistoryModel> list = new ArrayList<HistoryModel>();
	private Context context;
	/**
	 * Hold the year and month of the row bound last; getView writes both at its end.
	 */
	private String tempYear = "";
	private String tempMonth = "";
	private int i = 0;
	ViewHolder holder;
	private class ViewHolder {
		public TextView list_item_history_report_score;
		public TextView list_item_history_report_date;
		public TextView list_item_history_report_text1;
		public TextView list_item_history_report_text2;
		public TextView list_item_history_report_text3;
		public TextView list_item_history_report_text4;
		public TextView time;
		public LinearLayout list_item_history_report_layout1;
		public LinearLayout list_item_history_report_layout2;
		public LinearLayout list_item_history_report_layout3;
		public LinearLayout list_item_history_report_layout4;
		public TextView icon_problem1;
		public TextView icon_problem2;
		public TextView icon_problem3;
		public TextView icon_problem4;
		public ReportCircle report_circle;
	}

	public HistoryReportListAdapter(Context context, List<HistoryModel> list,
			ListView listview) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list.addAll(list);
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
		// A new row is inflated once and its views are cached in a ViewHolder tag, so a reused row
		// skips every findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_history_report, null);
			holder.list_item_history_report_score = (TextView) convertView.findViewById(R.id.list_item_history_report_score);
			holder.list_item_history_report_date = (TextView) convertView.findViewById(R.id.list_item_history_report_date);
			holder.list_item_history_report_text1 = (TextView) convertView.findViewById(R.id.list_item_history_report_text1);
			holder.list_item_history_report_text2 = (TextView) convertView.findViewById(R.id.list_item_history_report_text2);
			holder.list_item_history_report_text3 = (TextView) convertView.findViewById(R.id.list_item_history_report_text3);
			holder.list_item_history_report_text4 = (TextView) convertView.findViewById(R.id.list_item_history_report_text4);
			holder.list_item_history_report_layout1 = (LinearLayout) convertView.findViewById(R.id.list_item_history_report_layout1);
			holder.list_item_history_report_layout2 = (LinearLayout) convertView.findViewById(R.id.list_item_history_report_layout2);
			holder.list_item_history_report_layout3 = (LinearLayout) convertView.findViewById(R.id.list_item_history_report_layout3);
			holder.list_item_history_report_layout4 = (LinearLayout) convertView.findViewById(R.id.list_item_history_report_layout4);
			holder.icon_problem1 = (TextView) convertView.findViewById(R.id.icon_problem1);
			holder.icon_problem2 = (TextView) convertView.findViewById(R.id.icon_problem2);
			holder.icon_problem3 = (TextView) convertView.findViewById(R.id.icon_problem3);
			holder.icon_problem4 = (TextView) convertView.findViewById(R.id.icon_problem4);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.report_circle = (ReportCircle) convertView.findViewById(R.id.report_circle);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// model.date must hold at least two '-' characters, as year-month-day, or the format
		// helpers below throw.
		HistoryModel model = list.get(position);
		System.err.println(model.date);
		String year1 = formatYear(model.date);
		String month1 = formatMonth(model.date);
		String day1 = formatDay(model.date);
		// Only the day part goes into the time field, followed by the localized day string.
		holder.time.setText(day1 + context.getString(R.string.day));
		// The first row always gets a header. Any later row compares its date with the row
		// directly above it, which is why position - 1 is read.
		if (position != 0) {
			HistoryModel tempModel = list.get(position - 1);
			String year2 = formatYear(tempModel.date);
			String month2 = formatMonth(tempModel.date);
			String day2 = formatDay(tempModel.date);
			// Both checks use contains. The header is hidden only when the year above contains
			// this year and this month contains the month above.
			if (year2.contains(year1)) {
				if (month1.contains(month2)) {
					holder.list_item_history_report_date.setVisibility(View.GONE);
					holder.list_item_history_report_layout1.setVisibility(View.GONE);
				} else {
					holder.list_item_history_report_date.setVisibility(View.VISIBLE);
					holder.list_item_history_report_layout1.setVisibility(View.VISIBLE);
					// Same year but a new month: the year argument is passed as empty, so only the
					// month goes to CtUtils.formatDateByEn.
					holder.list_item_history_report_date
							.setText(CtUtils.formatDateByEn(context,
									model.date, "", month1, ""));
				}
			} else {
				holder.list_item_history_report_date.setVisibility(View.VISIBLE);
				holder.list_item_history_report_layout1.setVisibility(View.VISIBLE);
				// A new year passes both year and month, as the first row does.
				holder.list_item_history_report_date
						.setText(CtUtils.formatDateByEn(context, model.date,
								year1, month1, ""));
			}
		} else {
			holder.list_item_history_report_date.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout1.setVisibility(View.VISIBLE);
			holder.list_item_history_report_date
					.setText(CtUtils.formatDateByEn(context, model.date, year1,
							month1, ""));
		}

		// Appending an empty string passes text; a bare int would pick the setText overload that
		// takes a resource id.
		holder.list_item_history_report_score.setText(model.score + "");
		// This step runs after the header step. With 1 or more tips, layout1 always ends up visible,
		// even when the header step hid it. With no tips, all four layouts are hidden.
		if (model.tips.size() == 1) {
			holder.list_item_history_report_layout1.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout2.setVisibility(View.GONE);
			holder.list_item_history_report_layout3.setVisibility(View.GONE);
			holder.list_item_history_report_layout4.setVisibility(View.GONE);
		} else if (model.tips.size() == 2) {
			holder.list_item_history_report_layout1.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout2.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout3.setVisibility(View.GONE);
			holder.list_item_history_report_layout4.setVisibility(View.GONE);
		} else if (model.tips.size() == 3) {
			holder.list_item_history_report_layout1.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout2.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout3.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout4.setVisibility(View.GONE);
		} else if (model.tips.size() >= 4) {
			holder.list_item_history_report_layout1.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout2.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout3.setVisibility(View.VISIBLE);
			holder.list_item_history_report_layout4.setVisibility(View.VISIBLE);
		} else {
			holder.list_item_history_report_layout1.setVisibility(View.GONE);
			holder.list_item_history_report_layout2.setVisibility(View.GONE);
			holder.list_item_history_report_layout3.setVisibility(View.GONE);
			holder.list_item_history_report_layout4.setVisibility(View.GONE);
		}
		
		// Copies up to four tips into the four text fields; tips past the fourth are skipped.
		// Fields beyond the tip count are not cleared here.
		for(int i = 0;i < model.tips.size();i++){
			String value = model.tips.get(i);
			if (i == 0) {
				holder.list_item_history_report_text1.setText(value);
			}else if (i == 1) {
				holder.list_item_history_report_text2.setText(value);
			}else if (i == 2) {
				holder.list_item_history_report_text3.setText(value);
			}else if (i == 3) {
				holder.list_item_history_report_text4.setText(value);
			}
		}
		// One flag styles all four icons alike, whatever the tip count.
		if (model.isProblem) {
			holder.icon_problem1
					.setBackgroundResource(R.drawable.icon_report_check_problem);
			holder.icon_problem2
					.setBackgroundResource(R.drawable.icon_report_check_problem);
			holder.icon_problem3
					.setBackgroundResource(R.drawable.icon_report_check_problem);
			holder.icon_problem4
					.setBackgroundResource(R.drawable.icon_report_check_problem);
			
		} else {
			holder.icon_problem1.setBackgroundResource(R.drawable.report_normal);
			holder.icon_problem2.setBackgroundResource(R.drawable.report_normal);
			holder.icon_problem3.setBackgroundResource(R.drawable.report_normal);
			holder.icon_problem4.setBackgroundResource(R.drawable.report_normal);
		}
		// The ring is driven by the same score shown as text above.
		holder.report_circle.setAngle(model.score);
		// Set after every bind, so these reflect whichever row the ListView bound last, not the
		// row order.
		tempYear = year1;
		tempMonth = month1;

		return convertView;
	}

	/**
	 * Returns the text before the first '-'. With no '-', indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String formatYear(String string) {
		int location = string.indexOf("-");
		String year = string.substring(0, location);
		return year;
	}

	/**
	 * Returns the text between the first and last '-', so "aaaa-bb-cc" gives "bb". With only one
	 * '-', both indexes match and substring throws.
	 */
	private String formatMonth(String string) {
		int location = string.indexOf("-");
		int location2 = string.lastIndexOf("-");
		String year = string.substring(location + 1, location2);
		return year;
	}

	/**
	 * Returns the text after the last '-', so "aaaa-bb-cc" gives "cc". With no '-', lastIndexOf
	 * gives -1 and the whole string comes back.
	 */
	private String formatDay(String string) {
		int location = string.lastIndexOf("-");
		String year = string.substring(location + 1, string.length());
		return year;
	}
}
