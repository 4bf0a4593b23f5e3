/*
 * Keeps daily step records per user and date in the SQLite table step_table, with target,
 * distance, calories and an upload flag. Each method opens its own DBHelper for one statement and
 * closes it afterward. saveStep writes today's live count from CardCommon and parsingSportData
 * writes server JSON, both deleting the day's rows before inserting, so on these paths a day is
 * replaced rather than duplicated. The flag is 1 for rows still to send and 0 once sent:
 * queryStepNoUpdate collects pending past days, updateStepUpdateFinish clears one day, and
 * updateStepUpdateFail marks every row of a user pending again. init maps a cursor row to a Step.
 */
package com.solrania.platform.dao.sport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepDao {
	public static final String TABLENAME = "step_table";
	public static final String ID = "_id";
	public static final String UID = "uid"; //文本：用户自增id
	public static final String WEBID = "web_id";//整数：服务器自增id
	public static final String STEP = "step";//整形： 每天行走步数
	public static final String CALORIES = "calories";//整形：热量	
	public static final String DATE = "date";//文本：日期，格式为yyyy-MM-dd 
	public static final String TIME = "time";//文本：时间，格式为hh:mm:ss
	public static final String DISTANCE = "distance";//真实:运动距离
	public static final String TARGET_STEP = "targetStep";//整形:目标
	public static final String UPDATE_FINISIH = "update_finish";//判断服务器是否已经接收到步数数据	
	
	/**
	 * 创建步数表sql
	 */
	public static String sql$StepTable(){
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(StepDao.TABLENAME).append(" (");
		sb.append(ID + " INTEGER PRIMARY KEY,"); //主键id
		sb.append(UID+ " TEXT,"); //用户自增id
		sb.append(WEBID+" INTEGER,"); //服务器自增id
		sb.append(STEP+ " INTEGER,");  //步数
		sb.append(TARGET_STEP+ " INTEGER,"); //目标步数
		sb.append(DISTANCE+" REAL,"); //距离
		sb.append(CALORIES+" INTEGER,"); //热量
		sb.append(DATE+" TEXT,"); //日期
		sb.append(TIME+" TEXT,"); //时间
		sb.append(UPDATE_FINISIH+" INTEGER");//服务器是否已经接收到步数数据
		sb.append(");");
		return sb.toString();
	}
	

	
	public static final long insert(Context context,Step step,User user) {
		// The time column is never written here, so it stays null; date must be yyyy-MM-dd text,
		// because the range and before-today queries compare dates as strings.
		ContentValues values = new ContentValues();
		values.put(UID, user.uid);
		values.put(WEBID, step.web_id);
		values.put(STEP, step.step);
		values.put(TARGET_STEP, step.targetStep);
		values.put(DISTANCE, step.distance);
		values.put(CALORIES, step.getCalories());
		values.put(DATE, step.date);//格式为yyyy-MM-dd 
		values.put(UPDATE_FINISIH, step.isUpdate);
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		long id = dbHelper.insert(TABLENAME, values);
		dbHelper.close();
		return id;
	}
	
	public static List<Step> queryMonth(Context context,String  uid){
		List<Step>  listStep = new ArrayList<Step>();
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		try {
			dbHelper.open();
			// SQLite substr with start 0 returns one character fewer than the length, so
			// substr(date,0,8) gives the first seven characters, the yyyy-MM part; rows are
			// grouped by that month, avg(step) gives mean daily steps, and getInt then drops any
			// fraction.
			cursor = dbHelper.findList(TABLENAME, new String[]{"substr(date,0,8) as month","avg(step) as sm"}, UID+" = ?",new String[]{uid}, "substr(date,0,8)", null, "substr(date,0,8) asc");
			Step step = null;
			if(cursor!=null&&cursor.getCount()>0){
				while(cursor.moveToNext()){
					step = new Step();
					step.date = cursor.getString(cursor.getColumnIndex("month"));
					step.step = cursor.getInt(cursor.getColumnIndex("sm"));
					listStep.add(step);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
			dbHelper.close();
		}
		return listStep;
	}
	
	/**
	 * 查询一天的的最后一条数据
	 * @param context 上下文
	 * @param date  格式：yyyy-MM-dd
	 * @param user   用户
	 * @return Step
	 */
	public final static Step queryDayLastStep(Context context,String date,User user){
		Step  step = new Step();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.findList(TABLENAME,null,DATE+"=? and "+UID+"=?",new String[] { date, user.uid},null,null,null);
		// Each row overwrites the previous one, so the result is the last row in the cursor's
		// unspecified order; with no row for that date, the empty Step built above is returned
		// rather than null.
		while (cursor.moveToNext()) {
			step = init(cursor);
		}
		cursor.close();
		dbHelper.close();
		return step;
	}
	
	/**
	 * 查询得到一个日期段内的数据
	 * @param context 上下文
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param uid 用户id
	 */
	public final static List<Step> queryStepBefor7(Context context,String startDate,String endDate,int uid){
		List<Step> listStep= new ArrayList<Step>();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Both bounds are inclusive and compared as text, which orders yyyy-MM-dd dates correctly;
		// the int uid is bound as its decimal string.
		Cursor cursor = dbHelper.findList(TABLENAME,null,DATE+">=? and "+DATE+"<=? and "+UID+"=?",new String[] { startDate,endDate, uid+""},null,null,null);
		Step step = null;
		Log.v("StepDao","queryStepBefor7()");
		while (cursor.moveToNext()) {
			step = new Step();
			step = init(cursor);
			listStep.add(step);
		}
		cursor.close();
		dbHelper.close();
		return listStep;
	}
	
	/**
	 * 查询当前已存在，但未完成更新的步数数据
	 * @param context 上下文
	 * @param user 用户
	 */
	public final static List<Step> queryStepNoUpdate(Context context,User user){
		String currDate = CtUtils.getDateToday();
		List<Step> listStep= new ArrayList<Step>();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Only days strictly before today are picked, so the day still being counted is not
		// returned; flag 1 means pending, as set by saveStep and updateStepUpdateFail.
		Cursor cursor = dbHelper.findList(TABLENAME,null,UID+"=? and "+DATE+"<? and "+UPDATE_FINISIH+"=?",new String[] { user.uid, currDate,"1"},null,null,null);
		Step step = null;
		Log.v("StepDao","queryStepNoUpdate()");
		while (cursor.moveToNext()) {
			step = new Step();
			step = init(cursor);
			listStep.add(step);
		}
		cursor.close();
		dbHelper.close();
		return listStep;
	}
	
	public final static List<Step> queryAll(Context context,User user){
		List<Step> listStep= new ArrayList<Step>();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Days with zero steps are left out; queryAllByMyData runs the same query in descending
		// date order.
		Cursor cursor = dbHelper.findList(TABLENAME,null,UID+"=?  and "+STEP+">0",new String[] {user.uid},null,null,DATE+"  asc");
		Step step = null;
		Log.v("StepDao","queryAll()");
		while (cursor.moveToNext()) {
			step = new Step();
			step = init(cursor);
			listStep.add(step);
		}
		cursor.close();
		dbHelper.close();
		return listStep;
	}
	
	public final static List<Step> queryAllByMyData(Context context,User user){
		List<Step> listStep= new ArrayList<Step>();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.findList(TABLENAME,null,UID+"=?  and "+STEP+">0",new String[] {user.uid},null,null,DATE+"  desc");
		Step step = null;
		Log.v("StepDao","queryAll()");
		while (cursor.moveToNext()) {
			step = new Step();
			step = init(cursor);
			listStep.add(step);
		}
		cursor.close();
		dbHelper.close();
		return listStep;
	}

	/**
	 * 将服务器接收成功数据 标记为已更新成功
	 * */
	public static final void updateStepUpdateFinish(Context context,Step step,String date){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put(UPDATE_FINISIH, 0);
		String  whereClause = UID+"=? and "+DATE+"=?";
		// The uid comes from the Step, not a User, so the Step passed in must carry its uid, as
		// init fills it.
		dbHelper.update(TABLENAME, values, whereClause , new String[]{step.uid,date});
		dbHelper.close();
	}

	/**
	 * 将该用户的全部数据 标记为未更新
	 * */
	public static final void updateStepUpdateFail(Context context,String uid){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		// Setting 1 on every row of the uid makes queryStepNoUpdate return all past days again on
		// its next call.
		values.put(UPDATE_FINISIH, 1);
		String  whereClause = UID+"=? ";
		dbHelper.update(TABLENAME, values, whereClause , new String[]{uid});
		dbHelper.close();
	}
	

	public final static void deleteByDate(Context context,String date,User user){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		String  whereClause =  DATE+"=? and "+UID+"=?";
		long retNum = dbHelper.delete(TABLENAME, whereClause ,new String[]{ date,user.uid});
		dbHelper.close();
	}


	public static final void deleteAll(Context context ) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// A null where clause deletes every row of every user.
		dbHelper.delete(TABLENAME, null, null);
		dbHelper.close();
	}

	/**
	 * 获取步数数据
	 * @param cursor
	 * @return
	 * */
	public static final Step init(Cursor cursor){
		Step step =new Step();
		// Columns are read by name; time is not read.
		step.uid = cursor.getString(cursor.getColumnIndex(UID));
		step.web_id = cursor.getInt(cursor.getColumnIndex(WEBID));
		step.step = cursor.getInt(cursor.getColumnIndex(STEP));
		step.targetStep = cursor.getInt(cursor.getColumnIndex(TARGET_STEP));
		step.distance = cursor.getFloat(cursor.getColumnIndex(DISTANCE));
		step.setCalories(cursor.getInt(cursor.getColumnIndex(CALORIES)));
		step.date = cursor.getString(cursor.getColumnIndex(DATE));
		step.isUpdate = cursor.getInt(cursor.getColumnIndex(UPDATE_FINISIH));
		return step;
	}
	
	/**
	 * 将静态变量中的步数 包括日期数据存入数据库
	 * 
	 * */
	public final static void saveStep(Context context,User user){
		// Distance is stored as 0, calories come from the user, and isUpdate 1 queues the day for
		// upload.
		Step step = new Step();
		step.uid = user.uid;
		step.step = CardCommon.step;
		step.date = CtUtils.getDateToday();
		step.targetStep = CardCommon.targetStep;
		step.distance = 0;
		step.setCalories(step.getCalories(user));
		step.isUpdate = 1;
		// Deleting today's rows first leaves just this one row for the user and day after the
		// insert.
		deleteByDate(context, CtUtils.getDateToday(), user);
		insert(context, step,user);
	}

	/**
	 * json转换成Step存入本地数据库
	 */
	public static void parsingSportData(JSONArray data,Context context,User user) throws JSONException {
		// A missing field throws JSONException midway; rows written for earlier elements remain,
		// since this method does not undo them.
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			Step step = new Step();
			String uid = obj.getString("uid");
			String sport_date = obj.getString("sport_date");
			int sport_steps = obj.getInt("sport_steps");
			int sport_calorie = obj.getInt("sport_calorie");
			float sport_distance = (float) obj.getDouble("sport_distance");

			step.uid = uid;
			step.date = sport_date;
			step.step = sport_steps;
			step.setCalories(sport_calorie);
			step.distance = sport_distance;
			// The JSON uid only fills step.uid: the delete and the stored uid column both come
			// from user, and isUpdate 0 marks server data as already sent.
			step.isUpdate = 0;
			StepDao.deleteByDate(context, step.date,user);
			StepDao.insert(context, step,user);
		}
	}
	
	
}
