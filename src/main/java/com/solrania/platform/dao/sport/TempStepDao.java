/*
 * Logs timestamped step samples per user in the SQLite table tempstep_table; the class is both the
 * data access code and, through its public fields, the row object. save snapshots the live count
 * from CardCommon with a given state and inserts it. The query methods list dates or rows by user
 * and date, and delete removes one day. Each call opens and closes its own DBHelper, and
 * initTempStep maps a cursor row into a new instance.
 */
package com.solrania.platform.dao.sport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;

public class TempStepDao {
	public static final String TABLENAME = "tempstep_table";
	public static final String ID = "_id";
	public static final String UID = "uid";//用户自增id
	public static final String STEP = "step";//整形： 每天行走步数
	public static final String DATE = "date";//日期  
	public static final String TIME = "time";//时间戳(秒)  
	public static final String STEP_STATE = "step_state";//步数状态  

	/**
	 * Row fields filled by save and initTempStep; time holds epoch seconds.
	 */
	public int uid;
	public int step;
	public long time;
	public String date;
	public int stepState;


	public static String sql$TempStepTable(){
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(TempStepDao.TABLENAME).append(" (");
		sb.append(ID + " INTEGER PRIMARY KEY,"); //主键id
		sb.append(UID+ " INTEGER,"); //用户自增id
		sb.append(STEP+ " INTEGER,");  
		sb.append(DATE + " TEXT,");
		sb.append(TIME + " INTEGER,");
		sb.append(STEP_STATE + " INTEGER");
		sb.append(");");
		return sb.toString();
	}
	
	public static void save(Context context,int step,User user){
		// Users with a null or empty uid are skipped; any other uid must be numeric, or
		// Integer.parseInt throws NumberFormatException.
		if(user.uid!=null&&!user.uid.equals("")){
			TempStepDao temp = new TempStepDao();
			temp.uid = Integer.parseInt(user.uid);
			// The step argument becomes stepState while the stored count comes from
			// CardCommon.step; time is milliseconds divided by 1000, so 1500 ms gives 1 second.
			temp.step = CardCommon.step;
			temp.stepState = step;
			temp.time = System.currentTimeMillis()/1000;
			temp.date = CtUtils.getDateToday();
			insert(context, temp);
		}
	}
	
	/**
	 * 插入数据
	 * @param context 上下文
	 * @param temp 数据
	 */
	public static void insert(Context context,TempStepDao temp){
		ContentValues values = new ContentValues();
		values.put(UID, temp.uid);
		values.put(STEP, temp.step);
		values.put(TIME, temp.time);
		values.put(DATE, temp.date);
		values.put(STEP_STATE, temp.stepState); 
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		long id  = dbHelper.insert(TABLENAME, values);
		Log.v("TempStepDao",id+"");
		dbHelper.close();
	}
	

	/**
	 * 查询未做数据转换的日期
	 * @param context
	 * @param user
	 * @return
	 */
	public final static  List<String> queryNoParseDate(Context context,User user){
		// Capacity 9 is only an initial size; the list grows as needed.
		List<String> listTemp = new ArrayList<String>(9);
		String today = CtUtils.getDateToday();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Text comparison places any yyyy-MM-dd date before today below it; one date is added per
		// row, so a day with several samples appears several times.
		Cursor cursor = dbHelper.findList(TABLENAME, null, DATE+"<? and "+UID+"=?", new String[]{today,user.uid}, null, null, null);
		String date;
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				date = cursor.getString(cursor.getColumnIndex(DATE));
				listTemp.add(date);
			}
		}
		cursor.close();
		dbHelper.close();
		return listTemp;
	}
	
	public final static  List<String> queryBeforeDate(Context context,User user,String date){
		List<String> listTemp = new ArrayList<String>(9);
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Keeps dates strictly later than date, one entry per row, so the same date can repeat.
		Cursor cursor = dbHelper.findList(TABLENAME, null, DATE+">? and "+UID+"=?", new String[]{date,user.uid}, null, null, null);
		String  thisDate;
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				thisDate = cursor.getString(cursor.getColumnIndex(DATE));
				listTemp.add(thisDate);
			}
		}
		cursor.close();
		dbHelper.close();
		return listTemp;
	}
	/**
	 * 根据日期查询数据
	 * @param context
	 * @param date
	 * @return
	 */
	public final static  List<TempStepDao> query(Context context,User user,String date){
		List<TempStepDao> listTemp = new ArrayList<TempStepDao>(9);
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.findList(TABLENAME, null, DATE+"=? and "+UID+"=?", new String[]{date,user.uid}, null, null, null);
		TempStepDao temp;
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				temp = initTempStep(cursor); 
				listTemp.add(temp);
			}
		}
		cursor.close();
		dbHelper.close();
		return listTemp;
	}

	/**
	 * 根据日期删除数据
	 * @param context
	 * @param date
	 * @param user
	 */
	public final static void delete(Context context,String date,User user){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Removes every sample of that user on that date.
		dbHelper.delete(TABLENAME, DATE+"=? and "+UID+"=?", new String[]{date,user.uid});
		dbHelper.close();
	}
	
	/**
	 * 查询所有数据
	 * @param context
	 * @param user
	 * @return
	 */
	public final static  List<TempStepDao> queryAll(Context context,User user){
		List<TempStepDao> listTemp = new ArrayList<TempStepDao>(9);
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// No order is requested, so rows come back in the database's own order.
		Cursor cursor = dbHelper.findList(TABLENAME, null, UID+"=?", new String[]{user.uid}, null, null, null);
		TempStepDao temp;
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				temp = initTempStep(cursor); 
				listTemp.add(temp);
			}
		}
		cursor.close();
		dbHelper.close();
		return listTemp;
	}
	
	public final static TempStepDao initTempStep(Cursor cursor){
		TempStepDao temp = new TempStepDao();
		// Columns are read by name into a fresh instance; uid is read as an int, while User.uid is
		// a string.
		temp.uid = cursor.getInt(cursor.getColumnIndex(UID));
		temp.step = cursor.getInt(cursor.getColumnIndex(STEP));
		temp.stepState = cursor.getInt(cursor.getColumnIndex(STEP_STATE));
		temp.time = cursor.getLong(cursor.getColumnIndex(TIME));
		temp.date = cursor.getString(cursor.getColumnIndex(DATE));
		return temp;
	}
	
}
