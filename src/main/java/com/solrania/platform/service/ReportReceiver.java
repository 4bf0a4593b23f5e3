/*
 * Schedules and handles reminder alarms through AlarmManager broadcasts. onReceive handles four
 * actions. The report reminder is ignored, and a drink reminder reschedules itself one day later,
 * saves the new time and posts a notification. A tita reminder posts a notification, and boot
 * re-arms the saved drink reminders. The static set and cancel helpers build matching
 * PendingIntents, so a cancel only hits an alarm built with the same action and request code.
 * Times are stored in milliseconds but shifted in whole minutes.
 */
package com.solrania.platform.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.solrania.platform.R;
import com.solrania.platform.activity.Welcome;
import com.solrania.platform.dao.alarm.DrinkRemindDao;
import com.solrania.platform.entity.alarm.DrinkRemind;

import java.util.List;

public class ReportReceiver extends BroadcastReceiver {

	private static final String BC_ACTION = "com.solrania.ReportRemind";

	private static final String ALARM_TIME = "alarmTime";

	public static boolean isSetGetReportTime = false;

	private static final String DRINK_REMIND_ACTION = "com.solrania.DrinkRemind";

	private static final String TITA_REMIND_ACTION = "com.solrania.TitaRemind";

	/**
	 * One day in minutes, added to a drink reminder each time it fires or is found past due at
	 * boot.
	 */
	public static long drinkRemindTime = 24 * 60;

	public static String startFormReceiver = "startFormReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BC_ACTION)) {
			// 报告提醒不做处理
		} else if (intent.getAction().equals(DRINK_REMIND_ACTION)) {
			// The reminder arrives as the Serializable extra that setDrinkReminAlarm put in.
			DrinkRemind remind = (DrinkRemind) intent.getSerializableExtra("alarm");
			// The round trip through minutes drops the seconds: 90,500 ms becomes 1 minute, plus
			// 1440 gives 1441 minutes, which is 86,460,000 ms.
			remind.time = minuteToMillion(millionToMinute(remind.time) + drinkRemindTime);
			// 设置闹钟
			setDrinkReminAlarm(context, remind);
			// 更新数据库
			DrinkRemindDao.updateRemind(context, remind, "-1");
			// 设置通知栏提示
			setDrinkReminNotification(context, remind.id, remind.remindTipsId);
		} else if (intent.getAction().equals(TITA_REMIND_ACTION)) {
			// A missing extra gives 0, which then also becomes the notification id.
			long time = intent.getLongExtra("tita", 0);
			// 设置通知栏提示
			setTitaReminNotification(context, time);
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// 开机重新设定
			resetAlarm(context);
		}
	}

	/**
	 * @Description 开机重新设定
	 * @param context
	 */
	private void resetAlarm(Context context) {
		// 恢复提醒设置
		List<DrinkRemind> list = DrinkRemindDao.queryAll(context, "-1");
		DrinkRemind remind = null;

		// Whole minutes, so the check below compares against the start of the current minute.
		long currentTime = millionToMinute(System.currentTimeMillis());
		for (int i = 0; i < list.size(); i++) {
			remind = list.get(i);
			// Only reminders whose isOpen is 0 are re-armed; the others get no alarm after a
			// reboot.
			if (remind.isOpen == 0) {
				// 设置闹钟
				if (remind.time > minuteToMillion(currentTime)) {
					// 判断提醒时间是否大于当前时间 如果大于当前时间，直接 设置闹钟
					setDrinkReminAlarm(context, remind);
				} else {
					// 否则就进入下一个闹钟周期，推迟 24 *60 分钟
					remind.time = minuteToMillion(millionToMinute(remind.time) + drinkRemindTime);
					// 设置闹钟
					setDrinkReminAlarm(context, remind);
					// Only the postponed case is written back, since a future time already matches
					// what was queried. It is postponed by one day only once, so a reminder more
					// than a day overdue still ends up with a past time.
					DrinkRemindDao.updateRemind(context, remind, "-1");
				}
			}
		}
	}

	/**
	 * The report reminder (BC_ACTION), armed for time; the receiver does nothing with it.
	 */
	public static void setAlarm(Context mContext, long time) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getReportIntent(mContext, time);
		// Cancelling first clears any earlier report alarm before the new one is set, and
		// RTC_WAKEUP wakes the device at wall-clock time.
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}

	/**
	 * Cancels the report reminder; extras are not compared, so any time matches.
	 */
	public static void cancleAlarm(Context mContext) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getReportIntent(mContext, 0));
	}

	/**
	 * When the next report reminder is due: one day from now.
	 */
	public static long getTime() {
		return System.currentTimeMillis() + minuteToMillion(24 * 60);
	}

	private static PendingIntent getReportIntent(Context mContext, long time) {
		Intent infentService = new Intent();
		infentService.setAction(BC_ACTION);
		infentService.putExtra(ALARM_TIME, time);
		// Request code 0 is shared by every report alarm, so only one can exist at a time.
		return PendingIntent.getBroadcast(mContext, 0, infentService, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * @Description 设置每日喝水提醒
	 * @param mContext
	 * @param remind
	 */
	public static void setDrinkReminAlarm(Context mContext, DrinkRemind remind) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent infentService = new Intent();
		infentService.setAction(DRINK_REMIND_ACTION);
		infentService.putExtra("alarm", remind);
		// Request code remind.id gives each reminder its own alarm, and FLAG_CANCEL_CURRENT
		// replaces a pending intent that still holds old extras.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, remind.id, infentService, PendingIntent.FLAG_CANCEL_CURRENT);

		am.cancel(pi);

		am.set(AlarmManager.RTC_WAKEUP, remind.time, pi);
	}

	/**
	 * @Description 取消每日喝水提醒
	 * @param mContext
	 * @param remind
	 */
	public static void cancleDrinkReminAlarm(Context mContext, DrinkRemind remind) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent infentService = new Intent();
		infentService.setAction(DRINK_REMIND_ACTION);
		infentService.putExtra("alarm", remind);
		// Built exactly as in setDrinkReminAlarm so that it matches the armed alarm.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, remind.id, infentService, PendingIntent.FLAG_CANCEL_CURRENT);

		am.cancel(pi);
	}

	/**
	 * @Description 设置tita提醒
	 * @param mContext
	 * @param time
	 */
	public static void setTitaReminAlarm(Context mContext, long time) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent infentService = new Intent();
		infentService.setAction(TITA_REMIND_ACTION);
		infentService.putExtra("tita", time);
		// The cast keeps only the low 32 bits of the time, so cancelling needs the same time value
		// to produce the same request code.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) time, infentService, PendingIntent.FLAG_CANCEL_CURRENT);

		am.cancel(pi);

		am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}

	/**
	 * @Description 取消 tita 提醒
	 * @param mContext
	 * @param time
	 */
	public static void cancleTitaReminAlarm(Context mContext, long time) {
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent infentService = new Intent();
		infentService.setAction(TITA_REMIND_ACTION);
		infentService.putExtra("tita", time);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) time, infentService, PendingIntent.FLAG_CANCEL_CURRENT);

		am.cancel(pi);
	}

	/**
	 * @Description 设置 每日喝水提醒通知栏
	 * @param mContext
	 * @param id
	 *            通知栏id
	 * @param remindTipsId
	 *            提示需要喝多少水
	 */
	public static void setDrinkReminNotification(Context mContext, int id, int remindTipsId) {
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

		Bitmap btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_solrania_90);
		mBuilder.setContentIntent(getDrinkRemindIntent(mContext)).setDefaults(Notification.DEFAULT_ALL) // 设置默认的提示音，振动方式，灯光
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setLargeIcon(btm).setSmallIcon(R.drawable.icon_solrania_32)
				.setContentText(mContext.getString(remindTipsId)).setContentTitle("Moikit");
		Notification notification = mBuilder.build();
		// Assigning replaces the builder's flags: the notification clears when tapped and does not
		// alert again if re-posted while still showing.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		// Using remind.id as the notification id means the reminder's next firing replaces its old
		// notification.
		mNotificationManager.notify(id, notification);

	}

	/**
	 * @Description 设置 tita提醒通知栏
	 * @param mContext
	 * @param time
	 *            提醒时间，同时用作通知栏id
	 */
	public static void setTitaReminNotification(Context mContext, long time) {
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

		Bitmap btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_solrania_90);
		mBuilder.setContentIntent(getDrinkRemindIntent(mContext)).setDefaults(Notification.DEFAULT_ALL) // 设置默认的提示音，振动方式，灯光
				.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setLargeIcon(btm).setSmallIcon(R.drawable.icon_solrania_32)
				.setContentTitle("Moikit").setContentText(mContext.getString(R.string.tita_tips));
		Notification notification = mBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		// The id is the time truncated to int, the same value used as the alarm's request code.
		mNotificationManager.notify((int) time, notification);

	}

	/**
	 * 
	 * @Description 跳转到欢迎界面
	 * @param mContext
	 * @return
	 */
	public static PendingIntent getDrinkRemindIntent(Context mContext) {
		Intent intent = new Intent(mContext, Welcome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 1 is shared by drink and tita notifications, so both open the Welcome
		// screen through the same pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, 16);
		return pendingIntent;
	}

	/**
	 * @Description 换成分钟：
	 * @param time
	 * @return
	 */
	public static long millionToMinute(long time) {
		// Integer division truncates, so 119,999 ms gives 1 minute.
		return time / 60 / 1000;
	}

	/**
	 * @Description 转成毫秒
	 * @param time
	 * @return
	 */
	public static long minuteToMillion(long time) {
		// For example, 1440 minutes gives 86,400,000 ms.
		return 60 * time * 1000;
	}

}
