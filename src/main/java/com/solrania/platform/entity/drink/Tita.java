/*
 * Models one Tita device (sn, deviceName) with its list of TitaFilter cup records, and converts it
 * to and from the JSON text stored per uid through FilterDao. toJson and toFiltersJsonArray sort
 * the filters by order and copy the last filter's values into the device fields. parseTita and
 * parseFilters read that format back and accept either "usage" or "useage". filterSameCup merges
 * this device's filters by order and hands them to filterSameData, which reads, merges and saves
 * the stored array. updateFilters instead returns the rewritten array as text for the caller to
 * save.
 */
package com.solrania.platform.entity.drink;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrania.platform.bluetooth.tita.TitaUtil;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tita {
	public int sum;
	public String order;
	public int useage;
	public long bt;
	public long et;
	public String sn;
	public int max;
	public int isUpload = 1;//1为没有上传，0为已经上传
	public List<TitaFilter> filters = new ArrayList<TitaFilter>();
	public String json;
	public String deviceName;
	public static final int UPDATE_DONE = 0;
	public static final int UPDATE_FAIL = 1;
	
	/**
	 * bt and et default to the current time in seconds; the parse methods overwrite both.
	 */
	public Tita() {
		bt = System.currentTimeMillis()/1000;
		et = System.currentTimeMillis()/1000;
	}
	
	/**
	 * 转换为JSON
	 * @return
	 * @throws JSONException
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		// Filter is built first because toFiltersJsonArray copies the last sorted filter's order,
		// bt, et, max and useage into this object. When filters is non-empty, the fields put below
		// therefore already hold those values.
		jsonObject.put("Filter", toFiltersJsonArray());
		// Numbers go in as strings, and parseTita's getInt still reads them because org.json
		// converts numeric strings; a null order becomes the text "null".
		jsonObject.put("name", "" + order);
		jsonObject.put("sn", "" + sn);
		jsonObject.put("max", "" + max);
		jsonObject.put("useage", "" + useage);
		jsonObject.put("bt", "" + bt);
		jsonObject.put("et", "" + et);
		// deviceName is put as is; a null value leaves the key out, and parseTita then uses
		// "Tita".
		jsonObject.put("deviceName", deviceName);
		return jsonObject;
	}

	public JSONArray toFiltersJsonArray() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		// sortByEtTime returns the same TitaFilter objects in a new order, so the bt changes below
		// also change the entries in filters.
		List<TitaFilter> list = TitaFilter.sortByEtTime(filters);
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("order", "" + list.get(i).order);
			jsonObject.put("bt", "" + list.get(i).bt);
			long et = list.get(i).et;
			// Each later filter's bt is set to the previous one's et before it is written. For
			// example, sorted et values 100 and 200 give the second filter bt 100, while the first
			// keeps its own bt.
			if (i + 1 < list.size()) {
				list.get(i + 1).bt = et;
			}
			jsonObject.put("et", "" + list.get(i).et);
			jsonObject.put("max", "" + list.get(i).max);
			jsonObject.put("useage", "" + list.get(i).useage);

			jsonArray.put(jsonObject);
			
			// After the last element this Tita takes that filter's values; with no filters the
			// array is empty and the fields stay as they were.
			if(i == list.size() - 1) {
				order = list.get(i).order;
				bt = list.get(i).bt;
				this.et = list.get(i).et;
				max = list.get(i).max;
				useage = list.get(i).useage;
			} 
		}
		return jsonArray;
	}
	
	/**
	 * 解析
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public Tita parseTita(JSONObject result) throws JSONException {
		// Builds a new object and reads nothing from this one; name, sn, max, bt and et are
		// required, and a missing key throws JSONException.
		Tita tita = new Tita();
		tita.order = result.getString("name");
		tita.sn = result.getString("sn");
		tita.max = result.getInt("max");
		// Both spellings are accepted, with "usage" checked first; if neither is present, useage
		// is 0.
		if(result.has("usage")) {
			tita.useage = result.getInt("usage");
		}else if(result.has("useage")) {
			tita.useage = result.getInt("useage");
		} else {
			tita.useage = 0;
		}
		tita.bt = result.getInt("bt");
		tita.et = result.getInt("et");
		if(result.has("deviceName")) {
			tita.deviceName = result.getString("deviceName");
		}else {
			tita.deviceName = "Tita";
		}
		return tita;
	}
	
	/**
	 * 解析
	 * @param result
	 * @return
	 */
	public List<Tita> parseTita(JSONArray result)  {
		List<Tita> list = new ArrayList<Tita>();
		try {
			// A bad element ends the loop, and the Tita objects parsed before it are still
			// returned.
			for (int i = 0; i < result.length(); i++) {
				JSONObject jsonObject = result.getJSONObject(i);
				Tita tita = parseTita(jsonObject);
				list.add(tita);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析
	 * @param result
	 * @return
	 */
	public List<Tita> parseFilters(JSONArray result) {
		List<Tita> list = new ArrayList<Tita>();
		try {
			for (int i = 0; i < result.length(); i++) {
				JSONObject jsonObject = result.getJSONObject(i);
				Tita tita = parseTita(jsonObject);
				// Filters come only from the Filter array, which must exist; otherwise the loop
				// stops here and returns the devices parsed before.
				tita.filters.clear();
				JSONArray jArray = jsonObject.getJSONArray("Filter");
				for (int j = 0; j < jArray.length(); j++) {
					jsonObject = jArray.getJSONObject(j);
					TitaFilter filter = new TitaFilter();
					// Each filter follows the same rules as the device: either usage key or else
					// 0, and deviceName defaults to "Tita".
					if(jsonObject.has("usage")) {
						filter.useage = jsonObject.getInt("usage");
					}else if(jsonObject.has("useage")){
						filter.useage = jsonObject.getInt("useage");
					}else {
						filter.useage = 0;
					}
					filter.max = jsonObject.getInt("max");
					filter.et = jsonObject.getLong("et");
					filter.bt = jsonObject.getLong("bt");
					filter.order = jsonObject.getString("order");
					if(jsonObject.has("deviceName")) {
						filter.deviceName = jsonObject.getString("deviceName");
					}else {
						filter.deviceName = "Tita";
					}
					tita.filters.add(filter);
				}
				list.add(tita);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 按et返回日期
	 * @return
	 */
	public String getDate() {
		// et is in seconds and is passed to CtUtils as text.
		return CtUtils.getDateforSeconds("" + et, "yyyy-MM-dd");
	}

	/**
	 * 合并杯子，保留每个杯子使用的时间的信息及最后的杯子重量
	 */
	@SuppressLint("NewApi")
	public void filterSameCup(Context c,String uid) {
		// Keyed by order: the first filter seen for an order is kept and later ones are folded
		// into it. For example, (bt 10, et 20, useage 5) and (bt 5, et 30, useage 3) give bt 5, et
		// 30, useage 8. The kept objects from filters are changed in place.
		Map<String, TitaFilter> maps = new HashMap<String, TitaFilter>();
		List<TitaFilter> filters2 = new ArrayList<TitaFilter>();
		for (int i = 0; i < this.filters.size(); i++) {
			TitaFilter filter = this.filters.get(i);
			if(maps.containsKey(filter.order)) {
				TitaFilter filter2 = maps.get(filter.order);
				if(filter2.bt > filter.bt) {
					filter2.bt = filter.bt;
				}
				if(filter2.et < filter.et) {
					filter2.et = filter.et;
				}
				filter2.useage += filter.useage;
			}else {
				// Only the first filter of an order has zero times replaced by the current time in
				// seconds.
				if(filter.bt == 0) {
					filter.bt = (int) (System.currentTimeMillis()/1000);
				}
				if(filter.et == 0) {
					filter.et = (int) (System.currentTimeMillis()/1000);
				}
				maps.put(filter.order, filter);
			}
		}
		
		// HashMap iteration order is not defined, so filters2 need not follow the order of
		// filters.
		for(String key:maps.keySet()) {
			filters2.add(maps.get(key));
		}
		
		try {
			// Errors while reading or saving are printed and not passed to the caller.
			filterSameData(c,uid,filters2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 更新指定设备的滤芯数据
	 * @return
	 */
	public String updateFilters(Context c,String uid,String sn,TitaFilter filter) {
		boolean isExit = false;
		JSONArray jsonArray = new JSONArray();
		try {
			// Reads the stored array for uid but saves nothing; the caller must save the returned
			// text. On an exception the text holds only the devices serialized so far, often "[]".
			Tita tita = FilterDao.findFilter(c,uid);
			if(tita != null) {
				List<Tita> list = tita.parseFilters(new JSONArray(tita.json));
				for (Tita tita2:list) {
					// Devices match by exact sn. The top-level fields set here are later
					// recomputed by toJson from the last sorted filter whenever the device has
					// filters.
					if(tita2.sn.equals(sn)) {
						isExit = true;
						tita2.useage = filter.useage;
						tita2.max = filter.max;
						tita2.order = filter.order;
						tita2.deviceName = filter.deviceName;
						boolean isExits = false;
						for (TitaFilter titaFilter : tita2.filters) {
							 // Filter orders match ignoring case; a match takes the new useage and
							 // max and has et set to now, while its bt is kept.
							 if(titaFilter.order.equalsIgnoreCase(filter.order)) {
									titaFilter.useage = filter.useage;
									titaFilter.et = System.currentTimeMillis()/1000;
									titaFilter.max = filter.max;
									isExits = true;
									break;
								}else {
									isExits = false;
								}
						}
						
						// When no filter has that order, the passed filter object itself is
						// appended.
						if(!isExits) {
							tita2.filters.add(filter);
						}
						break;
					} else {
						isExit = false;
					}
				}
				
				// An sn not found in the stored array becomes a new device entry, with this filter
				// as its only record.
				if(!isExit) {
					Tita tita2 = new Tita();
					tita2.sn = sn;
					tita2.useage = filter.useage;
					tita2.max = filter.max;
					tita2.bt = System.currentTimeMillis()/1000;
					tita2.deviceName = filter.deviceName;
					tita2.order = filter.order;
					tita2.filters.add(filter);
					list.add(tita2);
				}
				
				JSONObject jsonObject = null;
				for (Tita tita2 : list) {
					jsonObject = tita2.toJson();
					jsonArray.put(jsonObject);
				}
			} else {
				// When nothing is stored yet for uid, the result is a one-device array built the
				// same way.
				JSONObject jsonObject = null;
				Tita tita2 = new Tita();
				tita2.sn = sn;
				tita2.useage = filter.useage;
				tita2.max = filter.max;
				tita2.bt = System.currentTimeMillis()/1000;
				tita2.deviceName = filter.deviceName;
				tita2.order = filter.order;
				tita2.filters.add(filter);
				jsonObject = tita2.toJson();
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}
	/**
	 * 对相同的数据进行合并用量和重量
	 * @param filters
	 */
	private void filterSameData(Context c,String uid,List<TitaFilter> filters) {
		try {
			// jsonArray lives across the loop. In the empty-store branch each new device object is
			// appended to it before saving, so a second pass through that branch saves both.
			JSONArray jsonArray = new JSONArray();
			for (TitaFilter filter3:filters) {
				// Errors are caught per filter, so one failing filter does not stop the rest.
				try {
					// The store is read again for every filter, so each pass merges into what the
					// previous pass saved.
					Tita tita = FilterDao.findFilter(c,uid);
					if(tita == null) {
						Tita tita2 = new Tita();
						// A new device takes this Tita's sn and deviceName, not values from the
						// filter.
						tita2.sn = sn;
						tita2.useage = filter3.useage;
						// Here only a max below 300 goes through TitaUtil.getTitaMax; the merge
						// branch below passes every appended filter's max through it.
						if(filter3.max < 300) {
							filter3.max = TitaUtil.getTitaMax(filter3.max);
						}
						tita2.bt = System.currentTimeMillis()/1000;
						tita2.filters.add(filter3);
						tita2.order = filter3.order;
						tita2.deviceName = deviceName;
						JSONObject jsonObject = tita2.toJson();
						jsonArray.put(jsonObject);
						
						if(jsonArray.length() > 0) {
							FilterDao.saveFilterData(c, jsonArray.toString(), uid, 1);
						}else {
							continue;
						}
					} else {
						// 已保存的数据会留在jsonArray中，供后续循环使用
						jsonArray = new JSONArray(tita.json);
						List<Tita> list = tita.parseFilters(jsonArray);
						JSONArray jsonArray2 = new JSONArray();
						for (Tita tita2 : list) {
							boolean isExit = false;
							// Only the entry whose sn equals this Tita's sn is changed. Every
							// entry is still rewritten through toJson, which resets its top-level
							// fields from its last sorted filter.
							if(tita2.sn.equals(sn)) {
								tita2.deviceName = deviceName;
								for (int i = 0; i < tita2.filters.size(); i++) {
									if (tita2.filters.get(i).order.equalsIgnoreCase(filter3.order)) {
										isExit = true;
										tita2.filters.get(i).deviceName = tita2.deviceName;
										filter3.deviceName = tita2.deviceName;
										// Usage is added only when the incoming et is newer, so
										// the same record is not counted twice. For example,
										// stored et 100 with useage 50 plus incoming et 150 with
										// useage 20 gives useage 70 and et 150; a second incoming
										// et 150 changes nothing.
										if(tita2.filters.get(i).et	< filter3.et) {
											tita2.filters.get(i).useage += filter3.useage;
											tita2.filters.get(i).et = filter3.et;
										}
										
										// bt keeps the earlier of the two times whether or not
										// usage was added.
										if(tita2.filters.get(i).bt	> filter3.bt) {
											tita2.filters.get(i).bt = filter3.bt;
										}
										
										break;
									}else {
										isExit = false;
									}
								}
								// An unmatched order is appended with its max passed through
								// TitaUtil.getTitaMax. If no stored entry has this sn, this method
								// stores the filter nowhere.
								if(!isExit) {
									filter3.max = TitaUtil.getTitaMax(filter3.max);
									tita2.filters.add(filter3);
								}
							}
							JSONObject jsonObject = tita2.toJson();
							jsonArray2.put(jsonObject);
						}
						
						if(jsonArray2.length() > 0) {
							FilterDao.saveFilterData(c, jsonArray2.toString(), uid, 1);
						} else {
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
