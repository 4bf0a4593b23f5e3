/*
 * Static helpers that turn the current time, or stored day and minute counts, into formatted
 * strings, and that read or write boolean flags in the private SharedPreferences file "temp_sms".
 * Day numbers count from local midnight of a fixed base date. parseCurrentDateToDays and
 * parseDaysToDate both use 2014-01-01 as day 1, so one converts back what the other produces.
 * parseDaysToDateByHere counts from 2013-01-01 as day 0. Each method builds its own
 * SimpleDateFormat, which uses the device's default time zone.
 */
package com.solrania.platform.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * Name of the preferences file shared by getBoolean and setBoolean.
	 */
	private static final String TEMP_SMS = "temp_sms";

	/**
	 * 現在の日付を日数に分析（2014-01-01を1日目とする）
	 * 
	 * @return 日数、失敗時は1
	 */
	public static int parseCurrentDateToDays() {
		try {
			long currentMil = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 基準の時間を設定
			String initDateStr = "2014-01-01";
			Date initDate = sdf.parse(initDateStr);
			long initMil = initDate.getTime();
			// Whole days elapsed, truncated, plus 1: at noon on 2014-01-03 the gap is 2.5 days,
			// giving 2 + 1 = 3.
			int day = (int) ((currentMil - initMil) / 1000 / 60 / 60 / 24) + 1;
			return day;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * 数字が表す日付をtoStringのフォーマットしている日付
	 * 
	 * @param dateInt
	 * @return toString のフォーマットしている日付
	 */
	@SuppressLint("SimpleDateFormat")
	public static String parseDaysToDate(int dateInt) {
		String dateStr = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 基準の時間を設定
			String initDateStr = "2014-01-01";
			Date initDate = sdf.parse(initDateStr);
			// Day 1 maps to the base date itself, so day 32 adds 31 days and gives "2014-02-01".
			long dayMil = (dateInt - 1) * 24 * 60 * 60 * 1000L;
			initDate.setTime(initDate.getTime() + dayMil);
			dateStr = sdf.format(initDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 数字が表す日付をtoStringのフォーマットしている日付
	 * 
	 * @param dateInt
	 * @return toString のフォーマットしている日付
	 */
	@SuppressLint("SimpleDateFormat")
	public static String parseDaysToDateByHere(int dateInt) {
		String dateStr = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 基準の時間を設定
			String initDateStr = "2013-01-01";
			Date initDate = sdf.parse(initDateStr);
			// No minus one here: day 0 is 2013-01-01 and day 31 gives "2013-02-01".
			long dayMil = dateInt * 24 * 60 * 60 * 1000L;
			initDate.setTime(initDate.getTime() + dayMil);
			dateStr = sdf.format(initDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 現在の時刻と数値の時刻とのtoStringの時間フォーマット
	 * 
	 * @param minutes
	 *            現在時刻に加える分数
	 */
	public static String parseMinToTime(int minutes) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		// A negative count moves backwards in time; only hours and minutes are printed, so from
		// 23:50 adding 20 gives "00:10".
		long intervalTime = minutes * 60 * 1000;
		long future = now + intervalTime;
		Date futureDate = new Date();
		futureDate.setTime(future);
		return sdf.format(futureDate);
	}

	/**
	 * 基準日とする数時刻とのtoStringの時間フォーマット
	 * 
	 * @param minutes
	 * @param date
	 *            yyyy-MM-dd
	 */
	public static String parseTime(int minutes, String date) throws ParseException {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		// Throws ParseException to the caller if date does not match yyyy-MM-dd; a parsed value
		// stands for local midnight of that day.
		Date initDate = sdf1.parse(date);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		long intervalTime = minutes * 60 * 1000;
		// Only the time of day is printed, so 90 gives "01:30" and 1500 wraps past midnight to
		// "01:00".
		long future = initDate.getTime() + intervalTime;
		Date futureDate = new Date();
		futureDate.setTime(future);
		return sdf.format(futureDate);
	}

	/**
	 * 現在の時刻の時間、分に分け、また結合して分で、また数字の形で
	 */
	@SuppressLint("SimpleDateFormat")
	public static int parseCurrentTimeToMinutes() {
		// Both formats read the same Date object, so hour and minute come from one instant; 09:05
		// gives 9*60+5 = 545.
		Date currentDate = new Date();
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		String hourStr = hourFormat.format(currentDate);

		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		String minuteStr = minuteFormat.format(currentDate);
		return Integer.parseInt(hourStr) * 60 + Integer.parseInt(minuteStr);
	}

	/**
	 * システム時間を取ります。
	 * 
	 * @return String
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getSysTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		return date;
	}

	// [시스템 날짜 받기]
	public static String getCurrentDate() {
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		Date date = new Date();
		String dateStr = dateFormat.format(date);
		return dateStr;
	}

	/**
	 * SharedPreferencesから真偽値を読み出す
	 * 
	 * @param context
	 *            現在のコンテキスト
	 * @return SharedPreference 情報
	 */
	public static boolean getBoolean(Context context, String name, boolean values) {
		// values is returned when no entry is stored under name.
		SharedPreferences srp = context.getSharedPreferences(TEMP_SMS, Context.MODE_PRIVATE);
		return srp.getBoolean(name, values);
	}

	/**
	 * SharedPreferencesに真偽値を書き込む
	 * 
	 * @param context
	 * @param name
	 * @param values
	 */
	public static void setBoolean(Context context, String name, boolean values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(TEMP_SMS, Context.MODE_PRIVATE).edit();
		editor.putBoolean(name, values);
		// commit() writes to storage before returning, unlike apply().
		editor.commit();
	}

	/**
	 * システムの現在時刻をString型に戻す
	 */
	public static final String getSystemDate() {
		// Gives the same yyyy-MM-dd text as getCurrentDate.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString().trim();
	}

	// 処理なし
	public static final void getYestarday(String today) {
	}

}
