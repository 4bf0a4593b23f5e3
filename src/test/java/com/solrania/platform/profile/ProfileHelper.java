/*
 * Shared steps for the profile and settings tests. Accounts are made by posting to the server's
 * register path with an MD5 of one fixed password, and read back through its login reply. logIn
 * walks the app from its splash to the main screen; start, back and nextIntent then move between
 * screens by taking the intent a screen last started, building the target from it, and handing the
 * finished screen's result back to its caller. Steps that can post work idle the main looper
 * before returning, so callers read settled views; jpeg and cropApp play the picture apps the
 * profile screen calls out to.
 */
package com.solrania.platform.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.Welcome;
import com.solrania.platform.util.MD5;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** What the profile and settings tests share: accounts on the stand-in, log-in, moving between screens. */
final class ProfileHelper {

	/**
	 * Every account shares this password; it is hashed with MD5.getMD5 at register and at login
	 * alike, so the same hash is always sent.
	 */
	static final String PASSWORD = "secret1";
	private static final AtomicInteger SEQ = new AtomicInteger();

	private ProfileHelper() {
	}

	/** A new account on the server stand-in, registered as the app registers (users/register). */
	static String newAccount(String name) throws Exception {
		// The counter and the nanosecond clock keep accounts distinct across tests in one run and
		// across runs against the same server; the name Ann gives ann1- followed by the clock
		// value.
		String account = name.toLowerCase() + SEQ.incrementAndGet() + "-" + System.nanoTime() + "@profile.test";
		JSONObject reply = post("users/register", "uaccount", account, "upwd", MD5.getMD5(PASSWORD), "uname", name);
		// A reply without a uid means the register failed, so the test stops here.
		assertNotNull(reply.optString("uid", null));
		return account;
	}

	/** What the server keeps for the account, as its users/login reply gives it. */
	static JSONObject onServer(String account) throws Exception {
		return post("users/login", "uaccount", account, "upwd", MD5.getMD5(PASSWORD));
	}

	static JSONObject post(String path, String... keyValues) throws Exception {
		return new JSONObject(TestHost.post(path, keyValues));
	}

	static byte[] get(String url) throws Exception {
		// Fetches the whole body at that URL; the tests use it to download the uploaded head by
		// the address the server reports.
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		// Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	/**
	 * From the app's start: the splash routes to the login screen, the account logs in, its data
	 * chain opens the main screen, and the main screen is returned on its Me tab.
	 */
	static ActivityController<MainActivity> logIn(String account) throws Exception {
		Activity splash = Robolectric.buildActivity(Welcome.class).setup().get();
		// Advances the main looper clock by two seconds so work the splash posted with a delay
		// runs; without it no login screen would have been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final PreLogin login = start(splash, PreLogin.class).get();
		((EditText) login.findViewById(R.id.login_edittext_account)).setText(account);
		((EditText) login.findViewById(R.id.login_edittext_pwd)).setText(PASSWORD);
		login.findViewById(R.id.login_bt_login).performClick();
		// Login is answered asynchronously, so the helper waits for the login screen to finish
		// before building the main screen it started.
		TestHost.waitUntil(() -> login.isFinishing());
		ActivityController<MainActivity> main = start(login, MainActivity.class);
		((RadioGroup) main.get().findViewById(R.id.main_tab_rg_menu)).check(R.id.main_tab_me);
		idle();
		return main;
	}

	/** The screen that the caller started last, built with the intent it was started with. */
	static <T extends Activity> ActivityController<T> start(Activity caller, Class<T> cls) {
		// getNextStartedActivity removes the intent from the caller's queue, so each start is
		// consumed once and two starts are needed for two calls in a row.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertNotNull("nothing started from " + caller.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume with the very intent the app built, so extras the
		// caller put in reach the new screen.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	/** Hands what the finished screen set back to the screen that started it for a result. */
	static void back(Activity caller, Activity finished) {
		// The result is matched to its request by the intent the finished screen was started with,
		// carrying whatever code and data that screen set before finishing.
		Intent started = finished.getIntent();
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** The last intent the caller started, which an app outside this one (camera, gallery, crop) would take. */
	static Intent nextIntent(Activity caller) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// A missing view fails here with a clear assertion rather than as a NullPointerException
		// on the click.
		assertNotNull(v);
		v.performClick();
		idle();
	}

	/** Opens the profile screen's head menu and picks camera, gallery or cancel in it. */
	static void head(Activity info, int choice) {
		click(info, R.id.userinfo_bt_head);
		// The head menu is a PopupWindow, found as the latest one the application shadow recorded
		// rather than through the activity's views.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(choice).performClick();
		// Whichever of the three choices is picked, the menu must close.
		org.junit.Assert.assertFalse(popup.isShowing());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	static java.nio.file.Path file(android.net.Uri uri) {
		// Only file Uris are handled; the parent folders are created so writing to a path the app
		// chose under a folder that does not exist yet succeeds.
		assertEquals("file", uri.getScheme());
		java.io.File f = new java.io.File(uri.getPath());
		f.getParentFile().mkdirs();
		return f.toPath();
	}

	/** A JPEG of one colour, as a camera or gallery would hold it. */
	static byte[] jpeg(int width, int height) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// The colour changes with the column, so the pixels differ across the picture
				// rather than all being equal.
				img.setRGB(x, y, 0x3366CC + x);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Plays the crop app: takes the picture the crop intent names, cuts the square the intent
	 * asks for and writes it, as a JPEG, to the output the intent names. Returns what it wrote.
	 */
	static byte[] cropApp(Intent crop) throws Exception {
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(file(crop.getData()).toFile());
		// Crops the top-left square whose side is the shorter edge: a 640 by 480 photo gives a 480
		// square, a 400 by 700 picture a 400 square.
		int side = Math.min(in.getWidth(), in.getHeight());
		// The outputX extra, when present, sets the output's edge; without it the square keeps its
		// own size.
		int size = crop.getIntExtra("outputX", side);
		java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(size, size,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(in, 0, 0, size, size, 0, 0, side, side, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(out, "jpg", bytes);
		java.nio.file.Files.write(file((android.net.Uri) crop.getParcelableExtra(
				android.provider.MediaStore.EXTRA_OUTPUT)), bytes.toByteArray());
		// Returns the same bytes it wrote, so callers can compare the uploaded and the stored head
		// with them byte for byte.
		return bytes.toByteArray();
	}

	/** The local user table's row of that user, column by column. */
	static java.util.Map<String, String> localUser(String uid) {
		// Opens its own DBHelper for each call and closes it after the read.
		com.solrania.platform.dao.DBHelper db = new com.solrania.platform.dao.DBHelper(RuntimeEnvironment.getApplication());
		db.open();
		android.database.Cursor c = db.findList(com.solrania.platform.dao.user.UserDao.USER_TABLE, null, "uid = ?",
				new String[] { uid }, null, null, null);
		java.util.Map<String, String> row = new java.util.HashMap<String, String>();
		// With no row for that uid the map comes back empty, so a get on it gives null.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.put(c.getColumnName(i), c.getString(i));
			}
		}
		c.close();
		db.close();
		return row;
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
