/*
 * Starts each card screen of the older version directly with OlderHost.start and the Intent from
 * day(). It then checks the screen's text, the screen it opens and the values it saves in
 * preferences, in the DAOs or in the shared CardCommon statics. Before each test, signIn sets a
 * fresh user and today's date, which day() and the stored rows use. The physical-card tests go
 * through the server: weights are posted first, or a "here" scale is bound, and the card's own
 * download is awaited.
 */
package com.solrania.platform.older;

import static com.solrania.platform.older.OlderHost.click;
import static com.solrania.platform.older.OlderHost.shown;
import static com.solrania.platform.older.OlderHost.start;
import static com.solrania.platform.older.OlderHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.solrania.platform.R;
import com.solrania.platform.Replies;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.CardDrinking;
import com.solrania.platform.activity.CardDrinkingTarget;
import com.solrania.platform.activity.CardPhysical;
import com.solrania.platform.activity.CardSport;
import com.solrania.platform.activity.CardTrend;
import com.solrania.platform.activity.CardWeight;
import com.solrania.platform.activity.SportTargetSetActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.device.HereScale;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CtUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;

/**
 * J39: the card screens of the older version, each started with the day ("date") and its label
 * ("dateText") that they read, and the target screens two of them open.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderCardTest {

	/**
	 * Both fields are set anew before each test by signIn.
	 */
	private User user;
	private String today;

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Before
	public void signIn() throws Exception {
		user = OlderHost.signIn(RuntimeEnvironment.getApplication());
		today = CtUtils.getDateToday();
	}

	/**
	 * The extras carry today's date and the label for today, the pair the card screens read.
	 */
	private Intent day() {
		return new Intent().putExtra("date", today).putExtra("dateText",
				RuntimeEnvironment.getApplication().getString(R.string.card_today));
	}

	@Test
	public void drinkingCardShowsTheTargetAndOpensItsEditor() {
		// The card's target comes from the "water" integer preference.
		CtUtils.saveInteger(RuntimeEnvironment.getApplication(), "water", 1800);
		CardDrinking card = start(CardDrinking.class, day());
		assertEquals("1800", text(card, R.id.drinking_text_water_advice_value));
		assertTrue(shown(card, R.id.drinking_bt_water));
		click(card, R.id.drinking_bt_water);
		// The button opens the target editor; started names the activity the card launched.
		assertEquals(CardDrinkingTarget.class.getName(), OlderHost.started(card));
	}

	@Test
	public void drinkingTargetIsSaved() {
		CardDrinkingTarget target = start(CardDrinkingTarget.class, new Intent());
		((EditText) target.findViewById(R.id.water_target)).setText("2500");
		click(target, R.id.water_target_bt_save);
		// The target is stored under the same "water" key the card reads, and the editor returns
		// RESULT_OK and closes.
		assertEquals(2500, CtUtils.getInteger(target, "water", 0));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(target).getResultCode());
		assertTrue(target.isFinishing());
	}

	/** CardDrinking divides by a hundredth of the target, so a target under 100 ml is refused. */
	@Test
	public void drinkingTargetUnder100IsRefused() {
		CtUtils.saveInteger(RuntimeEnvironment.getApplication(), "water", 1800);
		CardDrinkingTarget target = start(CardDrinkingTarget.class, new Intent());
		((EditText) target.findViewById(R.id.water_target)).setText("99");
		click(target, R.id.water_target_bt_save);
		// 99 is refused: the stored target stays 1800 and the editor stays open.
		assertEquals(1800, CtUtils.getInteger(target, "water", 0));
		assertFalse(target.isFinishing());
	}

	/** The card downloads the user's weights when it opens and lists the day's last one. */
	@Test
	public void physicalCardShowsTheLatestWeight() throws Exception {
		// Two readings fall on the same day: 62.0 at 07:00 and 64.0 at 08:00.
		OlderHost.post("wdata/data-up", "uid", user.uid, "filedata", "[{\"date\":\"" + today + "\",\"data\":["
				+ "{\"value\":62.0,\"bmi\":21.5,\"time\":\"07:00:00\"},{\"value\":64.0,\"bmi\":22.1,\"time\":\"08:00:00\"}]}]");
		CardPhysical card = start(CardPhysical.class, day());
		assertTrue(text(card, R.id.physical_text_title).endsWith(card.getString(R.string.card_text_physical)));
		// The later reading, 64.0, is the one listed, with kg directly after the number.
		TestHost.waitUntil(() -> text(card, R.id.list_item_physical_value).equals("64.0kg"));
	}

	/**
	 * The sync reads the bound "here" scale and stores the user's record of each day, the first
	 * one too; the card's download of the server's weights leaves another user's weights alone.
	 */
	@Test
	public void physicalCardSyncStoresEachDayOfTheScale() throws Exception {
		Physical others = new Physical();
		others.date = today;
		others.time = "07:00:00";
		others.weight = 85.0f;
		// A row under another user key for the same day must outlast the card's download of this
		// user's weights.
		PhysicalDao.savePhysical(RuntimeEnvironment.getApplication(), others, "other-" + user.uid);
		HereScale scale = new HereScale("HL0000000039", "C0:FF:EE:10:00:39");
		LocalDate day = LocalDate.now();
		// One record a day for this user, yesterday and today, so both days must end up stored.
		scale.addRecord(Integer.parseInt(user.uid), day.minusDays(1).atTime(8, 0), 71.2f, 480);
		scale.addRecord(Integer.parseInt(user.uid), day.atTime(8, 0), 70.6f, 520);
		Hardware here = new Hardware();
		here.type = "here";
		here.name = scale.getName();
		here.address = scale.getAddress();
		here.date = today;
		// The scale is bound for this user in the local hardware table only; no binding is posted
		// to the server.
		HardwareDao.saveHardware(RuntimeEnvironment.getApplication(), here, user.uid);

		CardPhysical card = start(CardPhysical.class, day());
		Replies replies = Replies.watch();
		// The download the card starts on opening must finish before the other user's row is
		// checked.
		TestHost.waitUntil(() -> replies.got(HttpOpt.WDATA_DATE_SHOW));
		assertEquals(1, PhysicalDao.queryAll(card, "other-" + user.uid).size());

		click(card, R.id.physical_bt_check);
		// Waits for the first stored row, then checks that both days are there.
		TestHost.waitUntil(() -> PhysicalDao.queryAll(card, user.uid).size() > 0);
		assertEquals(2, PhysicalDao.queryAll(card, user.uid).size());
		// getBeforeDate(today, 1) gives yesterday, whose 71.2 record is kept too.
		assertEquals(71.2f, PhysicalDao.queryPhysical(card, CtUtils.getBeforeDate(today, 1), user.uid).weight, 0.01f);
	}

	@Test
	public void sportCardOpensTheTargets() {
		CardSport card = start(CardSport.class, day());
		assertTrue(text(card, R.id.sport_text_title).endsWith(card.getString(R.string.card_text_movement)));
		click(card, R.id.sport_target);
		assertEquals(SportTargetSetActivity.class.getName(), OlderHost.started(card));
	}

	@Test
	public void sportTargetsAreSaved() {
		SportTargetSetActivity target = start(SportTargetSetActivity.class, new Intent());
		((EditText) target.findViewById(R.id.step_target)).setText("12000");
		click(target, R.id.step_target_bt_save);
		// Saving sets both the shared static target and the "targetStep" preference.
		assertEquals(12000, CardCommon.targetStep);
		assertEquals(12000, CtUtils.getInteger(target, "targetStep", 0));
	}

	/** A distance that is no number, a lone decimal point, is refused as an empty one is. */
	@Test
	public void sportTargetThatIsNoNumberIsRefused() {
		SportTargetSetActivity target = start(SportTargetSetActivity.class, new Intent());
		((EditText) target.findViewById(R.id.distance_target)).setText(".");
		click(target, R.id.step_target_bt_save);
		assertFalse(target.isFinishing());
	}

	@Test
	public void trendCardSwitchesToWater() {
		Water water = new Water();
		water.date = today;
		water.sum = 900;
		// 900 is stored for today so the water trend has a point to draw.
		WaterDao.saveWater(RuntimeEnvironment.getApplication(), water, user.uid);
		CardTrend card = start(CardTrend.class, new Intent());
		click(card, R.id.trend_bt_water);
		// With water data present, the "no data" view stays hidden after the switch.
		assertFalse(shown(card, R.id.trend_rel_not_data));
	}

	@Test
	public void weightCardShowsTheLatestWeight() {
		Physical physical = new Physical();
		physical.date = today;
		physical.time = "08:00:00";
		physical.weight = 71.5f;
		PhysicalDao.savePhysical(RuntimeEnvironment.getApplication(), physical, user.uid);
		CardWeight card = start(CardWeight.class, day());
		// The stored weight is shown with one decimal.
		assertEquals("71.5", text(card, R.id.weight_circle_text_weight));
	}
}
