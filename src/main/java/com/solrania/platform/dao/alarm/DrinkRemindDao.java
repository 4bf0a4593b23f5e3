/*
 * Stores drink reminders per user id in the drinkRemind table. One method builds the CREATE
 * statement that DBHelper runs. The others each open a DBHelper, run a single query, insert,
 * update or delete filtered by uid, then close it. Insert and update pass the tip through
 * getTipSId, so only a known tip string id is written.
 */
package com.solrania.platform.dao.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.R;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.alarm.DrinkRemind;

import java.util.ArrayList;
import java.util.List;

public class DrinkRemindDao {
	public static final String ROW = "row";
	/** 提示语* */
	public static final String TIPS = "tipsId";

	/** 数据表名称* */
	public static final String TABLE = "drinkRemind";

	/** 提醒编号*** */
	public static final String REMIND_ID = "remind_id";
	/** 时间*** */
	public static final String TIME = "remind_time";
	/** 日期*** */
	public static final String DATE = "date";
	/** 是否开启*** */
	public static final String ISOPEN = "isOpen";

	/**
	 * Produces "create table if not exists drinkRemind (row INTEGER PRIMARY KEY,uid text,remind_id
	 * INTEGER,remind_time INTEGER,date text,isOpen INTEGER,tipsId INTEGER);"; inserts never set
	 * row, so SQLite assigns it as the rowid.
	 */
	public static String sql$DrinkRemindTable() {
		StringBuilder sb = new StringBuilder();

		sb.append("create table if not exists " + TABLE + " (");
		sb.append(ROW + " INTEGER PRIMARY KEY,");
		sb.append("uid" + " text,");
		sb.append(REMIND_ID + " INTEGER,");
		sb.append(TIME + " INTEGER,");
		sb.append(DATE + " text,");
		sb.append(ISOPEN + " INTEGER,");
		sb.append(TIPS + " INTEGER"+");");
		
		return sb.toString();
	}

	/**
	 * 查询所有记录
	 * 
	 * @param context
	 */
	public static List<DrinkRemind> queryAll(Context context, String uid) {
		List<DrinkRemind> reminds = new ArrayList<DrinkRemind>();
		DBHelper dbh;
		Cursor c;
		dbh = new DBHelper(context);
		dbh.open();

		// Returns an empty list when the uid has no rows; no order is given, so rows come back in
		// whatever order SQLite uses.
		c = dbh.findList("drinkRemind", null, "uid = ?", new String[] { uid }, null, null, null);
		while (c.moveToNext()) {
			DrinkRemind remind = new DrinkRemind();
			remind.id = c.getInt(c.getColumnIndex(REMIND_ID));
			remind.time = c.getLong((c.getColumnIndex(TIME)));
			remind.date = c.getString(c.getColumnIndex(DATE));
			remind.isOpen=c.getInt(c.getColumnIndex(ISOPEN));
			remind.remindTipsId=c.getInt(c.getColumnIndex(TIPS));
			reminds.add(remind);
		}
		c.close();
		dbh.close();

		return reminds;
	}

	
	/**
	 * 保存表中闹铃提醒
	 * 
	 * @param context
	 */
	public static void insertRemind(Context context, DrinkRemind drink, String uid) {
		DBHelper dbh = new DBHelper(context);
		dbh.open();
		ContentValues initialValues = new ContentValues();
		initialValues.put("uid", uid);
		initialValues.put(REMIND_ID, drink.id);
		initialValues.put(TIME, drink.time);
		initialValues.put(DATE, drink.date);
		initialValues.put(ISOPEN, drink.isOpen);
		// For example, a reminder whose remindTipsId is 0, or any id outside the six tips, is
		// saved with drink_tips.
		initialValues.put(TIPS, getTipSId(drink));
		dbh.open();
		dbh.insert("drinkRemind", initialValues);
		dbh.close();
	}
	
	/**
	 * 取提示语资源id，不是已知提示语时使用默认提示语
	 */
	private static int getTipSId(DrinkRemind drink) {
		int id = drink.remindTipsId;
		// The six listed tips keep their id; every other value falls to default and becomes
		// drink_tips.
		switch (id) {
		case R.string.remind_tips1:
		case R.string.remind_tips2:
		case R.string.remind_tips3:
		case R.string.remind_tips4:
		case R.string.remind_tips5:
		case R.string.remind_tips6:
			break;
		default:
			id = R.string.drink_tips;
			break;
		}
		return id;
	}

	/**
	 * 更新表中闹铃提醒
	 * 
	 * @param context
	 */
	public static void updateRemind(Context context, DrinkRemind drink, String uid) {
		DBHelper dbh = new DBHelper(context);
		dbh.open();

		ContentValues initialValues = new ContentValues();
		initialValues.put("uid", uid);
		initialValues.put(REMIND_ID, drink.id);
		initialValues.put(TIME, drink.time);
		initialValues.put(DATE, drink.date);
		initialValues.put(ISOPEN, drink.isOpen);
		initialValues.put(TIPS, getTipSId(drink));

		dbh.open();
		String whereArgs[] = { uid, drink.id + "" };
		// Matches on both uid and remind_id, with the id bound as text and compared through the
		// INTEGER column's affinity; when no row matches nothing is written, so the reminder must
		// have been inserted first.
		dbh.update("drinkRemind", initialValues, "uid = ? and remind_id = ?", whereArgs);
		dbh.close();
	}

	/**
	 * 删除指定的闹铃提醒
	 * 
	 * @param context
	 * @param remind
	 * @param uid
	 */
	public static void delAllDevice(Context context, DrinkRemind remind, String uid) {
		DBHelper dbh = new DBHelper(context);
		dbh.open();
		// Removes only the rows where both uid and remind_id match, not every reminder of the
		// user.
		dbh.delete("drinkRemind", "uid = ? and remind_id=?", new String[] { uid, remind.id + "" });
		dbh.close();

	}

}
