/*
 * Plain holder for one date's Tita totals, with a list of TitaFilter entries that starts empty.
 */
package com.solrania.platform.entity;

import com.solrania.platform.entity.drink.TitaFilter;

import java.util.ArrayList;
import java.util.List;

public class TitaContent {
	public String date;
	public int sum;
	public long et;
	public int max;
	public String order;
	public List<TitaFilter> titas = new ArrayList<TitaFilter>();
}
