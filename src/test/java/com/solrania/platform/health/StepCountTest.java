package com.solrania.platform.health;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solrania.platform.Phone;
import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.Health;
import com.solrania.platform.activity.version3.PhysiqueDetailsActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J31: the service counts steps from the accelerometer (PlatformService's calculationSteps over
 * pedometer/StepDetector), stores the day every 50 steps, and finished days are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCountTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	/**
	 * The first step of a walk only starts the count; the tenth counted one credits all ten at once,
	 * then each step counts; the day is stored at 50.
	 */
	@Test
	public void walkingIsCountedAndTheDayStoredEveryFiftySteps() throws Exception {
		User user = HealthFlow.signedIn();
		HealthFlow.launch();
		Phone phone = new Phone();
		phone.still(1);

		// Ten steps after the start leave the total at 0: the first only begins the count, and the
		// rest are still pending.
		phone.walk(10);
		assertEquals(0, CardCommon.step);
		// The eleventh step is the tenth counted one, which credits all ten at once.
		phone.walk(1);
		assertEquals(10, CardCommon.step);
		// 10 + 39 = 49, one short of the 50 at which the day is stored, so no row exists yet.
		phone.walk(39);
		assertEquals(49, CardCommon.step);
		assertEquals(0, StepDao.queryAll(RuntimeEnvironment.getApplication(), user).size());
		phone.walk(1);
		assertEquals(50, CardCommon.step);

		Step today = StepDao.queryAll(RuntimeEnvironment.getApplication(), user).get(0);
		assertEquals(HealthFlow.date(0), today.date);
		assertEquals(50, today.step);
		// A freshly stored day is marked as not yet uploaded.
		assertEquals(Step.UPDATE_FAIL, today.isUpdate);
	}

	/**
	 * A pause longer than 3 s before ten steps are counted starts the count again; a pause while
	 * counting goes back to waiting for ten steps, without counting the step after it.
	 */
	@Test
	public void pauseLongerThanTheTimeOutStartsTheCountAgain() throws Exception {
		HealthFlow.signedIn();
		HealthFlow.launch();
		Phone phone = new Phone();
		phone.still(1);

		// Six steps and then a pause over 3 s throw the pending count away, so the next ten again
		// leave 0 and the eleventh gives 10.
		phone.walk(6);
		phone.pause();
		phone.walk(10);
		assertEquals(0, CardCommon.step);
		phone.walk(1);
		assertEquals(10, CardCommon.step);

		// A pause while counting goes back to waiting: ten more steps add nothing and the next
		// adds ten, so 10 + 10 = 20.
		phone.pause();
		phone.walk(10);
		assertEquals(10, CardCommon.step);
		phone.walk(1);
		assertEquals(20, CardCommon.step);
	}

	/**
	 * Days before today that the server has not taken go up after the weights reach the Health
	 * screen; today's row, still being counted, stays.
	 */
	@Test
	public void finishedDayIsUploadedAndMarkedSent() throws Exception {
		User user = HealthFlow.signedIn();
		Step yesterday = new Step();
		yesterday.uid = user.uid;
		yesterday.date = HealthFlow.date(1);
		yesterday.step = 4321;
		StepDao.insert(RuntimeEnvironment.getApplication(), yesterday, user);
		// Today's count of 120 is stored, so a row for today sits beside yesterday's 4321.
		CardCommon.step = 120;
		StepDao.saveStep(RuntimeEnvironment.getApplication(), user);

		Health health = HealthFlow.openHealth(HealthFlow.launch());
		PhysiqueDetailsActivity weight = HealthFlow.open(health, R.id.trend_rel_weight, PhysiqueDetailsActivity.class);
		// Adding a weight with the dialog's default values sends the weights to the Health screen,
		// which is what sets off the step upload.
		weight.findViewById(R.id.physique_details_add).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Waits until the server has yesterday and yesterday's local row shows update_finish 0.
		TestHost.waitUntil(() -> HealthFlow.serverSteps(user).has(HealthFlow.date(1))
				&& HealthFlow.count("step_table", "uid = ? and date = ? and update_finish = 0", user.uid,
						HealthFlow.date(1)) == 1);
		assertEquals(4321, HealthFlow.serverSteps(user).getJSONObject(HealthFlow.date(1)).getInt("sport_steps"));
		// The server holds one day only, and today's row keeps update_finish 1, so the day still
		// being counted was not sent.
		assertEquals(1, HealthFlow.serverSteps(user).length());
		assertEquals(1, HealthFlow.count("step_table", "uid = ? and date = ? and update_finish = 1", user.uid,
				HealthFlow.date(0)));
	}
}
