/*
 * Stores drinks on nine days in a row last month and one drink early today, then checks the
 * drinking history's day view, its month view and the dialog that a tapped column opens. The test
 * reads DrinkingHistory's own fields (tc.list, trend_rel_Scroll, w) to count columns, scroll and
 * aim a touch. tapColumn copies the activity's mapping from x to column, so it must change
 * whenever that mapping does.
 */
package com.solrania.platform.drinking;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.DrinkingHistory;
import com.solrania.platform.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.Arrays;

/** J17: the drinking history by day and by month, and a column's drinks in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class DrinkingHistoryTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void daysMonthsAndADaysDrinks() throws Exception {
		// Fresh account; the drinks below are stored under its uid.
		Drinks.account();
		LocalDate today = LocalDate.now();
		// The second day of last month keeps all nine days inside one month whatever today is: day
		// 2 plus 8 is day 10.
		LocalDate first = today.minusMonths(1).withDayOfMonth(2);
		// Two 400 ml drinks make the first day's 800 ml, which is read back after scrolling to it.
		Drinks.drank(400, first.atTime(8, 15), first.atTime(13, 40));
		// One 400 ml drink on each of the next eight days: nine days with drinks and 4000 ml in
		// all last month.
		for (int d = 1; d <= 8; d++) {
			Drinks.drank(400, first.plusDays(d).atTime(9, 0));
		}
		// 00:05 puts the drink on today's date, which is more than twenty days after day 10 of
		// last month.
		Drinks.drank(500, today.atTime(0, 5));
		MainActivity main = Drinks.launch();
		main.findViewById(R.id.health_rel_left).performClick();
		DrinkingHistory history = Drinks.start(DrinkingHistory.class, Drinks.started(main, DrinkingHistory.class));
		// Runs the posted work so the columns are built and scrolled before they are read.
		ShadowLooper.idleMainLooper();

		// ten days, scrolled to today; scrolling back selects the first day
		assertEquals(10, history.tc.list.size());
		// The selected column starts at today's 500 ml.
		assertEquals("500", Drinks.text(history, R.id.history_water));
		history.trend_rel_Scroll.scrollTo(0, 0);
		// 800 ml of the 2000 ml goal gives the 40 % shown.
		assertEquals("800", Drinks.text(history, R.id.history_water));
		assertEquals("40 %", Drinks.text(history, R.id.drinking_history_complete));
		// Taps the first column, which opens the dialog listing that day's drinks.
		tapColumn(history, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(first.toString(), ((TextView) dialog.findViewById(R.id.dialog_drink_history_title)).getText().toString());
		ListView drinks = (ListView) dialog.findViewById(R.id.dialog_drink_history_list);
		// The day's drinks in time order, shown with seconds.
		assertEquals(Arrays.asList("08:15:00", "13:40:00"), Drinks.rows(drinks, R.id.list_item_health_text_time));
		assertEquals(Arrays.asList("400 ml", "400 ml"), Drinks.rows(drinks, R.id.list_item_health_text_water));

		// by month: a month's column is its average day, its dialog lists its days
		history.findViewById(R.id.history_text_month).performClick();
		ShadowLooper.idleMainLooper();
		// Two columns: last month and this month.
		assertEquals(2, history.tc.list.size());
		// Last month's column is 4000 ml over its nine days with drinks, integer-divided: 444.
		assertEquals(4000 / 9, history.tc.list.get(0).drink);
		tapColumn(history, 0);
		dialog = ShadowDialog.getLatestDialog();
		// The dialog title is the month, the yyyy-MM prefix of the ISO date.
		assertEquals(first.toString().substring(0, 7),
				((TextView) dialog.findViewById(R.id.dialog_drink_history_title)).getText().toString());
		drinks = (ListView) dialog.findViewById(R.id.dialog_drink_history_list);
		// One row per day with drinks; the first row is the first day with its 800 ml total.
		assertEquals(9, drinks.getAdapter().getCount());
		assertEquals(first.toString(), Drinks.rows(drinks, R.id.list_item_health_text_time).get(0));
		assertEquals("800 ml", Drinks.rows(drinks, R.id.list_item_health_text_water).get(0));
	}

	/** Lifts a finger over the column of that entry, as DrinkingHistory reads the touch. */
	private static void tapColumn(DrinkingHistory history, int entry) {
		// The middle of the entry's column: each entry spans 2w, so entry 0 with w 20 and no
		// scroll lands at x 20, plus an offset of 16.7 times the historyscore_tb dimension, minus
		// the current scroll.
		float x = (2 * entry + 1) * history.w - history.trend_rel_Scroll.getScrollX()
				+ 16.7f * history.getResources().getDimension(R.dimen.historyscore_tb);
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both the looper's uptime; y is fixed at 10.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0);
		history.findViewById(R.id.trend_rel_column).dispatchTouchEvent(up);
		// Runs the work the touch posts, so the dialog exists before getLatestDialog reads it.
		ShadowLooper.idleMainLooper();
	}
}
