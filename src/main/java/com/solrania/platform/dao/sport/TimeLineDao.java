/*
 * Stores TimeLine records in a SQLite table, one row per segment, tied to a user id and a
 * sportTime string. Every method that touches the database opens its own DBHelper, runs one
 * insert, query, delete or update, and closes it again, so no connection is shared between calls.
 * All reads go through initTimeLine, which maps a cursor row back into a TimeLine. The isUpdate
 * column tracks upload status: the NoUpdate queries return rows still at 1, and the two update
 * methods set the flag to 0 or back to 1.
 */
package com.solrania.platform.dao.sport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;

import java.util.ArrayList;
import java.util.List;

public class TimeLineDao {
	/**
	 * Table name shared by the create statement and every insert, query, delete and update below.
	 */
	public static final String TABLENAME = "timeLine";

	public static final String ID = "_id";
	public static final String UID = "uid";
	/**
	 * Holds the TimeLine's own id from getId, kept apart from the local _id primary key.
	 */
	public static final String WEBID = "web_id";
	public static final String ADDRESS = "address";
	public static final String STARTTIME = "starttime";
	public static final String ENDTIME = "endtime";
	public static final String COORDLIST = "coordlist";
	public static final String SPORTTIME = "sportTime";
	public static final String MOVEORSTOP = "moveOrStop";
	public static final String DISTANCE = "distance";
	public static final String STEP = "step";
	public static final String START_STEP = "startStep";
	public static final String END_STEP = "endStep";
	public static final String TOTALTIME = "totalTime";
	public static final String CALORIES = "calories";
	public static final String ISUPDATE = "isUpdate";

	/**
	 * Builds the CREATE TABLE text from the column constants, so renaming a constant renames the
	 * column; 'if not exists' lets it run when the table is already there.
	 */
	public static final String createSql$TimeLineTable() {
		return "create table if not exists " + TABLENAME + " (" + ID + " INTEGER PRIMARY KEY," + UID + " INTEGER," + WEBID + " INTEGER," + ADDRESS + " TEXT," +
				STARTTIME + " TEXT," + ENDTIME + " TEXT," + COORDLIST + " TEXT," + SPORTTIME + " TEXT," + MOVEORSTOP + " INTEGER," + DISTANCE + " INTEGER,"
				+ STEP + " INTEGER," + START_STEP + " INTEGER," + END_STEP + " INTEGER," 
				+ TOTALTIME + " INTEGER," + CALORIES + " INTEGER," + ISUPDATE + " INTEGER);";
	}

	/**
	 * Copies each TimeLine field into ContentValues under its column and inserts one row,
	 * returning what DBHelper.insert returns. The uid argument, not the entity's own uid field,
	 * fills the uid column, so the caller decides which user owns the row.
	 */
	public static final long insert(Context context, TimeLine coordinates, String uid) {
		ContentValues values = new ContentValues();
		values.put(UID, uid);
		values.put(WEBID, coordinates.getId());
		values.put(ADDRESS, coordinates.getAddress());
		values.put(STARTTIME, coordinates.getStartTime());
		values.put(ENDTIME, coordinates.getEndTime());
		values.put(COORDLIST, coordinates.getCoodList());
		values.put(MOVEORSTOP, coordinates.getMoveOrStop());
		values.put(SPORTTIME, coordinates.getSportTime());
		values.put(DISTANCE, coordinates.getDistance());
		values.put(STEP, coordinates.getStep());
		values.put(START_STEP, coordinates.startStep);
		values.put(END_STEP, coordinates.endStep);
		values.put(TOTALTIME, coordinates.getTotalTime());
		values.put(CALORIES, coordinates.getCalories());
		values.put(ISUPDATE, coordinates.isUpdate);

		long id = 0;
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		id = dbHelper.insert(TABLENAME, values);
		dbHelper.close();
		return id;
	}

	/**
	 * Goes through insert item by item, so each item opens and closes its own DBHelper; an empty
	 * list writes nothing.
	 */
	public static final void insertList(Context context, List<TimeLine> coordinates, User user) {
		for (TimeLine timeLine : coordinates) {
			insert(context, timeLine, user.uid);
		}
	}

	/**
	 * Returns one user's rows for one sportTime, with both values bound as ? arguments; no match
	 * gives an empty list, not null.
	 */
	public static final List<TimeLine> query(Context context, String sportTime, User user) {
		List<TimeLine> list = new ArrayList<TimeLine>(9);
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.findList(TABLENAME, null, SPORTTIME + "=? and " + UID + "=?", new String[] { sportTime, user.uid }, null, null, null);
		// The count check only skips the loop; moveToNext would also stop at once on an empty
		// cursor.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TimeLine coordinates = initTimeLine(cursor);
				list.add(coordinates);
			}
		}
		// Both the cursor and the helper are closed before returning, so callers get plain
		// objects.
		cursor.close();
		dbHelper.close();
		return list;
	}

	public static final List<TimeLine> queryALL(Context context, User user) {
		List<TimeLine> list = new ArrayList<TimeLine>(9);
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.findList(TABLENAME, null, UID + "=?", new String[] { user.uid }, null, null, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TimeLine coordinates = initTimeLine(cursor);
				list.add(coordinates);
			}
		}
		cursor.close();
		dbHelper.close();
		return list;
	}

	/**
	 * Picks the user's rows whose isUpdate is 1, which is TimeLine.UPDATE_FAIL and the entity
	 * default, so rows stay here until updateStepUpdateFinish marks them.
	 */
	public static final List<TimeLine> queryAllNoUpdate(Context context, User user) {
		List<TimeLine> list = new ArrayList<TimeLine>(9);
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.findList(TABLENAME, null, UID + "=? and " + ISUPDATE + "=?", new String[] { user.uid, "1" }, null, null, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TimeLine coordinates = initTimeLine(cursor);
				list.add(coordinates);
			}
		}
		cursor.close();
		dbHelper.close();
		return list;
	}

	/**
	 * Like queryAllNoUpdate, narrowed to one sportTime.
	 */
	public static final List<TimeLine> queryNoUpdate(Context context, String sportTime, User user) {
		List<TimeLine> list = new ArrayList<TimeLine>(9);
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		Cursor cursor = dbHelper.findList(TABLENAME, null, SPORTTIME + "=? and " + UID + "=? and " + ISUPDATE + "=?", new String[] { sportTime, user.uid, "1" }, null, null, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TimeLine coordinates = initTimeLine(cursor);
				list.add(coordinates);
			}
		}
		cursor.close();
		dbHelper.close();
		return list;
	}

	/**
	 * Removes the user's rows for one sportTime; true means at least one row matched, so repeating
	 * the call with the same arguments returns false.
	 */
	public static final boolean delete(Context context, String sportTime, String uid) {
		int row = 0;
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		row = dbHelper.delete(TABLENAME, SPORTTIME + "=? and " + UID + "=?", new String[] { sportTime, uid });
		dbHelper.close();
		return row > 0;
	}

	/**
	 * A null where clause deletes every row of every user; returns false when the table was
	 * already empty.
	 */
	public static final boolean deleteALL(Context context) {
		int row = 0;
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		row = dbHelper.delete(TABLENAME, null, null);
		dbHelper.close();
		return row > 0;
	}

	/**
	 * Sets isUpdate to UPDATE_SUCCESS (0) for one user and sportTime, which takes those rows out
	 * of both NoUpdate queries.
	 */
	public static final void updateStepUpdateFinish(Context context, String sportTime, String uid) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put(ISUPDATE, TimeLine.UPDATE_SUCCESS);
		dbHelper.update(TABLENAME, values, UID + "=? and " + SPORTTIME + "=?", new String[] { uid, sportTime });
		dbHelper.close();
	}

	/**
	 * Sets isUpdate to UPDATE_FAIL (1) on all of the user's rows whatever their sportTime, so
	 * queryAllNoUpdate returns them all again.
	 */
	public static final void updateStepUpdateFail(Context context, String uid) {
		DBHelper dbHelper = new DBHelper(context);
		dbHelper.open();
		ContentValues values = new ContentValues();
		values.put(ISUPDATE, TimeLine.UPDATE_FAIL);
		dbHelper.update(TABLENAME, values, UID + "=?", new String[] { uid });
		dbHelper.close();
	}

	/**
	 * Reads the current cursor row by column name, so the column order in the table does not
	 * matter; the coordinate text passes through setCoodList(String), which stores an empty value
	 * as '[]'.
	 */
	private static TimeLine initTimeLine(Cursor cursor) {
		TimeLine coordinates = new TimeLine();
		coordinates.setId(cursor.getInt(cursor.getColumnIndex(WEBID)));
		coordinates.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
		coordinates.setStartTime(cursor.getLong(cursor.getColumnIndex(STARTTIME)));
		coordinates.setEndTime(cursor.getLong(cursor.getColumnIndex(ENDTIME)));
		coordinates.setCoodList(cursor.getString(cursor.getColumnIndex(COORDLIST)));
		coordinates.setMoveOrStop(cursor.getInt(cursor.getColumnIndex(MOVEORSTOP)));
		coordinates.setSportTime(cursor.getString(cursor.getColumnIndex(SPORTTIME)));
		coordinates.setDistance(cursor.getFloat(cursor.getColumnIndex(DISTANCE)));
		coordinates.setStep(cursor.getInt(cursor.getColumnIndex(STEP)));
		coordinates.startStep = cursor.getInt(cursor.getColumnIndex(START_STEP));
		coordinates.endStep = cursor.getInt(cursor.getColumnIndex(END_STEP));
	
		coordinates.setCalories(cursor.getInt(cursor.getColumnIndex(CALORIES)));
		coordinates.isUpdate = cursor.getInt(cursor.getColumnIndex(ISUPDATE));
		return coordinates;
	}
}
