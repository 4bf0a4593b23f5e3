/*
 * Overrides only the two row builders of ReportDetailsListAdapter and inherits its list, inflater
 * and context fields. A group row shows a ReportItem's text and icon. A child row shows a
 * ReportItemChild's text followed by the description of its DataModel, and that description is
 * filled in just before it is read. The separator lines depend on the row's position, so every
 * bind sets them again.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.entity.report.ReportItem;
import com.solrania.platform.entity.report.ReportItemChild;

/**
 * Normal items of a report: one group per health category, one child per item with its
 * description; only its rows differ from the problem items'.
 */
public class ReportNormalDetailsListAdapter extends ReportDetailsListAdapter {

	public ReportNormalDetailsListAdapter(Context pContext) {
		super(pContext);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated only when no row is free for reuse; later binds reuse the holder stored in
			// the tag.
			convertView = inflater.inflate(R.layout.list_item_report_normal, null);
			holder.text = (TextView) convertView.findViewById(R.id.list_item_report_normal_text);
			holder.line = convertView.findViewById(R.id.list_item_report_normal_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// groupPosition indexes the inherited list directly, one ReportItem per group.
		ReportItem item = list.get(groupPosition);
		holder.text.setText(item.text);
		// The category icon sits left of the text.
		holder.text.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
		// The separating line is drawn above every group but the first.
		holder.line.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder;
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = inflater.inflate(R.layout.list_item_report_normal_child, null);
			holder.text = (TextView) convertView.findViewById(R.id.list_item_report_normal_child_text);
			holder.lineTop = convertView.findViewById(R.id.list_item_report_normal_child_line_top);
			holder.lineButton = convertView.findViewById(R.id.list_item_report_normal_child_line_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		// Children are the group's listChild entries in order, so childPosition must be below that
		// list's size.
		ReportItemChild child = list.get(groupPosition).listChild.get(childPosition);
		// dataModel is the child's own object rather than a copy, so the message set below stays
		// on the model after the row is recycled.
		final DataModel dataModel = child.dataModel;
		// The description text is looked up by the item's key in the description table.
		dataModel.setMessage(dataModel.key, context);
		// setMessage has to run first because message is read here. Example: text "A" with message
		// "B" shows "A" with "B" on the line below, and an empty message shows "A" alone.
		if (dataModel.message.length() == 0) {
			holder.text.setText(child.text);
		} else {
			holder.text.setText(child.text + "\n" + dataModel.message);
		}
		// The top connector is hidden on the first child and the bottom one on the last, so a
		// group with a single child shows neither. INVISIBLE keeps their space, so the text stays
		// aligned across rows.
		holder.lineTop.setVisibility(childPosition == 0 ? View.INVISIBLE : View.VISIBLE);
		holder.lineButton.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView text;
		View line;
	}

	class ViewHolderChild {
		TextView text;
		View lineTop;
		View lineButton;
	}
}
