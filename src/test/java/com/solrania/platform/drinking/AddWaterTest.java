/*
 * Robolectric tests of adding water by hand on the drinking page. openIntake opens the intake
 * screen from the main screen, and type enters an amount and presses add. assertRefused and add
 * then check whether that screen stayed open or finished. The first test adds a preset amount and
 * a container's amount and checks the record list, the day's percentage and the history page. The
 * second test walks the single-record and daily limits with a known starting total.
 */
package com.solrania.platform.drinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.DrinkingAddWaterCapacity;
import com.solrania.platform.activity.DrinkingAddWaterIntake;
import com.solrania.platform.activity.DrinkingHistory;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.util.CtUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Arrays;

/** J16: water added by hand shows on the drinking page and in the history, within the limits. */
@RunWith(RobolectricTestRunner.class)
public class AddWaterTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void presetAndContainerShowOnDrinkingAndInHistory() throws Exception {
		MainActivity main = Drinks.signIn();
		DrinkingAddWaterIntake intake = openIntake(main);
		((ListView) intake.findViewById(R.id.HealthAddWaterIntakeistView)).performItemClick(null, 1, 1);
		intake.findViewById(R.id.drinking_add_bt).performClick();
		// Idling the main looper runs the work the add button posted, including the update that
		// reaches the drinking page.
		ShadowLooper.idleMainLooper();
		assertTrue(intake.isFinishing());
		// "drinking_update" has brought it onto the drinking page
		ListView records = (ListView) main.findViewById(R.id.health_listview);
		assertEquals(Arrays.asList("200 ml"), Drinks.rows(records, R.id.list_item_health_text_water));

		Drinks.nextSecond();
		intake = openIntake(main);
		intake.findViewById(R.id.drinking_add_layout_right).performClick();
		DrinkingAddWaterCapacity containers = Drinks.start(DrinkingAddWaterCapacity.class,
				Drinks.started(intake, DrinkingAddWaterCapacity.class));
		((ListView) containers.findViewById(R.id.drinking_add_water_intake)).performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		// Choosing a container closes both the container list and the intake screen beneath it.
		assertTrue(containers.isFinishing() && intake.isFinishing());

		// and the container's too, newest first, both marked as added
		assertEquals(Arrays.asList("300 ml", "200 ml"), Drinks.rows(records, R.id.list_item_health_text_water));
		String added = main.getString(R.string.add_quantity);
		assertEquals(Arrays.asList(added, added), Drinks.rows(records, R.id.list_item_health_text_source));
		// 500 ml shows as " 25%", with a leading space, which matches a daily goal of 2000 ml.
		assertEquals(" 25%", Drinks.text(main, R.id.drinking_complete));

		main.findViewById(R.id.health_rel_left).performClick();
		DrinkingHistory history = Drinks.start(DrinkingHistory.class, Drinks.started(main, DrinkingHistory.class));
		ShadowLooper.idleMainLooper();
		assertEquals("500", Drinks.text(history, R.id.history_water));
		// The history puts the space before the percent sign instead of before the number.
		assertEquals("25 %", Drinks.text(history, R.id.drinking_history_complete));
	}

	/**
	 * AddWater's limits: something must be typed, at most 2000 ml a record and 3000 ml a day added
	 * by hand, counting only what was added by hand; a refused amount keeps the screen open.
	 */
	@Test
	public void amountsOverTheLimitsAreRefused() throws Exception {
		MainActivity main = Drinks.signIn();
		// 1500 ml recorded just after midnight counts toward the day's total but not toward the
		// 3000 ml limit for water added by hand.
		Drinks.drank(1500, LocalDateTime.now().withHour(0).withMinute(1));
		String noInput = main.getString(R.string.you_have_no_input);
		String single = main.getString(R.string.a_single_water_quantity_cannot_exceed) + "2000.0 ml";
		String left = main.getString(R.string.More_than_the_amount) + " ";
		assertRefused(main, "", noInput);
		assertRefused(main, "0", noInput);
		// The refusal names the single-record limit as "2000.0 ml".
		assertRefused(main, "2500", single);
		add(main, "2000");
		// After 2000 ml added by hand, 1000 ml of the 3000 ml remain, so 1200 is refused naming
		// 1000 ml. After adding that 1000, 0 ml remain and even 1 ml is refused.
		assertRefused(main, "1200", left + "1000 ml");
		add(main, "1000");
		assertRefused(main, "1", left + "0 ml");

		Context app = RuntimeEnvironment.getApplication();
		// The stored day total is 1500 + 2000 + 1000 = 4500; the refused amounts add nothing.
		assertEquals(1500 + 3000, WaterDao.queryWater(app, CtUtils.getDateToday(), Drinks.user().uid).sum);
	}

	private static void assertRefused(MainActivity main, String amount, String toast) throws Exception {
		DrinkingAddWaterIntake intake = type(main, amount);
		// A refused amount must leave the intake screen open, and the latest toast gives the
		// reason.
		assertFalse(intake.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void add(MainActivity main, String amount) throws Exception {
		Drinks.nextSecond();
		assertTrue(type(main, amount).isFinishing());
	}

	private static DrinkingAddWaterIntake type(MainActivity main, String amount) throws Exception {
		DrinkingAddWaterIntake intake = openIntake(main);
		((EditText) intake.findViewById(R.id.drinking_add_edittext)).setText(amount);
		intake.findViewById(R.id.drinking_add_bt).performClick();
		ShadowLooper.idleMainLooper();
		return intake;
	}

	private static DrinkingAddWaterIntake openIntake(MainActivity main) throws Exception {
		main.findViewById(R.id.health_rel_right).performClick();
		return Drinks.start(DrinkingAddWaterIntake.class, Drinks.started(main, DrinkingAddWaterIntake.class));
	}
}
