/*
 * Feeds an ExpandableListView from list. Each ReportItem is a group with an icon, text and an
 * arrow that follows the expanded state, and its listChild entries are the rows under it. Child
 * rows fetch their description through DataModel.setMessage each time they are bound and add it
 * below the item text when it is not empty. Group and child rows recycle their views through
 * separate holder classes.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.entity.report.ReportItem;
import com.solrania.platform.entity.report.ReportItemChild;

import java.util.ArrayList;
import java.util.List;

/**
 * Problem items of a report: one group per health category, one child per item with its
 * description.
 */
public class ReportDetailsListAdapter extends BaseExpandableListAdapter {

	/**
	 * Filled by the caller; every ReportItem's listChild must be non-null, because
	 * getChildrenCount reads its size.
	 */
	public List<ReportItem> list = new ArrayList<ReportItem>();
	Context context;
	LayoutInflater inflater;

	public ReportDetailsListAdapter(Context pContext) {
		context = pContext;
		inflater = LayoutInflater.from(pContext);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).listChild.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).listChild.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list report clicks on child rows.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_report_details, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.list_item_report_details_icon);
			holder.text = (TextView) convertView.findViewById(R.id.list_item_report_details_text);
			holder.iconRight = (ImageView) convertView.findViewById(R.id.list_item_report_details_icon_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReportItem item = list.get(groupPosition);
		holder.icon.setImageResource(item.icon);
		holder.text.setText(item.text);
		// The arrow is set on every bind because the same group view is reused in both the
		// expanded and collapsed states.
		holder.iconRight.setImageResource(isExpanded ? R.drawable.icon_arrow_up
				: R.drawable.icon_arrow_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder;
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = inflater.inflate(R.layout.list_item_report_details_child, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.list_item_report_details_child_icon);
			holder.text = (TextView) convertView.findViewById(R.id.list_item_report_details_child_text);
			holder.lineTop = convertView.findViewById(R.id.list_item_report_details_child_line_top);
			holder.lineButton = convertView.findViewById(R.id.list_item_report_details_child_line_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		ReportItemChild child = list.get(groupPosition).listChild.get(childPosition);
		// The message is written onto this DataModel itself, so anything else holding the same
		// object sees it too.
		final DataModel dataModel = child.dataModel;
		// The description text is looked up by the item's key in the description table.
		dataModel.setMessage(dataModel.key, context);
		holder.icon.setImageResource(child.icon);
		// Checked after setMessage has run. Example: text "A" with message "B" shows "A" and "B"
		// on two lines, while an empty message shows only "A".
		if (dataModel.message.length() == 0) {
			holder.text.setText(child.text);
		} else {
			holder.text.setText(child.text + "\n" + dataModel.message);
		}
		// The connecting lines join the children of one group: none above the first, none below
		// the last.
		holder.lineTop.setVisibility(childPosition == 0 ? View.INVISIBLE : View.VISIBLE);
		// isLastChild comes from the list view, so a group with a single child shows neither
		// connecting line.
		holder.lineButton.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView text;
		ImageView iconRight;
	}

	class ViewHolderChild {
		ImageView icon;
		TextView text;
		View lineTop;
		View lineButton;
	}
}
