/*
 * Seeds one account with drinks two days back and forty days back, then walks from the main screen
 * through the drinking history to the analysis screen and checks which time ranges it lists for
 * each period button. Drinks supplies the account, the stored drinks, the activity starts and the
 * row texts. Each screen is built from the intent that the previous screen fired, so the clicks
 * must come in this order.
 */
package com.solrania.platform.drinking;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.DrinkingAnalysis;
import com.solrania.platform.activity.DrinkingHistory;
import com.solrania.platform.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

/**
 * J18: the drinking analysis lists the times of day with too little drunk, over a week, one or
 * three months.
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkingAnalysisTest {

	/**
	 * Starts the shared test server once for the class, before account() posts to it.
	 */
	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void listsTheTimesDrunkTooLittle() throws Exception {
		// Registers and signs in a fresh account with no devices; drank stores its records under
		// this account's uid, so this call must come first.
		Drinks.account();
		// two days ago: every two hours from 6:00 to 22:00, but nothing from 12:00 to 18:00
		LocalDate recent = LocalDate.now().minusDays(2);
		// Every listed time becomes its own 300 ml record, so this call makes seven records and a
		// 2100 ml day.
		Drinks.drank(300, recent.atTime(6, 0), recent.atTime(8, 0), recent.atTime(10, 0), recent.atTime(12, 0),
				recent.atTime(18, 0), recent.atTime(20, 0), recent.atTime(22, 0));
		// forty days ago, in the afternoon
		LocalDate older = LocalDate.now().minusDays(40);
		// Forty days back is outside the first two periods but inside the three-month range, so
		// only the last period button sees these two drinks.
		Drinks.drank(300, older.atTime(14, 0), older.atTime(16, 0));
		// Launch goes through the splash to the main screen on its drinking page.
		MainActivity main = Drinks.launch();
		// The health area's left button opens DrinkingHistory; started waits for that intent and
		// start builds the activity from it.
		main.findViewById(R.id.health_rel_left).performClick();
		DrinkingHistory history = Drinks.start(DrinkingHistory.class, Drinks.started(main, DrinkingHistory.class));
		// The history's right button opens the analysis the same way.
		history.findViewById(R.id.history_layout_right).performClick();
		DrinkingAnalysis analysis = Drinks.start(DrinkingAnalysis.class, Drinks.started(history, DrinkingAnalysis.class));

		// the week and the month see the afternoon gap (four half hours in a row under an eighth
		// of the 2000 ml goal); three months see the older afternoon drinks fill it
		ListView times = (ListView) analysis.findViewById(R.id.drinking_analysis_listview);
		// This heading shows while at least one range is listed; the good-habits text replaces it
		// when none is.
		String tooLittle = analysis.getString(R.string.The_following_time_drink_less);
		// The default period is the week, and the one gap is listed as a single start-end range.
		assertEquals(Arrays.asList("13:00-18:00"), Drinks.rows(times, R.id.list_item_drink_analysis_time));
		assertEquals(tooLittle, Drinks.text(analysis, R.id.drinking_analysis_text_tx));
		// The second period button keeps the same range, because the forty-day-old drinks are
		// still outside it.
		analysis.findViewById(R.id.drinking_analysis_bt_two_month).performClick();
		assertEquals(Arrays.asList("13:00-18:00"), Drinks.rows(times, R.id.list_item_drink_analysis_time));
		// The three-month range takes in the older 14:00 and 16:00 drinks, so no range stays too
		// low: the list empties and is hidden, and the image layout shows instead.
		analysis.findViewById(R.id.drinking_analysis_bt_three_month).performClick();
		assertEquals(Collections.emptyList(), Drinks.rows(times, R.id.list_item_drink_analysis_time));
		assertEquals(analysis.getString(R.string.Good_habits), Drinks.text(analysis, R.id.drinking_analysis_text_tx));
		assertEquals(View.GONE, times.getVisibility());
		assertEquals(View.VISIBLE, analysis.findViewById(R.id.drinking_analysis_img_relativeLayout).getVisibility());
	}
}
