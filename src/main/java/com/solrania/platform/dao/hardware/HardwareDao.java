/*
 * Keeps each user's hardware records (type, name, address and the time of the last write) in a
 * local SQLite table through DBHelper, matched by uid and address. Each static method opens its
 * own DBHelper, runs its query or writes, and closes it, so no connection is shared between calls.
 * saveHardwareForWeb rebuilds a user's rows from a server JSON array by deleting them all and then
 * saving each entry through saveHardware. The query methods read rows back by uid, optionally
 * filtered by type.
 */
package com.solrania.platform.dao.hardware;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HardwareDao {

	public static final String HARD_ROW = "row";	//数据库表的主键

	public static final String HARD_TABLE = "hard_table";
	public static final String HARD_DATE = "date";
	public static final String HARD_TYPE = "type";
	public static final String HARD_NAME = "name";
	public static final String HARD_ADDRESS = "address";

	/**
	 * Builds the CREATE TABLE statement: row is the integer primary key and every other column,
	 * uid included, is text, so the schema itself does not make a uid/address pair unique.
	 */
	public static String sql$HardwareTable() {

		StringBuilder sql = new StringBuilder()
		.append("create table if not exists " + HARD_TABLE + " (")
		.append(HARD_ROW + " INTEGER PRIMARY KEY" + ",")
		.append("uid"+" text"+",")
		.append(HARD_DATE + " text" + ",")
		.append(HARD_TYPE + " text" + ",")
		.append(HARD_NAME + " text" + ",")
		.append(HARD_ADDRESS + " text" )

		.append(");");
		return sql.toString();
	}

	
	
	/**保存硬件信息**/
	public static void saveHardware(Context context,Hardware hardware,String uid) {

		DBHelper db = new DBHelper(context);
		db.open();

		ContentValues initialValues = new ContentValues();
		initialValues.put("uid", uid);
		// The date is reset to the current system date on every save, so it records the latest
		// write rather than the first one.
		initialValues.put(HardwareDao.HARD_DATE, DateUtil.getSystemDate());	// 当前时间

		initialValues.put(HardwareDao.HARD_TYPE, hardware.type);
		initialValues.put(HardwareDao.HARD_NAME, hardware.name);
		initialValues.put(HardwareDao.HARD_ADDRESS, hardware.address);

		// Checks for an existing row with the same uid and address to choose between update and
		// insert; if several such rows exist, the update below changes all of them.
		Cursor cursor = db.findList(HARD_TABLE, null, "uid" + " = ? and "+HARD_ADDRESS+" = ?",new String[] {uid,hardware.address}, 
				null, null, null );
		if(cursor.getCount()>0){
			db.open();
			db.update(HARD_TABLE, initialValues, "uid" + " = ?and "+HARD_ADDRESS+" = ?", new String[] {uid,hardware.address});
		}else{
			db.open();
			db.insert(HARD_TABLE, initialValues);
		}
		cursor.close();
		db.close();
	}


	/**删除所有APP端的硬件信息**/
	public static void delAllDevice(Context context, String uid ) {
		DBHelper db = new DBHelper(context);
		db.open();

		db.delete(HardwareDao.HARD_TABLE, "uid" + " = ?",	//删除什么，删除的条件
				new String[] {uid});

		db.close();
	}

	/**更新表中一个硬件数据**/
	public static void updateAHardware(Context context,Hardware hardware,String uid) {

		DBHelper db = new DBHelper(context);
		db.open();
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("uid", uid);
		initialValues.put(HardwareDao.HARD_DATE, DateUtil.getSystemDate());	// 当前时间
		initialValues.put(HardwareDao.HARD_TYPE, hardware.type);
		initialValues.put(HardwareDao.HARD_NAME, hardware.name);
		initialValues.put(HardwareDao.HARD_ADDRESS, hardware.address);

		// Unlike saveHardware, this only updates: when no row matches the uid and address, nothing
		// is written.
		Cursor cursor = db.findList(HARD_TABLE, null, "uid" + " = ?and "+HARD_ADDRESS+" = ?",new String[] {uid,hardware.address}, 
				null, null, null );
		if(cursor!=null&&cursor.getCount()>0){
			db.update(HARD_TABLE, initialValues, "uid" + " = ?and "+HARD_ADDRESS+" = ?", new String[] {uid,hardware.address});//更新某表下的某一行，更新的内容
		}
		cursor.close();
		db.close();
	}

	/**删除一个APP端的硬件信息**/
	public static void delAHardware(Context context, Hardware hardware, String uid ) {
		DBHelper db = new DBHelper(context);
		db.open();

		String address = CheckDeviceUtils.checkAddress(hardware);
		db.delete(HARD_TABLE, "uid" + " = ?and "+HARD_ADDRESS+" = ?",	//删除什么，删除的条件
				new String[] {uid,address});
		// The same address value is also matched against the name column, so a row of this user
		// whose name equals that value is removed as well.
		db.delete(HARD_TABLE, "uid" + " = ?and "+HARD_NAME+" = ?",	//删除什么，删除的条件
				new String[] {uid,address});
		db.close();
	}
	
	/**查询本地库中硬件信息**/
	@SuppressLint("DefaultLocale")
	public static ArrayList<Hardware> queryHardwareInfo(Context context,String uid,String type){
		Cursor cursor = null;
		ArrayList<Hardware> arrayList = new ArrayList<Hardware>();
		DBHelper db = new DBHelper(context);
		try {	
			db.open();

			// Lowercasing makes the type filter case-insensitive; a null type throws here, the
			// exception is caught below and an empty list is returned.
			type = type.toLowerCase();
			cursor = db.findList( HARD_TABLE, null, "uid" + " = ?", new String[] {uid}, 
					null, null, null );

			if(cursor != null && cursor.getCount() > 0){

				while (cursor.moveToNext()) {	//数据库查询出来的数据放在cursor里面，这里让该游标从头开始一行一行的遍历		
					Hardware hardware = new Hardware();
					
					hardware.date = cursor.getString(cursor.getColumnIndex(HARD_DATE));	
					hardware.type = cursor.getString(cursor.getColumnIndex(HARD_TYPE));
					hardware.name = cursor.getString(cursor.getColumnIndex(HARD_NAME)); 		
					hardware.address = cursor.getString(cursor.getColumnIndex(HARD_ADDRESS));	
					
					String temp = "AllDevice";//查询所有硬件
					temp = temp.toLowerCase();
					// "AllDevice" lowercased to "alldevice" works as a wildcard, so passing
					// "ALLDEVICE" returns every row of the uid; otherwise a stored type of "Scale"
					// matches a requested "scale". A row with a null type throws, which ends the
					// loop and returns the rows collected so far.
					if(type.equals(temp)){
						arrayList.add(hardware);
					}else{
						String temp2=hardware.type.toLowerCase();
						if(type.equals(temp2)){
							arrayList.add(hardware);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();

				db.close();
			}
		}
		return arrayList;
	}
	
	/**查询本地库中硬件个数**/
	public static int queryHardwareCount(Context context,String uid){
		Cursor cursor = null;
		DBHelper db = new DBHelper(context);
		int count = 0;
		try {	
			db.open();

			cursor = db.findList( HARD_TABLE, null, "uid" + " = ?", new String[] {uid}, 
					null, null, null );
			// Counts every row of the uid regardless of type; if the query throws, 0 is returned.
			count = cursor.getCount();

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null){
				cursor.close();

				db.close();
			}
		}
		return count;
	}

	/**解析那些设备已绑定**/
	public static void saveHardwareForWeb(Context context,JSONArray jsonArr,User user){
		
		// Clears the user's local rows first, so devices absent from the server list no longer
		// appear locally.
		HardwareDao.delAllDevice(context,user.uid);//删除本地的硬件信息
		
		for (int i = 0; i < jsonArr.length(); i++) {
			try {
				JSONObject jsonpet = (JSONObject) jsonArr.getJSONObject(i);

				Hardware hardware = new Hardware();		

				// Maps hsn to address, byname to name and hardtype to type; an entry missing any
				// key throws JSONException and is skipped while the loop continues. Two entries
				// with the same hsn leave one row holding the later entry's values.
				hardware.address = jsonpet.getString("hsn");	
				hardware.name = jsonpet.getString("byname");	 
				hardware.type = jsonpet.getString("hardtype");	 
				HardwareDao.saveHardware(context,hardware,user.uid);

			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}

	}	

}
