/*
 * Stores health report entries in the SQLite table report_table, one row per DataModel together
 * with the user, date, time, timestamp, total score and an upload flag. Every method builds its
 * own DBHelper, opens it, runs one insert, query, update or delete, and closes it, so no
 * connection or cursor outlives a call. Rows are scoped by the uid column and usually by the date
 * text. The upload flag is written as given by insert, read as 1 by queryNoUpdate and set to 0 by
 * updateReportUpdateFinish. initDataModel turns each cursor row back into a DataModel for the list
 * queries.
 */
package com.solrania.platform.dao.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表数据库表实体
 *
 */
public class ReportDao {
	public static final String TABLENAME = "report_table";
	public static final String ID = "_id";
	public static final String UID = "uid";//用户自增id
	public static final String GROUP_TYPE = "group_type";//状态:正常，亚健康，精神压力高
	public static final String SUB_GROUP_TYPE = "sub_group_type";//状态:睡眠，心情
	public static final String REPORT_TYPE = "report_type";//报表类型
	public static final String DATE = "date";//报表日期
	public static final String TIME = "time";//报表时间
	public static final String TIME_STAMP = "time_stamp";//报表时间戳
	public static final String PROPORTION = "proportion";//百分比
	public static final String TOTAL_SCORE = "total_score";//综合分
	public static final String SCORE = "my_score";//身体状况 或 心情分
	public static final String DESCRIBTION = "detail_describtion";//详细解释说明
	public static final String DESCRIBTION_KEY = "describtion_key";//详细解释说明key
	public static final String UPDATE_FINISIH = "isUpdate";//判断服务器是否已经接收到报表数据	

	/**
	 * 创建报表sql
	 */
	public static String sql$reportTable() {
		// Because of "if not exists", calling this again on an existing table does nothing, so
		// adding a column here does not change a table that already exists.
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append(ReportDao.TABLENAME).append(" (");
		sb.append(ID + " INTEGER PRIMARY KEY,");//主键id
		sb.append(UID + " INTEGER,");           //整数：用户自增id
		sb.append(GROUP_TYPE + " INTEGER,");    //整数：状态:正常，亚健康，精神压力高
		sb.append(REPORT_TYPE + " INTEGER,");   //整数：报表类型：心情，心率，睡眠，运动
		sb.append(SUB_GROUP_TYPE + " INTEGER,");//整数：报表类型：亚健康细分类型
		sb.append(DATE + " TEXT,");             //文本：报表日期 格式 yyyy-mm-dd
		sb.append(TIME + " TEXT,");             //文本：报表时间 格式 hh-mm-ss
		sb.append(TIME_STAMP + " INTEGER,");    //整数：格式化后的报表時間戳
		sb.append(SCORE + " REAL,");            //真实:身体状况，心情分，睡眠分
		sb.append(PROPORTION + " REAL,");       //真实:百分比
		sb.append(TOTAL_SCORE + " REAL,");      //真实:综合分
		sb.append(DESCRIBTION_KEY + " INTEGER,");   //整数：详细解释说明
		sb.append(UPDATE_FINISIH + " INTEGER,");//报表是否更新完成
		sb.append(DESCRIBTION + " TEXT");       //文本：详细解释说明
		sb.append(");");
		return sb.toString();
	}
	
	//添加报表数据
	public final static long insert(Context context,String uid,String date,float total,String cutTime,long timeStamp,int isUpdate,DataModel model ){
		// model.state fills GROUP_TYPE and model.groupType fills SUB_GROUP_TYPE, and initDataModel
		// undoes the same crossing, so both places must change together; isUpdate is stored as
		// given, and queryNoUpdate later looks for 1.
		ContentValues values =new ContentValues();
		values.put(UID, uid);
		values.put(GROUP_TYPE, model.state);
		values.put(REPORT_TYPE, model.type);
		values.put(SUB_GROUP_TYPE, model.groupType);
		values.put(DATE, date);
		values.put(TIME, cutTime);
		values.put(TIME_STAMP, timeStamp);
		values.put(SCORE, model.x);
		values.put(PROPORTION, model.proportion);
		values.put(TOTAL_SCORE,total);
		values.put(DESCRIBTION, model.message);  
		values.put(DESCRIBTION_KEY, model.key);  
		values.put(UPDATE_FINISIH, isUpdate);  
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		long id = dbHelper.insert(TABLENAME, values);
		dbHelper.close();
		return id;
	}
	
	
	public final static List<DataModel> queryByDate(Context context,String date,User user){
		List<DataModel>  listData= new ArrayList<DataModel>();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Both filters are bound parameters, so date must match the stored text exactly, in the
		// same format used at insert; no order is requested, so rows come back in the database's
		// own order.
		Cursor cursor = dbHelper.findList(TABLENAME, null, DATE+"=? and "+UID+"=?", new String[]{date,user.uid}, null, null, null);
		DataModel model = null;
		while(cursor.moveToNext()){
			model = initDataModel(cursor,context);
			listData.add(model);
		}
		cursor.close();
		dbHelper.close();
		return listData;
	}
	
	public final static List<DataModel> queryNoUpdate(Context context,User user){
		List<DataModel>  listData= new ArrayList<DataModel>();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Flag 1 marks a row the server has not yet confirmed; once updateReportUpdateFinish sets
		// 0 for that user and date, the row drops out of this list.
		Cursor cursor = dbHelper.findList(TABLENAME, null, UPDATE_FINISIH+"=? and "+UID+"=?", new String[]{"1",user.uid}, null, null, null);
		DataModel model = null;
		while(cursor.moveToNext()){
			model = initDataModel(cursor,context);
			listData.add(model);
		}
		cursor.close();
		dbHelper.close();
		return listData;
	}

	public final static List<DataModel> queryAll(Context context,User user){
		List<DataModel>  listData= new ArrayList<DataModel>();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Sorting by date text is chronological only because yyyy-mm-dd strings compare in the
		// same order as the dates they spell.
		Cursor cursor = dbHelper.findList(TABLENAME, null, UID+"=?", new String[]{user.uid}, null, null, "date asc");
		DataModel model = null;
		while(cursor.moveToNext()){
			model = initDataModel(cursor,context);
			listData.add(model);
		}
		cursor.close();
		dbHelper.close();
		return listData;
	}

	public final static List<String> queryDate(Context context,User user){
		List<String> listDate= new ArrayList<String>();
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// Grouping by DATE yields one row per distinct date for the user, newest first, so a day
		// with several report rows appears once.
		Cursor cursor = dbHelper.findList(TABLENAME, null, UID+"=?", new String[]{user.uid}, DATE, null, DATE+" desc");
		String date = "";
		while(cursor.moveToNext()){
			date = cursor.getString(cursor.getColumnIndex(DATE));
			listDate.add(date);
		}
		cursor.close();
		dbHelper.close();
		return listDate;
	}

	/**
	 * 删除一条报表数据
	 * */
	public static  final void delete(Context context,String date,String uid,int subType,int reportType){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		// The int filters are turned into strings for binding; only rows matching all four values
		// go, while deleteByDate drops the whole day and deleteALL every row of the uid.
		String  whereClause = DATE+"=? and "+UID+"=? and "+SUB_GROUP_TYPE+"=? and "+REPORT_TYPE+"=?";
		long ret = dbHelper.delete(TABLENAME, whereClause , new String[]{date, uid,subType+"",reportType+""});
		dbHelper.close();
		
	}
	
	public static  final void deleteByDate(Context context,String date,String uid){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		String  whereClause = DATE+"=? and "+UID+"=?";
		long ret = dbHelper.delete(TABLENAME, whereClause , new String[]{date, uid});
		dbHelper.close();
		
	}
	
	public static final  void deleteALL(Context context,String  uid){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		String  whereClause = UID+"=?";
		long ret = dbHelper.delete(TABLENAME, whereClause , new String[]{uid});
		dbHelper.close();
	}
	
	/**
	 * 将服务器接收成功数据 标记为已更新成功
	 * */
	public static final void updateReportUpdateFinish(Context context,String date,User user){
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put(UPDATE_FINISIH, 0);
		// The flag is cleared for every row of the user on that date, whatever its report type.
		String  whereClause = UID+"=? and "+DATE+"=?";
		dbHelper.update(TABLENAME, values, whereClause , new String[]{user.uid,date});
		dbHelper.close();
	}
	
	private final static  DataModel initDataModel(Cursor cursor,Context context){
		DataModel model = new DataModel();
		// Columns are read by name, so table column order does not matter; the description text,
		// time and timestamp are not loaded back, and key is read with getString, which returns
		// the stored value as text.
		model.x = cursor.getFloat(cursor.getColumnIndex(ReportDao.SCORE));
		model.groupType = cursor.getInt(cursor.getColumnIndex(ReportDao.SUB_GROUP_TYPE));
		model.type = cursor.getInt(cursor.getColumnIndex(ReportDao.REPORT_TYPE));
		model.state = cursor.getInt(cursor.getColumnIndex(ReportDao.GROUP_TYPE));
		model.total = cursor.getFloat(cursor.getColumnIndex(ReportDao.TOTAL_SCORE));
		model.proportion = cursor.getFloat(cursor.getColumnIndex(ReportDao.PROPORTION));  
		model.date = cursor.getString(cursor.getColumnIndex(ReportDao.DATE));
		model.key = cursor.getString(cursor.getColumnIndex(ReportDao.DESCRIBTION_KEY));
		return model;
	}
}
