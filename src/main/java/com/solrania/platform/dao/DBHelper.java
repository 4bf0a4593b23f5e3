/*
 * Wraps one shared SQLite database for the app. The nested SQLiteOpenHelper creates every table
 * from the SQL strings that the DAO classes build, and it patches an older schema on upgrade.
 * DBHelper instances add thin wrappers over insert, delete, update, query and raw SQL. The open
 * helper and the database handle are static, so every instance works on the same connection, and
 * only the open counter belongs to each instance. open() must run before any data method, because
 * each of those methods uses the static db that open() assigns.
 */
package com.solrania.platform.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrania.platform.dao.alarm.DrinkRemindDao;
import com.solrania.platform.dao.game.RocketDao;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.sport.CoordinatesDao;
import com.solrania.platform.dao.sport.TimeLineDao;
import com.solrania.platform.dao.sport.TempStepDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.dao.water.TitaDao;
import com.solrania.platform.dao.water.WaterDao;

import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper {
	
	private static final String DATABASE_NAME = "platform.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open for a database
	 * stored at a lower version; a new install goes through onCreate instead.
	 */
	private static final int DATABASE_VERSION = 12;
	
	public static DatabaseHelper dbHelper;
	/**
	 * Static and shared by every DBHelper instance; it stays null until some instance has called
	 * open().
	 */
	private static SQLiteDatabase db;
	private Context mCtx = null;
	/**
	 * Counts open() calls on this instance only; just the first of them fetches the writable
	 * database.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper runs onCreate only when no database exists yet, so a fresh install
			// gets every table at the current version in one step.
			creatTable(db);
		}

		/**
		 * 创建所有表
		 * 
		 * @param db
		 */
		public void creatTable(SQLiteDatabase db) {
			// Go by the DAO called rather than the local name: tempStepTable holds StepDao's
			// statement, and stepTable below holds TempStepDao's.
			String userTable = UserDao.sql$UserTable();
			db.execSQL(userTable);
			String waterTable = WaterDao.sql$WaterTable();
			db.execSQL(waterTable);
			String physicalTable = PhysicalDao.sql$PhysicalTable();
			db.execSQL(physicalTable);
			String hardwareTable = HardwareDao.sql$HardwareTable();
			db.execSQL(hardwareTable);
			String tempStepTable = StepDao.sql$StepTable();
			db.execSQL(tempStepTable);
			String reportTable = ReportDao.sql$reportTable();
			db.execSQL(reportTable);
			String titaTable = TitaDao.sql$EveryCupTable();
			db.execSQL(titaTable);
			String filterTable = FilterDao.sql$FilterTable();
			db.execSQL(filterTable);
			String stepTable = TempStepDao.sql$TempStepTable();
			db.execSQL(stepTable);
			String drinkRemind = DrinkRemindDao.sql$DrinkRemindTable();
			db.execSQL(drinkRemind);
			String rocketTable = RocketDao.sql$RocketTable();
			db.execSQL(rocketTable);
			db.execSQL(TimeLineDao.createSql$TimeLineTable());
			db.execSQL(CoordinatesDao.sql$TempCoordinatesTable());

		}

		/**
		 * 根据表名删除表
		 * 
		 * @param tableName
		 * @return
		 */
		public String dropTable(String tableName) {
			// Only builds the statement, so the caller must still run it; IF EXISTS turns dropping
			// an absent table into a no-op rather than an error.
			return "DROP TABLE IF EXISTS " + tableName;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < newVersion) {
				// user_table is dropped and rebuilt here, so its rows are lost on upgrade; the
				// rocket and drinkRemind statements use "if not exists", so existing tables keep
				// their rows.
				db.execSQL(dropTable("user_table"));
				String user = UserDao.sql$UserTable();
				db.execSQL(user);
				String rocketTable = RocketDao.sql$RocketTable();
				db.execSQL(rocketTable);
				String everyCup = TitaDao.sql$EveryCupTable();
				db.execSQL(everyCup);
				String filter = FilterDao.sql$FilterTable();
				db.execSQL(filter);
				String drinkRemind = DrinkRemindDao.sql$DrinkRemindTable();
				db.execSQL(drinkRemind);

				// 查看drinkRemind表创建语句
				Cursor curstor = db.query("sqlite_master", null, "type=?", new String[] { "table" }, null, null, null);
				while (curstor.moveToNext()) {
					String tableName = curstor.getString(curstor.getColumnIndex("tbl_name"));
					String createSql = curstor.getString(curstor.getColumnIndex("sql"));
					if (tableName.equals("drinkRemind")) {
						if (!createSql.contains("tipsId")) {
							String newRemindTab = "ALTER TABLE drinkRemind ADD COLUMN tipsId integter;";
							db.execSQL(newRemindTab);
						}
					}
				}

			}
		}
	}

	public DBHelper(Context _context) {
		mCtx = _context;
	}

	/**
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public synchronized DBHelper open() throws SQLException {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(mCtx);
		}
		// A new DBHelper starts at zero, so its first open() fetches the database again;
		// SQLiteOpenHelper hands back its cached handle while that handle is still open.
		if (mOpenCounter.incrementAndGet() == 1) {
			db = dbHelper.getWritableDatabase();
		}
		return this;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return db;
	}

	public synchronized void close() {
		if (mOpenCounter.incrementAndGet() == 0) {
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * @param _table
	 * @param _initValues
	 * @return
	 */
	public long insert(String _table, ContentValues _initValues) {

		// Returns the new row id, or -1 on failure; because nullColumnHack is null, an empty
		// ContentValues cannot be inserted.
		return db.insert(_table, null, _initValues);
	}

	/**
	 * @param _table
	 * @param _whereClause
	 * @param _whereArgs
	 * @return
	 */
	public int delete(String _table, String _whereClause, String[] _whereArgs) {
		int returnValue;
		// Returns the number of rows removed; a null where clause removes every row.
		returnValue = db.delete(_table, _whereClause, _whereArgs);
		return returnValue;
	}

	/**
	 * @param _table
	 * @param _values
	 * @param _whereClause
	 * @param _whereArgs
	 * @return
	 */
	public int update(String _table, ContentValues _values, String _whereClause, String[] _whereArgs) {
		int returnValue;
		// Returns the number of rows changed, which is zero when nothing matches; no row is
		// inserted in that case.
		returnValue = db.update(_table, _values, _whereClause, _whereArgs);
		return returnValue;
	}

	/**
	 * 
	 * @param _table
	 * @param _columns
	 * @param _selection
	 *            where后的条件语句
	 * @param _selectionArgs
	 *            where后的条件语句中使用的参数值
	 * @param _groupBy
	 *            group by分组
	 * @param _having
	 *            having根据分组的汇总再做筛选
	 * @param _orderBy
	 *            order by排序
	 * @return
	 */
	public Cursor findList(String _table, String[] _columns, String _selection, String[] _selectionArgs, String _groupBy, String _having,
			String _orderBy) {
		// The caller owns the returned Cursor and must close it.
		return db.query(_table, _columns, _selection, _selectionArgs, _groupBy, _having, _orderBy);
	}

	/**
	 * 执行sql
	 */
	public void excuteSql(String _sql, Object[] _args) {
		// Meant for statements that return no rows; the args bind to the ? placeholders in order.
		db.execSQL(_sql, _args);
	}

	/**
	 * 执行sql
	 */
	public void excuteSql(String _sql) {
		db.execSQL(_sql);
	}

	/**
	 * 执行sql查询
	 */
	public Cursor rawQuery(String _sql, String args[]) {
		return db.rawQuery(_sql, args);
	}

}
