/*
 * Adds nothing of its own: the group and child rows, the data and the inflation all come from
 * ReportDetailsListAdapter.
 */
package com.solrania.platform.adapter;

import android.content.Context;

/**
 * Items of a report that could not be measured, shown as the problem items are: one group per
 * health category, one child per item with its description.
 */
public class ReportInDetailsListAdapter extends ReportDetailsListAdapter {

	public ReportInDetailsListAdapter(Context pContext) {
		super(pContext);
	}
}
