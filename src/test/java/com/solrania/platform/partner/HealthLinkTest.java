/*
 * Exercises linking and unlinking the health-data account from MainActivity's Me tab, and the
 * water the Drinking page uploads. Each test registers its own server account as the default user,
 * drives MainActivity and the screens it starts through their intents, then reads what the
 * health-data classes collected as inserted and what the server received. Those classes hold a
 * connection result and a permission setting that tests change and the After method puts back. The
 * linked state lives in the "AccountBindingSamSung" integer preference, which tests set directly
 * or check after the binding screen's clicks.
 */
package com.solrania.platform.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.solrania.platform.R;
import com.solrania.platform.Replies;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.common.TestPlatApp;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CtUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J38: link the health-data account from the Me tab (MeAccountBinding), the water intake that
 * WaterHttp writes to it through the Drinking page, and WaterHttp's meal event.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLinkTest {

	/**
	 * The data type under which the written intakes are collected and counted.
	 */
	private static final String WATER_INTAKE = "com.samsung.health.water_intake";

	/**
	 * The second of the last addWater, kept across this class's tests so no two manual records
	 * share a second.
	 */
	private static long lastAdd;

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	/**
	 * A logged-in default user of a new server account, as PreLogin leaves it; Welcome then routes
	 * to MainActivity. The support library's LocalBroadcastManager is one per process and outlives a test's
	 * application; Drinking never unregisters its "drinking_update" receiver, so the pages of
	 * earlier tests would upload again on this test's broadcasts: start from a fresh one. DBHelper
	 * keeps the database of the first test it opened in statics: open this test's own.
	 */
	@Before
	public void user() throws Exception {
		User u = User.getUserInfo(RuntimeEnvironment.getApplication());
		u.uaccount = "me" + System.nanoTime() + "@example.com";
		// A new server account for each test; its uid becomes the stored user's.
		u.uid = new JSONObject(TestHost.post("users/register", "uaccount", u.uaccount, "upwd", "pw", "uname", "Me"))
				.getString("uid");
		u.udefualt = "1";
		u.uname = "Me";
		UserDao.saveUserInfo(RuntimeEnvironment.getApplication(), u);
	}

	@After
	public void resetStandIns() {
		// Puts back the settings under which linking succeeds, which the first test uses
		// unchanged; the inserted list is shared, so it is emptied for the next test.
		HealthDataStore.setConnectionResult(-1);
		HealthPermissionManager.setGranted(true);
		HealthDataResolver.getInserted(WATER_INTAKE).clear();
	}

	@Test
	public void linkFromMeTabIsKeptAndUnlinks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity binding = openBinding(main);
		// A new account starts out unlinked.
		assertEquals("Not bound", status(binding));

		binding.findViewById(R.id.activity_account_binding_bt_samsung).performClick();
		// Linking finishes on the main looper, so the toast and texts are read after it runs.
		ShadowLooper.idleMainLooper();
		assertEquals("Bound successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Bound", status(binding));
		assertEquals("Unbind", button(binding));
		// Default 0, so a missing preference fails the check instead of passing it.
		assertEquals(1, CtUtils.getInteger(main, "AccountBindingSamSung", 0));

		binding.finish();
		Activity again = openBinding(main);
		// The new binding screen reads the linked state back from the preference.
		assertEquals("Bound", status(again));
		again.findViewById(R.id.activity_account_binding_bt_samsung).performClick();
		// Unlinking shows at once; no looper run comes between the click and the check.
		assertEquals("Not bound", status(again));
		// Default 1 here, so only a stored 0 passes.
		assertEquals(0, CtUtils.getInteger(main, "AccountBindingSamSung", 1));
	}

	@Test
	public void refusedConnectionOrPermissionLeavesUnlinked() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity binding = openBinding(main);

		// A failed connection result: the click shows the connect error and leaves the screen
		// unlinked.
		HealthDataStore.setConnectionResult(2);
		binding.findViewById(R.id.activity_account_binding_bt_samsung).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("Could not connect to Samsung Health", ShadowToast.getTextOfLatestToast());
		assertEquals("Not bound", status(binding));

		HealthDataStore.setConnectionResult(-1);
		// The connection now works but the permission is refused, which also leaves the account
		// unlinked, with its own toast.
		HealthPermissionManager.setGranted(false);
		binding.findViewById(R.id.activity_account_binding_bt_samsung).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("Samsung Health did not allow writing water intake", ShadowToast.getTextOfLatestToast());
		assertEquals("Not bound", status(binding));
		// Neither failure stored the linked flag.
		assertEquals(0, CtUtils.getInteger(main, "AccountBindingSamSung", 0));
	}

	@Test
	public void linkedUploadWritesWaterIntake() throws Exception {
		// Set before MainActivity is built, so the page starts out linked.
		CtUtils.saveInteger(RuntimeEnvironment.getApplication(), "AccountBindingSamSung", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long before = System.currentTimeMillis();
		addWater(main, "1000");
		List<HealthData> written = HealthDataResolver.getInserted(WATER_INTAKE);
		// 1000 ml are written as whole 400 ml intakes, stamped with the time of the upload
		assertEquals(2, written.size());
		// 1000 / 400 gives 2 whole intakes; the 200 ml left over is not written.
		for (HealthData intake : written) {
			assertEquals(400f, intake.getFloat("amount"), 0f);
			assertTrue(intake.getLong("start_time") >= before);
			assertTrue(intake.getLong("start_time") <= System.currentTimeMillis());
		}
	}

	/**
	 * Today's water is written in whole 400 ml steps of what came since the amount last noted as
	 * written (the day's total at that write).
	 */
	@Test
	public void linkedUploadWritesWholeStepsSinceLastWrite() throws Exception {
		CtUtils.saveInteger(RuntimeEnvironment.getApplication(), "AccountBindingSamSung", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<HealthData> written = HealthDataResolver.getInserted(WATER_INTAKE);
		// 300 ml is less than one 400 ml step, so nothing is written.
		addWater(main, "300");
		assertEquals(0, written.size());
		// 500 ml have come since the last write: one 400 ml intake is written, and 500 is noted as
		// written.
		addWater(main, "200");
		assertEquals(1, written.size());
		// The day's total is 800, only 300 of it since the note at 500, so the count stays at one.
		addWater(main, "300");
		assertEquals(1, written.size());
	}

	/**
	 * An earlier day that a cup's sync left pending is written with the page's uploads until the
	 * server's reply marks it as sent; later uploads leave it out.
	 */
	@Test
	public void linkedEarlierDayIsNotWrittenAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		CtUtils.saveInteger(app, "AccountBindingSamSung", 1);
		final String uid = User.getUserInfo(app).uid;
		Data cup = new Data();
		// One hour before today's midnight, in seconds, so the cup record falls on yesterday.
		cup.setTime(String.valueOf((todayMidnight() - 3600000) / 1000));
		cup.setAmount("800");
		cup.setTemp("25");
		// Saving the cup data leaves yesterday pending for upload.
		WaterDao.saveDrinkData(app, uid, Arrays.asList(cup), 2000);
		ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).create().start();
		// the page has sent its first uploads; no reply is handled before the main looper runs
		Replies replies = Replies.watch();
		MainActivity main = launch.postCreate(null).resume().visible().topActivityResumed(true).get();
		// The pending list empties only after a reply marks the day as sent, and the page has
		// handled a reply for every post the server got.
		TestHost.waitUntil(() -> uploadsAnswered(replies, uid) && WaterDao.getJSONArray(app, uid).length() == 0);
		List<HealthData> written = HealthDataResolver.getInserted(WATER_INTAKE);
		int earlier = written.size();
		// Yesterday's 800 ml went out with the first uploads, and every intake written so far is
		// dated before today.
		assertTrue(earlier > 0);
		for (HealthData intake : written) {
			assertTrue(intake.getLong("start_time") < todayMidnight());
		}

		addWater(main, "300");
		// a reply marks every pending day as sent, so all are awaited before the next drink
		TestHost.waitUntil(() -> uploadsAnswered(replies, uid));
		addWater(main, "300");
		// today's 600 ml make one intake; the earlier day is not written again
		assertEquals(earlier + 1, written.size());
	}

	@Test
	public void uploadedWaterPostsMealEvent() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		addWater(main, "650");
		TestHost.waitUntil(() -> !events("You drank 650 ml today").isEmpty());

		List<JSONObject> events = events("You drank 650 ml today");
		assertEquals(1, events.size());
		JSONObject event = events.get(0);
		assertEquals(3, event.getInt("sub_type"));
		// The event is dated at today's local midnight, in seconds.
		assertEquals(todayMidnight() / 1000, event.getLong("time_created"));
		assertEquals("Water", new JSONArray(event.getString("items")).getJSONObject(0).getString("name"));
		// not linked: nothing is written to the health-data account
		assertEquals(0, HealthDataResolver.getInserted(WATER_INTAKE).size());
	}

	/** The server has answered each upload that the page sent, and the page has handled each reply. */
	private static boolean uploadsAnswered(Replies replies, String uid) {
		// Equal counts mean the page handled a CDATA_DATE_UP reply for every cdata/up-data post
		// the server received for this uid.
		return TestPlatApp.requestsAnswered()
				&& replies.count(HttpOpt.CDATA_DATE_UP) == TestHost.server().posts("cdata/up-data", uid);
	}

	/** The meal events the server holds with this note (earlier tests' events may still come in). */
	private static List<JSONObject> events(String note) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// The server may still hold events from earlier tests, so only the note decides a match.
		for (String body : TestHost.server().mealEvents()) {
			JSONObject event = new JSONObject(body);
			if (note.equals(event.optString("note"))) {
				found.add(event);
			}
		}
		return found;
	}

	/** Me tab, then its account-binding button, as the user does. */
	private static Activity openBinding(MainActivity main) throws Exception {
		main.findViewById(R.id.main_tab_me).performClick();
		// Lets the Me fragment show before its binding button is looked up.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.fragment_me_bt_account_binding).performClick();
		// The binding screen is built from the intent the click queued.
		return start(main);
	}

	/**
	 * Drinking page's add button, the typed amount, then the add screen's button. A manual record
	 * is keyed by its second, and a second one in the same second is dropped as a duplicate, so
	 * each addition waits for a new second.
	 */
	private static void addWater(MainActivity main, String ml) throws Exception {
		final long second = lastAdd;
		// lastAdd starts at 0, so the first addition does not wait.
		TestHost.waitUntil(() -> System.currentTimeMillis() / 1000 > second);
		main.findViewById(R.id.health_rel_right).performClick();
		Activity add = start(main);
		((TextView) add.findViewById(R.id.drinking_add_edittext)).setText(ml);
		add.findViewById(R.id.drinking_add_bt).performClick();
		// the record is stamped with a second no later than this one
		lastAdd = System.currentTimeMillis() / 1000;
		ShadowLooper.idleMainLooper();
		// The add screen finishes once the record is taken; if it has not finished, the addition
		// failed.
		assertTrue(add.isFinishing());
	}

	private static Activity start(Activity from) throws Exception {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		// The intent's component names the screen, whose class is loaded by reflection and built
		// with that same intent.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static String status(Activity binding) {
		return ((TextView) binding.findViewById(R.id.activity_account_binding_text_samsung)).getText().toString();
	}

	private static String button(Activity binding) {
		return ((TextView) binding.findViewById(R.id.activity_account_binding_bt_samsung)).getText().toString();
	}

	private static long todayMidnight() {
		// Calendar.getInstance uses the default time zone, so this is local midnight in
		// milliseconds.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
