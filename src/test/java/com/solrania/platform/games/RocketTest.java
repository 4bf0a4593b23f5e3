/*
 * Robolectric tests of the Rocket game, reached from the App tab's second grid entry. Each test
 * signs in its own account, stores drinks, opens RocketActivity and checks what its screens show,
 * what the local rocket table holds and what the server keeps under game type 2. Screens that
 * Rocket starts are built from the intents it started, and their results are handed back with
 * Games.returnResult, so a test walks the same path a user does. The launch test ends the surface
 * view's threads with loadThenStopLoops, then steps the logic loop by hand, one pass and 25 ms of
 * main-looper time at a time, until a wanted state is reached.
 */
package com.solrania.platform.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.dao.game.RocketDao;
import com.solrania.platform.rocket.activity.GameActivity;
import com.solrania.platform.rocket.activity.ResolveAcitivty;
import com.solrania.platform.rocket.activity.RocketSurfaceView;
import com.solrania.platform.rocket.activity.RocketActivity;
import com.solrania.platform.rocket.activity.UpgradeActivity;
import com.solrania.platform.rocket.entity.RocketEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J37 Rocket, started from the App tab: water into experience and materials, parts upgraded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RocketTest {

	@BeforeClass
	public static void server() {
		// Started once for the whole class; every test signs in its own address, so no test sees
		// another's data.
		TestHost.server();
	}

	@Test
	public void drunkWaterBecomesLevelAndMaterialsThatUpgradeAPart() throws Exception {
		// The 8500 ml drunk, in two records, is shown as level 2 with 500 toward the next and the
		// whole 8500 left to resolve.
		MainActivity main = Games.signIn("rocket37@solrania.test");
		Games.drink(5000, 3500);
		RocketActivity rocket = Games.openApp(main, RocketActivity.class, 1).setup().get();
		assertEquals("8500ml", text(rocket, R.id.totalWater));
		assertEquals("8500", text(rocket, R.id.resolveValue));
		assertEquals("lv 2", text(rocket, R.id.gameLevel));
		assertEquals("500", text(rocket, R.id.exp));
		assertEquals(View.VISIBLE, rocket.findViewById(R.id.icon_tips).getVisibility());

		rocket.findViewById(R.id.resolve_layiout).performClick();
		ResolveAcitivty resolve = Games.started(rocket, ResolveAcitivty.class).setup().get();
		// Two metal steps, one rubber and one energy cost 2 × 300 + 200 + 1000 = 1800 of the 8500,
		// leaving 6700 shown.
		click(resolve, R.id.metalAdd, R.id.metalAdd, R.id.rubberAdd, R.id.energyAdd);
		assertEquals("6700", text(resolve, R.id.resolveText));
		// Confirming keeps the staged units; back finishes the screen so its result can be handed
		// to Rocket.
		click(resolve, R.id.resolveSure, R.id.resolve_back);
		Games.returnResult(rocket, resolve);
		assertEquals("6700", text(rocket, R.id.resolveValue));
		assertEquals("200", text(rocket, R.id.metalValue));
		assertEquals("100", text(rocket, R.id.rubberValue));
		assertEquals("100", text(rocket, R.id.energyValue));
		// The server copy is written by the app's own request, so the test polls until the metal
		// stored there is 200.
		serverHolds("metal", 200);

		rocket.findViewById(R.id.bt_upgrade).performClick();
		UpgradeActivity upgrade = Games.started(rocket, UpgradeActivity.class).setup().get();
		// Choosing the cowling shows the next level's cost and gain: 80 metal, push 16 rising by
		// 8.
		click(upgrade, R.id.cowlingChoose);
		assertEquals("80", text(upgrade, R.id.upgrade_metal));
		assertEquals("16", text(upgrade, R.id.push));
		assertEquals("+8", text(upgrade, R.id.pushAdd));
		// The upgrade takes 80 metal, 80 rubber and 20 energy: 200 → 120, 100 → 20 and 100 → 80,
		// and push becomes 16 + 8 = 24.
		click(upgrade, R.id.upgrade);
		assertEquals("Lv 1", text(upgrade, R.id.level));
		assertEquals("24", text(upgrade, R.id.push));
		assertEquals("120", text(upgrade, R.id.metalText));
		assertEquals("20", text(upgrade, R.id.plasticeText));
		assertEquals("80", text(upgrade, R.id.energyText));
		click(upgrade, R.id.upgrade_back);
		// The spent materials come back to Rocket in the upgrade screen's result, so Rocket also
		// shows 120 metal.
		Games.returnResult(rocket, upgrade);
		assertEquals("120", text(rocket, R.id.metalValue));
		serverHolds("cowling", 1);
	}

	/**
	 * A launch from the Rocket screen: the tips the first time, swipes during the countdown fill
	 * the energy, the rocket flies, and the distance flown is added once a day.
	 */
	@Test
	public void aLaunchAddsTheDistanceFlownOnceADay() throws Exception {
		// No drinks here, so every part stays at level 0, which bounds the distance flown.
		MainActivity main = Games.signIn("launch37@solrania.test");
		RocketActivity rocket = Games.openApp(main, RocketActivity.class, 1).setup().get();
		rocket.findViewById(R.id.bt_shoot).performClick();
		GameActivity game = Games.started(rocket, GameActivity.class).setup().get();
		RocketSurfaceView view = (RocketSurfaceView) game.findViewById(R.id.game_view);
		// currentState leaves Game_Init once the loops have loaded the game; after that only the
		// test steps frames.
		Games.loadThenStopLoops(view, () -> view.currentState != RocketSurfaceView.Game_Init);
		// Ticking to the ready state brings up the first-launch tips; idling lets them appear
		// before the button is searched for by its text.
		tickUntil(view, RocketSurfaceView.Game_REALDY);
		ShadowLooper.idleMainLooper();
		View decor = game.getWindow().getDecorView();
		Games.viewWithText(decor, game.getString(R.string.game_tips_got_it)).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, game.findViewById(R.id.tips_content).getVisibility());

		// One swipe starts the countdown and three more land during it.
		Dialog over = launch(view, 3);
		// Read after the countdown has run out, when the label keeps the last number it showed.
		assertEquals("1", text(game, R.id.daoshu)); // the countdown ran from 5
		// The dialog shows the distance with km and no space; stripping km leaves the number.
		int flown = Integer.parseInt(text(over, R.id.game_over_distance).replace("km", ""));
		assertTrue(flown > 0 && flown <= 100 * 3); // power 100 of the level-0 parts, 3 swipes
		assertEquals(flown + "km", text(game, R.id.rocket_distance));
		// Before adding, the total reads 0 km, with a space, unlike the distance label.
		assertEquals("0 km", text(over, R.id.total_distance));
		// Adding moves the flown distance into the total and disables the button; the server then
		// holds it under the key socre.
		over.findViewById(R.id.add_distance).performClick();
		assertEquals(flown + " km", text(over, R.id.total_distance));
		assertFalse(over.findViewById(R.id.add_distance).isEnabled());
		serverHolds("socre", flown);

		// Playing again reaches the ready state without the got-it button, since the tips only
		// show the first time, while tips_content still shows.
		over.findViewById(R.id.play_again).performClick();
		tickUntil(view, RocketSurfaceView.Game_REALDY);
		ShadowLooper.idleMainLooper();
		assertNull(Games.viewWithText(decor, game.getString(R.string.game_tips_got_it)));
		assertEquals(View.VISIBLE, game.findViewById(R.id.tips_content).getVisibility());
		// A second launch the same day: the button is already disabled, reads add_distance_finish
		// with the earlier distance, and the total is unchanged, so only one launch a day is
		// added.
		over = launch(view, 2);
		assertFalse(over.findViewById(R.id.add_distance).isEnabled());
		assertEquals(game.getString(R.string.add_distance_finish, flown), text(over, R.id.add_distance));
		assertEquals(flown + " km", text(over, R.id.total_distance));

		// One more logic pass follows the exit click before the test checks that the game screen
		// is finishing.
		over.findViewById(R.id.exit).performClick();
		tick(view);
		assertTrue(game.isFinishing());
	}

	/** The rocket state is kept locally, and a new install gets it back from the server. */
	@Test
	public void theRocketStateSurvivesLeavingAndComesBackForANewInstall() throws Exception {
		MainActivity main = Games.signIn("keep37@solrania.test");
		// 3000 ml drunk; one metal step costs 300, so 2700 stays to resolve.
		Games.drink(3000);
		RocketActivity rocket = Games.openApp(main, RocketActivity.class, 1).setup().get();
		rocket.findViewById(R.id.resolve_layiout).performClick();
		ResolveAcitivty resolve = Games.started(rocket, ResolveAcitivty.class).setup().get();
		click(resolve, R.id.metalAdd, R.id.resolveSure, R.id.resolve_back);
		Games.returnResult(rocket, resolve);
		serverHolds("metal", 100);
		// Leaving Rocket finishes it, and the local table already holds the 100 metal.
		rocket.findViewById(R.id.bt_exit).performClick();
		assertTrue(rocket.isFinishing());
		assertEquals(100, stored().metal);

		// Opening Rocket again reads the local state: 100 metal and 2700 water.
		rocket = Games.openApp(main, RocketActivity.class, 1).setup().get();
		assertEquals("100", text(rocket, R.id.metalValue));
		assertEquals("2700", text(rocket, R.id.resolveValue));

		// Deleting every local rocket row leaves only the server's copy, as on a new install.
		RocketDao.deleteAll(rocket);
		assertEquals(0, stored().metal);
		final RocketActivity reinstalled = Games.openApp(main, RocketActivity.class, 1).setup().get();
		// The state comes back from the server on another thread, so the test waits for the metal
		// label; the last check shows it is stored locally again.
		TestHost.waitUntil(() -> "100".equals(text(reinstalled, R.id.metalValue)));
		assertEquals("2700", text(reinstalled, R.id.resolveValue));
		assertEquals(100, stored().metal);
	}

	/** Metal costs 300 of the water, rubber 200, energy 1000 a hundred; only staged units go back. */
	@Test
	public void resolvingSpendsTheWaterAndRefusesWhenTooLittleIsLeft() throws Exception {
		MainActivity main = Games.signIn("resolve37@solrania.test");
		Games.drink(1100);
		RocketActivity rocket = Games.openApp(main, RocketActivity.class, 1).setup().get();
		rocket.findViewById(R.id.resolve_layiout).performClick();
		ResolveAcitivty resolve = Games.started(rocket, ResolveAcitivty.class).setup().get();
		// 1100 ml covers three metal steps (3 × 300 = 900, leaving 200); the fourth is refused, so
		// staged metal stays at 300.
		click(resolve, R.id.metalAdd, R.id.metalAdd, R.id.metalAdd, R.id.metalAdd);
		assertEquals("200", text(resolve, R.id.resolveText));
		assertEquals("300", text(resolve, R.id.metalValue));
		// Energy needs 1000, more than the 200 left, so nothing is staged.
		click(resolve, R.id.energyAdd);
		assertEquals("0", text(resolve, R.id.energyValue));
		// Rubber takes the last 200, then one metal step back returns 300: 300 left and 200 metal
		// staged.
		click(resolve, R.id.rubberAdd, R.id.metalReduction);
		assertEquals("300", text(resolve, R.id.resolveText));
		// Once confirmed, units cannot be stepped back, so water stays at 300 and metal at 200.
		click(resolve, R.id.resolveSure, R.id.metalReduction);
		assertEquals("300", text(resolve, R.id.resolveText));
		assertEquals("200", text(resolve, R.id.metalText));
		click(resolve, R.id.rubberAdd, R.id.resolve_back); // staged, not confirmed
		Games.returnResult(rocket, resolve);
		// Rocket shows only confirmed units: 1100 − 600 − 200 = 300 water, 200 metal and the first
		// 100 rubber; the rubber staged before back is dropped.
		assertEquals("300", text(rocket, R.id.resolveValue));
		assertEquals("200", text(rocket, R.id.metalValue));
		assertEquals("100", text(rocket, R.id.rubberValue));
		assertEquals("0", text(rocket, R.id.energyValue));
	}

	/** An upgrade needs a chosen part and all three materials of its cost. */
	@Test
	public void anUpgradeIsRefusedWithoutAPartOrWithTooFewMaterials() throws Exception {
		MainActivity main = Games.signIn("short37@solrania.test");
		Games.drink(900);
		RocketActivity rocket = Games.openApp(main, RocketActivity.class, 1).setup().get();
		rocket.findViewById(R.id.resolve_layiout).performClick();
		ResolveAcitivty resolve = Games.started(rocket, ResolveAcitivty.class).setup().get();
		// 900 ml buys exactly three metal steps: 300 metal, no rubber or energy, no water left.
		click(resolve, R.id.metalAdd, R.id.metalAdd, R.id.metalAdd, R.id.resolveSure, R.id.resolve_back);
		Games.returnResult(rocket, resolve);

		rocket.findViewById(R.id.bt_upgrade).performClick();
		UpgradeActivity upgrade = Games.started(rocket, UpgradeActivity.class).setup().get();
		// With no part chosen the button is disabled and the metal cost reads --.
		assertFalse(upgrade.findViewById(R.id.upgrade).isEnabled());
		assertEquals("--", text(upgrade, R.id.upgrade_metal));
		click(upgrade, R.id.engineChoose);
		// Each cost is coloured by whether the stock covers it: white for metal, red for the
		// missing rubber.
		assertEquals(Color.WHITE, ((TextView) upgrade.findViewById(R.id.upgrade_metal)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) upgrade.findViewById(R.id.upgrade_rubber)).getCurrentTextColor());
		// Tapping upgrade anyway changes nothing, since the missing rubber blocks it; the level
		// and the metal stay as they were.
		click(upgrade, R.id.upgrade);
		assertEquals("Lv 0", text(upgrade, R.id.level));
		assertEquals("300", text(upgrade, R.id.metalText));
		click(upgrade, R.id.upgrade_back);
		Games.returnResult(rocket, upgrade);
		assertEquals(0, stored().engine);
		assertEquals(300, stored().metal);
	}

	/** The level follows the water drunk: 8000 ml is level 2, more than 83521 ml the top level. */
	@Test
	public void theLevelFollowsTheWaterDrunkUpToTheTop() throws Exception {
		MainActivity main = Games.signIn("level37@solrania.test");
		// Exactly 8000 ml is level 2 with 0 toward the next level.
		Games.drink(8000);
		RocketActivity rocket = Games.openApp(main, RocketActivity.class, 1).setup().get();
		assertEquals("lv 2", text(rocket, R.id.gameLevel));
		assertEquals("0", text(rocket, R.id.exp));

		// 75522 more makes 83522 ml, one more than 83521, shown as level 16 with the experience
		// hidden.
		Games.drink(75522);
		rocket = Games.openApp(main, RocketActivity.class, 1).setup().get();
		assertEquals("lv 16", text(rocket, R.id.gameLevel));
		assertEquals(View.GONE, rocket.findViewById(R.id.exp).getVisibility());
		// The progress area opens a popup; at the top level its yimanji view is shown and its exp
		// view is gone.
		rocket.findViewById(R.id.main_progress_content).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.yimanji).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.exp).getVisibility());
	}

	/**
	 * Swipes once to start the countdown and the given number of times during it, lets the
	 * countdown run out and flies until the game is over; returns the game-over dialog.
	 */
	private static Dialog launch(RocketSurfaceView view, int swipes) {
		// The first swipe, from 500 up to 250, starts the countdown; the others land while it
		// runs.
		Games.swipe(view, 500, 250);
		assertEquals(RocketSurfaceView.Game_ROCKET_DAOSHU, view.currentState);
		for (int i = 0; i < swipes; i++) {
			Games.swipe(view, 500, 250);
		}
		ShadowLooper.idleMainLooper(); // the countdown runs to its end
		// After the countdown the rocket is rising; logic passes fly it until the game pauses, and
		// the newest dialog is the game-over one.
		assertEquals(RocketSurfaceView.Game_ROCKET_UP_AGAIN, view.currentState);
		tickUntil(view, RocketSurfaceView.Game_Pause);
		Dialog over = ShadowDialog.getLatestDialog();
		assertTrue(over.isShowing());
		return over;
	}

	/** The rocket state in the local table. */
	private static RocketEntity stored() {
		RocketEntity entity = new RocketEntity();
		// queryRocket fills the entity passed in from the local row of the signed-in user's uid.
		RocketDao.queryRocket(RuntimeEnvironment.getApplication(), Games.user().uid, entity);
		return entity;
	}

	/** One pass of the game's logic loop and its 25 ms pause. */
	private static void tick(RocketSurfaceView view) {
		// Called on the test thread, since the loops were stopped; idling 25 ms of looper time
		// runs what the pass posted and any delays due by then.
		view.logic4Game();
		ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
	}

	private static void tickUntil(RocketSurfaceView view, int state) {
		// At most 1000 passes, about 25 s of looper time; if the state is never reached, the
		// assert below fails instead of looping forever.
		for (int i = 0; i < 1000 && view.currentState != state; i++) {
			tick(view);
		}
		assertEquals(state, view.currentState);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the rocket state on the server (gdata/data-show, gametype 2) holds the value. */
	private static void serverHolds(final String key, final int value) throws Exception {
		// Read once, outside the polled lambda, so every poll asks about the same user.
		final String uid = Games.user().uid;
		TestHost.waitUntil(() -> {
			// The reply is a list of games; the first one's gdata is itself a JSON string and is
			// parsed again to read the key, and an empty list keeps the wait going.
			JSONArray games = new JSONArray(Games.post("gdata/data-show", "uid", uid, "gametype", "2"));
			return games.length() > 0
					&& new JSONObject(games.getJSONObject(0).getString("gdata")).getInt(key) == value;
		});
	}
}
