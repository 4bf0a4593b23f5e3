package com.solrania.platform.older;

import static com.solrania.platform.older.OlderHost.click;
import static com.solrania.platform.older.OlderHost.shown;
import static com.solrania.platform.older.OlderHost.start;
import static com.solrania.platform.older.OlderHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.History;
import com.solrania.platform.activity.HistoryDrinkActivity;
import com.solrania.platform.activity.HistorySportActivity;
import com.solrania.platform.activity.HistoryWeightActivity;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.DrinkTemp;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.Step;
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

/**
 * J32 and J39: the older history (History, from the health page's history button with the page's
 * type) and the day views it opens with the chosen date.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderHistoryTest {

	private User user;
	private String yesterday;

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Before
	public void signIn() throws Exception {
		user = OlderHost.signIn(RuntimeEnvironment.getApplication());
		yesterday = CtUtils.getDateOfYesterday();
	}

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
		History history = start(History.class, new Intent().putExtra("type", 2));
		assertEquals(history.getString(R.string.history_water), text(history, R.id.main_title));
		assertEquals("1500", text(history, R.id.history_text_value));
		assertTrue(shown(history, R.id.history_bt_left));
		click(history, R.id.history_btn);
		Intent day = Shadows.shadowOf(history).getNextStartedActivity();
		assertEquals(HistoryDrinkActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(yesterday, day.getStringExtra("date"));
	}

	@Test
	public void drinkDayListsItsHalfHours() {
		water(yesterday, 200, "[0,0,0,200]");
		Activity day = start(HistoryDrinkActivity.class, new Intent().putExtra("date", yesterday));
		assertEquals(yesterday, text(day, R.id.title_date));
		assertEquals("200", text(day, R.id.drink_count));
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
		PhysicalDao.savePhysical(RuntimeEnvironment.getApplication(), physical, user.uid);
		Activity day = start(HistoryWeightActivity.class, new Intent().putExtra("date", yesterday));
		assertEquals(yesterday, text(day, R.id.title_date));
		assertEquals("62.5", text(day, R.id.weight_count));
		assertTrue(shown(day, R.id.go_back_today));
	}

	@Test
	public void sportDayShowsItsSteps() {
		Step step = new Step();
		step.date = yesterday;
		step.step = 3456;
		StepDao.insert(RuntimeEnvironment.getApplication(), step, user);
		Activity day = start(HistorySportActivity.class, new Intent().putExtra("date", yesterday));
		assertEquals(yesterday, text(day, R.id.title_date));
		assertEquals("3456", text(day, R.id.step_count));
		TimeLine row = (TimeLine) ((ListView) day.findViewById(R.id.history_sport_data_list))
				.getAdapter().getItem(0);
		assertEquals(4, row.getMoveOrStop());
	}
}
