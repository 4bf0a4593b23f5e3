/*
 * Drives the older history screens under Robolectric against the test server, with a new account
 * signed in before each test. The helpers water and sample store a water record or a step sample
 * for that account through the DAOs. Each test then opens a screen with the intent its caller
 * would build and reads its views. History is checked for the water series and the date it hands
 * to HistoryDrinkActivity, and the weight and drink day screens for their stored values. Main's
 * grouping of step samples into move and stop segments is read after waiting on its timer thread,
 * and HistorySportActivity then shows it too.
 */
package com.solrania.platform.older;

import static com.solrania.platform.older.OlderHost.click;
import static com.solrania.platform.older.OlderHost.shown;
import static com.solrania.platform.older.OlderHost.start;
import static com.solrania.platform.older.OlderHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solrania.platform.Phone;
import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.History;
import com.solrania.platform.activity.HistoryDrinkActivity;
import com.solrania.platform.activity.HistorySportActivity;
import com.solrania.platform.activity.HistoryWeightActivity;
import com.solrania.platform.activity.Main;
import com.solrania.platform.activity.SportMapActivityVersion2;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.sport.TempStepDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.DrinkTemp;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.util.CtUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

/**
 * J32 and J39: the older history (History, from the health page's history button with the page's
 * type) and the day views it opens with the chosen date.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderHistoryTest {

	/**
	 * The account signed in for this test; its uid keys every record the helpers store.
	 */
	private User user;
	/**
	 * Yesterday's date as CtUtils formats it, the same string the day screens show as their title
	 * date.
	 */
	private String yesterday;

	/**
	 * Gets TestHost's server once for the class, before signIn posts to it.
	 */
	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Before
	public void signIn() throws Exception {
		// A new account for every test, so the records stored under its uid start from nothing on
		// the server side.
		user = OlderHost.signIn(RuntimeEnvironment.getApplication());
		yesterday = CtUtils.getDateOfYesterday();
	}

	/**
	 * Stores one water record for date; halfHours is the JSON list of half-hour amounts, e.g.
	 * "[0,0,0,200]" puts 200 in the fourth slot, which the drink day lists at 1:30.
	 */
	private void water(String date, int sum, String halfHours) {
		Water water = new Water();
		water.date = date;
		water.sum = sum;
		water.waterdrink = halfHours;
		WaterDao.saveWater(RuntimeEnvironment.getApplication(), water, user.uid);
	}

	@Test
	public void historyShowsTheWaterSeriesAndOpensTheDay() {
		CtUtils.saveBoolean(RuntimeEnvironment.getApplication(), "haveCuptime", true);
		water(yesterday, 1500, "[]");
		// With type 2, History opens on the water series, as the title check shows; yesterday's
		// 1500 ml is the value shown at the chosen bar.
		History history = start(History.class, new Intent().putExtra("type", 2));
		assertEquals(history.getString(R.string.history_water), text(history, R.id.main_title));
		assertEquals("1500", text(history, R.id.history_text_value));
		assertTrue(shown(history, R.id.history_bt_left));
		click(history, R.id.history_btn);
		// The history button starts the day view for the chosen bar and passes that bar's date as
		// the "date" extra.
		Intent day = Shadows.shadowOf(history).getNextStartedActivity();
		assertEquals(HistoryDrinkActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(yesterday, day.getStringExtra("date"));

		// the chart's scroll stopping on the gap after a bar chooses no day, and the button opens none
		history.onScrollChanged(history.trend_rel_Scroll, history.w, 0, 0, 0);
		click(history, R.id.history_btn);
		// getNextStartedActivity takes each intent off the queue, so null here means the second
		// click started nothing.
		assertNull(Shadows.shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void drinkDayListsItsHalfHours() {
		// 200 ml is in the fourth half-hour slot, index 3, so 3 × 30 minutes gives the row's
		// "1:30".
		water(yesterday, 200, "[0,0,0,200]");
		Activity day = start(HistoryDrinkActivity.class, new Intent().putExtra("date", yesterday));
		assertEquals(yesterday, text(day, R.id.title_date));
		assertEquals("200", text(day, R.id.drink_count));
		// The first row is already the 200 ml slot, so the three zero slots before it are not
		// listed.
		DrinkTemp row = (DrinkTemp) ((ListView) day.findViewById(R.id.history_weight_data_list))
				.getAdapter().getItem(0);
		assertEquals("1:30", row.date);
		assertEquals(200, row.value);
	}

	@Test
	public void weightDayShowsThatDaysWeight() {
		Physical physical = new Physical();
		physical.date = yesterday;
		physical.time = "08:00:00";
		physical.weight = 62.5f;
		// A single weight record at 08:00 yesterday, which the weight day shows as "62.5".
		PhysicalDao.savePhysical(RuntimeEnvironment.getApplication(), physical, user.uid);
		Activity day = start(HistoryWeightActivity.class, new Intent().putExtra("date", yesterday));
		assertEquals(yesterday, text(day, R.id.title_date));
		assertEquals("62.5", text(day, R.id.weight_count));
		// The button back to today is shown because the view is on a past day.
		assertTrue(shown(day, R.id.go_back_today));
	}

	/**
	 * J32: the service records a move sample when it starts counting and a stop sample three
	 * minutes after the last counted step; the health page groups today's samples into segments.
	 */
	@Test
	public void countedStepsMakeMoveAndStopSegmentsThatOpenTheMap() throws Exception {
		Phone phone = new Phone();
		// The still reading and then the steps start counting, which records the first move
		// sample.
		phone.still(1);
		phone.walk(20);
		// The pause on the service's two clocks: its stop runnable waits on the main looper's, its
		// 3 s step time-out reads the wall clock, which only goes on in real time, so the samples
		// are seconds apart.
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		// After the three-minute pause a stop sample is recorded, and the next walk starts a
		// second move.
		phone.pause();
		phone.walk(20);
		Main main = start(Main.class, new Intent());
		final ListView list = (ListView) main.findViewById(R.id.sport_data_list);
		// the page groups the samples 0.4 s after it opens, on a timer thread
		TestHost.waitUntil(() -> list.getCount() > 0);
		// "101" is move, stop, move in list order: one segment for each recorded sample.
		assertEquals("101", kinds(list));
		list.performItemClick(null, 0, 0);
		Intent map = Shadows.shadowOf(main).getNextStartedActivity();
		// The map's bundle carries three entries, as many as the list holds, not only the clicked
		// segment.
		assertEquals(3, map.getBundleExtra("bundle").getParcelableArrayList("timeLine").size());
		// no coordinates are recorded, so the move segment's map shows its "no track" picture
		assertTrue(shown(start(SportMapActivityVersion2.class, map), R.id.no_timeLine));
	}

	/**
	 * J32: a past day's samples, as the service stored them that day, are stored as its segments
	 * when the health page groups the samples; History's sport day of that day lists them.
	 */
	@Test
	public void pastDaysSamplesMakeItsSportDay() throws Exception {
		// 09:00 yesterday in local time, in epoch seconds, the unit the samples store.
		long nine = LocalDate.now().minusDays(1).atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		// Samples at 9:00, 9:30 and 10:00 with states 1, 0 and 1 make move, stop and move, read
		// back as "101".
		sample(nine, 1, 0);
		sample(nine + 1800, 0, 2000);
		sample(nine + 3600, 1, 2000);
		final ListView page = (ListView) start(Main.class, new Intent()).findViewById(R.id.sport_data_list);
		// A filled list shows that the grouping has run, so the past day's segments are stored
		// before the sport day opens.
		TestHost.waitUntil(() -> page.getCount() > 0);

		Activity day = start(HistorySportActivity.class, new Intent().putExtra("date", yesterday));
		ListView list = (ListView) day.findViewById(R.id.history_sport_data_list);
		assertEquals("101", kinds(list));
	}

	/** Each segment's kind, in the list's order: 1 move, 0 stop. */
	private static String kinds(ListView list) {
		// Starts empty, so a list with no rows gives "".
		String kinds = "";
		for (int i = 0; i < list.getCount(); i++) {
			kinds += ((TimeLine) list.getItemAtPosition(i)).getMoveOrStop();
		}
		return kinds;
	}

	/**
	 * Stores one step sample dated yesterday: time in epoch seconds, state as the step state,
	 * steps as the count.
	 */
	private void sample(long time, int state, int steps) {
		TempStepDao sample = new TempStepDao();
		// The uid has to be numeric; parseInt throws on anything else.
		sample.uid = Integer.parseInt(user.uid);
		sample.time = time;
		sample.date = yesterday;
		sample.stepState = state;
		sample.step = steps;
		TempStepDao.insert(RuntimeEnvironment.getApplication(), sample);
	}
}
