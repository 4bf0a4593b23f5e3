/*
 * Stores and reads user profiles in a local SQLite table through DBHelper, keyed by uid, and marks
 * the current user with "1" in the defualt column. Every method opens its own DBHelper, runs one
 * query or write, and closes it before returning, so no connection is shared between calls.
 * saveUserInfo writes profiles, emptyDefaultUser clears the mark on every row, and getDefault and
 * getDefaultUserInfo read it back. Callers that want exactly one default row must clear the mark
 * before saving a user whose udefualt is "1". If several rows hold "1", getDefaultUserInfo reads
 * only the first one the query returns.
 */
package com.solrania.platform.dao.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.UserManager;
import com.solrania.platform.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDao {

	public static final String USER_TABLE = "user_table";

	public static final String USER_ROW = "row";
	public static final String USER_ID = "uid";
	public static final String USER_ACCOUNT = "account";
	public static final String USER_PWD = "password";
	public static final String USER_NAME = "name";
	public static final String USER_SEX = "sex";
	public static final String USER_HEIGHT = "height";
	public static final String USER_WEIGHT = "weight";
	public static final String USER_BIRTHDAY = "birthday";
	public static final String USER_REGION = "region";
	public static final String USER_HEAD = "head";
	public static final String USER_DEFAULT = "defualt";

	/**
	 * Builds the create statement for the user table, where every column is text except the
	 * integer primary key row; height and weight are also text, but getDefaultUserInfo reads them
	 * with getFloat and so relies on SQLite converting the stored text.
	 */
	public static String sql$UserTable() {
		StringBuffer sql = new StringBuffer();
		sql.append("create table if not exists ").append(USER_TABLE)
				.append(" (").append(USER_ROW)
				.append(" INTEGER PRIMARY KEY,").append(USER_DEFAULT)
				.append(" text,").append(USER_ACCOUNT).append(" text,")
				.append(USER_PWD).append(" text,").append(USER_ID)
				.append(" text,").append(USER_NAME).append(" text,")
				.append(USER_SEX).append(" text,").append(USER_BIRTHDAY)
				.append(" text,").append(USER_HEIGHT).append(" text,")
				.append(USER_WEIGHT).append(" text,").append(USER_REGION)
				.append(" text,").append(USER_HEAD).append(" text);");
		return sql.toString();
	}

	public static void saveUserInfo(Context context, User user) {
		DBHelper db = new DBHelper(context);
		db.open();

		ContentValues values = new ContentValues();
		values.put(USER_ID, user.uid);
		values.put(USER_DEFAULT, user.udefualt);
		values.put(USER_NAME, user.uname);
		values.put(USER_SEX, user.usex);
		values.put(USER_HEIGHT, user.uheight);
		values.put(USER_WEIGHT, user.uweight);
		values.put(USER_BIRTHDAY, user.ubirthday);
		values.put(USER_REGION, user.ucity);
		values.put(USER_HEAD, user.uhead);
		values.put(USER_ACCOUNT, user.uaccount);
		values.put(USER_PWD, user.upwd);

		// Acts as an upsert keyed by uid: if any row already has this uid, all its columns are
		// overwritten, otherwise a new row is inserted. With duplicate uids, the update rewrites
		// every matching row.
		Cursor cursor = db.findList(USER_TABLE, null, USER_ID + " = ?",
				new String[] { user.uid }, null, null, null);

		if (cursor.getCount() > 0) {
			// update
			db.update(USER_TABLE, values, USER_ID + " = ?",
					new String[] { user.uid });
		} else {
			// save
			db.insert(USER_TABLE, values);
		}

		cursor.close();
		db.close();
	}

	/**
	 * Fills the caller's User object in place instead of returning one; when no row is marked "1",
	 * or the query throws, the object keeps whatever values it already had.
	 */
	public static void getDefaultUserInfo(Context context, User user) {

		Cursor cursor = null;

		DBHelper db = new DBHelper(context);
		try {

			db.open();
			cursor = db.findList(USER_TABLE, null, USER_DEFAULT + " = ?",
					new String[] { "1" }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				// Moves from before the first row to the first row, so only the first match is
				// copied even when several rows are marked default.
				cursor.moveToNext();
				user.udefualt = cursor.getString(cursor
						.getColumnIndex(USER_DEFAULT));
				user.uaccount = cursor.getString(cursor
						.getColumnIndex(USER_ACCOUNT));
				user.upwd = cursor.getString(cursor
						.getColumnIndex(USER_PWD));
				user.uid = cursor.getString(cursor.getColumnIndex(USER_ID));
				user.uname = cursor.getString(cursor
						.getColumnIndex(USER_NAME));
				user.usex = cursor.getString(cursor
						.getColumnIndex(USER_SEX));
				user.uheight = cursor.getFloat(cursor
						.getColumnIndex(USER_HEIGHT));
				user.uweight = cursor.getFloat(cursor
						.getColumnIndex(USER_WEIGHT));
				user.ubirthday = cursor.getString(cursor
						.getColumnIndex(USER_BIRTHDAY));
				user.ucity = cursor.getString(cursor
						.getColumnIndex(USER_REGION));
				user.uhead = cursor.getString(cursor
						.getColumnIndex(USER_HEAD));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				db.close();
			}
		}

		return;

	}

	/**
	 * Returns true when at least one row has the default flag "1", and false on an exception; only
	 * the row count decides the result.
	 */
	public static boolean getDefault(Context context) {

		boolean doexit = false;
		Cursor cursor = null;

		DBHelper db = new DBHelper(context);
		try {

			db.open();
			cursor = db.findList(USER_TABLE, null, USER_DEFAULT + " = ?",
					new String[] { "1" }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				doexit = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
				db.close();
			}
		}

		return doexit;

	}

	/**
	 * Reports whether any stored row has this exact account value; nothing from the row itself is
	 * read.
	 */
	public static boolean findLogined(Context context, String account) {

		boolean doexit = false;
		Cursor cursor = null;

		DBHelper db = new DBHelper(context);
		try {

			db.open();
			cursor = db.findList(USER_TABLE, null, USER_ACCOUNT + " = ?",
					new String[] { account }, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToNext();
				doexit = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
				db.close();
			}
		}

		return doexit;

	}

	public static void emptyDefaultUser(Context context) {
		DBHelper db = new DBHelper(context);
		db.open();
		ContentValues values = new ContentValues();
		values.put(USER_DEFAULT, "0");
		// A null where clause makes the update hit every row, so afterwards no user is marked
		// default.
		db.update(USER_TABLE, values, null, null);
		db.close();
	}

	/**
	 * 获取所有用户，没有本地头像时使用默认头像
	 * 
	 * @param context
	 * @return
	 */
	public static List<UserManager> getAllUser(Context context) {
		// Returns one UserManager per table row, in query order; if an exception occurs part-way
		// through, the rows collected so far are still returned.
		Cursor cursor = null;

		DBHelper db = new DBHelper(context);
		List<UserManager> userList = new ArrayList<UserManager>();
		try {
			db.open();
			cursor = db.findList(USER_TABLE, null, null, null, null, null, null);

			while (cursor.moveToNext()) {
				UserManager userManager = new UserManager();
				userManager.uid = cursor.getString(cursor
						.getColumnIndex(USER_ID));
				userManager.account = cursor.getString(cursor
						.getColumnIndex(USER_ACCOUNT));
				userManager.name = cursor.getString(cursor
						.getColumnIndex(USER_NAME));
				userManager.password = cursor.getString(cursor
						.getColumnIndex(USER_PWD));
				String headPath = FileUtils.getHeadUri(context,
						userManager.uid);

				if (headPath == null) {
					headPath = "assets://" + FileUtils
							.getDefaultHeadimgUri(context);
				} else {

					headPath = "file://" + headPath;
				}

				userManager.headPath = headPath;
				userList.add(userManager);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				db.close();
			}
		}

		return userList;

	}

	/**
	 * 获得用户计划默认值
	 * 
	 * @param weight 体重
	 * @return int
	 */
	public static int getUserDefaultPlanValue(float weight) {
		// Weight 0 falls back to 60, giving (int)(1920 * 60 / 70) = (int)1645.7 = 1645; a weight
		// of 70 gives exactly 1920. The cast truncates toward zero.
		float kg =  weight == 0 ? 60 : weight;// 如果体重为0，则默认为60公斤
		int defValue; // 计划默认值
		defValue = (int) (1920 * kg / 70);
		return defValue;
	}

	public static int deleteUser(Context context, String uid) {
		int row = 0;
		DBHelper db = new DBHelper(context);
		try {
			db.open();
			// Returns the number of rows deleted: 0 when no row has this uid or when the delete
			// throws.
			row = db.delete(USER_TABLE, USER_ID + "=?", new String[] { uid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return row;
	}

}
