/*
 * Keeps a JSON snapshot of a RocketEntity per user id in rocketTable. saveRocket serializes the
 * entity, then updates the user's row if one exists or inserts a new one. queryRocket parses the
 * stored JSON back into an entity the caller supplies, and deleteAll empties the table. Errors in
 * save and query are printed and swallowed, so callers get no failure signal.
 */
package com.solrania.platform.dao.game;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.rocket.entity.RocketEntity;

import org.json.JSONObject;

public class RocketDao {
	public static final String ROW = "row";
	public static final String TABLE = "rocketTable";
	public static final String GAME_DATA = "gameData";


	public static String sql$RocketTable() {
		StringBuilder sb = new StringBuilder();

		sb.append("create table if not exists " + TABLE + " (");
		sb.append(ROW + " INTEGER PRIMARY KEY,");
		sb.append("uid" + " text,");
		sb.append(GAME_DATA + " text);");


		return sb.toString();
	}

	/**
	 * 保存游戏数据
	 *
	 * @param context
	 */
	public static void saveRocket(Context context,String uid,RocketEntity rocket) {
		try {
			DBHelper dbh = new DBHelper(context);

			dbh.open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("uid" ,uid);
			initialValues.put(GAME_DATA, rocket.toJson().toString());

			// The row count decides between update and insert: the first save for a uid inserts,
			// and later saves overwrite every row that has that uid.
			Cursor cursor = dbh.findList(TABLE, null, "uid = ?", new String[]{uid}, null, null, null);
			if(cursor.getCount() > 0) {//更新
				dbh.open();
				dbh.update(TABLE, initialValues, "uid = ?", new String[]{uid});
			} else {//保存
				dbh.open();
				dbh.insert(TABLE, initialValues);
			}
			cursor.close();
			dbh.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 查询游戏数据
	 * rocket
	 * @param context
	 */
	public static void queryRocket(Context context,String _uid, RocketEntity rocket) {
		DBHelper dbh = new DBHelper(context);
		Cursor c = null;

		try {
			dbh.open();
			c = dbh.findList(TABLE, null, "uid = ?", new String[]{_uid}, null, null, null);
			if(c != null){
				if(c.getCount() > 0){
					while (c.moveToNext()) {
						String jsonstring = c.getString(c.getColumnIndex(GAME_DATA));
						// Rows with null or empty JSON are skipped; if nothing usable is found,
						// the entity is left as it was.
						if(null == jsonstring || jsonstring.equals("")){
							continue;
						}
						JSONObject object = new JSONObject(jsonstring);
						// Each remaining row is parsed into the same caller-owned entity, in
						// cursor order.
						rocket.parseJson(object);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			dbh.close();
		}
	}
	/**
	 * 删除所有游戏数据
	 *
	 * @param context
	 */
	public static final void deleteAll(Context context) {
		DBHelper dbh = new DBHelper(context);
		// A null where clause and null args remove the rows of every user.
		dbh.delete(RocketDao.TABLE, null, null);
		dbh.close();
	}

}
