/*
 * Robolectric tests of drink reminders, opened from the App tab's grid. add and pick work the time
 * picker dialog. triggers reads the shadow AlarmManager's scheduled times, and next computes the
 * time each alarm is expected at. The tests fire an alarm and follow its notification into the
 * app. They cancel every alarm and send ACTION_BOOT_COMPLETED to check rescheduling. They also
 * work the five-reminder cap, editing, deleting, the master switch and a row's own switch.
 */
package com.solrania.platform.drinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.Welcome;
import com.solrania.platform.activity.version3.alarm.DrinkRemindActivity;
import com.solrania.platform.dao.alarm.DrinkRemindDao;
import com.solrania.platform.entity.alarm.DrinkRemind;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * J20: drink reminders set from the App tab; the alarm raises a notification that opens the app,
 * and a reboot sets the alarms again.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkRemindTest {

	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000.
	 */
	private static final long DAY = 86400000L;

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void reminderFiresNotificationThatOpensTheApp() throws Exception {
		DrinkRemindActivity screen = openReminders();
		// a morning time at least half an hour from now, so the day it falls on is certain
		int hour = LocalDateTime.now().getHour() == 7 ? 8 : 7;
		add(screen, hour, 30);
		long when = next(hour, 30);
		assertEquals(Arrays.asList(when), triggers());
		assertEquals(Arrays.asList(String.format("%02d:30", hour)), Drinks.rows(list(screen), R.id.clock));

		// the alarm's broadcast as the AlarmManager holds it
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		ShadowLooper.idleMainLooper();
		Context app = RuntimeEnvironment.getApplication();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.remind_tips1), shadowOf(shown.get(0)).getContentText().toString());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(Welcome.class.getName(), opens.getComponent().getClassName());
		// Drinks.past takes the test from the Welcome screen the notification opens on to the main
		// screen.
		MainActivity main = Drinks.past(Drinks.start(Welcome.class, opens));
		assertTrue(Drinks.drinking(main).isVisible());
		// the reminder comes again the next day
		assertEquals(Arrays.asList(when + DAY), triggers());
		assertEquals(when + DAY, DrinkRemindDao.queryAll(app, "-1").get(0).time);
	}

	@Test
	public void rebootSetsTheAlarmsAgain() throws Exception {
		DrinkRemindActivity screen = openReminders();
		// The hours wrap past midnight with % 24; for example, at 22:xx the reminders are at 01:00
		// and 04:00.
		int hour = (LocalDateTime.now().getHour() + 3) % 24;
		add(screen, hour, 0);
		add(screen, (hour + 3) % 24, 0);
		Context app = RuntimeEnvironment.getApplication();
		// the phone was off when the second one was due yesterday
		DrinkRemind stale = DrinkRemindDao.queryAll(app, "-1").get(1);
		// 06:00 yesterday in local time, in epoch milliseconds.
		long staleTime = LocalDate.now().minusDays(1).atTime(6, 0).atZone(ZoneId.systemDefault()).toInstant()
				.toEpochMilli();
		stale.time = staleTime;
		DrinkRemindDao.updateRemind(app, stale, "-1");
		// a reboot drops every alarm
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Each alarm is cancelled by its own PendingIntent, leaving none scheduled.
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			am.cancel(alarm.operation);
		}
		assertEquals(Collections.emptyList(), triggers());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// The stale reminder moves on by exactly one day, to 06:00 today, even if that time has
		// already passed. The list is sorted because triggers returns its times sorted.
		List<Long> expected = new ArrayList<Long>(Arrays.asList(next(hour, 0), staleTime + DAY));
		Collections.sort(expected);
		assertEquals(expected, triggers());
		assertEquals(staleTime + DAY, DrinkRemindDao.queryAll(app, "-1").get(1).time);
	}

	/**
	 * Up to five reminders; one is edited by tapping it and deleted by holding it; the master
	 * switch cancels the alarms and sets those of the open reminders again, and a reminder's own
	 * switch turns it off.
	 */
	@Test
	public void fiveAtMostEditDeleteAndSwitches() throws Exception {
		DrinkRemindActivity screen = openReminders();
		int h = LocalDateTime.now().getHour();
		for (int i = 1; i <= 5; i++) {
			// Five reminders at minute 15, 2, 4, 6, 8 and 10 hours from now; for example, h = 20
			// gives 22, 0, 2, 4 and 6.
			add(screen, (h + 2 * i) % 24, 15);
		}
		assertEquals(5, triggers().size());
		// A sixth reminder is refused with a toast, and the list stays at five rows.
		screen.findViewById(R.id.remind_add).performClick();
		assertEquals(screen.getString(R.string.remind_more_than), ShadowToast.getTextOfLatestToast());
		assertEquals(5, list(screen).getAdapter().getCount());

		// Tapping row 0 reopens the picker for that reminder. The new time (h+1):45 replaces the
		// alarm at (h+2):15 rather than adding one.
		list(screen).performItemClick(null, 0, 0);
		pick((h + 1) % 24, 45);
		assertTrue(triggers().contains(next((h + 1) % 24, 45)));
		assertTrue(!triggers().contains(next((h + 2) % 24, 15)));
		assertEquals(String.format("%02d:45", (h + 1) % 24), Drinks.rows(list(screen), R.id.clock).get(0));

		// The long-click listener is called directly on row 1, and confirming the dialog deletes
		// both the stored reminder and its (h+4):15 alarm.
		list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(4, DrinkRemindDao.queryAll(app, "-1").size());
		assertEquals(4, triggers().size());
		assertTrue(!triggers().contains(next((h + 4) % 24, 15)));

		// The master switch turned off leaves no alarms; turned back on, it schedules the four
		// open reminders again.
		screen.zongSwitch.performClick();
		assertEquals(Collections.emptyList(), triggers());
		screen.zongSwitch.performClick();
		assertEquals(4, triggers().size());

		// the row's switch, which the adapter numbers by its row
		list(screen).getAdapter().getView(0, null, list(screen)).findViewById(0).performClick();
		assertEquals(3, triggers().size());
		assertEquals(DrinkRemind.CLOSE, DrinkRemindDao.queryAll(app, "-1").get(0).isOpen);
	}

	/** Opens the reminders from the App tab of the main screen, as the user does. */
	private static DrinkRemindActivity openReminders() throws Exception {
		MainActivity main = Drinks.signIn();
		main.findViewById(R.id.main_tab_app).performClick();
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) main.findViewById(R.id.local_app_content);
		// Item 4 of the App tab's grid opens the reminders.
		grid.performItemClick(null, 4, 4);
		return Drinks.start(DrinkRemindActivity.class, Drinks.started(main, DrinkRemindActivity.class));
	}

	private static void add(DrinkRemindActivity screen, int hour, int minute) {
		screen.findViewById(R.id.remind_add).performClick();
		pick(hour, minute);
	}

	/** Sets the time in the open picker and confirms it. */
	private static void pick(int hour, int minute) {
		// The latest dialog is the picker opened by the add button or by tapping a row.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static ListView list(DrinkRemindActivity screen) {
		return (ListView) screen.findViewById(R.id.remind_content);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The times of the scheduled alarms, earliest first. */
	private static List<Long> triggers() {
		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			times.add(alarm.triggerAtTime);
		}
		// Sorting makes the comparisons independent of the order in which the alarms were set.
		Collections.sort(times);
		return times;
	}

	/** The next hour:minute after now, in milliseconds. */
	private static long next(int hour, int minute) {
		LocalDateTime at = LocalDate.now().atTime(hour, minute);
		// A time equal to now also moves to tomorrow; for example, at 10:00 both next(9, 30) and
		// next(10, 0) fall on the next day.
		if (!at.isAfter(LocalDateTime.now())) {
			at = at.plusDays(1);
		}
		return at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
