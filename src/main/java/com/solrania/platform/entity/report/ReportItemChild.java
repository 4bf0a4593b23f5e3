/*
 * A child row of a ReportItem, pairing an icon and text with its DataModel.
 */
package com.solrania.platform.entity.report;

public class ReportItemChild {
    public int icon;
    public String text;
    public DataModel dataModel;
}
