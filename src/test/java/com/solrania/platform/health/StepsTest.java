/*
 * Adds steps through the dialog that SportDetailsActivity opens, then reads the result on that
 * screen, in the day's StepDao row, in MyDataActivity's list and back on the Health screen.
 * addSteps types the number, presses the positive button and idles the main looper, so every check
 * after it sees the saved, redrawn state. The user HealthFlow signs in is 170 cm tall and weighs
 * 60 kg, and the distance and kcal figures depend on that.
 */
package com.solrania.platform.health;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.Health;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.MyDataActivity;
import com.solrania.platform.activity.version3.SportDetailsActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J30: steps added by hand on SportDetailsActivity (from the Health screen's step chart), with
 * distance and kcal from the user's height and weight, and MyDataActivity's step history.
 */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	/** 170 cm and 60 kg: 1234 steps are 944 m (0.9 km) and 58 kcal. */
	@Test
	public void stepsAddedByHandShowOnSportDetailsAndInMyData() throws Exception {
		User user = HealthFlow.signedIn();
		MainActivity main = HealthFlow.launch();
		Health health = HealthFlow.openHealth(main);
		SportDetailsActivity sport = HealthFlow.open(health, R.id.trend_rel_shep, SportDetailsActivity.class);
		// A new user starts the day with no steps.
		assertEquals("0", HealthFlow.text(sport, R.id.sport_details_step));

		addSteps(sport, "1234");

		assertEquals("1234", HealthFlow.text(sport, R.id.sport_details_step));
		// The 944 m shows in km with one decimal, as 0.9.
		assertEquals("0.9", HealthFlow.text(sport, R.id.sport_details_distance));
		assertEquals("58", HealthFlow.text(sport, R.id.sport_details_cal));
		// The day's row holds the same total as the screen.
		Step today = StepDao.queryDayLastStep(sport, HealthFlow.date(0), user);
		assertEquals(1234, today.step);

		MyDataActivity myData = HealthFlow.open(sport, R.id.sport_details_my, MyDataActivity.class);
		ListView list = (ListView) myData.findViewById(R.id.my_data_list);
		// MyDataActivity lists one row per day, and today is the only day.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1234", ((TextView) row.findViewById(R.id.my_data_step)).getText().toString());
		assertEquals("0.9", ((TextView) row.findViewById(R.id.my_data_distance)).getText().toString());
		assertEquals("58", ((TextView) row.findViewById(R.id.my_data_cal)).getText().toString());

		// Opening Health again from the same main activity reads today's new total.
		Health again = HealthFlow.openHealth(main);
		assertEquals("1234", HealthFlow.text(again, R.id.health_text_step));
		assertEquals("0.9", HealthFlow.text(again, R.id.health_text_distance));
		assertEquals("58", HealthFlow.text(again, R.id.health_text_cal));
	}

	/**
	 * Nothing typed: the dialog asks for the steps and stays; steps added later on the same day add
	 * to the day's count, which stays one row.
	 */
	@Test
	public void emptyStepsAreAskedForAndLaterStepsAddUp() throws Exception {
		User user = HealthFlow.signedIn();
		Health health = HealthFlow.openHealth(HealthFlow.launch());
		SportDetailsActivity sport = HealthFlow.open(health, R.id.trend_rel_shep, SportDetailsActivity.class);

		sport.findViewById(R.id.sport_details_add).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With the field empty, the button shows a toast and the dialog stays open, so the same
		// dialog is filled and pressed again below.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(sport.getString(R.string.input_your_step), ShadowToast.getTextOfLatestToast());
		// A refused input adds nothing to the shared count.
		assertEquals(0, CardCommon.step);
		((TextView) dialog.findViewById(R.id.add_step)).setText("300");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("300", HealthFlow.text(sport, R.id.sport_details_step));

		addSteps(sport, "700");
		// 300 + 700 = 1000, kept in the day's single row rather than in a second one.
		assertEquals("1000", HealthFlow.text(sport, R.id.sport_details_step));
		assertEquals(1, StepDao.queryAllByMyData(sport, user).size());
		assertEquals(1000, StepDao.queryAllByMyData(sport, user).get(0).step);
	}

	/** A new start with the saved user takes up today's stored count, and later steps add to it. */
	@Test
	public void todaysStepsGoOnAfterANewStart() throws Exception {
		User user = HealthFlow.signedIn();
		Health health = HealthFlow.openHealth(HealthFlow.launch());
		addSteps(HealthFlow.open(health, R.id.trend_rel_shep, SportDetailsActivity.class), "2000");

		// a new process
		CardCommon.step = 0;
		// With the static count zeroed, the stored row is the only source of today's 2000, so the
		// launch must read it back.
		health = HealthFlow.openHealth(HealthFlow.launch());
		assertEquals("2000", HealthFlow.text(health, R.id.health_text_step));
		SportDetailsActivity sport = HealthFlow.open(health, R.id.trend_rel_shep, SportDetailsActivity.class);
		assertEquals("2000", HealthFlow.text(sport, R.id.sport_details_step));
		// 2000 + 5 = 2005, both on screen and in the stored row.
		addSteps(sport, "5");
		assertEquals("2005", HealthFlow.text(sport, R.id.sport_details_step));
		assertEquals(2005, StepDao.queryDayLastStep(sport, HealthFlow.date(0), user).step);
	}

	private static void addSteps(SportDetailsActivity sport, String steps) {
		sport.findViewById(R.id.sport_details_add).performClick();
		// The latest dialog is the one the add button has just opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.add_step)).setText(steps);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the save and redraw posted to the main thread.
		ShadowLooper.idleMainLooper();
	}
}
