/*
 * Shared helpers for the drinking tests. account registers and logs in through the test server and
 * saves the reply as the app's default user. drank writes drink records through WaterDao for that
 * user, and launch starts the launcher activity and follows it to MainActivity. rows, text,
 * started and start read and drive screens. account must run before drank, user or launch, since
 * they read the saved default user; signIn is split in two so that tests can store drinks before
 * the app starts.
 */
package com.solrania.platform.drinking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.fragment.Drinking;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.MD5;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the drinking tests share: a signed-in account with its bound devices, the app started from
 * its launcher activity, drinks stored as a sync stores them, rows of a list, and the server
 * stand-in's paths.
 */
final class Drinks {

	/**
	 * The plain password the accounts are registered with; only its MD5 is posted and saved.
	 */
	static final String PASSWORD = "secret1";
	/**
	 * Counter appended to account names, so two accounts made in the same nanosecond still differ.
	 */
	private static final AtomicInteger serial = new AtomicInteger();

	private Drinks() {
	}

	/**
	 * Registers a new account on the server stand-in and leaves it signed in as the login screen
	 * leaves it (the server's login reply saved as the default user; the login screen itself is the
	 * account tests' part), with the devices given as {address, serial, type} triples bound on the
	 * server and stored as the add-device screen stores them; then starts the app from its launcher
	 * activity and returns the main screen that the splash opens, on its drinking page.
	 */
	static MainActivity signIn(String... devices) throws Exception {
		// The account and devices are stored first, so the app finds them on its first start.
		account(devices);
		return launch();
	}

	/** As signIn, without starting the app; returns the account's uid. */
	static String account(String... devices) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A unique name from the clock and the counter, so repeated runs against one test server
		// never reuse an account.
		String account = "drinker" + System.nanoTime() + "_" + serial.incrementAndGet() + "@mail.test";
		post("users/register", "uaccount", account, "upwd", MD5.getMD5(PASSWORD), "uname", "drinker");
		// The login reply is parsed onto the user the app has stored; the account and hashed
		// password are then set on it by hand before it is saved.
		User user = JsonGenerator.jsonToUser(new JSONObject(post("users/login", "uaccount", account, "upwd",
				MD5.getMD5(PASSWORD))), User.getUserInfo(app));
		user.uaccount = account;
		user.upwd = MD5.getMD5(PASSWORD);
		UserDao.emptyDefaultUser(app);
		UserDao.saveUserInfo(app, user);
		// Devices come in triples, and a trailing incomplete triple is skipped because i + 2 must
		// be in range: 4 strings bind one device.
		for (int i = 0; i + 2 < devices.length; i += 3) {
			// The device is bound on the server and then saved locally under the same uid, so both
			// sides list it.
			post("binds/bind-hard", "uid", user.uid, "hsn", devices[i], "byname", devices[i + 1], "hardtype",
					devices[i + 2]);
			Hardware hardware = new Hardware();
			hardware.address = devices[i];
			hardware.name = devices[i + 1];
			hardware.type = devices[i + 2];
			HardwareDao.saveHardware(app, hardware, user.uid);
		}
		return user.uid;
	}

	/** Starts the launcher activity as the launcher does and the main screen it routes to. */
	static MainActivity launch() throws Exception {
		// Splash first, then the main screen it routes to.
		return past(splash());
	}

	/** Lets the splash route on and starts the main screen it opens. */
	static MainActivity past(Activity splash) throws Exception {
		// Two seconds of main-looper time let the splash's delayed routing run before its started
		// intent is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return start(MainActivity.class, started(splash, MainActivity.class));
	}

	/** Starts the manifest's launcher activity (the splash) as the launcher does. */
	static Activity splash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The first activity that matches MAIN and LAUNCHER in the app's own package; get(0)
		// throws if none does.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name);
		// Built from the class named in the manifest, so the splash's class need not be known
		// here.
		return start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
	}

	/**
	 * Reads the saved default user; drank and the tests take its uid.
	 */
	static User user() {
		return User.getUserInfo(RuntimeEnvironment.getApplication(), "");
	}

	/** Stores a cup's drink of ml at each of those times for the signed-in user, as a cup sync stores them. */
	static void drank(int ml, LocalDateTime... times) {
		List<Data> records = new ArrayList<Data>();
		for (LocalDateTime t : times) {
			Data d = new Data();
			// The time is stored as epoch seconds in the system zone, as a string: 02:00 local
			// time is the day's start plus 7200.
			d.setTime(String.valueOf(t.atZone(ZoneId.systemDefault()).toEpochSecond()));
			d.setAmount(String.valueOf(ml));
			// Every record gets temperature 25, which the record list shows as 25℃.
			d.setTemp("25");
			records.add(d);
		}
		WaterDao.saveDrinkData(RuntimeEnvironment.getApplication(), user().uid, records, 2000);
	}

	/**
	 * Waits for the clock's next second: the app stamps a drink with its second and keeps one
	 * drink a second, as a cup sends each record once.
	 */
	static void nextSecond() throws Exception {
		// Whole seconds: waiting until this value grows gives the next record a new second.
		final long second = System.currentTimeMillis() / 1000;
		TestHost.waitUntil(() -> System.currentTimeMillis() / 1000 > second);
	}

	/** The text of the view textId in each row that the list's adapter makes, first row first. */
	static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no view to recycle builds a fresh row for each index, so rows beyond
			// the screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/**
	 * Taps the filter page's sync button and waits until the page has shown the filter's days of
	 * use, which it does once the synced data is stored.
	 */
	static void syncTita(final MainActivity main) throws Exception {
		// The days-of-use text before the sync; a change in it marks the sync as done, so a sync
		// that leaves the text as it was keeps this waiting.
		final String before = text(main, R.id.drink_tita_text_yet);
		main.findViewById(R.id.viewpager_item_tita_button).performClick();
		TestHost.waitUntil(() -> !text(main, R.id.drink_tita_text_yet).equals(before));
	}

	static Drinking drinking(MainActivity main) {
		return (Drinking) main.getSupportFragmentManager().findFragmentByTag("drinking");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until from starts an activity of that class and returns the intent it used. */
	static Intent started(final Activity from, final Class<? extends Activity> cls) throws Exception {
		// A one-slot array lets the lambda hand the intent back.
		final Intent[] found = new Intent[1];
		TestHost.waitUntil(() -> {
			Intent i;
			// Drains the started-activity queue, so intents for other classes before the match are
			// consumed and lost.
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Posts a form with the app's token to a path of the server stand-in and returns the reply. */
	static String post(String path, String... keyValues) throws Exception {
		return TestHost.post(path, keyValues);
	}
}
