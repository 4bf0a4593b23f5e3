/*
 * Stores one water-intake record per user and day in a SQLite table and reads it back as Water
 * objects, per-month totals or per-half-hour averages. Each public method opens its own DBHelper
 * and closes it before returning. Local rows are matched on uid and date. Rows whose upload column
 * is "0" are collected for sending, and uploadSuccess then marks every row of the user as "1".
 * Server records are merged in through saveCupData, saveDrinkData, saveOneDayDrinkData and
 * addWater, which keep a day's drinks as a "cuptime2" object whose "data" array holds time, temp,
 * amount and manualadd entries; the older form, one integer per half-hour slot, is converted by
 * conversionFormat.
 */
package com.solrania.platform.dao.water;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.util.CtUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class WaterDao{
	
	/**
	 * Column names of the local table; "uid" is written as a literal in every query.
	 */
	public static final String WWATER_TABLE = "water_table";
	public static final String WWATER_ROW = "row";
	public static final String WWATER_UPLOAD = "upload";
	public static final String WWATER_DATE = "date";
	public static final String WWATER_SCORE = "score";
	public static final String WWATER_DRINK = "waterdrink";
	public static final String WWATER_SUM = "sum";
	public static final String WWATER_PERCENT = "percent";
	
	/**
	 * Keys of the JSON objects built for upload; WEB_WATAR carries the sum column.
	 */
	public static final String WEB_DATE = "date";
	public static final String WEB_SCORE = "score";
	public static final String WEB_DRINK_DATA = "drinkdata";
	public static final String WEB_WATAR = "water";
	public static final String WEB_PERCENT = "percent";

	/**
	 * Holds the user id as text, the day as text, the drink JSON as text, the total as an integer
	 * and the daily goal as a real number.
	 */
	public static String sql$WaterTable(){
		String waterTable = "create table if not exists " 
				+ WWATER_TABLE + " ("
				+ WWATER_ROW + " INTEGER PRIMARY KEY,"
				+ "uid" + " text,"
				+ WWATER_UPLOAD + " text,"
				+ WWATER_DATE + " text,"
				+ WWATER_SCORE + " text,"
				+ WWATER_DRINK + " text,"
				+ WWATER_SUM + " INTEGER,"
				+ WWATER_PERCENT + " REAL"
				+");";
		return waterTable;
	}
	
	/**
	 * Maps the current cursor row without moving it, so the caller must already have positioned
	 * the cursor; percent is read as an int.
	 */
	public static Water getWater(Cursor cursor){
		Water water = new Water();
		water.upload = cursor.getString(cursor.getColumnIndex(WWATER_UPLOAD));
		water.date = cursor.getString(cursor.getColumnIndex(WWATER_DATE));
		water.score = cursor.getString(cursor.getColumnIndex(WWATER_SCORE));
		water.waterdrink = cursor.getString(cursor.getColumnIndex(WWATER_DRINK));
		water.sum = cursor.getInt(cursor.getColumnIndex(WWATER_SUM));
		water.percent = cursor.getInt(cursor.getColumnIndex(WWATER_PERCENT));
		return water;
	}
	
	/**
	 * 保存
	 * @param context
	 */
	public static void saveWater(Context context, Water water, String userId){
		// Writes every column, so an existing row for the same uid and date is fully replaced
		// rather than merged.
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put("uid", userId);
		values.put(WWATER_UPLOAD, water.upload);
		values.put(WWATER_DATE, water.date);
		values.put(WWATER_SCORE, water.score);
		values.put(WWATER_DRINK, water.waterdrink);
		values.put(WWATER_SUM, water.sum);
		values.put(WWATER_PERCENT, water.percent);
		// The lookup decides between update and insert, which keeps at most one row per user and
		// day as long as all writes go through these save methods.
		final Cursor cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ?"+"and "+WWATER_DATE+" = ?"
				, new String[]{userId, water.date}, null, null, null);
		if (cursor!=null && cursor.getCount()>0) {
			dbHelper.update(WWATER_TABLE, values, "uid" + " = ?"+"and "+WWATER_DATE+" = ?", new String[]{userId, water.date});
		}else {
			dbHelper.insert(WWATER_TABLE, values);
		}
		cursor.close();
		dbHelper.close();
	}
	
	/**
	 * Same upsert as saveWater but only for upload, date and sum, so on update the stored drink
	 * data, score and percent are kept.
	 */
	public static void saveWaterSum(Context context, Water water, String userId){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put("uid", userId);
		values.put(WWATER_UPLOAD, water.upload);
		values.put(WWATER_DATE, water.date);
		values.put(WWATER_SUM, water.sum);
		final Cursor cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ?"+"and "+WWATER_DATE+" = ?"
				, new String[]{userId, water.date}, null, null, null);
		if (cursor!=null && cursor.getCount()>0) {
			dbHelper.update(WWATER_TABLE, values, "uid" + " = ?"+"and "+WWATER_DATE+" = ?", new String[]{userId, water.date});
		}else {
			dbHelper.insert(WWATER_TABLE, values);
		}
		cursor.close();
		dbHelper.close();
	}
	
	/**
	 * 查询
	 * @param context
	 * @param date,userId
	 * @return water
	 */
	public static Water queryWater(Context context, String date, String userId){
		// If no row matches, the fresh empty Water is returned; if several match, the loop leaves
		// the last one. Errors are printed and also yield whatever water holds.
		Cursor cursor = null;
		DBHelper dbHelper = new DBHelper(context);
		Water water = new Water();
		try{
			dbHelper.open();
			cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ?"+"and "+WWATER_DATE+" = ?", new String[]{userId,date}, null, null, null);
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					water = getWater(cursor);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			dbHelper.close();
		}
		return water;
	}
	
	/**
	 * 查询水总量
	 * @param context
	 * @param userId
	 * @return
	 */
	public static final int queryWaterTotal(Context context, String userId){
		Cursor cursor = null;
		DBHelper dbHelper = new DBHelper(context);
		int total = 0;
		try{
			dbHelper.open();
			// An aggregate query returns a single row, so the loop reads one value, the user's
			// total across all days.
			cursor = dbHelper.findList(WWATER_TABLE, new String[]{"sum(sum) as total"}, "uid" + " = ?", new String[]{userId}, null, null, null);
			if (cursor!=null && cursor.getCount()>0) {
				while(cursor.moveToNext()){
					total =  cursor.getInt(cursor.getColumnIndex("total"));
				}
				// Returning here still runs the finally block, which closes the cursor and the
				// helper.
				return total;
			}else {
				return 0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			dbHelper.close();
		}
		return total;
	}
	
	/**
	 * 查询所有
	 * @param context
	 * @param userId
	 * @return list
	 */
	public static ArrayList<Water> queryAll(Context context, String userId){
		Cursor cursor = null;
		ArrayList<Water> list = new ArrayList<Water>();
		DBHelper dbHelper = new DBHelper(context);
		try{
			dbHelper.open();
			// Sorting on the text date gives chronological order because dates are compared as
			// yyyy-MM-dd strings.
			cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ?", new String[]{userId}, null, null, "date"+"  asc");
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()){
					list.add(getWater(cursor));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			dbHelper.close();
		}
		return list;
	}
	
	/**
	 * 查询每月
	 * @param context
	 * @param month
	 * @param userId
	 * @return list
	 */
	public static ArrayList<Water> queryMonthDay(Context context, String month, String userId){
		Cursor cursor = null;
		ArrayList<Water> list = new ArrayList<Water>();
		DBHelper dbHelper = new DBHelper(context);
		try{
			dbHelper.open();
			// In SQLite, substr with start 0 and length 8 yields the first seven characters, the
			// yyyy-MM part of a yyyy-MM-dd date, so month must be given in that form; grouping by
			// date returns one row per day.
			cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ? and substr("+WEB_DATE+",0,8) = ?"
					, new String[]{userId, month}, "date", null, "date"+" asc");
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					Water water = getWater(cursor);
					list.add(water);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			dbHelper.close();
		}
		return list;
		
	}
	
	/**
	 * 查询全部月份数据
	 * @param context
	 * @param userId
	 * @return list
	 */
	public static ArrayList<Water> queryAllMonth(Context context, String userId){
		Cursor cursor = null;
		ArrayList<Water> list = new ArrayList<Water>();
		DBHelper dbHelper = new DBHelper(context);
		try{
			dbHelper.open();
			// Returns one Water per month: date holds the yyyy-MM prefix and sum the month's
			// total, in ascending month order.
			cursor = dbHelper.findList(WWATER_TABLE, new String[]{"substr("+WEB_DATE+",0,8) as month", "sum(sum) as sm"}
			, "uid" + " = ?", new String[]{userId}, "substr("+WEB_DATE+",0,8)", null, "substr("+WEB_DATE+",0,8) asc");
			
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					Water water = new Water();
					water.date = cursor.getString(cursor.getColumnIndex("month"));
					water.sum = cursor.getInt(cursor.getColumnIndex("sm"));
					list.add(water);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			dbHelper.close();
		}
		return list;
		
	}
	
	/**
	 * 找出未上传到服务器的数据
	 * @param context
	 * @param userId
	 * @return
	 */
	/**
	 * The older form, called with the day just synced: that day's rows are among the pending ones,
	 * and all pending rows are returned.
	 */
	public static JSONArray getJSONArray(Context context, String date, String userId) {
		return getJSONArray(context, userId);
	}

	/**
	 * Builds the upload payload from the user's pending rows, one JSON object per day keyed by the
	 * WEB_ names.
	 */
	public static JSONArray getJSONArray(Context context, String userId){
		Cursor cursor = null;
		JSONArray waterArray = new JSONArray();
		DBHelper dbHelper = new DBHelper(context);
		try{
			dbHelper.open();
			// Only rows with upload "0" are sent; rows saved from the server carry "1" and are
			// skipped.
			cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ?"+"and "+WWATER_UPLOAD+" = ?", new String[]{userId,"0"}, null, null, null);
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					try {
						JSONObject json = new JSONObject();
						json.put(WEB_DATE, cursor.getString(cursor.getColumnIndex(WWATER_DATE)));
						json.put(WEB_SCORE, cursor.getString(cursor.getColumnIndex(WWATER_SCORE)));
						json.put(WEB_DRINK_DATA, cursor.getString(cursor.getColumnIndex(WWATER_DRINK)));
						// Sum and percent are read as strings, so the payload holds them as text.
						json.put(WEB_WATAR, cursor.getString(cursor.getColumnIndex(WWATER_SUM)));
						json.put(WEB_PERCENT, cursor.getString(cursor.getColumnIndex(WWATER_PERCENT)));
						waterArray.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			dbHelper.close();
		}	
		return waterArray;
	}
	
	/**
	 * Same pending-row filter as getJSONArray, keeping only date and sum; a failing row is skipped
	 * and the rest are still read.
	 */
	public static List<Water> getArrayList(Context context, String userId) {
		Cursor cursor = null;
		List<Water> arrayList = new ArrayList<Water>();
		DBHelper dbHelper = new DBHelper(context);
		try{
			dbHelper.open();
			cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ?"+"and "+WWATER_UPLOAD+" = ?", new String[]{userId,"0"}, null, null, null);
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					try {
						Water water = new Water();
						water.date = cursor.getString(cursor.getColumnIndex(WWATER_DATE));
						water.sum = cursor.getInt(cursor.getColumnIndex(WWATER_SUM));
						arrayList.add(water);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			dbHelper.close();
		}	
		return arrayList;
	}
	
	/**
	 * Marks all of the user's rows as uploaded, including any saved after the pending ones were
	 * read, so it belongs right after a successful upload of that batch.
	 */
	public static void uploadSuccess(Context context, String userId){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put(WWATER_UPLOAD, "1");
		// The count check only skips the update when the user has no rows at all.
		final Cursor cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ?", new String[]{userId}, null, null, null);
		if (cursor!=null && cursor.getCount()>0) {
			dbHelper.update(WWATER_TABLE, values, "uid" + " = ?", new String[]{userId});
		}
		cursor.close();
		dbHelper.close();
	}
	
	public static void saveWaterForWeb(Context context, JSONObject response, User user){
		// The "info" value is a JSON array given as a string; each element carries cdate, cdata,
		// an optional percent and totalwater, and a JSONException stops the remaining elements.
		if (response.has("info")) {
			Cuptime2Setting cupSetting = new Cuptime2Setting();
			cupSetting.getValue(context, user.uid);
			int defaultTaget = cupSetting.goal;
			try {
				String cupSql = response.getString("info");
				JSONArray cupArray = new JSONArray(cupSql);
				for (int i = 0; i < cupArray.length(); i++) {
					JSONObject jsonpet = cupArray.getJSONObject(i);
					Water newWater = new Water();
					newWater.date = jsonpet.getString("cdate");
					newWater.upload = "1";// 已上传
					newWater.waterdrink = jsonpet.getString("cdata");// 云端的饮水数据
					// A server goal below 100 is replaced by the locally set goal; if percent is
					// missing, the Water's default is stored.
					if (jsonpet.has("percent")) {
						newWater.percent = jsonpet.getInt("percent");
						if (newWater.percent<100) {
							newWater.percent = defaultTaget;
						}
						// Only the first element's goal is saved as the user's goal setting.
						if (i==0) {
							cupSetting.setGoal(context, newWater.percent, user.uid);
						}
					}
					newWater.sum = jsonpet.getInt("totalwater");
					// Server rows overwrite the local row of the same day through saveWater.
					WaterDao.saveWater(context, newWater,user.uid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 存储茶丁数据
	 * @param act
	 * @param uid
	 * @param list
	 * @param sqlGoal
	 */
	public static void saveCupData(Context act, String uid, List<Water> list,int sqlGoal){
		// Each incoming Water holds a day's drinks in the older per-slot array form, and the local
		// row of that day decides how it is stored.
		for (int i = 0; i < list.size(); i++) {
			try {
				Water water = queryWater(act,list.get(i).date, uid);
				// With no local drink data the incoming row is stored as is.
				if (water.waterdrink==null||water.waterdrink.equals("")) {
					WaterDao.saveWater(act, list.get(i), uid);
				} else {
					// A local value containing "data" is a cuptime2 object, so the incoming slots
					// are turned into entries and merged instead of overwriting.
					if (water.waterdrink.contains("data")) {
						// 本地是cuptime2格式,将数据转换为cuptime2格式后存储
						JSONArray jsn = conversionFormat(water.date,list.get(i).waterdrink);
						List<Data> data = transitionFormat(jsn);
						saveDrinkData(act,uid,data,sqlGoal);
					} else {
						WaterDao.saveWater(act, list.get(i), uid);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据cuptime2的格式存储cuptime从云端取下的数据
	 * @param context
	 * @param uid
	 * @param drink_data
	 * @param goal
	 */
	public static void saveDrinkData(Context context,String uid, List<Data> drink_data,int goal) {
		// Groups the entries by day and merges each day separately; the TreeMap visits days in
		// ascending order.
		Map<String, List<Data>> ss = ListDataSort(drink_data);
		Iterator<String> iterator = ss.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			List<Data> list = ss.get(key);
			saveOneDayDrinkData(context, uid, list, goal);
		}
	}
	
	/**
	 * 存储一天的饮水数据
	 * @param context
	 * @param uid
	 * @param drinkData
	 * @param goal
	 */
	public static void saveOneDayDrinkData(Context context, String uid, List<Data> drinkData,int goal) {
		try {
			// The day comes from the first entry's time in seconds, so all entries in drinkData
			// are expected to fall on that day.
			String date = CtUtils.getDateforSeconds(drinkData.get(0).getTime(),"yyyy-MM-dd");
			Water water = WaterDao.queryWater(context, date, uid);
			// The null test comes first so date is not read when no row was found; the stored sum
			// is still passed on as the starting total.
			if (water.waterdrink == null || water.waterdrink.equals("") || water.date.equals("")) {
				// 如果本地没有保存当前日期的数据，则直接新建Water,保存drink_data
				addWater(context,uid,drinkData,null,water.sum,goal);
			} else {
				// 本地有当前日期数据,就将这些数据添加到本地数据后面
				if (water.waterdrink.contains("data")) {
					// 如果本地存储是cuptime2,直接按照cuptime2存储
					JSONObject drink = new JSONObject(water.waterdrink);
					addWater(context,uid,drinkData,drink.getJSONArray("data"),water.sum,goal);
				}
			   else {
				// 如果本地存储是cuptime,就将JSON转为cuptime2格式存储
				addWater(context,uid,drinkData,conversionFormat(water.date,water.waterdrink),water.sum,goal);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加到本地Water,存入数据库
	 * @param context
	 * @param uid
	 * @param drink_data
	 * @param t_data
	 */
	public static void addWater(Context context,String uid,List<Data> drink_data,JSONArray t_data,int s,int goal) throws JSONException {
		// Merges drink_data into the day's existing entries t_data, adds the new amounts to the
		// starting sum s and saves the day as a cuptime2 record.
		JSONArray array = new JSONArray();
		int sun = s;
		if (t_data != null) {
			array = t_data;
		}
		JSONObject value = new JSONObject();
		for (int i = 0; i < drink_data.size(); i++) {
			boolean ok = true;
			// An entry is skipped when any entry already in array has the same time; new entries
			// are appended to array, so repeated times within drink_data are skipped too. Example:
			// existing times 1000 and 2000 with s=300, incoming 2000/150 and 3000/200 give sum
			// 500.
			for (int j = 0; j < array.length(); j++) {
				long time = (long) array.getJSONObject(j).getLong("time");
				// 判断没有相同的本地之前有的数据
				if (time == Long.parseLong(drink_data.get(i).getTime())) {
					ok = false;
				}
			}
			// 如果本地没有保存过该数据 添加存储
			if (ok) {
				// Amounts are parsed as floats and the compound assignment truncates the result to
				// int, e.g. 300 + 200.5 gives 500.
				sun += Float.parseFloat(drink_data.get(i).getAmount());
				JSONObject json = new JSONObject();
				json.put("time", drink_data.get(i).getTime());
				json.put("temp", drink_data.get(i).getTemp());
				json.put("amount", drink_data.get(i).getAmount());
				json.put("manualadd", drink_data.get(i).getManualadd());
				array.put(json);
			}
		}
		value.put("version", "cuptime2");
		// Entries are stored ordered by time; sortMapByKey also keeps only the last entry for each
		// time string.
		value.put("data",sortMapByKey(array));
		Water water = new Water();
		water.date = CtUtils.getDateforSeconds(drink_data.get(0).getTime(),"yyyy-MM-dd");
		// 此数据为当前日期，将达标值也存储
		if (water.date.equalsIgnoreCase(CtUtils.getDateToday())) {
			water.percent = goal;
		} else {
			water.percent = WaterDao.queryWater(context, water.date, uid).percent;
		}
		water.sum = sun;
		water.waterdrink = value.toString();
		// 存入数据库
		WaterDao.saveWater(context, water, uid);
	}
	
	/**
	 * cuptime与cuptime2格式转化
	 * @param date
	 * @param drinkdata
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray conversionFormat(String date,String drinkdata) throws JSONException {
		// drinkdata is a JSON array of integers, one per half-hour slot; each non-zero slot
		// becomes an entry with temp "-1" and manualadd "0".
		List<Integer> list = new ArrayList<Integer>();
		JSONArray array = new JSONArray(drinkdata);
		JSONArray json_array = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			list.add((Integer) array.get(i));
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != 0) {
				JSONObject json = new JSONObject();
				// The slot index is turned into epoch seconds on the given date by getTimeToIndex.
				json.put("time", getTimeToIndex(date,i));
				json.put("temp", "-1");
				json.put("amount", list.get(i));
				json.put("manualadd", "0");
				json_array.put(json);
			}
		}
		return json_array;
	}
	
	 /**
	   * cuptime2的JSON格式化存为List格式
	   * @param array
	   * @return
	   */
	public static List<Data> transitionFormat(JSONArray array) {
		// Reads each entry's fields as strings; on a JSONException the entries read so far are
		// returned.
		List<Data> list = new ArrayList<Data>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Data data = new Data();
				data.setTime(json.getString("time"));
				data.setTemp(json.getString("temp"));
				data.setAmount(json.getString("amount"));
				data.setManualadd(json.getString("manualadd"));
				list.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 存在一个Map中分类
	 * @param data
	 * @return
	 */
	public static Map<String, List<Data>> ListDataSort(List<Data> data){
		// Keys are yyyy-MM-dd strings, so the TreeMap's text order is chronological; entries keep
		// their list order within a day.
		TreeMap<String, List<Data>> tm = new TreeMap<String, List<Data>>();
		for(int i =0;i<data.size();i++){
			Data s = data.get(i);
			String date = CtUtils.getDateforSeconds(s.getTime(), "yyyy-MM-dd");
			if(tm.containsKey(date)){
				List<Data> same = tm.get(date);
				same.add(s);
			}else{
				List<Data> tem = new ArrayList<Data>();
				tem.add(s);
				tm.put(date,tem);
			}
		}
		return tm;
	}
	
	/**
	 * 通过下标获取时间
	 * @param date
	 * @param index
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeToIndex(String date,int index){
		// Slot i maps to the end of its half hour: index 0 gives 0.5 hours, so 0:30; index 1 gives
		// 1.0, so 1:00; index 46 gives 23:30.
		float temp = (index+1) * 0.5f;
		String min = "";
		int hour = 0;
		if(temp % 1 == 0.5f){
			min = ":30";
			hour = (int) temp;
		}else{
			min = ":00";
			hour = (int) temp;
		}
		// Index 47 would give 24:00, which is clamped to 23:59.
		if (hour >= 24) {
			// The last slot stays on the same day.
			hour = 23;
			min = ":59";
		}
		String time = date + " " + hour + min + ":00";
		Calendar calendar = Calendar.getInstance();
		try {
			// The time is parsed in the default time zone; if parsing fails the calendar still
			// holds the current time, which is returned.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar.getTimeInMillis()/1000+"";
	}
	
	/**
	 * 对JSONarrayl中的time值进行排序
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	public static JSONArray sortMapByKey(JSONArray array) throws JSONException {
		// The first TreeMap removes entries with equal time strings, keeping the last, but orders
		// keys as text, where "1000" comes before "999".
		Map<String, JSONObject> oriMap = new TreeMap<String, JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			oriMap.put(json.getString("time"), json);
		}
		JSONArray dray = null;
		// An empty input array gives null, not an empty array.
		if (oriMap != null && !oriMap.isEmpty()) {
			// Reorders by the numeric value of each key's leading digits, so "999" comes before
			// "1000"; keys with equal values collapse into one entry.
			Map<String, JSONObject> sortedMap = new TreeMap<String, JSONObject>(
					new Comparator<String>() {
						@Override
						public int compare(String key1, String key2) {
							int intKey1 = 0, intKey2 = 0;
							try {
								intKey1 = getInt(key1);
								intKey2 = getInt(key2);
							} catch (Exception e) {
								intKey1 = 0;
								intKey2 = 0;
							}
							return intKey1 - intKey2;
						}
					});
			sortedMap.putAll(oriMap);
			Map<String, JSONObject> map = sortedMap;
			dray = new JSONArray();
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				JSONObject jo = map.get(key);
				dray.put(jo);
			}
		}
		return dray;
	}

	/**
	 * Returns the leading digits as an int, e.g. "123abc" gives 123; no leading digit, or digits
	 * too large for an int, give 0.
	 */
	private static int getInt(String str){
		int i = 0;
		try {
			Pattern p = Pattern.compile("^\\d+");
			Matcher m = p.matcher(str);
			if (m.find()) {
				i = Integer.valueOf(m.group());
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return i;
	}
	
	// 每个半小时段有饮水记录的天数
	static int[] ary;
	/**
	 * 查询一段时间内的水平均量
	 * @param context
	 * @param userId
	 * @param n
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int[] queryWaterHistory(Context context, String userId, int n){
		// Forty-eight half-hour slots per day, slot 0 covering 00:00 to 00:29.
		int[] list = new int[48];
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis()) ;
			// n 0 looks back 7 days, 1 one month and 2 three months; any other n leaves the start
			// at today, and the range below is then empty.
			switch (n) {
			case 0:
				cal.add(Calendar.DAY_OF_YEAR, -7);
				break;
			case 1:
				cal.add(Calendar.MONTH, -1);
				break;
			case 2:
				cal.add(Calendar.MONTH, -3);
				break;
			}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String before = sdf.format(cal.getTime());
		List<Water> water = new ArrayList<Water>();
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		try{
			dbHelper.open();
			// The range excludes the start day and includes today; comparing yyyy-MM-dd strings
			// gives date order.
			cursor = dbHelper.findList(WWATER_TABLE, null, "uid" + " = ?"+"and "+WWATER_DATE+" > ? and "+WWATER_DATE+"<= ?"
					, new String[]{userId, before, CtUtils.getDateToday()},null, null, null);
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					water.add(WaterDao.getWater(cursor));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor){
				cursor.close();
			}
			dbHelper.close();
		}
		JSONArray array;
		// Reset before each run because JSONArrayTurnArray adds to it for every day it processes.
		ary = new int[48];
		for(int i = 0 ; i < water.size();i++){
			try {
				Water wate = water.get(i);
				// Only cuptime2 records are counted; rows in the older format add nothing to the
				// sums or the day counts.
				if (wate.waterdrink != null && wate.waterdrink.contains("data")) {
					JSONObject drink = new JSONObject(wate.waterdrink);
					array = new JSONArray(drink.get("data").toString());
					int a[] = JSONArrayTurnArray(array);
					for(int j = 0; j < a.length;j++){
						list[j] += a[j];
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Each slot is divided by the number of days with drinking in that slot, not by all days;
		// a count of 0 becomes 1 to avoid dividing by zero. Example: 200 and 100 on two days and
		// nothing on a third give 300/2 = 150.
		for(int i = 0; i < list.length;i++){
			if(ary[i] == 0){
				ary[i] = 1;
			}
			list[i] = list[i]/ary[i];
		}
		return list;
	}
	
	/**
	 * JSON转int
	 * @param json
	 * @return
	 */
	public static int[] JSONArrayTurnArray(JSONArray json){
		// Adds one day's entries into 48 half-hour slots and counts the day in the static ary for
		// each non-zero slot, so ary must already hold 48 elements, as queryWaterHistory sets it.
		int array[] = new int[48];
		for(int j = 0; j < json.length(); j++){
			try {
				JSONObject jsonObject = json.getJSONObject(j);
				String time = CtUtils.getDateforSeconds(
						jsonObject.getString("time"), "HH:mm");
				int hour = Integer.parseInt(time.substring(0,
						time.lastIndexOf(":")));
				int min = Integer.parseInt(time.substring(
						time.lastIndexOf(":") + 1, time.length()));
				// Minutes 0 to 29 go to the even slot and 30 to 59 to the odd one, e.g. 08:45
				// gives 8*2+1 = 17; amounts are truncated to int.
				int index = hour * 2;
				if (min <= 29) {
					index += 0;
				} else {
					index += 1;
				}
				array[index] += (int) jsonObject.getDouble("amount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Increments the shared per-slot day count that queryWaterHistory divides by.
		for(int i = 0 ; i < array.length;i++){
			if(array[i] != 0){
				ary[i]++;
			}
		}
		return array;
	}
	
}
