/*
 * Static helpers over the SQLite table temp_coordinates, which stores location fixes by user. They
 * build the create-table SQL, insert rows, query by date, by timestamp range, by date with the
 * update flag set to 1, or for all rows, and delete by coordinate pairs or by user and date. Every
 * helper opens its own DBHelper and closes it before returning. initTempCoordinates turns each
 * cursor row into a Coordinates by looking columns up by name. saveTempCoordinates builds a fix
 * from a LatLng, the current CardCommon.step and today's date, then inserts it through insert.
 */
package com.solrania.platform.dao.sport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.amap.api.maps2d.model.LatLng;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.Coordinates;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;

public class CoordinatesDao {

	public static final String TABLENAME = "temp_coordinates";
	public static final String ID = "_id";
	public static final String UID = "uid";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ADDRESS = "address";
	public static final String TIMESTAMP = "timeStamp";
	public static final String DATE = "date";
	public static final String MOVEORSTOP = "moveOrStop";
	public static final String SPEED = "speed";
	public static final String STEP = "step";
	public static final String ACCURACY = "accuracy";
	/**
	 * This string is the stored column name, so changing it changes the schema that existing
	 * databases do not have.
	 */
	public static final String UPDATE_FINISIH="update_finish";
	
	/**
	 * Because of "if not exists", running this again leaves an existing table and its rows
	 * unchanged, so column changes are not applied to databases that already exist.
	 */
	public static final String sql$TempCoordinatesTable(){
		StringBuilder sql = new StringBuilder();
		sql.append("create table if not exists "+TABLENAME+" ("
				+ ID+" INTEGER PRIMARY KEY,"
				+ UID+" INTEGER,"
				+ LATITUDE+" REAL,"
				+ LONGITUDE+" REAL,"
				+ ADDRESS + " TEXT," 
				+ TIMESTAMP + " INTEGER," 
				+ DATE + " TEXT," 
				+ MOVEORSTOP +" INTEGER,"
				+ SPEED+" REAL,"
				+ STEP+" INTEGER,"
				+ ACCURACY+" REAL,"
				+ UPDATE_FINISIH+" INTEGER"
				+ ");");
		return sql.toString();
			
	}
	
	/**
	 * Returns the id from DBHelper.insert; the ID column is not set, so each insert gets a new
	 * rowid.
	 */
	public static final long insert(Context context,Coordinates coordinates) {
		
		ContentValues values = new ContentValues();
		
		values.put(UID, coordinates.uid);
		values.put(LATITUDE, coordinates.lat);
		values.put(LONGITUDE, coordinates.lng);
		values.put(ADDRESS, coordinates.address);
		
		values.put(DATE, coordinates.date);
		values.put(TIMESTAMP, coordinates.timeStamp);
		values.put(MOVEORSTOP, coordinates.state);
		values.put(SPEED, coordinates.speed);
		values.put(STEP, coordinates.step);
		values.put(ACCURACY, coordinates.accuracy);
		values.put(UPDATE_FINISIH, coordinates.isUpdate);
		
		DBHelper dbHelper= new DBHelper(context);
		dbHelper.open();
		long id=dbHelper.insert( TABLENAME,
				                 values );
		dbHelper.close();
		return id;
	}
	
	/**
	 * Matches the date text exactly and this user's uid; if nothing matches, the returned list is
	 * empty.
	 */
	public static final List<Coordinates> query(Context context,User user,String date){
		
		List<Coordinates> temp_list = new ArrayList<Coordinates>(9);
		
		DBHelper   dbHelper= new DBHelper(context);
		dbHelper.open();
		Cursor cursor=dbHelper.findList(  TABLENAME,
				                          null,
				                          DATE+"=? and "+UID+"=?",
				                          new String[]{date,user.uid},
				                          null, 
				                          null,
				                          null);

		if (cursor.getCount()>0) {
				// A new cursor starts before the first row, so the first moveToNext lands on row
				// one.
				while (cursor.moveToNext()) {
					
					Coordinates cc=initTempCoordinates(cursor);
					
					temp_list.add(cc);
				}
			
		}
		cursor.close();
		dbHelper.close();
		
		return temp_list;
	}
	
	
	/**
	 * The user argument is not used in the filter, so rows from every user and date are returned.
	 */
	public static final List<Coordinates> queryAll(Context context,User user){
		
		List<Coordinates> temp_list = new ArrayList<Coordinates>(9);
		
		DBHelper   dbHelper= new DBHelper(context);
		dbHelper.open();
		Cursor cursor=dbHelper.findList(  TABLENAME,
				                          null,
				                          null,
				                          null,
				                          null, 
				                          null,
				                          null);

		if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					
					Coordinates cc=initTempCoordinates(cursor);
					
					temp_list.add(cc);
				}
			
		}
		cursor.close();
		dbHelper.close();
		
		return temp_list;
	}
	
	/**
	 * Both bounds are inclusive. saveTempCoordinates stores timestamps in seconds, so start and
	 * end must be in seconds too.
	 */
	public static final List<Coordinates> query(Context context,User user,long start,long end){
		
		List<Coordinates> temp_list = new ArrayList<Coordinates>(9);
		
		DBHelper   dbHelper= new DBHelper(context);
		dbHelper.open();
		Cursor cursor=dbHelper.findList(  TABLENAME,
				                          null,
				                          TIMESTAMP+">=? and "+" "+TIMESTAMP+"<=?  and "+UID+"=?",
				                          new String[]{start+"",end+"",user.uid},
				                          null, 
				                          null,
				                          null);

		if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					
					Coordinates cc=initTempCoordinates(cursor);
					
					temp_list.add(cc);
				}
			
		}
		cursor.close();
		dbHelper.close();
		
		return temp_list;
	}
	
	/**
	 * Like the date query, but it also requires the update flag to equal 1, which
	 * saveTempCoordinates always writes.
	 */
	public static final List<Coordinates> queryByDate(Context context,String date,User user){
		
		List<Coordinates> temp_list = new ArrayList<Coordinates>(9);
		
		DBHelper   dbHelper= new DBHelper(context);
		dbHelper.open();
		Cursor cursor=dbHelper.findList(  TABLENAME,
				                          null,
				                          DATE+"=? and "+UID+"=? and "+UPDATE_FINISIH+" =?",
				                          new String[]{date,user.uid,"1"},
				                          null, 
				                          null,
				                          null);

		if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					
					Coordinates cc=initTempCoordinates(cursor);
					
					temp_list.add(cc);
				}
			
		}
		cursor.close();
		dbHelper.close();
		
		return temp_list;
	}
	
	/**
	 * Neither the uid nor the id column is read, so returned objects keep their default values for
	 * those fields.
	 */
	private static Coordinates initTempCoordinates(Cursor cursor){
		
		Coordinates cc=new Coordinates();
		cc.lat=cursor.getDouble(cursor.getColumnIndex(LATITUDE));
		cc.lng=cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
		cc.timeStamp=cursor.getLong(cursor.getColumnIndex(TIMESTAMP));
		cc.address=cursor.getString(cursor.getColumnIndex(ADDRESS));
		cc.state=cursor.getInt(cursor.getColumnIndex(MOVEORSTOP));
		cc.speed=cursor.getFloat(cursor.getColumnIndex(SPEED));
		cc.step=cursor.getInt(cursor.getColumnIndex(STEP));
		cc.accuracy=cursor.getInt(cursor.getColumnIndex((ACCURACY)));
		cc.isUpdate=cursor.getInt(cursor.getColumnIndex((UPDATE_FINISIH)));
		cc.date=cursor.getString(cursor.getColumnIndex((DATE)));
		return cc;
	}
	
	
	/**
	 * Each listed point deletes every row with that exact latitude and longitude, for any user or
	 * date. One connection serves the whole loop.
	 */
	public static final void deleteIsHandleCoordinates(Context context,List<Coordinates> list){
		DBHelper dbHelper= new DBHelper(context);
		dbHelper.open();
		for (int j = 0; j < list.size(); j++) {
			long id=dbHelper.delete( TABLENAME,
                    LATITUDE+"=? and "+LONGITUDE+"=?",
			        new String[]{list.get(j).lat+"" ,list.get(j).lng+""});
		
		}
		
		dbHelper.close();
	}
	
	
	/**
	 * Same as deleteIsHandleCoordinates, but it takes map LatLng points instead.
	 */
	public static final void deleteIsHandleCoordinatesByLatLng(Context context,List<LatLng> list){
		DBHelper dbHelper= new DBHelper(context);
		dbHelper.open();
		for (int j = 0; j < list.size(); j++) {
			long id=dbHelper.delete( TABLENAME,
                    LATITUDE+"=? and "+LONGITUDE+"=?",
			        new String[]{list.get(j).latitude+"" ,list.get(j).longitude+""});
		}
		dbHelper.close();
	}
	
	/**
	 * Removes one user's rows for one date; other users and other dates are kept.
	 */
	public static final void deleteCoordinatesByDate(Context context,String date,User user){
		DBHelper dbHelper= new DBHelper(context);
		dbHelper.open();
		long id=dbHelper.delete( TABLENAME,
                                 UID+"=? and "+DATE+"=?",
		                         new String[]{user.uid ,date});

		dbHelper.close();
	}
	
	public static final void saveTempCoordinates(Context context,LatLng latLng,String locationAddress,float speed,
			float accuracy,long time, User user){
		// Without a user or a non-empty uid, the fix is dropped silently.
		if (user==null || user.uid==null || user.uid.equals("")) {
			return;
		}
		Coordinates tempCoordinates = new Coordinates();
		// A uid that is not numeric makes parseInt throw NumberFormatException before anything is
		// stored.
		tempCoordinates.uid = Integer.parseInt(user.uid);
		tempCoordinates.lat = latLng.latitude;
		tempCoordinates.lng = latLng.longitude;
		// Milliseconds become seconds, so 1500000 is stored as 1500.
		tempCoordinates.timeStamp = time / 1000;
		tempCoordinates.address = locationAddress;
		// Takes the shared step counter's value at the moment of the call.
		tempCoordinates.step = CardCommon.step;
		tempCoordinates.speed = speed;
		tempCoordinates.accuracy = accuracy;
		// The date comes from today's date, not from the time argument.
		tempCoordinates.date=CtUtils.getDateToday();
		tempCoordinates.isUpdate=1;
		insert(context, tempCoordinates);
	}
	
}
