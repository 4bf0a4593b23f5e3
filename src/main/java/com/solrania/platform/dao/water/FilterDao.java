/*
 * Keeps one JSON text blob per uid in a filter table, together with an upload flag. The code's own
 * comment marks 0 as uploaded, and rows waiting for upload carry 1. saveFilterData upserts the
 * blob with a caller-chosen flag, getJSONArray returns the blob only while the flag is "1", and
 * updateUploadState sets it to 0 afterwards. The uid column name is borrowed from UserDao so both
 * tables key on the same name.
 */
package com.solrania.platform.dao.water;

import static com.solrania.platform.dao.user.UserDao.USER_ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.drink.Tita;

public class FilterDao {

	public static final String tableName = "tita_filter_table";

	public static final String ROW = "row";
	public static final String DATA = "data";
	public static final String UPLOAD = "upload";

	public static String sql$FilterTable() {
		StringBuffer sql = new StringBuffer();
		// The upload column is declared text, so the int passed to saveFilterData is stored under
		// text affinity and later matches the string "1" in getJSONArray.
		sql.append("create table if not exists ").append(tableName)
				.append(" (").append(ROW).append(" INTEGER PRIMARY KEY,")
				.append(USER_ID).append(" text,").append(DATA)
				.append(" text,").append(UPLOAD).append(" text").append(");");
		return sql.toString();
	}

	public static void saveFilterData(Context cxt, String data, String uid, int upload) {
		DBHelper db = new DBHelper(cxt);
		db.open();

		ContentValues values = new ContentValues();
		values.put(USER_ID, uid);
		values.put(DATA, data);
		values.put(UPLOAD, upload);

		// Uses the same upsert pattern as UserDao: update every row for this uid if one exists,
		// otherwise insert.
		Cursor cursor = db.findList(tableName, null, USER_ID + " = ?",
				new String[] { uid }, null, null, null);

		if (cursor != null && (cursor.getCount() > 0)) {
			// update
			db.update(tableName, values, USER_ID + " = ?", new String[] { uid });
		} else {
			// save
			db.insert(tableName, values);
		}

		cursor.close();
		db.close();
	}

	public static Tita findFilter(Context cxt, String uid) {
		DBHelper db = new DBHelper(cxt);
		db.open();

		Tita tita = null;

		Cursor cursor = db.findList(tableName, null, USER_ID + " = ?",
				new String[] { uid }, null, null, null);

		// When several rows share the uid, the loop keeps the last row's data; with no match the
		// method returns null.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				tita = getFilter(cursor);
			}
		}

		cursor.close();
		db.close();
		return tita;
	}

	private static Tita getFilter(Cursor cursor) {
		Tita tita = new Tita();

		tita.json = cursor.getString(cursor.getColumnIndex(DATA));

		return tita;
	}

	/**
	 * 更新上传状态
	 * 
	 * @param context
	 * @param uid
	 */
	public static void updateUploadState(Context context, String uid) {
		DBHelper db = new DBHelper(context);
		db.open();

		ContentValues values = new ContentValues();
		values.put(USER_ID, uid);
		// Rewrites uid with its own value and sets only the flag to 0; the data column is left as
		// it is.
		values.put(UPLOAD, 0); // 已上传

		db.update(tableName, values, USER_ID + " = ?", new String[] { uid });

		db.close();

	}

	public static void deleteFiler(Context context, String uid) {
		DBHelper db = new DBHelper(context);
		db.open();

		db.delete(tableName, USER_ID + " = ?", new String[] { uid });

		db.close();
	}

	public static String getJSONArray(Context context, String uid) {
		DBHelper db = new DBHelper(context);
		String data = "";
		Cursor cursor = null;
		try {
			db.open();

			// Selects only rows for this uid whose upload flag is "1"; with no such row, or on an
			// exception, the empty string set above is returned, and with several rows the last
			// one wins.
			cursor = db.findList(tableName, null, USER_ID
					+ " = ?and "
					+ "upload" +  " = ? ", new String[] {
					uid, "1" }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					data = cursor.getString(cursor.getColumnIndex(DATA));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}

		return data;
	}
}
