/*
 * Shared helpers for the older screens' tests. signIn registers an account on the test server and
 * stores it as the device's default user. start builds a screen through its full start-up with a
 * given intent, and the other methods read, click or check views by id. Account names are unique,
 * so repeated sign-ins never collide on the server.
 */
package com.solrania.platform.older;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrania.platform.TestHost;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.entity.User;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicInteger;

/** What the older screens' tests share: an account on the server stand-in, signed in here. */
final class OlderHost {

	/**
	 * Counts sign-ins in this JVM; joined with nanoTime in the account name, so no two
	 * registrations use the same account.
	 */
	private static final AtomicInteger next = new AtomicInteger();

	private OlderHost() {
	}

	/** Posts a form to the server stand-in, with the app's token, and returns its answer. */
	static JSONObject post(String path, String... keysAndValues) throws Exception {
		return new JSONObject(TestHost.post(path, keysAndValues));
	}

	/** Registers a new account on the server and saves it here as the default user. */
	static User signIn(Context context) throws Exception {
		String account = "older" + next.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
		String uid = post("users/register", "uaccount", account, "upwd", "pw", "uname", "Ann")
				.getString("uid");
		// DBHelper's connection is static, so earlier tests' users may still be there.
		UserDao.emptyDefaultUser(context);
		// Starts from the stored user object, so any field not set below keeps what getUserInfo
		// gives.
		User user = User.getUserInfo(context);
		user.udefualt = User.IS_DEFAULT_USER;
		user.uaccount = account;
		user.uid = uid;
		user.uname = "Ann";
		user.usex = "1";
		user.uheight = 170;
		user.uweight = 60;
		user.ubirthday = "1990-01-01";
		user.ucity = "Town";
		UserDao.saveUserInfo(context, user);
		// Read back, so the caller holds the user as it was stored rather than the object built
		// here.
		return User.getUserInfo(context);
	}

	/** Starts the screen as Android would, with the intent its caller builds. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setClass points the intent at screen whatever it held before; setup runs create, start
		// and resume, and makes the screen visible.
		return Robolectric.buildActivity(screen, intent.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static String text(Activity activity, int id) {
		// The id must name a TextView: another view type throws ClassCastException, and a missing
		// id throws NullPointerException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static boolean shown(Activity activity, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The screen that the activity started last, or null. */
	static String started(Activity activity) {
		// The intent is taken off Robolectric's queue of started intents, so each one is returned
		// once; when none is left the result is null.
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
