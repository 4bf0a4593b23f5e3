/*
 * Opens older screens directly, each with an empty intent, and checks what they show from data
 * stored beforehand. The ranking's steps come from an upload to the server, the add-water amounts
 * are fixed, the drink history shows the latest stored day, and the directions screen opens the
 * manual. Each test signs in a new account first, so its upload and records are its own.
 */
package com.solrania.platform.older;

import static com.solrania.platform.older.OlderHost.click;
import static com.solrania.platform.older.OlderHost.start;
import static com.solrania.platform.older.OlderHost.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.DirectionsActivity;
import com.solrania.platform.activity.FoundRanking;
import com.solrania.platform.activity.HealthAddWaterIntake;
import com.solrania.platform.activity.HealthHistoryDrink;
import com.solrania.platform.activity.SharedWeb;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Ranking;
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

/**
 * J39: the older screens that nothing in this version starts, joined through the manifest alone.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	/**
	 * The account whose uid the upload and the water record are stored under.
	 */
	private User user;

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Before
	public void signIn() throws Exception {
		user = OlderHost.signIn(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rankingListsYesterdaysSteps() throws Exception {
		// Uploads 5000 steps for yesterday, which the ranking returns as its first row.
		OlderHost.post("sdata/data-up", "uid", user.uid, "date", CtUtils.getDateOfYesterday(),
				"steps", "5000", "cal", "200", "distance", "3.5", "filedata", "[]");
		FoundRanking ranking = start(FoundRanking.class, new Intent());
		final ListView list = (ListView) ranking.findViewById(R.id.found_ranking_listview);
		// The ranking fills its list off the main thread, so the test waits until the adapter has
		// rows.
		TestHost.waitUntil(() -> list.getAdapter().getCount() > 0);
		Ranking first = (Ranking) list.getAdapter().getItem(0);
		assertEquals("5000", first.steps);
	}

	@Test
	public void addWaterListsTheAmounts() {
		Activity add = start(HealthAddWaterIntake.class, new Intent());
		ListView list = (ListView) add.findViewById(R.id.HealthAddWaterIntakeistView);
		// Six fixed amounts; the sixth, at index 5, is 1000.
		assertEquals(6, list.getAdapter().getCount());
		View last = list.getAdapter().getView(5, null, list);
		assertEquals("1000", ((TextView) last.findViewById(R.id.list_item_health_add_text_water))
				.getText().toString().replaceAll("[^0-9]", ""));
	}

	@Test
	public void drinkHistoryShowsTheLatestDay() {
		Water water = new Water();
		// Dated today, so it is the latest day the drink history has.
		water.date = CtUtils.getDateToday();
		water.sum = 800;
		WaterDao.saveWater(RuntimeEnvironment.getApplication(), water, user.uid);
		Activity history = start(HealthHistoryDrink.class, new Intent());
		assertEquals("800", text(history, R.id.history_water));
	}

	@Test
	public void directionsOpenTheManual() {
		Activity directions = start(DirectionsActivity.class, new Intent());
		click(directions, R.id.bt_here_direction);
		// The manual opens in SharedWeb, titled with the instructions string.
		Intent web = Shadows.shadowOf(directions).getNextStartedActivity();
		assertEquals(SharedWeb.class.getName(), web.getComponent().getClassName());
		assertEquals(directions.getString(R.string.instructions), web.getStringExtra("title"));
	}
}
