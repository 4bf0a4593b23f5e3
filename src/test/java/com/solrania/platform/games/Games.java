/*
 * Helpers that drive the app the way a user and the login screen would, for the game tests. They
 * create and sign in an account on the server, store drinks in the local tables, open an app from
 * the App tab's grid, and follow started screens and their results through Robolectric's shadows.
 * signIn must come first, since drink and user both read the default user it saves. Reflection
 * reaches private fields of the app's objects. loadThenStopLoops lets a surface view's own threads
 * load a game and then end, so a test can step the frames itself on one thread.
 */
package com.solrania.platform.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.MD5;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the game tests share: a signed-in account (set up on the server stand-in and saved as the
 * login screen saves it), drinks stored as the app stores a cup's records, the App tab, taps and
 * swipes, and the games' surface loops started and stopped as the host does.
 */
final class Games {

	/**
	 * The one password every test account uses; register and signIn both send its MD5, so the
	 * login matches the registration.
	 */
	static final String PASSWORD = "secret1";

	private Games() {
	}

	/** Posts a form, with the app's token, to a path of the server stand-in; returns the reply. */
	static String post(String path, String... keyValues) throws Exception {
		return TestHost.post(path, keyValues);
	}

	/** Registers an e-mail account on the server stand-in and returns its uid. */
	static String register(String account) throws Exception {
		// The reply is JSON whose uid field names the new account; every account gets the same
		// uname, so accounts differ only by the address passed in.
		return new JSONObject(post("users/register", "uaccount", account, "upwd", MD5.getMD5(PASSWORD),
				"uname", "player")).getString("uid");
	}

	/**
	 * Registers the account and makes it the signed-in user as the login screen ends (the login
	 * reply read by JsonGenerator, the user saved as the default), then opens the main screen.
	 */
	static MainActivity signIn(String account) throws Exception {
		// Registration must come first, since the login that follows sends the same hashed
		// password and its reply carries the user's data.
		register(account);
		JSONObject reply = new JSONObject(post("users/login", "uaccount", account, "upwd", MD5.getMD5(PASSWORD)));
		Context c = RuntimeEnvironment.getApplication();
		User user = JsonGenerator.jsonToUser(reply, User.getUserInfo(c));
		// Set after parsing, so the saved user holds the same account and hashed password the
		// login used.
		user.uaccount = account;
		user.upwd = MD5.getMD5(PASSWORD);
		// The default user is emptied before the save, so user() and the DAOs read only this
		// account afterwards.
		UserDao.emptyDefaultUser(c);
		UserDao.saveUserInfo(c, user);
		// setup() runs create, start and resume, so the returned main screen is shown and its tabs
		// can be clicked.
		return Robolectric.buildActivity(MainActivity.class, new Intent(c, MainActivity.class)).setup().get();
	}

	static User user() {
		return User.getUserInfo(RuntimeEnvironment.getApplication());
	}

	/** Drinks are stored a second apart, counting back: records of one second are kept once. */
	private static final long FIRST_DRINK = System.currentTimeMillis() / 1000;
	/**
	 * Shared by every call in the process and only ever increased, so each stored drink is one
	 * second earlier than the one before it, across tests too.
	 */
	private static int earlier;

	/** Stores drinks of the signed-in user as the app stores a cup's records (WaterDao). */
	static void drink(int... amounts) {
		Context c = RuntimeEnvironment.getApplication();
		List<Data> records = new ArrayList<Data>();
		for (int i = 0; i < amounts.length; i++) {
			Data d = new Data();
			// Pre-increment gives FIRST_DRINK − 1, − 2, and so on; drink(5000, 3500) then
			// drink(3000) stores seconds −1, −2 and −3, so no two records share a second.
			d.setTime(String.valueOf(FIRST_DRINK - ++earlier));
			d.setAmount(String.valueOf(amounts[i]));
			// Every record gets the same temperature text; only time and amount differ between
			// records.
			d.setTemp("25");
			records.add(d);
		}
		// Saved under the uid of the user signIn stored, so signIn must have run before this.
		WaterDao.saveDrinkData(c, user().uid, records, 2000);
	}

	/** Opens the App tab of the main screen and starts the app at that grid position. */
	static <T extends Activity> ActivityController<T> openApp(MainActivity main, Class<T> expected,
			int position) {
		main.findViewById(R.id.main_tab_app).performClick();
		// The tab click posts work to the main looper; idling it lets the grid fill before an item
		// is clicked.
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) main.findViewById(R.id.local_app_content);
		// The click passes no item view and uses the position as the id as well, so the app's
		// listener has only the position to act on.
		grid.performItemClick(null, position, position);
		return started(main, expected);
	}

	/** A field of the app's object that its code keeps to itself (what a screen shows, or a canvas). */
	static Object get(Object o, String name) {
		try {
			// The lookup walks up the superclasses, so private fields declared in a parent class
			// are found too; a failed access fails the test as an AssertionError.
			return field(o.getClass(), name).get(o);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			// Uses the same lookup as get; a missing field or a failed write fails the test.
			field(o.getClass(), name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		// Searches the class itself, then each superclass up to Object; the first declaration of
		// the name wins, so a subclass field hides a parent field of the same name.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new AssertionError("no field " + name);
	}

	/**
	 * Creates the view's surface as the host does, lets its game loops run until loaded holds,
	 * destroys the surface and waits until both loops have ended; the test then runs the frames.
	 */
	static void loadThenStopLoops(SurfaceView view, Callable<Boolean> loaded) throws Exception {
		// Nested and anonymous classes of the view have names that start with the view's class
		// name and a dollar sign; the final wait looks for that prefix on live threads.
		final String loops = view.getClass().getName() + "$";
		SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
		// Calling the callback directly does what the window does when the surface appears, which
		// starts the loops on their own threads.
		callback.surfaceCreated(view.getHolder());
		// The loops run on other threads, so the test polls until loaded returns true.
		TestHost.waitUntil(loaded);
		callback.surfaceDestroyed(view.getHolder());
		// Counts a thread as a running loop when any frame on its stack belongs to a class with
		// the prefix; the wait ends only when no thread has such a frame.
		TestHost.waitUntil(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement e : stack) {
					if (e.getClassName().startsWith(loops)) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/** Touches the view at (x, y) and lets go, as a tap on the screen does. */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t and the up is dated 50 ms later, so the pair reads as
		// a short tap without the clock moving.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The screen that the activity started last, built from the intent it started it with. */
	static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// can be taken once; a later call sees the next one or null.
		Intent started = shadowOf(from).getNextStartedActivity();
		// Fails at once if nothing was started or another screen was, naming what was started.
		if (started == null || !started.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("started " + (started == null ? null : started.getComponent()));
		}
		// Only builds the controller; the caller runs setup() to create the screen with that
		// intent.
		return Robolectric.buildActivity(expected, started);
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity finished) {
		// The screen must already have called finish, or no result is handed back.
		if (!finished.isFinishing()) {
			throw new AssertionError(finished + " did not finish");
		}
		// receiveResult delivers, to the caller's result handler, the code and data the finished
		// screen set, matched to the request through the intent that started it.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Puts a finger down at fromY in the middle of the view, moves it to toY and lifts it. */
	static void swipe(View view, float fromY, float toY) {
		// The horizontal middle; until the view is laid out its width is 0 and the finger runs
		// along the left edge.
		float x = view.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// One move straight to toY 100 ms after the down, then the up at the same point; with
		// fromY 500 and toY 250 the finger travels 250 pixels up.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** The shown view under root whose text is the given one. */
	static View viewWithText(View root, String text) {
		// A view that is not shown is skipped with everything under it, so text only on hidden
		// views is never found.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares the characters, so styled text matches as well as plain strings.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			// Depth first, children in order; the first match is returned, and null means no shown
			// view has that text.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
