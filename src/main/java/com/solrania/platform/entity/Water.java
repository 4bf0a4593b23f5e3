/*
 * Plain holder of one water record; upload starts as "0" and the text fields start empty.
 */
package com.solrania.platform.entity;

public class Water {
	
	public String upload = "0";
	public String date = "";
	
	public String score = "";
	
	public String waterdrink = "";
	public int sum;
	public int percent;
	
	public String scoreAverage = "";
	
}
