/*
 * Helpers for the health tests: they reset CardCommon's statics and sign in through TestHost, walk
 * from the App tab to the Health screen, bind devices on the server and copy the server's device
 * list into the local hardware table. The server readers turn each data-show reply, a list of day
 * entries, into one JSON object keyed by date, so a test looks a day up directly. Local rows are
 * counted straight from the database, and the day helpers work from today's date in the system
 * zone.
 */
package com.solrania.platform.health;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.Health;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;

/** What the health tests share: a signed-in user, the way to the Health screen, and what server and tables hold. */
final class HealthFlow {

	private HealthFlow() {
	}

	/**
	 * An account on the server (170 cm, 60 kg), saved as the default user the way a login leaves it.
	 * The step count and body resistance that CardCommon keeps in statics start from nothing, as in a
	 * new process.
	 */
	static User signedIn() throws Exception {
		// Reset before signing in, so a step count or resistance left by an earlier test does not
		// carry into this one.
		CardCommon.step = 0;
		CardCommon.resistance = 0;
		return TestHost.signedIn("fit", "Fit");
	}

	static MainActivity launch() throws Exception {
		return TestHost.launch();
	}

	/** The App tab, then its Health entry (the fourth), as the user taps them. */
	static Health openHealth(MainActivity main) throws Exception {
		main.findViewById(R.id.main_tab_app).performClick();
		ShadowLooper.idleMainLooper();
		GridView apps = (GridView) main.findViewById(R.id.local_app_content);
		// The click gets a real item view from the adapter at position 3, the fourth entry, and
		// uses the position as the id as well.
		apps.performItemClick(apps.getAdapter().getView(3, null, apps), 3, 3);
		return next(Health.class);
	}

	/** Taps the view of that id and starts the screen it opens. */
	static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
		from.findViewById(id).performClick();
		return next(cls);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return TestHost.start(cls, intent);
	}

	static <T extends Activity> T next(Class<T> cls) throws Exception {
		return TestHost.next(cls);
	}

	/** Waits until the app starts an activity of that class and returns the intent it used. */
	static Intent started(final Class<? extends Activity> cls) throws Exception {
		return TestHost.started(cls);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A device bound to the user on the server (hsn, byname, hardtype as binds/bind-hard takes them),
	 * stored in the local table as the login's download stores the server's list.
	 */
	static void bound(User user, String hsn, String byname, String type) throws Exception {
		// Bound on the server first; the info-show reply for the user is what gets stored locally,
		// so the table holds the server's list, not only this device.
		post("binds/bind-hard", "uid", user.uid, "hsn", hsn, "byname", byname, "hardtype", type);
		HardwareDao.saveHardwareForWeb(RuntimeEnvironment.getApplication(),
				new JSONArray(post("binds/info-show", "uid", user.uid)), user);
	}

	/** The user's weights on the server, by day: {date: [{value, bmi, time, resistance}]}. */
	static JSONObject serverWeights(User user) throws Exception {
		JSONArray days = new JSONArray(post("wdata/data-show", "uid", user.uid));
		JSONObject byDate = new JSONObject();
		for (int i = 0; i < days.length(); i++) {
			// put replaces an existing key, so a later entry with the same wdate overwrites an
			// earlier one.
			byDate.put(days.getJSONObject(i).getString("wdate"), days.getJSONObject(i).getJSONArray("wdata"));
		}
		return byDate;
	}

	/** The user's steps on the server, by day: {date: {sport_steps, ...}}. */
	static JSONObject serverSteps(User user) throws Exception {
		JSONArray days = new JSONArray(post("sdata/data-show", "uid", user.uid));
		JSONObject byDate = new JSONObject();
		for (int i = 0; i < days.length(); i++) {
			// As with weights, a later entry for the same sport_date overwrites an earlier one.
			byDate.put(days.getJSONObject(i).getString("sport_date"), days.getJSONObject(i));
		}
		return byDate;
	}

	/** How many rows of the table match the condition, whose values are the args. */
	static int count(String table, String where, String... args) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication()).open();
		// The table name and condition are joined into the SQL as given; only the values go
		// through args.
		Cursor c = db.rawQuery("select * from " + table + " where " + where, args);
		int n = c.getCount();
		// The cursor and the database are both closed before the count is returned.
		c.close();
		db.close();
		return n;
	}

	/** Seconds since 1970 of noon, daysAgo days before today, in the phone's zone. */
	static long noon(int daysAgo) {
		// Noon keeps the time well inside the day that date(daysAgo) names, whatever the zone's
		// offset; daysAgo 0 gives today's noon.
		return LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	static String date(int daysAgo) {
		// LocalDate.toString gives year, month and day joined by dashes, for the same day as
		// noon(daysAgo).
		return LocalDate.now().minusDays(daysAgo).toString();
	}

	/** Posts a form to a path of the server stand-in with the app's token; returns the reply. */
	static String post(String path, String... keyValues) throws Exception {
		return TestHost.post(path, keyValues);
	}
}
