/*
 * Holds one cup record of a Tita device (order, useage, max, and bt and et in seconds), plus
 * static helpers that work on lists of them. The 24-hour helpers write and read a {"version",
 * "data"} object whose entries map et to time, useage to amount and max to volume. sortByEtTime
 * orders records by their numeric order, and filterSameTime drops records whose et was already
 * seen.
 */
package com.solrania.platform.entity.drink;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitaFilter {
	public int sum;
	public String order;
	public int useage;
	public long bt;
	public long et;
	public String data;
	public int max;
	public int isUpload = 1;//1为没有上传，0为已经上传
	public String deviceName;
	
	public static final int UPDATE_DONE = 0;
	public static final int UPDATE_FAIL = 1;
	
	
	public TitaFilter() {
		// Both times start as the current seconds, cast to int before widening to long. The parser
		// overwrites only et, so parsed records keep the current time as bt.
		bt = (int) (System.currentTimeMillis()/1000);
		et = (int) (System.currentTimeMillis()/1000);
	}
	
	/**
	 * 转换为24小时数据的JSON
	 * @param filters
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject toFiltersJsonArrayBy24Hour(List<TitaFilter> filters) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < filters.size(); i++) {
			TitaFilter f = filters.get(i);
			JSONObject object = toJson(f);
			jsonArray.put(object);
		}
		// The list form writes version "tita" and the single form below writes "Tita"; the parser
		// does not read version.
		jsonObject.put("version", "tita");
		jsonObject.put("data", jsonArray);
		/*{"version":"tita","data":[{"time":"1390284603","order":"110","amount":"253","volume":"490"},{"time":"1390295049","order":"110","amount":"15","volume":"250"}]}*/
		return jsonObject;
	}
	
	/**
	 * 转换为24小时数据的JSON
	 * @param filter
	 * @return
	 * @throws JSONException
	 */
	public static JSONObject toFiltersJsonArrayBy24Hour(TitaFilter filter) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject object = toJson(filter);
		jsonArray.put(object);
		jsonObject.put("version", "Tita");
		jsonObject.put("data", jsonArray);
		return jsonObject;
	}
	
	private static JSONObject toJson(TitaFilter f) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// All four values are written as strings; bt, sum, data, isUpload and deviceName are not
		// written, so they do not survive a round trip.
		jsonObject.put("time", f.et + "");
		jsonObject.put("order", f.order + "");
		jsonObject.put("amount", f.useage + "");
		jsonObject.put("volume", f.max + "");
		return jsonObject;
	}
	
	/**
	 * 24小时内的
	 * @param data
	 * @return
	 */
	public static List<TitaFilter> parseFiltersJsonArrayBy24Hour(String data) {
		/*
		 * {"version":"tita","data":[{"time":"1390284603",
		 * "order":"110","amount":"253","volume":"490"},
		 * {"time":"1390295049","order":"110","amount":"15","volume":"250"}]}
		 */
		List<TitaFilter> list = new ArrayList<TitaFilter>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			// data is taken as text and parsed again, which works when it is stored as a nested
			// array.
			String arry = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(arry);
			for (int i = 0; i < jsonArray.length(); i++) {
				TitaFilter f = new TitaFilter();
				jsonObject = jsonArray.getJSONObject(i);
				// getLong and getInt also accept the numeric strings that toJson writes.
				f.et = jsonObject.getLong("time");
				f.order = jsonObject.getString("order");
				f.useage = jsonObject.getInt("amount");
				f.max = jsonObject.getInt("volume");
				list.add(f);
			}

		} catch (JSONException e) {
			// A parse error stops the loop; entries read before it are returned, and malformed
			// data gives an empty list.
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 按order从小到大排序
	 * 
	 * @return
	 */
	public static List<TitaFilter> sortByEtTime(List<TitaFilter> list) {

		// Copies into an array so the caller's list is not reordered, though the elements are the
		// same objects; the list from Arrays.asList is fixed-size.
		TitaFilter[] array = list.toArray(new TitaFilter[list.size()]);

		// Bubble sort on order parsed as int, swapping only when strictly greater, so equal orders
		// keep their input order. For example, orders "3", "1", "2" come out as "1", "2", "3". A
		// non-numeric or null order throws NumberFormatException.
		for (int i = 0; i < array.length; i++) {
			for (int j = 0; j < array.length - i - 1; j++) {
				int sInt = Integer.parseInt(array[j].order);
				int sInt2 = Integer.parseInt(array[j + 1].order);
				if (sInt > sInt2) {
					TitaFilter temp = array[j];
					array[j] = array[j + 1];
					array[j + 1] = temp;
				}
			}
		}
		return Arrays.asList(array);
	}
	
	/**
	 * 过滤相同的时间的杯子所记录的数据
	 * @param filters
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static List<TitaFilter> filterSameTime(List<TitaFilter> filters) {
		
		// Only the keys record which et values were seen. The first record for each et is kept in
		// input order, e.g. et 100, 100, 200 keeps the first 100 and the 200.
		Map<Long, Long> maps = new HashMap<Long, Long>();
		List<TitaFilter> list = new ArrayList<TitaFilter>();
		
		for (int i = 0; i < filters.size(); i++) {
			TitaFilter filter = filters.get(i);
			if(!maps.containsKey(filter.et)){
				maps.put(filter.et, 0l);
				list.add(filter);
			}
		}
		return list;
	}
}
