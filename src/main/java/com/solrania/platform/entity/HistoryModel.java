/*
 * Holds one dated history result: score, problem flag, tips, and counts of normal, abnormal and
 * error items; tips starts as an empty list.
 */
package com.solrania.platform.entity;

import java.util.ArrayList;
import java.util.List;

public class HistoryModel {
    public String date;
    public String time;
    public int score;
    public boolean isProblem;
    public List<String> tips =new ArrayList<String>();
    public int normalCount;
    public int abnormalCount;
    public int errCount;
}
