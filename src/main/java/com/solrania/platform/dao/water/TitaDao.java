/*
 * Persists a user's per-day drink records in one SQLite table, where each row is keyed by uid, a
 * yyyy-MM-dd date and a score column holding an order string joined to an address. Incoming
 * TitaFilter entries are grouped in sorted TreeMaps by day, or by day plus order. Each group is
 * merged with the stored row's JSON data, adding only entries whose et and useage pair is not
 * already there. The result is written back through an insert-or-update helper that sets upload to
 * 1. Query methods turn rows back into TitaFilter objects, build a JSON array of the rows whose
 * upload is "1", and sum or count the sum column. updateUploadState then resets upload to 0 for
 * all of the user's rows, and each database method opens its own DBHelper.
 */
package com.solrania.platform.dao.water;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.drink.TitaFilter;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitaDao {

	public static final String WWATER_TABLE="tita_table";
	public static final String WWATER_ROW="row";
	public static final String WWATER_UPLOAD="upload";
	public static final String WWATER_DATE="date";
	public static final String WWATER_SCORE="score";
	public static final String WWATER_DRINK="waterdrink";
	public static final String WWATER_SUM="sum";
	public static final String WWATER_PERCENT="percent";
	public static final String WEB_DATE = "date";
	public static final String WEB_DRINK_DATA = "drinkdata";
	public static final String WEB_WATAR = "water";
	public static final String WEB_PERCENT = "percent";
	public static final String WEB_SCORE = "score";
	
	/**
	 * With TEXT affinity on upload, SQLite stores the ints 0 and 1 written by the save methods as
	 * text, which is why getJSONArray can match upload against the string "1".
	 */
	public static String sql$EveryCupTable() {
		String sql = "create table if not exists "+WWATER_TABLE+" ("
					+WWATER_ROW+" INTEGER PRIMARY KEY,"
					+"uid text,"
					+WWATER_UPLOAD+" text,"
					+WWATER_DATE+" text,"
					+WWATER_SCORE+" text,"
					+WWATER_DRINK+" text,"
					+WWATER_SUM+" INTEGER,"
					+WWATER_PERCENT+" REAL"+");";
		return sql;
	}
	
/**
 * Groups entries by the calendar day of their et seconds. The TreeMap keeps yyyy-MM-dd keys in
 * string order, which for this fixed-width format is also date order, and each list keeps input
 * order. An empty source gives an empty map.
 */
public static Map<String, List<TitaFilter>> ListDataSort(List<TitaFilter> dataSource) {
		
		TreeMap<String, List<TitaFilter>> tm=new TreeMap<String, List<TitaFilter>>();
        	for (int i = 0; i < dataSource.size(); i++) {
				TitaFilter s = dataSource.get(i);
				// et is concatenated with an empty string because getDateforSeconds is given its
				// seconds as a String.
				String du=CtUtils.getDateforSeconds(s.et+"", "yyyy-MM-dd");
				if (tm.containsKey(du)) {
					List<TitaFilter> same = tm.get(du);
					same.add(s);
				} else {
					List<TitaFilter> same = new ArrayList<TitaFilter>();
					same.add(s);
					tm.put(du, same);
				}
				
			}
        return tm;
	}
	
//按日期和编号分组,键为"日期+编号"
public static Map<String, List<TitaFilter>> ListDataSortTest(List<TitaFilter> dataSource) {
		
		// Each key is the day text, a plus sign, then order, so saveEveryDataTest can split it
		// back into date and order.
		TreeMap<String, List<TitaFilter>> tm=new TreeMap<String, List<TitaFilter>>();
		for (int i = 0; i < dataSource.size(); i++) {
			TitaFilter s = dataSource.get(i);
			String du=CtUtils.getDateforSeconds(s.et+"", "yyyy-MM-dd");
			du=du+"+"+s.order;
			if (tm.containsKey(du)) {
				List<TitaFilter> same = tm.get(du);
				same.add(s);
			} else {
				List<TitaFilter> same = new ArrayList<TitaFilter>();
				same.add(s);
				tm.put(du, same);
			}
		}
	 	return tm;
	}

/**
 * For each entry it looks up the stored row for that day, uid and order plus address. If a row
 * exists, its data is parsed into hourly entries, and the entry is appended and the whole list
 * rewritten only when no stored entry has the same et and useage. Otherwise a new row is written
 * from the single entry. Entries are checked one at a time against the database, so a second entry
 * for the same day and order rereads the row the first one wrote.
 */
public static void saveEveryData(Context context, String uid, String address, List<TitaFilter> dataSource) {
		
		Map<String, List<TitaFilter>> ss = ListDataSort(dataSource);
		Iterator<String> iter = ss.keySet().iterator();
		while (iter.hasNext()) {
			String date = iter.next();
			if (!ss.containsKey(date)) {
				break;
			}
			
			List<TitaFilter> list = ss.get(date);
			boolean isUpdate = false; //检测是否有更新过数据 
			//保存当天的记录
			for (int i = 0; i < list.size(); i++) {
				
				TitaFilter titaFilter = list.get(i);
				
				long timeSec=titaFilter.et;
				int temp=titaFilter.useage;
				
				List<TitaFilter> titaDatas = findTitaFilterExists(context, date, uid, titaFilter.order, address);
				
				if (titaDatas.size() > 0) { //更新当天数据
					
					//操作JSON
					TitaFilter data = titaDatas.get(0);
					List<TitaFilter> jsonArray = TitaFilter.parseFiltersJsonArrayBy24Hour(data.data);
					//检查数据是否已经存在数据库
					 isUpdate = false;
					// The flag ends true only when every stored entry is scanned without a match
					// on both et and useage. With an empty stored list the loop never runs, the
					// flag stays false and nothing is appended.
					for (int j = 0; j < jsonArray.size(); j++) {
						if (jsonArray.get(j).et == timeSec && jsonArray.get(j).useage == temp) {
							isUpdate = false;
							break;
						}
						isUpdate = true;
					}
					
					//检查是否有数据需要更新
					if (isUpdate) {
						//保存到数据库
						jsonArray.add(titaFilter);
						// With isToday false, saveOneDayEveryCupData rebuilds the JSON, date, sum
						// and order from the whole merged list, so the row's sum becomes the total
						// useage of all its entries.
						saveOneDayEveryCupData(context, uid, address, jsonArray, null, false);
					}
				} else {
					// isToday true takes the single-entry branch, so the new row's sum is just
					// this entry's useage.
					saveOneDayEveryCupData(context, uid, address, null, titaFilter, true);
				}
			}
		}
		
	}
	
	//按日期和编号分组保存
	public static void saveEveryDataTest(Context context, String uid, String address, List<TitaFilter> dataSource) {
			
			// Handles one day-and-order group at a time: all new entries are merged into the
			// stored list in memory, then the row is written once. Appended entries join the list
			// the later checks scan, so repeats inside the group are dropped too. For example,
			// stored [(et 100, useage 5)] plus new (100,5), (200,3), (200,3) becomes
			// [(100,5),(200,3)].
			Map<String, List<TitaFilter>> ss = ListDataSortTest(dataSource);
			Iterator<String> iter = ss.keySet().iterator();
			while (iter.hasNext()) {
				String date = iter.next();
				List<TitaFilter> titaDatas = ss.get(date);
				// The yyyy-MM-dd date text contains no plus sign, so the first plus found is the
				// separator added by ListDataSortTest, even if order itself contains one.
				String timeString=date.substring(0, date.indexOf("+"));
				String orderString=date.substring(date.indexOf("+")+1, date.length());
				//检查是否存在这一天的数据
				List<TitaFilter> findTitaFilterExists = findTitaFilterExists(context, timeString, uid, orderString, address);
				if (findTitaFilterExists.size() > 0) {//需要更新数据
					//操作JSON
					TitaFilter data = findTitaFilterExists.get(0);
					List<TitaFilter> jsonArray = TitaFilter.parseFiltersJsonArrayBy24Hour(data.data);
					for (TitaFilter titaFilter : titaDatas) {
						long timeSec=titaFilter.et;
						int temp=titaFilter.useage;
						boolean isUpdate = false; //检测是否有更新过数据 
						for (int j = 0; j < jsonArray.size(); j++) {
							if (jsonArray.get(j).et == timeSec && jsonArray.get(j).useage == temp) {
								isUpdate = false;
								break;
							}
							isUpdate = true;
						}
						if (isUpdate) {
							//保存到数据库
							jsonArray.add(titaFilter);
						}
					}
					saveOneDayEveryCupData(context, uid, address, jsonArray, null, false);
				} else {//直接保存数据
					// With no stored row, the group is written as it stands, and the row's date
					// and order come from its first entry.
					saveOneDayEveryCupData(context, uid, address, titaDatas, null, false);
				}
			}
		}

	/**
	 * Builds the hourly JSON object and the row fields, then hands them to saveEveryCupData. With
	 * isToday false, todayData must be non-empty because its first entry supplies the date and
	 * order, and sum is the total useage; entries of 120 and 80 give 200. With isToday true only
	 * titaFilter is used. A JSONException is printed and nothing is saved.
	 */
	private static void saveOneDayEveryCupData(Context context, String uuid,
			String address, List<TitaFilter> todayData, TitaFilter titaFilter, boolean isToday) {
		try {
			int sum = 0; //总用量
			int waterValue = 0;
			JSONObject todayWater = null;
			String date = null;
			String title = null;
			if (!isToday) {//保存多条数据
				todayWater = TitaFilter.toFiltersJsonArrayBy24Hour(todayData);
				date = CtUtils.getDateforSeconds(todayData.get(0).et+"", "yyyy-MM-dd");
				for (TitaFilter titaFilter2 : todayData) {
					waterValue += titaFilter2.useage;
				}
				sum = waterValue;
				title = todayData.get(0).order;
			} else {
				todayWater=TitaFilter.toFiltersJsonArrayBy24Hour(titaFilter);
				date = CtUtils.getDateforSeconds(titaFilter.et+"", "yyyy-MM-dd");
				waterValue = titaFilter.useage;
				sum = waterValue;
				title = titaFilter.order;
			}
			saveEveryCupData(context, todayWater, uuid, date, sum, title, address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Upserts one row. It queries on uid, date and title+address, updates the matching rows when
	 * any exist, and inserts otherwise. upload is set to 1, the value getJSONArray selects, so
	 * rows written here are reported until updateUploadState resets them.
	 */
	private static void saveEveryCupData(Context context, JSONObject jsonData,
			String uuid, String date, int sum2, String title, String address) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put("uid", uuid);
		values.put(TitaDao.WWATER_DATE, date);
		values.put(TitaDao.WWATER_DRINK, jsonData.toString());
		values.put(TitaDao.WWATER_SUM, sum2);
		values.put(TitaDao.WWATER_UPLOAD, 1);
		// The score column holds order concatenated with address, and the lookups match on that
		// same concatenation, so order and address are passed separately and joined only here.
		values.put(TitaDao.WWATER_SCORE, title+address);
		
		Cursor c = dbHelper.findList(TitaDao.WWATER_TABLE, null, 
				"uid = ?"
				+"and "+TitaDao.WWATER_DATE+" = ? "
				+"and "+TitaDao.WWATER_SCORE+" = ?",
				new String[] { uuid ,date, title+address},
				null, null, null);
		if (c != null && c.getCount() > 0) {
			dbHelper.update(TitaDao.WWATER_TABLE, values, 
					"uid = ?"
					+"and "+TitaDao.WWATER_DATE+" = ? "
					+"and "+TitaDao.WWATER_SCORE+" = ?",
					new String[] { uuid ,date, title+address });
		} else {
			dbHelper.insert(TitaDao.WWATER_TABLE, values);
		}
		c.close();
		dbHelper.close();
	}
	
	
	
	/**
	 * 
	 * 保存数据
	 * @param context 当前上下文 
	 * @param jsonData 饮水数据
	 * @param uid 用户id
	 * @param date 时间 
	 * @param sum 总量
	 * @param title 标题
	 */
	public static void saveTitaData(Context context, JSONObject jsonData, String uid,
			String date, int sum, String title) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put(TitaDao.WWATER_DATE, date);
		values.put(TitaDao.WWATER_DRINK, jsonData.toString());
		values.put(TitaDao.WWATER_SUM, sum);
		// Unlike saveEveryCupData, this stores upload 0, so getJSONArray does not pick the row up.
		// title is also stored and matched exactly as given, with no address appended.
		values.put(TitaDao.WWATER_UPLOAD, 0);
		values.put(TitaDao.WWATER_SCORE, title);
		
		Cursor c = dbHelper.findList(TitaDao.WWATER_TABLE, null, 
				"uid = ?"
				+"and "+TitaDao.WWATER_DATE+" = ? "
				+"and "+TitaDao.WWATER_SCORE+" = ?",
				new String[] { uid ,date, title},
				null, null, null);
		if (c != null && c.getCount() > 0) {
			dbHelper.update(TitaDao.WWATER_TABLE, values, 
					"uid = ?"
					+"and "+TitaDao.WWATER_DATE+" = ? "
					+"and "+TitaDao.WWATER_SCORE+" = ?",
					new String[] { uid ,date, title });
		} else {
			dbHelper.insert(TitaDao.WWATER_TABLE, values);
		}
		c.close();
		dbHelper.close();
	}
	
	/**
	 * Returns every row for the user on the given date whose score equals title+address, each
	 * mapped by getTitaFilter. An empty list means no such row. On any exception the stack trace
	 * is printed and null is returned.
	 */
	private static List<TitaFilter> findTitaFilterExists(Context context, String date, String uuid, String title, String address) {
		List<TitaFilter> list = new ArrayList<TitaFilter>();
		Cursor c = null;
		DBHelper dbHelper = new DBHelper(context);
		
		try {
			dbHelper.open();
			c = dbHelper.findList(TitaDao.WWATER_TABLE, null, 
					"uid = ?"
					+"and "+TitaDao.WWATER_DATE+" = ? "
					+"and "+TitaDao.WWATER_SCORE+" =?",
					new String[] { uuid ,date, title+address },
					null, null, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					TitaFilter filter = getTitaFilter(c);
					list.add(filter);
				}
			}
			// The finally block still closes the cursor and helper after this return value is
			// computed.
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
			dbHelper.close();
		}
		return null;
	}
	
	/**
	 * 查询饮水记录
	 * @param context
	 * @param uid
	 * @param title
	 * @param address
	 */
	public static final List<TitaFilter> getTitaData(Context context, String uid, String title, String address) {
		
		List<TitaFilter> list = new ArrayList<TitaFilter>();
		Cursor c = null;
		DBHelper dbHelper = new DBHelper(context);
		
		try {
			dbHelper.open();
			// Dates are yyyy-MM-dd text, so descending string order puts the newest day first.
			c = dbHelper.findList(TitaDao.WWATER_TABLE, null,
					"uid = ? and "+TitaDao.WWATER_SCORE+" =?" , 
					new String[] {uid, title+address},
					null, null, TitaDao.WWATER_DATE + " desc");
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					TitaFilter filter = getTitaFilter(c);
					list.add(filter);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
			dbHelper.close();
		}
		return null;
	}
	
	//把当前行解析为TitaFilter
	private static final TitaFilter getTitaFilter(Cursor c) {
		TitaFilter filter = new TitaFilter();
		filter.isUpload = c.getInt(c.getColumnIndex(TitaDao.WWATER_UPLOAD));
		// The stored date text is converted to milliseconds by CtUtils.getTimeByDate and then
		// divided down to seconds, so et reflects the row's day rather than any single drink time.
		long time = CtUtils.getTimeByDate(c.getString(c.getColumnIndex(TitaDao.WWATER_DATE)));
		filter.et =(int) (time/1000);
		// order receives the whole score column, which is order with the address appended when the
		// row came from saveEveryCupData.
		filter.order = c.getString(c.getColumnIndex(TitaDao.WWATER_SCORE));
		filter.data = c.getString(c.getColumnIndex(TitaDao.WWATER_DRINK));
		filter.sum = c.getInt(c.getColumnIndex(TitaDao.WWATER_SUM));
		return filter;
	}
	
	/**
	 * 
	 * 获得未上传的饮水记录数据
	 * @param uid
	 */
	public static JSONArray getJSONArray(Context context, String uid) {
		
		// Each row with upload "1" becomes an object with date, score, drinkdata, water and a
		// percent of "100". A JSONException skips only that row. Any other exception stops
		// reading, and the array built so far is returned.
		JSONArray waterArray = new JSONArray(); //新增饮水记录
		Cursor c = null;
		DBHelper dbHelper = new DBHelper(context);
		
		try {
			dbHelper.open();
			c = dbHelper.findList(TitaDao.WWATER_TABLE, null,
					"uid = ?"
					+"and "+TitaDao.WWATER_UPLOAD+" = ? " , 
					new String[] {uid, "1"},
					null, null, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					try {
						JSONObject newWaterObject = new JSONObject();
						newWaterObject.put(WEB_DATE, c.getString(c.getColumnIndex(TitaDao.WWATER_DATE)));
						newWaterObject.put(WEB_SCORE, c.getString(c.getColumnIndex(TitaDao.WWATER_SCORE)));
						newWaterObject.put(WEB_DRINK_DATA, c.getString(c.getColumnIndex(TitaDao.WWATER_DRINK)));
						// sum is read with getString, so water carries the integer as text.
						newWaterObject.put(WEB_WATAR, c.getString(c.getColumnIndex(TitaDao.WWATER_SUM)));
						newWaterObject.put(WEB_PERCENT, "100");
						waterArray.put(newWaterObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
			dbHelper.close();
		}
		
		
		return waterArray;
	}
	
	/**
	 * 
	 * 查询随杯使用天数
	 * @param context 当前上下文
	 * @param uid 用户id
	 * @param title 随杯编号
	 * @return 随杯使用天数
	 */
	public static int findUseDay(Context context, String uid, String title, String address) {
		int day = 0;
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		Cursor c = dbHelper.findList(TitaDao.WWATER_TABLE, null,
				"uid = ? and " + TitaDao.WWATER_SCORE + " = ? ",
				new String[] { uid, title+address }, null, null, null);
		// The row count equals the number of days because the save methods insert only when no row
		// matches uid, date and score.
		day = c.getCount();
		c.close();
		dbHelper.close();
		return day;
	}
	
	/**
	 * 
	 * 获得今天的总饮水量
	 * @param context
	 * @param uid
	 * @return
	 */
	public static int findTodayUse(Context context, String uid) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		int todayWater = 0;
		
		// Sums the sum column over today's rows for the user, with CtUtils.getDateToday supplying
		// the date text. Grouping by date yields at most one result row, and with no rows for
		// today the method returns 0.
		Cursor c = dbHelper.findList(TitaDao.WWATER_TABLE, new String[] { "sum(" + TitaDao.WWATER_SUM + ") as total" },
				"uid = ? and " + TitaDao.WWATER_DATE + " = ?",
				new String[] { uid, CtUtils.getDateToday() }, "date", null, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				todayWater = c.getInt(c.getColumnIndex("total"));
			}
			c.close();
			dbHelper.close();
			return todayWater;
		}
		
		return todayWater;
	}
	
	/**
	 * 
	 * 计算所有使用天数总饮水量
	 * @param context 当前上下文
	 * @param uid 用户id
	 * @return 所有总饮水量
	 */
	public static int findTotalUse(Context context, String uid) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		int totalUse = 0;
		// Without GROUP BY, the aggregate yields a single row holding the user's total across all
		// dates.
		Cursor c = dbHelper.findList(TitaDao.WWATER_TABLE, new String[] { "sum(" + TitaDao.WWATER_SUM + ") as total" },
				"uid = ?", new String[] { uid },
				null, null, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				totalUse = c.getInt(c.getColumnIndex("total"));
			}
			c.close();
			dbHelper.close();
			return totalUse;
		}
		
		return totalUse;
	}
	
	/**
	 * 
	 * 查询最近使用30条记录的饮水量
	 * @param context 当前上下文
	 * @param uid 用户id
	 * @return 每条记录的饮水量
	 */
	public static List<Integer> finalAvgUse(Context context, String uid) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		List<Integer> avgList = new ArrayList<Integer>();
		
		Cursor c = dbHelper.findList(TitaDao.WWATER_TABLE, new String[] { TitaDao.WWATER_SUM },
				"uid = ?", 
				new String[] { uid }, null, null, TitaDao.WWATER_DATE + " desc limit 0,30");
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				avgList.add(c.getInt(c.getColumnIndex(TitaDao.WWATER_SUM)));
			}
			c.close();
			dbHelper.close();
			return avgList;
		}
		
		return avgList;
	}
	
	/**
	 * 
	 * 修改数据上传状态
	 * @param context
	 * @param uid
	 */
	public static void updateUploadState(Context context, String uid) {
		DBHelper dbHelper=new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put(TitaDao.WWATER_UPLOAD, 0);	
		// Sets upload to 0 on all of the user's rows, not only those returned by getJSONArray. A
		// row saved between reading the array and this call is therefore also marked and will not
		// appear in the next getJSONArray result.
		dbHelper.update(TitaDao.WWATER_TABLE, values, "uid = ?", new String[]{uid});
		dbHelper.close();
	}
}
