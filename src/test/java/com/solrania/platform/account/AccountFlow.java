/*
 * Drives the account screens as a user would: it starts activities under Robolectric, types into
 * their fields and clicks their buttons, and passes the waiting and the server calls to TestHost.
 * When a step leaves one screen, it waits through TestHost.started for the intent the app used and
 * builds the next activity from that same intent, so extras such as the uid travel as they do in
 * the app. registerByEmail, fillProfile and logIn chain these steps, so a test can get a
 * registered, logged-in user with a few calls.
 */
package com.solrania.platform.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.PreRegister;
import com.solrania.platform.activity.SetUserInfo;
import com.solrania.platform.activity.SetUserNickName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** What the account tests share: the screens' steps as a user takes them, and the server's paths. */
final class AccountFlow {

	/**
	 * Counter appended to each address, so two calls in the same nanosecond still give different
	 * addresses.
	 */
	private static final AtomicInteger serial = new AtomicInteger();

	private AccountFlow() {
	}

	/** An e-mail address no other test uses. */
	static String newEmail() {
		return "user" + System.nanoTime() + "_" + serial.incrementAndGet() + "@mail.test";
	}

	/** Starts the manifest's launcher activity as the launcher does. */
	static Activity launch() throws Exception {
		// Limiting the query to the app's own package keeps launcher entries of other packages out
		// of the result.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first matching activity; if the manifest declares none, get(0) throws and the
		// test fails here.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
	}

	static <T extends Activity> T start(Class<T> cls) {
		// An explicit intent to that class, for screens the tests open directly rather than
		// through the app.
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the activity through create, start and resume and makes it visible, so its
		// views can be found and clicked at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the app starts an activity of that class, then starts it with the app's intent. */
	static <T extends Activity> T next(Class<T> cls) throws Exception {
		return start(cls, started(cls));
	}

	/** Waits until the app starts an activity of that class and returns the intent it used. */
	static Intent started(final Class<? extends Activity> cls) throws Exception {
		return TestHost.started(cls);
	}

	/**
	 * Replaces the field's text, which fires its text listeners as typing would; the cast fails if
	 * the id is not a TextView.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// performClick runs the view's click listener synchronously; any work the listener posts
		// still needs the looper or a wait.
		a.findViewById(id).performClick();
	}

	/** Waits until the latest toast says the string of that id. */
	static void toast(final int stringId) throws Exception {
		// Resolved once, before the wait, so each poll compares against the same localized text.
		final String text = RuntimeEnvironment.getApplication().getString(stringId);
		TestHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Registers an e-mail account from the login screen (PreLogin, PreRegister, then SetUserInfo in
	 * register mode with that nickname) and returns the uid the server gave it.
	 */
	static String registerByEmail(String email, String pwd, String name) throws Exception {
		PreLogin login = start(PreLogin.class);
		click(login, R.id.login_bt_register);
		PreRegister register = next(PreRegister.class);
		type(register, R.id.register_edittext_emails, email);
		type(register, R.id.register_edittext_emails_pwd, pwd);
		click(register, R.id.register_bt_next);
		// The intent is kept because its "uid" extra is the value this method returns.
		Intent infoIntent = started(SetUserInfo.class);
		fillProfile(start(SetUserInfo.class, infoIntent), name);
		// The register screen finishes only after the profile step, so waiting here ends the whole
		// registration.
		TestHost.waitUntil(register::isFinishing);
		return infoIntent.getStringExtra("uid");
	}

	/** Names the user through SetUserNickName, as the profile screen does, and saves the profile. */
	static void fillProfile(SetUserInfo info, String name) throws Exception {
		click(info, R.id.userinfo_bt_nickname);
		Intent nickIntent = started(SetUserNickName.class);
		SetUserNickName nick = start(SetUserNickName.class, nickIntent);
		type(nick, R.id.set_user_nickname_edittext, name);
		click(nick, R.id.set_user_nickname_title_right);
		// The two activities were built separately, so the nickname screen's result is handed back
		// to the profile screen by hand, together with the intent it was started with.
		shadowOf(info).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		// Confirms that the profile screen took the name from that result before it saves.
		assertEquals(name, ((TextView) info.findViewById(R.id.userinfo_bt_nickname)).getText().toString());
		click(info, R.id.userinfo_bt_save);
		// The profile screen finishes after the save, which ends this step.
		TestHost.waitUntil(info::isFinishing);
	}

	/** Logs in on the login screen and returns the main screen that the download chain opens. */
	static MainActivity logIn(String account, String pwd) throws Exception {
		PreLogin login = start(PreLogin.class);
		type(login, R.id.login_edittext_account, account);
		type(login, R.id.login_edittext_pwd, pwd);
		click(login, R.id.login_bt_login);
		// Captured before the finish check, so MainActivity is built from the app's own extras.
		Intent main = started(MainActivity.class);
		TestHost.waitUntil(login::isFinishing);
		return start(MainActivity.class, main);
	}

	/** Posts a form to a path of the server stand-in with the app's token; returns the reply. */
	static String post(String path, String... keyValues) throws Exception {
		return TestHost.post(path, keyValues);
	}
}
