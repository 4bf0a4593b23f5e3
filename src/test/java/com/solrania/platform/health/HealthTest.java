/*
 * Drives the Health activity under Robolectric against a test server that is started once for the
 * class. Each test signs a user in, then either binds a scale object or seeds the step and weight
 * tables, and opens the screen. It then checks three things: the text on screen, the local rows
 * read through PhysicalDao, and the weight map the server holds. The private helpers at the end
 * carry the shared steps. sync presses the button and waits for the weights reply, advertise runs
 * the main looper after each advert, and chart reads the point list held by a HealthBrokenLine.
 */
package com.solrania.platform.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.Replies;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.Health;
import com.solrania.platform.activity.PhysicalDetailsActivity;
import com.solrania.platform.activity.version3.PhysiqueDetailsActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.device.HereScale;
import com.solrania.platform.device.Lemon1Scale;
import com.solrania.platform.device.Lemon2Scale;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.Score;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.view.HealthBrokenLine;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J28: the Health screen from the App tab: it syncs a bound scale through the device stand-ins,
 * uploads the weights and takes the server's copy back, shows the latest weight and BMI, saves
 * live weights from the lemon scales' adverts, and charts steps and weights by day and month.
 * The sync button shows for a phone in China only (CtUtils.isZh), so the sync tests run there.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {

	@BeforeClass
	public static void server() {
		// Every test uploads or reads weights over HTTP, so the server must be up before the first
		// one runs.
		TestHost.server();
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void lemon2SyncStoresUploadsAndShowsTheLatestWeight() throws Exception {
		User user = HealthFlow.signedIn();
		// Three noon records on consecutive days, oldest first, so today's 69.8 is the latest
		// weight and is the one the screen must show.
		Lemon2Scale scale = new Lemon2Scale("LM2B0001", "C0:FF:EE:10:00:01");
		scale.addRecord(HealthFlow.noon(2), 71.0f);
		scale.addRecord(HealthFlow.noon(1), 70.4f);
		scale.addRecord(HealthFlow.noon(0), 69.8f);
		// The scale is bound under its serial and address, so the sync finds it by that address.
		HealthFlow.bound(user, scale.getSerial(), scale.getAddress(), "lemon2");
		Health health = HealthFlow.openHealth(HealthFlow.launch());
		// The sync button only shows because of the zh-rCN qualifier on this test.
		assertEquals(View.VISIBLE, health.findViewById(R.id.tongbu).getVisibility());

		sync(health);

		assertEquals("69.8", HealthFlow.text(health, R.id.health_text_weight));
		assertEquals("24.2", HealthFlow.text(health, R.id.health_text_bmi));
		JSONObject server = HealthFlow.serverWeights(user);
		// The server keeps one key per date, so three days give three entries. Each key maps to an
		// array of records with a "value".
		assertEquals(3, server.length());
		assertEquals(70.4, server.getJSONArray(HealthFlow.date(1)).getJSONObject(0).getDouble("value"), 0.01);
		List<Physical> stored = PhysicalDao.queryAll(health, user.uid);
		assertEquals(3, stored.size());
		// Index 0 holds 71.0, the record from two days back, so queryAll returns the oldest row
		// first.
		assertEquals(71.0f, stored.get(0).weight, 0.01f);
		// Once the sync has finished, queryNoFinish returns nothing for this user.
		assertEquals(0, PhysicalDao.queryNoFinish(health, user).size());
		assertEquals(3, chart(health, R.id.trend_rel_weight).size());
		// The sync leaves the scale disconnected when it is done.
		assertFalse(scale.isConnected());
	}

	/**
	 * A "here" scale holds the records of all its users: only this user's are kept, the latest of
	 * each day, and a resistance in range gives the body-composition details.
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void hereSyncKeepsTheUsersLatestRecordOfEachDay() throws Exception {
		User user = HealthFlow.signedIn();
		int uid = Integer.parseInt(user.uid);
		HereScale scale = new HereScale("HL0000000001", "C0:FF:EE:10:00:02");
		LocalDate today = LocalDate.now();
		// Worked case: yesterday's 71.2 stays. Of today's 70.9 and 70.6, only the later 70.6 at
		// 00:40 is kept, with its resistance of 520. That gives two rows.
		scale.addRecord(uid, today.minusDays(1).atTime(8, 0), 71.2f, 480);
		scale.addRecord(uid, today.atTime(0, 30), 70.9f, 500);
		scale.addRecord(uid, today.atTime(0, 40), 70.6f, 520);
		// This record belongs to a different uid, so it must be dropped, as the 85.0 must never
		// show or be stored.
		scale.addRecord(uid + 1, today.atTime(0, 50), 85.0f, 600);
		HealthFlow.bound(user, scale.getName(), scale.getAddress(), "here");
		Health health = HealthFlow.openHealth(HealthFlow.launch());

		sync(health);

		assertEquals("70.6", HealthFlow.text(health, R.id.health_text_weight));
		List<Physical> stored = PhysicalDao.queryAll(health, user.uid);
		assertEquals(2, stored.size());
		assertEquals(71.2f, stored.get(0).weight, 0.01f);
		assertEquals(520f, stored.get(1).resistance, 0.01f);
		assertEquals(2, HealthFlow.serverWeights(user).length());
		// The sync also leaves the last kept resistance in the static CardCommon.resistance.
		assertEquals(520f, CardCommon.resistance, 0.01f);

		// Clicking the weight chart opens PhysiqueDetailsActivity, and its details button opens
		// the list of body-composition values.
		PhysiqueDetailsActivity physique = HealthFlow.open(health, R.id.trend_rel_weight, PhysiqueDetailsActivity.class);
		PhysicalDetailsActivity details = HealthFlow.open(physique, R.id.physique_details_details,
				PhysicalDetailsActivity.class);
		ListView items = (ListView) details.findViewById(R.id.physical_list);
		assertEquals(View.VISIBLE, items.getVisibility());
		assertEquals(8, items.getAdapter().getCount());
		assertEquals("70.6 kg", item(items, 0));
		// The second row is a percentage worked out from the weight and resistance, so the test
		// only checks that it is positive.
		assertTrue(Float.parseFloat(item(items, 1).replace(" %", "")) > 0);
	}

	/**
	 * No bound scale; a scale out of reach, which the sync gives up after 15 s; a scale with no
	 * usable Bluetooth address (DeviceErrorDialog).
	 */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void syncTellsWhyNoScaleIsRead() throws Exception {
		User user = HealthFlow.signedIn();
		Health health = HealthFlow.openHealth(HealthFlow.launch());
		// No scale is bound yet, so the click ends at once with the no-binding toast.
		health.findViewById(R.id.tongbu).performClick();
		String noScale = health.getString(R.string.you_don_it_have_any_physical_binding);
		assertEquals(noScale, ShadowToast.getTextOfLatestToast());

		// Only the binding exists here. No scale object answers at this address, so the connection
		// can never succeed.
		HealthFlow.bound(user, "LM2B0005", "C0:FF:EE:10:00:06", "lemon2");
		health.findViewById(R.id.tongbu).performClick();
		assertTrue(HttpOpt.dialog.isShowing());
		// After 14 s the latest toast is still the one from the first click, which shows that the
		// sync has not yet given up.
		ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
		assertEquals(noScale, ShadowToast.getTextOfLatestToast());
		// The extra second reaches the 15 s limit. The timeout toast then shows and the progress
		// dialog closes.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(health.getString(R.string.bluetooth_connection_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(HttpOpt.dialog.isShowing());

		// The old binding is removed both on the server and locally, so that only the next binding
		// is tried.
		HealthFlow.post("binds/remove-hard", "uid", user.uid, "hsn", "LM2B0005");
		HardwareDao.delAllDevice(health, user.uid);
		// The address is the serial, which is not in Bluetooth address form, so the sync shows the
		// device error dialog instead of connecting.
		HealthFlow.bound(user, "LM2B0003", "LM2B0003", "lemon2");
		health.findViewById(R.id.tongbu).performClick();
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(health.getString(R.string.device_erro),
				((TextView) error.findViewById(android.R.id.message)).getText().toString());
	}

	/**
	 * Weights a lemon scale advertises while someone stands on it: lemon saves a weight once it has
	 * come three more times in a row, then counts none for 10 s; lemon2 shows passing weights and
	 * saves its first locked weight only, until it shows a passing weight again.
	 */
	@Test
	public void liveWeightsFromLemonAdvertsAreSavedAsTheScalesLockThem() throws Exception {
		User user = HealthFlow.signedIn();
		Health health = HealthFlow.openHealth(HealthFlow.launch());
		// Watching starts before any advert, so the reply counts below begin at zero.
		Replies replies = Replies.watch();
		Lemon1Scale lemon = new Lemon1Scale("lemon", "C0:FF:EE:10:00:04");
		Lemon2Scale lemon2 = new Lemon2Scale("LM2B0004", "C0:FF:EE:10:00:05");

		lemon.setWeight(68.3f);
		// After three adverts the weight shows, but nothing is stored yet.
		advertise(lemon, 3);
		assertEquals("68.3", HealthFlow.text(health, R.id.health_text_weight));
		assertEquals(0, PhysicalDao.queryAll(health, user.uid).size());
		// The fourth advert completes the run of repeats, which saves 68.3. The save is followed
		// by a weights reply from the server.
		advertise(lemon, 1);
		assertEquals("68.3", HealthFlow.text(health, R.id.health_text_weight));
		TestHost.waitUntil(() -> replies.count(HttpOpt.WDATA_DATE_SHOW) == 1);
		assertEquals(68.3f, today(health, user), 0.01f);

		lemon.setWeight(66.0f);
		// These four adverts arrive within the 10 s after the save and are not counted. After
		// idling past that window, three more adverts save 66.0.
		advertise(lemon, 4);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(68.3f, today(health, user), 0.01f);
		advertise(lemon, 3);
		TestHost.waitUntil(() -> replies.count(HttpOpt.WDATA_DATE_SHOW) == 2);
		assertEquals(66.0f, today(health, user), 0.01f);

		// A passing weight (false) changes the display only.
		lemon2.advertiseWeight(67.0f, false);
		ShadowLooper.idleMainLooper();
		assertEquals("67.0", HealthFlow.text(health, R.id.health_text_weight));
		// The first locked weight after a passing one is saved.
		lemon2.advertiseWeight(67.9f, true);
		TestHost.waitUntil(() -> replies.count(HttpOpt.WDATA_DATE_SHOW) == 3);
		assertEquals(67.9f, today(health, user), 0.01f);
		// A second locked weight with no passing weight before it is neither shown nor saved, so
		// the display keeps 67.9.
		lemon2.advertiseWeight(67.5f, true);
		ShadowLooper.idleMainLooper();
		assertEquals("67.9", HealthFlow.text(health, R.id.health_text_weight));
		// A passing weight arms the scale again, so the locked 67.5 that follows is saved.
		lemon2.advertiseWeight(67.5f, false);
		lemon2.advertiseWeight(67.5f, true);
		TestHost.waitUntil(() -> replies.count(HttpOpt.WDATA_DATE_SHOW) == 4);
		assertEquals(67.5f, today(health, user), 0.01f);
	}

	/** The charts show a point a day, or a month's average (steps truncated) a month. */
	@Test
	public void chartsShowDaysOrMonths() throws Exception {
		User user = HealthFlow.signedIn();
		// The dates straddle a month boundary, which gives two days in January and one in
		// February.
		String[] dates = { "2024-01-30", "2024-01-31", "2024-02-01" };
		int[] steps = { 1000, 2001, 4000 };
		float[] weights = { 70f, 71f, 69f };
		for (int i = 0; i < dates.length; i++) {
			Step step = new Step();
			step.date = dates[i];
			step.step = steps[i];
			// Rows are inserted before the screen opens, so the charts load them when it starts.
			StepDao.insert(RuntimeEnvironment.getApplication(), step, user);
			Physical weight = new Physical();
			weight.date = dates[i];
			weight.time = "08:00:00";
			weight.weight = weights[i];
			PhysicalDao.insert(RuntimeEnvironment.getApplication(), weight, user);
		}
		Health health = HealthFlow.openHealth(HealthFlow.launch());
		List<Score> days = chart(health, R.id.trend_rel_shep);
		assertEquals(3, days.size());
		assertEquals("2024-01-31", days.get(1).date);
		// Each Score keeps its chart value in the drink field, here the step count of that day.
		assertEquals(2001, days.get(1).drink);
		assertEquals(3, chart(health, R.id.trend_rel_weight).size());

		health.findViewById(R.id.health_bt_month).performClick();
		assertEquals(View.VISIBLE, health.findViewById(R.id.health_text_month).getVisibility());
		List<Score> months = chart(health, R.id.trend_rel_shep);
		assertEquals(2, months.size());
		assertEquals("2024-01", months.get(0).date);
		// (1000 + 2001) / 2 = 1500.5, truncated to 1500. February's single day keeps 4000.
		assertEquals(1500, months.get(0).drink);
		assertEquals(4000, months.get(1).drink);
		List<Score> weightMonths = chart(health, R.id.trend_rel_weight);
		// January's weights average (70 + 71) / 2 = 70.5, which the int drink field holds as 70.
		assertEquals(70, weightMonths.get(0).drink);
		assertEquals(69, weightMonths.get(1).drink);

		health.findViewById(R.id.health_bt_day).performClick();
		assertEquals(3, chart(health, R.id.trend_rel_shep).size());
	}

	/** The sync button, then until the server's copy of the weights has come back (16). */
	private static void sync(Health health) throws Exception {
		// The watch starts before the click, so only a reply caused by this sync counts.
		Replies replies = Replies.watch();
		health.findViewById(R.id.tongbu).performClick();
		TestHost.waitUntil(() -> replies.got(HttpOpt.WDATA_DATE_SHOW));
		// Runs the UI updates posted after the reply, before the caller checks the screen.
		ShadowLooper.idleMainLooper();
	}

	/** The value a row of the body-composition list shows. */
	private static String item(ListView items, int row) {
		// The row view is built from the adapter with no recycled view, and its value TextView is
		// read.
		return ((TextView) items.getAdapter().getView(row, null, items).findViewById(R.id.list_item_physical_value))
				.getText().toString();
	}

	private static void advertise(Lemon1Scale lemon, int times) {
		for (int i = 0; i < times; i++) {
			lemon.advertise();
			// The looper runs after every advert so each is handled before the next one. The
			// repeat counts depend on that order.
			ShadowLooper.idleMainLooper();
		}
	}

	/** Today's stored weight. */
	private static float today(Health health, User user) {
		// Reads the row stored for today's date.
		return PhysicalDao.queryPhysical(health, HealthFlow.date(0), user.uid).weight;
	}

	private static List<Score> chart(Health health, int id) {
		// The chart is the first child of the trend layout, and its list field holds the points
		// drawn.
		return ((HealthBrokenLine) ((RelativeLayout) health.findViewById(id)).getChildAt(0)).list;
	}
}
