/*
 * A report list entry: an icon, label text and its nested child rows.
 */
package com.solrania.platform.entity.report;

import java.util.ArrayList;

public class ReportItem {
    public int icon;
    public String text;
    public ArrayList<ReportItemChild> listChild = new ArrayList<ReportItemChild>();//子项
}
