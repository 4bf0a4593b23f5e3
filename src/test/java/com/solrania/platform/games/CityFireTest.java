/*
 * Plays City fire rounds by hand: load starts the activity, waits for the round and stops both
 * game loops. frame then runs the deal loop, draw runs the draw loop on a bitmap canvas, and
 * Games.get and Games.set read and write the view's and the houses' fields. Shots come from water
 * drunk since the last game and are read as "xN" texts on the drawn frame. End dialogs are told
 * apart by comparing against the dialog shown before. The rank shows once the upload's reply
 * arrives.
 */
package com.solrania.platform.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.cityfire.CityFireActivity;
import com.solrania.platform.cityfire.CitySurfaceView;
import com.solrania.platform.util.CtUtils;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * J36 City fire, started from the App tab. The game's two loops are started by surfaceCreated
 * and stopped once the round is loaded; the test then runs the deal loop's frames itself
 * (cusOnDeal, then 25 ms of the main looper, as the loop sleeps) and draws a frame on a canvas
 * as the draw loop does, to read the shelf's shot count and the score. A phone-sized screen
 * keeps every house within reach of a shot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CityFireTest {

	/**
	 * houseState values for a burning and a burned house, as the house objects hold them.
	 */
	private static final int HOUSE_BURNING = 0x22;
	private static final int HOUSE_BURNED = 0x23;

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void drinkingGivesShotsAndAWonRoundKeepsTheBestScoreAndShowsTheRank() throws Exception {
		// A rival with a best of 300 ranks first, so the 100 won here ranks second.
		String rival = Games.register("rival36@solrania.test");
		Games.post("gdata/data-up", "uid", rival, "gametype", "1", "filedata", "[]", "score", "300");
		MainActivity main = Games.signIn("fire36@solrania.test");
		// 250 + 220 = 470 ml since the last game: 5 + 4 shots gives x9, and 470 is stored as the
		// drinking record.
		Games.drink(250, 220);
		ActivityController<CityFireActivity> controller = Games.openApp(main, CityFireActivity.class, 0);
		CityFireActivity fire = controller.setup().get();
		CitySurfaceView csv = load(fire);

		assertTrue(draw(csv).contains("x9"));
		assertEquals(470, CtUtils.getInteger(fire, "fire36@solrania.test" + "cityfiredrinking", 0));

		// A round is won at the 26th flame put out: the test plays the last one
		Games.set(csv, "wipeFlameNumber", 25);
		shootAt(csv, burningHouse(csv));
		Dialog end = frameUntilEndOfRound(csv);
		List<String> drawn = draw(csv);
		// One shot spent leaves x8, and +100 is drawn for the win.
		assertTrue(drawn.contains("x8"));
		assertTrue(drawn.contains("+100"));
		assertEquals(fire.getString(R.string.city_fail_1), text(end, R.id.city_dialog_exit_Win_or_lose));
		assertEquals("100", text(end, R.id.city_dialog_exit_thepoints));
		assertEquals("100", text(end, R.id.city_dialog_exit_bestpoints));
		assertEquals(R.drawable.icon_city_exit_star_1,
				shadowOf(end.findViewById(R.id.city_dialog_exit_star).getBackground()).getCreatedFromResId());
		// The local best is kept under the account plus cityfire.
		assertEquals(100, CtUtils.getInteger(fire, "fire36@solrania.test" + "cityfire", 0));

		waitForRank(end);
		assertEquals("2", text(end, R.id.city_dialog_exit_ranking));
		assertEquals(100, best(Games.user().uid));

		end.findViewById(R.id.icon_city_exit_bt_exit).performClick();
		// One frame lets the deal loop act on the exit before isFinishing is read.
		frame(csv);
		assertTrue(fire.isFinishing());
	}

	/** Shots: 5, and one for every 100 ml drunk since the last game, 10 at most; the rest is dropped. */
	@Test
	public void shotsComeFromTheWaterDrunkSinceTheLastGame() throws Exception {
		MainActivity main = Games.signIn("shots36@solrania.test");
		String record = "shots36@solrania.test" + "cityfiredrinking";
		// 150 ml gives one shot (x6), and the record moves to 150; the leftover 50 gives nothing.
		Games.drink(150);
		CityFireActivity fire = Games.openApp(main, CityFireActivity.class, 0).setup().get();
		assertTrue(draw(load(fire)).contains("x6"));
		assertEquals(150, CtUtils.getInteger(fire, record, 0));

		// 2000 ml more is 20 shots, capped at 10 (x15); the record moves to 2150.
		Games.drink(2000);
		fire = Games.openApp(main, CityFireActivity.class, 0).setup().get();
		assertTrue(draw(load(fire)).contains("x15"));
		assertEquals(2150, CtUtils.getInteger(fire, record, 0));

		// 90 ml is under one shot, so x5 and the record stays at 2150.
		Games.drink(90);
		fire = Games.openApp(main, CityFireActivity.class, 0).setup().get();
		assertTrue(draw(load(fire)).contains("x5"));
		assertEquals(2150, CtUtils.getInteger(fire, record, 0));
	}

	/** A round is lost when the shots run out or three houses burn; the upload sends at least 1. */
	@Test
	public void aRoundIsLostWhenTheShotsRunOutOrThreeHousesBurn() throws Exception {
		MainActivity main = Games.signIn("lost36@solrania.test");
		CityFireActivity fire = Games.openApp(main, CityFireActivity.class, 0).setup().get();
		CitySurfaceView csv = load(fire);
		// With nothing drunk there are 5 shots; six misses spend all of them.
		for (int shot = 0; shot < 6; shot++) {
			Games.tap(csv, 10, 40); // where no house stands
		}
		assertTrue(draw(csv).contains("x0"));
		Dialog end = frameUntilEndOfRound(csv);
		// Running out of shots ends with city_fail_3 and 0 points.
		assertEquals(fire.getString(R.string.city_fail_3), text(end, R.id.city_dialog_exit_Win_or_lose));
		assertEquals("0", text(end, R.id.city_dialog_exit_thepoints));
		assertEquals("0", text(end, R.id.city_dialog_exit_bestpoints));
		assertEquals(R.drawable.icon_city_exit_star_0,
				shadowOf(end.findViewById(R.id.city_dialog_exit_star).getBackground()).getCreatedFromResId());
		waitForRank(end);
		// The server keeps 1 even though 0 points were scored.
		assertEquals(1, best(Games.user().uid));

		// Play again restarts the round with 5 shots.
		end.findViewById(R.id.icon_city_exit_bt_again).performClick();
		frame(csv);
		assertTrue(draw(csv).contains("x5"));
		// With no shots taken, the round runs on until three houses burn, ending with city_fail_2.
		end = frameUntilEndOfRound(csv);
		assertEquals(fire.getString(R.string.city_fail_2), text(end, R.id.city_dialog_exit_Win_or_lose));
		int burned = 0;
		for (Object house : (Object[]) Games.get(csv, "house")) {
			if ((Integer) Games.get(house, "houseState") == HOUSE_BURNED) {
				burned++;
			}
		}
		assertEquals(3, burned);
	}

	/** The help dialog and a paused screen hold the round; Back during play ends the game. */
	@Test
	public void helpAndPauseHoldTheRoundAndBackEndsIt() throws Exception {
		MainActivity main = Games.signIn("help36@solrania.test");
		ActivityController<CityFireActivity> controller = Games.openApp(main, CityFireActivity.class, 0);
		CityFireActivity fire = controller.setup().get();
		CitySurfaceView csv = load(fire);

		// 100 px from the right and 4 px from the bottom, on the shelf where the help button sits.
		Games.tap(csv, csv.getWidth() - 100, csv.getHeight() - 4); // the help button on the shelf
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(CitySurfaceView.Game_Guize, CitySurfaceView.currentState);
		// 300 frames, 7.5 s of game time, with help open: no flame appears, so the round is held.
		for (int i = 0; i < 300; i++) {
			frame(csv);
		}
		assertEquals(-1, burning(csv));
		help.findViewById(R.id.rules_re).performClick();
		assertFalse(help.isShowing());
		assertEquals(CitySurfaceView.Game_Play, CitySurfaceView.currentState);
		burningHouse(csv);

		// Pausing and stopping set Game_Guize; restarting through resume sets Game_Play again.
		controller.pause().stop();
		assertEquals(CitySurfaceView.Game_Guize, CitySurfaceView.currentState);
		controller.restart().start().resume();
		assertEquals(CitySurfaceView.Game_Play, CitySurfaceView.currentState);

		csv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame(csv);
		assertTrue(fire.isFinishing());
	}

	private static CitySurfaceView load(CityFireActivity fire) throws Exception {
		// The surface view is the content view's first child.
		CitySurfaceView csv = (CitySurfaceView) ((ViewGroup) fire.findViewById(android.R.id.content)).getChildAt(0);
		// Waits until the state leaves Game_Init, then stops the loops, so frames run only when
		// the test calls frame or draw.
		Games.loadThenStopLoops(csv, () -> CitySurfaceView.currentState != CitySurfaceView.Game_Init);
		return csv;
	}

	/** One pass of the deal loop and its 25 ms pause. */
	private static void frame(CitySurfaceView csv) {
		csv.cusOnDeal();
		ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
	}

	/** Draws a frame as the draw loop does on the canvas it locks; returns the texts drawn. */
	private static List<String> draw(CitySurfaceView csv) {
		// A fresh canvas each time, so its text history holds only this frame's texts.
		Canvas canvas = new Canvas(Bitmap.createBitmap(csv.getWidth(), csv.getHeight(), Bitmap.Config.ARGB_8888));
		Games.set(csv, "canvas", canvas);
		csv.cusOnDraw();
		ShadowCanvas drawn = Shadow.extract(canvas);
		List<String> texts = new ArrayList<String>();
		// Each drawn text in drawing order, such as the shot count xN and +100.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** The index of the house whose flame shows, or -1. */
	private static int burning(CitySurfaceView csv) {
		Object[] houses = (Object[]) Games.get(csv, "house");
		for (int i = 0; i < houses.length; i++) {
			// A burning house whose flameX is at or below -1000 has no flame on screen and is
			// skipped.
			if ((Integer) Games.get(houses[i], "houseState") == HOUSE_BURNING
					&& (Float) Games.get(houses[i], "flameX") > -1000) {
				return i;
			}
		}
		return -1;
	}

	private static Object burningHouse(CitySurfaceView csv) {
		// Up to 400 frames, 10 s of game time, for a flame to show.
		for (int i = 0; i < 400 && burning(csv) < 0; i++) {
			frame(csv);
		}
		// Fails here if no flame showed within those frames.
		assertTrue(burning(csv) >= 0);
		return ((Object[]) Games.get(csv, "house"))[burning(csv)];
	}

	/** Taps the middle of the house's flame, as a player aims at it. */
	private static void shootAt(CitySurfaceView csv, Object house) {
		// The middle of the flame's box: its left edge plus half its width.
		float x = (Float) Games.get(house, "flameX") + (Float) Games.get(house, "flameW") / 2;
		float y = (Float) Games.get(house, "flameY") + (Float) Games.get(house, "flameH") / 2;
		Games.tap(csv, x, y);
	}

	private static Dialog frameUntilEndOfRound(CitySurfaceView csv) {
		// The dialog already shown, so an older end dialog is not taken for the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		// Up to 1000 frames, 25 s of game time, before the round counts as stuck.
		for (int i = 0; i < 1000; i++) {
			frame(csv);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != before && d.isShowing()) {
				// Checks that it is the end-of-round dialog and not the help dialog.
				assertNotNull(d.findViewById(R.id.city_dialog_exit_Win_or_lose));
				return d;
			}
		}
		throw new AssertionError("the round did not end");
	}

	/** The rank comes from the reply to the upload and replaces the progress bar. */
	private static void waitForRank(final Dialog end) throws Exception {
		// The progress bar is hidden once the rank reply arrives, so its GONE state marks the rank
		// as shown.
		TestHost.waitUntil(() -> end.findViewById(R.id.city_dialog_progressBar).getVisibility() == View.GONE);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The best City fire score that the server keeps for the user. */
	private static int best(String uid) throws Exception {
		// The reply's first entry carries the best score the server kept.
		JSONArray games = new JSONArray(Games.post("gdata/data-show", "uid", uid, "gametype", "1"));
		return games.getJSONObject(0).getInt("score");
	}
}
