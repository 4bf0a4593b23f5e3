/*
 * Keeps each user's body-measurement records in a local SQLite table, physical_table, keyed by a
 * uid column and a date string, and syncs them with a server. Writes go through savePhysical,
 * which updates the row for a uid and date if one exists and otherwise inserts; insert instead
 * deletes that uid and date first and then inserts a full row. The isFinish column drives the sync
 * cycle: queryNoFinish collects rows marked 1, updateWeightDate sends them as JSON through
 * WeightHttp.uploadWeight, updatePhysicalFinishState turns 1 into 0, and parsingPhysicalData drops
 * a user's rows marked 0 before saving the server's copy with isFinish 0. The read methods share
 * one pattern: open a fresh DBHelper, run a query, map rows with initPhysical or a single column,
 * and return an empty or default result when nothing matches or an exception is caught. Dates are
 * filtered and sorted as text, so ranges and ordering hold only if the stored date strings sort in
 * time order.
 */
package com.solrania.platform.dao.physical;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.WeightHttp;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers. Each method that touches the table creates its own DBHelper per call,
 * so calls share no connection or transaction.
 */
public class PhysicalDao {
    public static final String PL_TABLE = "physical_table";
    public static final String PL_ROW = "row";//行号（主键）
    public static final String PL_DATE = "date";//日期
    public static final String PL_TIME = "time";//时间
    public static final String PL_WEIGHT = "weight";//体重
    public static final String PL_FAT = "fat";//脂肪
    public static final String PL_MUSCLE = "muscle";// 肌肉
    public static final String PL_WET = "wet";// 水分
    public static final String PL_BONE = "bone";// 骨量
    public static final String PL_VISCERA = "viscera";// 脏器
    public static final String PL_BASE = "base";// 基础代谢
    public static final String PL_BMI = "bmi";// bmi
    public static final String PL_RESISTANCE = "resistance";// 阻抗值
    /**
     * queryNoFinish selects rows on this flag at value 1, updatePhysicalFinishState flips it from
     * 1 to 0, and parsingPhysicalData deletes the user's rows at 0 before the server copy is
     * saved.
     */
    public static final String PL_ISFINISH = "isFinish";//数据是否需要上传 1为待上传,0为已上传

    public PhysicalDao() {
    }

    //创建一个数据库表
    public static String sql$PhysicalTable() {
        // Because of "if not exists", running this against a database that already has the table
        // changes nothing, so a later column change here would not reach an existing table. row is
        // an INTEGER PRIMARY KEY, which SQLite fills in when an insert leaves it out. There is no
        // unique constraint on uid and date: one row per user per day is kept only by
        // savePhysical's lookup and insert's prior delete.
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(PL_TABLE + " (");
        sb.append(PL_ROW + " INTEGER PRIMARY KEY,");
        // The user id column has no constant, and every query in this class spells it as the
        // literal "uid", so a rename must change all of them.
        sb.append("uid" + " text,");// 用户id
        sb.append(PL_DATE + " text,");// 日期
        sb.append(PL_TIME + " text,");// 时间
        sb.append(PL_WEIGHT + " REAL,");// 体重
        sb.append(PL_FAT + " REAL,");// 脂肪
        sb.append(PL_MUSCLE + " REAL,");// 肌肉
        sb.append(PL_WET + " REAL,");// 水分
        sb.append(PL_BONE + " REAL,");// 骨量
        sb.append(PL_VISCERA + " REAL,");// 脏器
        sb.append(PL_BASE + " REAL,");// 基础代谢
        sb.append(PL_RESISTANCE + " REAL,");// 阻抗
        sb.append(PL_BMI + " REAL,");
        sb.append(PL_ISFINISH + " INTEGER" + ");");// 是否需要上传
        return sb.toString();
    }

    /**
     * 保存体侧数据，
     */
    @SuppressLint("NewApi")
    public static void savePhysical(Context mContext, Physical tempPhysical,String mUid) {
        DBHelper dbHelper = new DBHelper(mContext);
        dbHelper.open();
        ContentValues values = new ContentValues();

        values.put("uid", mUid);
        values.put(PL_ISFINISH, tempPhysical.isUpdate);

        // Each measurement is added only when it is non-zero, and date and time only when
        // non-empty. On an update the left-out columns keep their stored values; on an insert they
        // stay NULL. For example, weight 0.0f with fat 20.5f writes fat and leaves the stored
        // weight as it was. date and time must not be null, because equals is called on them.
        if (!tempPhysical.date.equals("")) {
            values.put(PL_DATE, tempPhysical.date);
        }
        if (tempPhysical.weight != 0.0f) {
            values.put(PL_WEIGHT, CtUtils.bigDecimals(tempPhysical.weight, 1));
        }
        if (tempPhysical.fat != 0.0f) {
            values.put(PL_FAT, CtUtils.bigDecimals(tempPhysical.fat, 1));
        }

        if (tempPhysical.muscle != 0.0f) {
            values.put(PL_MUSCLE, CtUtils.bigDecimals(tempPhysical.muscle, 1));
        }
        if (tempPhysical.wet != 0.0f) {
            values.put(PL_WET, CtUtils.bigDecimals(tempPhysical.wet, 1));
        }
        if (tempPhysical.bone != 0.0f) {
            values.put(PL_BONE, CtUtils.bigDecimals(tempPhysical.bone, 1));
        }

        if (tempPhysical.viscera != 0.0f) {
            values.put(PL_VISCERA, CtUtils.bigDecimals(tempPhysical.viscera, 1));
        }
        if (tempPhysical.base != 0.0f) {
            values.put(PL_BASE, CtUtils.bigDecimals(tempPhysical.base, 1));
        }
        if (tempPhysical.bmi != 0.0f) {
            values.put(PL_BMI, CtUtils.bigDecimals(tempPhysical.bmi, 1));
        }
        // resistance goes in as the raw float, without the CtUtils.bigDecimals step the other
        // measurements get.
        if (tempPhysical.resistance != 0.0f) {
            values.put(PL_RESISTANCE, tempPhysical.resistance);
        }
        if (!tempPhysical.time.equals("")) {
            values.put(PL_TIME, tempPhysical.time);
        }
        values.put(PL_ISFINISH, tempPhysical.isUpdate);

        // Looks for an existing row for this user and date. The update below reuses the same where
        // clause, so every matching row is overwritten.
        Cursor dbCursor = dbHelper.findList(PL_TABLE, null, "uid" + " = ?" + "and " + PL_DATE + " = ?",
            new String[] { mUid, tempPhysical.date }, null, null, null);

        // On a match, only the columns present in values change and the row number is kept; with
        // no match, a new row is inserted. The cursor is used only for its count.
        if (dbCursor != null && dbCursor.getCount() > 0) {
            dbHelper.update(PL_TABLE, values,
                "uid" + " = ?" + "and " + PL_DATE + " = ?", new String[] { mUid, tempPhysical.date });
        } else {
            dbHelper.insert(PL_TABLE, values);
        }

        dbCursor.close();
        dbHelper.close();
    }

    /**
     * 保存体侧数据，
     */
    public final static void insert(Context mContext, Physical tempPhysical, User mUser) {
        // Unlike savePhysical, this writes every column, zeros and empty strings included, and
        // replaces rather than merges. deletePhysical first removes all rows for this uid and date
        // on its own DBHelper, and then one new row is inserted.
        DBHelper dbHelper = new DBHelper(mContext);
        dbHelper.open();
        deletePhysical(mContext,mUser.uid, tempPhysical);
        ContentValues values = new ContentValues();
        values.put("uid", mUser.uid);
        values.put(PL_ISFINISH, tempPhysical.isUpdate);
        values.put(PL_DATE, tempPhysical.date);
        values.put(PL_WEIGHT, CtUtils.bigDecimals(tempPhysical.weight, 1));
        values.put(PL_FAT, CtUtils.bigDecimals(tempPhysical.fat, 1));
        values.put(PL_MUSCLE, CtUtils.bigDecimals(tempPhysical.muscle, 1));
        values.put(PL_WET, CtUtils.bigDecimals(tempPhysical.wet, 1));
        values.put(PL_BONE, CtUtils.bigDecimals(tempPhysical.bone, 1));
        values.put(PL_VISCERA, CtUtils.bigDecimals(tempPhysical.viscera, 1));
        values.put(PL_BASE, CtUtils.bigDecimals(tempPhysical.base, 1));
        values.put(PL_BMI, CtUtils.bigDecimals(tempPhysical.bmi, 1));
        values.put(PL_RESISTANCE, tempPhysical.resistance);
        values.put(PL_TIME, tempPhysical.time);
        values.put(PL_ISFINISH, tempPhysical.isUpdate);
        dbHelper.insert(PL_TABLE, values);
        dbHelper.close();
    }

    /**
     * 保存体侧数据数据
     *
     * @param mContext
     * @param physicalList
     * @param mUid
     */

    public final static void insertPhysicalList(Context mContext, List<Physical> physicalList,String mUid) {

        // Each element is upserted with its own savePhysical call and database open. Two elements
        // with the same date end up as one row, with the later one's non-zero fields winning.
        for (Physical physical : physicalList) {
            savePhysical(mContext, physical,mUid);
        }
    }


    /**
     * 查询月数据
     *
     * @param mContext
     * @param mUid
     * @return
     */
    @SuppressLint("Range")
    public static ArrayList<Physical> queryMonth(Context mContext,String mUid) {
        ArrayList<Physical> physicalList = new ArrayList<Physical>();
        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            // Groups the user's rows by the first seven characters of date, because SQLite's
            // substr starting at 0 with length 8 returns seven characters, and averages weight per
            // group into the alias sm. The resulting date holds that prefix, not a full date. avg
            // skips NULL weights, so days inserted without a weight don't pull the average down.
            dbCursor = dbHelper.findList(PL_TABLE, new String[] { "substr(" + PL_DATE + ",0,8) as month",
                            "avg(" + PL_WEIGHT + ") as sm" },
                    "uid" + " = ?", new String[] { mUid }, "substr(" + PL_DATE + ",0,8)",
                    null, "substr(" + PL_DATE + ",0,8) asc");
            if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    Physical physical = new Physical();
                    // Only date and the averaged weight are filled in from the cursor; the other
                    // fields keep what a new Physical holds.
                    physical.date = dbCursor.getString(dbCursor.getColumnIndex("month"));
                    physical.weight = dbCursor.getFloat(dbCursor.getColumnIndex("sm"));
                    physicalList.add(physical);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
            dbHelper.close();
        }
        return physicalList;
    }

    /**
     * 查询某一天的体侧结果
     *
     * @param mContext
     * @param currentDate
     * @param mUid
     * @return
     */
    @SuppressLint("Range")
    public static Physical queryPhysical(Context mContext,
                                         String currentDate,String mUid) {
        // Starts as an empty Physical, which is returned unchanged when no row matches or the
        // query fails.
        Physical physical = new Physical();

        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            // Filtering on one date together with GROUP BY date leaves at most one row, so the
            // loop assigns once. When several stored rows share that day, SQLite takes the column
            // values from one of them.
            dbCursor = dbHelper.findList(PL_TABLE, null,
                    "uid" + " = ?" + "and " + PL_DATE + " = ?",
                    new String[] { mUid, currentDate }, PL_DATE, null, null);
            if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    physical = initPhysical(dbCursor);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
                dbHelper.close();
            }
        }
        return physical;
    }

    /**
     * 查询所有未上传的体侧结果
     *
     * @param mContext
     * @param mUser
     * @return
     */
    @SuppressLint("Range")
    public static List<Physical> queryNoFinish(Context mContext, User mUser) {
        List<Physical> mPhysicalList = new ArrayList<Physical>();
        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            // isFinish has INTEGER affinity, so SQLite converts the bound text "1" to the number 1
            // before comparing, and pending rows match. Ordering by date ascending makes
            // updateWeightDate build its upload oldest first.
            dbCursor = dbHelper.findList(PL_TABLE, null,
                    "uid" + " = ?" + " and " + PL_ISFINISH + " = ?",
                    new String[] { mUser.uid, "1" },  null,
                    null, PL_DATE + " asc");
            if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    Physical physical = initPhysical(dbCursor);
                    mPhysicalList.add(physical);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {

                dbCursor.close();
                dbHelper.close();
            }
        }
        return mPhysicalList;
    }

    /**
     * 查询所有数据,用来绘制折线图
     *
     * @param mContext
     * @param mUid
     * @param currentDate
     * @return
     */
    @SuppressLint("Range")
    public static ArrayList<Float> queryWeightList(Context mContext, String mUid,
                                                   String currentDate) {
        ArrayList<Float> weightList = new ArrayList<Float>();
        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            // Returns one weight per stored date up to and including currentDate, oldest first,
            // because GROUP BY date collapses a day's rows into one. The <= is a text comparison.
            // Only weights are returned, so callers lose which date each value belongs to.
            dbCursor = dbHelper.findList(PL_TABLE, null,
                    "uid" + " =? and " + PL_DATE + " <=?",
                    new String[] { mUid, currentDate }, PL_DATE, null,
                    PL_DATE + "  asc");
            if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    Float weight = dbCursor.getFloat(dbCursor
                            .getColumnIndex(PL_WEIGHT));
                    weightList.add(weight);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
                dbHelper.close();
            }
        }
        return weightList;
    }

    /**
     * 查询所有数据,用来绘制折线图
     *
     * @param mContext
     * @param mUid
     * @return
     */
    @SuppressLint("Range")
    public static ArrayList<Physical> queryAll(Context mContext, String mUid) {
        ArrayList<Physical> weightList = new ArrayList<Physical>();
        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            // Runs the same query as queryWeightList with today's date from CtUtils.getDateToday
            // as the upper bound, but returns whole rows through initPhysical, so entries stamped
            // after today are left out.
            dbCursor = dbHelper.findList(PL_TABLE, null,
                    "uid" + " =? and " + PL_DATE + " <=?", new String[] {
                            mUid, CtUtils.getDateToday() }, PL_DATE, null,
                    PL_DATE + "  asc");
            if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    Physical physical = initPhysical(dbCursor);
                    weightList.add(physical);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
                dbHelper.close();
            }
        }
        return weightList;
    }

    /**
     * 查询所有数据，按日期倒序
     *
     * @param mContext
     * @param mUid
     * @return
     */
    @SuppressLint("Range")
    public static ArrayList<Physical> queryAllByMyData(Context mContext, String mUid) {
        ArrayList<Physical> weightList = new ArrayList<Physical>();
        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            // Identical to queryAll except that it orders by date descending, so the newest day
            // comes first.
            dbCursor = dbHelper.findList(PL_TABLE, null,
                    "uid" + " =? and " + PL_DATE + " <=?", new String[] {
                            mUid, CtUtils.getDateToday() }, PL_DATE, null,
                    PL_DATE + "  desc");
            if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    Physical physical = initPhysical(dbCursor);
                    weightList.add(physical);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
                dbHelper.close();
            }
        }
        return weightList;
    }

    /**
     * 查询某一天的所有数据
     *
     * @param mContext
     * @param mUid
     * @param currentDate
     * @return
     */
    @SuppressLint("Range")
    public static ArrayList<Float> queryWeightListByDate(Context mContext,
                                                         String mUid, String currentDate) {
        ArrayList<Float> weightList = new ArrayList<Float>();
        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            // Equality on date together with GROUP BY date yields at most one row, so the list
            // holds zero or one weight.
            dbCursor = dbHelper.findList(PL_TABLE, null,
                    "uid" + " = ?" + " and " + PL_DATE + "= ?",
                    new String[] { mUid, currentDate }, PL_DATE, null,
                    PL_DATE + "  asc");
            if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    Float weight = dbCursor.getFloat(dbCursor
                            .getColumnIndex(PL_WEIGHT));
                    weightList.add(weight);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
                dbHelper.close();
            }
        }
        return weightList;
    }

    /**
     * 查询某一天的所有数据
     *
     * @param mContext
     * @param mUid
     * @param currentDate
     * @return
     */
    @SuppressLint("Range")
    public static ArrayList<Physical> queryPhysicalByDate(Context mContext,
                                                          String mUid, String currentDate) {
        ArrayList<Physical> physicals = new ArrayList<Physical>();
        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            dbCursor = dbHelper.findList(PL_TABLE, null,
                    "uid" + " = ?" + " and " + PL_DATE + "= ?",
                    new String[] { mUid, currentDate }, PL_DATE + " and " + PL_TIME, null,
                    PL_DATE + "  asc");
            // Each matching row is mapped through initPhysical, which needs every column; the null
            // projection above supplies them.
            if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    Physical physical = initPhysical(dbCursor);
                    physicals.add(physical);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
                dbHelper.close();
            }
        }
        return physicals;
    }

    /**
     * 查询指定日期及之前有数据的所有日期
     *
     * @param mContext
     * @param mUid
     * @param date
     * @return
     */
    @SuppressLint("Range")
    public static ArrayList<String> queryDataList(Context mContext, String mUid, String date) {
        ArrayList<String> dateList = new ArrayList<String>();
        Cursor dbCursor = null;
        DBHelper dbHelper = new DBHelper(mContext);
        try {
            dbHelper.open();
            // Because of GROUP BY date, each stored date appears once, in ascending text order,
            // bounded above by date.
            dbCursor = dbHelper.findList(PL_TABLE, null,
                    "uid" + " = ?" + " and " + PL_DATE + "<=?", new String[] {
                            mUid, date }, PL_DATE, null,
                    PL_DATE + "  asc");
             if (dbCursor != null && dbCursor.getCount() > 0) {
                while (dbCursor.moveToNext()) {
                    String date1 = dbCursor.getString(dbCursor.getColumnIndex(PL_DATE));
                    dateList.add(date1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
                dbHelper.close();
            }
        }
        return dateList;
    }

    /**
     * 删除体侧数据，tempPhysical 为 null 时清空整张表
     *
     * @param mContext
     */
    public static void deletePhysical(Context mContext,String mUid, Physical tempPhysical) {
        DBHelper dbHelper = new DBHelper(mContext);
        dbHelper.open();
        // A null tempPhysical removes every row of every user, since the null where clause ignores
        // mUid. Otherwise only rows for mUid on tempPhysical.date are deleted.
        if (tempPhysical == null) {
            dbHelper.delete(PL_TABLE, null,null);
        } else {
            dbHelper.delete(PL_TABLE, "uid" + "=?" + " and " + PL_DATE + "=?", new String[] {mUid,tempPhysical.date });
        }
        dbHelper.close();
    }

    /**
     * 将体重上传状态置为false
     *
     * @param context
     * @param mUid
     */
    public static void updatePhysicalFinishState(Context context,String mUid) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.open();
        ContentValues values = new ContentValues();
        values.put(PL_ISFINISH, 0);
        // Only this user's rows still marked 1 change to 0; rows already at 0 and other users'
        // rows are untouched. From then on, parsingPhysicalData treats them as uploaded and
        // deletes them before saving server data.
        dbHelper.update(PL_TABLE, values,"uid" + " = ?" + "and " + PL_ISFINISH + " = ?", new String[] {mUid, "1" });
        dbHelper.close();
    }

    /**
     * 更新用户的体重数据
     *
     * @throws JSONException
     */
    public static final void updateWeightDate(Context Context, User mUser)
            throws JSONException {
        // Each pending row becomes one object holding its date and a one-element data array with
        // value, bmi, time and resistance. The array is sent even when empty, as "[]". This method
        // doesn't change isFinish, so rows stay pending until updatePhysicalFinishState runs.
        List<Physical> physicalList = queryNoFinish(Context, mUser);
        JSONArray weightArray = new JSONArray();
        JSONObject weightObject;
        JSONArray weightInfor;
        for (Physical physical : physicalList) {
            weightObject = new JSONObject();
            weightObject.put("date", physical.date);
            weightInfor = new JSONArray();
            JSONObject subObject = new JSONObject();
            subObject.put("value",
                    CtUtils.bigDecimals(physical.weight, 1));
            subObject.put("bmi", CtUtils.bigDecimals(physical.bmi, 1));
            subObject.put("time", physical.time);
            // 传阻抗值给服务器
            subObject.put("resistance", physical.resistance + "");
            weightInfor.put(subObject);
            weightObject.put("data", weightInfor);
            weightArray.put(weightObject);
        }
        WeightHttp.uploadWeight(Context, weightArray.toString());

    }

    /**
     * 初始化Physical对象
     */
    @SuppressLint("Range")
    public static Physical initPhysical(Cursor dbCursor) {
        // The cursor must be positioned on a row and include every column named here, because
        // getColumnIndex gives -1 for a missing column. The aggregate projection in queryMonth
        // therefore can't be mapped with this method.
        Physical physical = new Physical();
        physical.date = dbCursor.getString(dbCursor.getColumnIndex(PL_DATE));
        physical.weight = dbCursor.getFloat(dbCursor.getColumnIndex(PL_WEIGHT));
        physical.fat = dbCursor.getFloat(dbCursor.getColumnIndex(PL_FAT));
        physical.muscle = dbCursor.getFloat(dbCursor.getColumnIndex(PL_MUSCLE));
        physical.wet = dbCursor.getFloat(dbCursor.getColumnIndex(PL_WET));
        physical.bone = dbCursor.getFloat(dbCursor.getColumnIndex(PL_BONE));
        physical.viscera = dbCursor.getFloat(dbCursor
                .getColumnIndex(PL_VISCERA));
        physical.base = dbCursor.getFloat(dbCursor.getColumnIndex(PL_BASE));
        physical.bmi = dbCursor.getFloat(dbCursor.getColumnIndex(PL_BMI));
        physical.resistance = dbCursor.getFloat(dbCursor.getColumnIndex(PL_RESISTANCE));
        physical.time = dbCursor.getString(dbCursor.getColumnIndex(PL_TIME));
        physical.resistance= dbCursor.getFloat(dbCursor.getColumnIndex(PL_RESISTANCE));
        return physical;
    }

    /**
     * 解析服务器返回的体重数据并保存到本地
     *
     * @param respObject
     * @param Context
     * @param mUser
     * @throws JSONException
     */
    public static void parsingPhysicalData(JSONArray respObject, Context Context,
                                           User mUser) throws JSONException {
        // This clears only mUser's rows that are already uploaded before the server copy is
        // written back. Rows still waiting for upload and other users' rows are kept.
        DBHelper dbHelper = new DBHelper(Context);
        dbHelper.open();
        // Removing the user's rows at 0 first means a day the server no longer returns disappears
        // locally. A pending row for a day the server does return is then updated by savePhysical
        // with the server's non-zero fields and isFinish 0.
        dbHelper.delete(PL_TABLE, "uid" + " = ?" + " and " + PL_ISFINISH + " = ?", new String[] {mUser.uid, "0"});
        dbHelper.close();
        List<Physical> physicalList = new ArrayList<Physical>();
        JSONObject dataObject;
        // An empty respObject still deletes the uploaded rows and then saves nothing.
        for (int i = 0; i < respObject.length(); i++) {
            dataObject = respObject.getJSONObject(i);
            Physical physical = new Physical();
            physical.date = dataObject.getString("wdate");
            // An empty wdata array makes length() - 1 equal -1, so getJSONObject throws
            // JSONException. Rows already saved for earlier entries stay in place.
            JSONArray dataObjectWdata = dataObject.getJSONArray("wdata");
            // 取当天最后一条记录
            JSONObject subObject = dataObjectWdata
                    .getJSONObject(dataObjectWdata.length() - 1);
            // getDouble throws JSONException when value is missing or not numeric, and the same
            // holds for bmi below; resistance and time are optional.
            physical.weight = (float) subObject.getDouble("value");
            if (subObject.has("resistance")) {
                physical.resistance = (float) subObject.getDouble("resistance");
                // Only a resistance strictly between 200 and 900 is copied into
                // CardCommon.resistance: 512 is copied, while 150 or 900 is not. Each entry may
                // overwrite it, so the last qualifying entry in array order is the one left there.
                // The saved row keeps resistance whatever its value.
                if (physical.resistance > 200.0f && physical.resistance < 900.0f) {
                        CardCommon.resistance = physical.resistance;
                }
            }
            if (subObject.has("time")) {
                physical.time = subObject.getString("time");
            }

            physical.bmi = (float) subObject.getDouble("bmi");
            // isUpdate 0 makes savePhysical write isFinish 0, so updateWeightDate does not upload
            // these rows again.
            physical.isUpdate = 0;
            physicalList.add(physical);
            // Saved one entry at a time through savePhysical, so non-zero values overwrite a
            // matching row and zero values leave its columns alone.
            savePhysical(Context, physical,mUser.uid);

        }

    }

}
