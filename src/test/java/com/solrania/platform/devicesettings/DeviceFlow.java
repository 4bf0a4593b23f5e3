package com.solrania.platform.devicesettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.device.BleStandIn;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.MD5;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** What the device settings tests share: a signed-in user, the screens' steps and the server's paths. */
final class DeviceFlow {

	/**
	 * The one password every account uses: registered as its MD5.getMD5 hash and typed as is on
	 * the login screen.
	 */
	static final String PWD = "secret1";
	/**
	 * The counter is added to nanoTime, so two accounts made at the same instant still get
	 * distinct e-mails.
	 */
	private static final AtomicInteger serial = new AtomicInteger();
	/**
	 * Keys are weak, so an activity no test holds any more can be dropped with its controller.
	 * back removes finished ones explicitly.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<Activity, ActivityController<? extends Activity>>();

	private DeviceFlow() {
	}

	/** Registers a new e-mail account on the server; returns {e-mail, uid}. */
	static String[] newAccount() throws Exception {
		String email = "dev" + System.nanoTime() + "_" + serial.incrementAndGet() + "@mail.test";
		String reply = post("users/register", "uaccount", email, "upwd", MD5.getMD5(PWD), "uname", "Dee");
		// The uid comes from the register reply's JSON, and a reply without one throws.
		return new String[] { email, new org.json.JSONObject(reply).getString("uid") };
	}

	/** Logs in on the login screen and returns the main screen that the download chain opens. */
	static MainActivity logIn(String email) throws Exception {
		// Started through start, so the login screen's controller is tracked like the others.
		PreLogin login = start(PreLogin.class, new Intent(RuntimeEnvironment.getApplication(), PreLogin.class));
		type(login, R.id.login_edittext_account, email);
		type(login, R.id.login_edittext_pwd, PWD);
		click(login, R.id.login_bt_login);
		// started waits for the intent. The wait on isFinishing then makes sure login's own steps
		// are done before MainActivity is built from that intent.
		Intent main = started(MainActivity.class);
		TestHost.waitUntil(login::isFinishing);
		return start(MainActivity.class, main);
	}

	/** Opens the device list from the main screen's Me tab, as a user does. */
	static DeviceListActivity deviceList(MainActivity main) throws Exception {
		click(main, R.id.main_tab_me);
		// idle runs the tab's pending work first. Without it, findFragmentByTag("me") or its view
		// could still be missing.
		idle();
		main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.fragment_me_bt_my_device)
				.performClick();
		return next(main, DeviceListActivity.class);
	}

	/**
	 * A new user with that device bound on the server as the app binds it (its address as the
	 * name, its name as the serial), logged in; returns the device list opened from the Me tab.
	 */
	static DeviceListActivity deviceListWith(BleStandIn device, String type) throws Exception {
		String[] account = newAccount();
		// Each call makes a fresh account, so the list holds only this device, at row 0.
		post("binds/bind-hard", "uid", account[1], "byname", device.getAddress(), "hsn", device.getName(), "hardtype", type);
		return deviceList(logIn(account[0]));
	}

	static String uid(Activity a) {
		// The uid of the user stored on the phone, read through User.getUserInfo.
		return User.getUserInfo(a, "").uid;
	}

	/** The row of the device list at that position, as the list shows it. */
	static View row(DeviceListActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.deviceList);
		// The adapter builds the view anew with nothing to reuse, so it reflects the adapter's
		// data at the time of the call.
		return view.getAdapter().getView(position, null, view);
	}

	static int rows(DeviceListActivity list) {
		return ((ListView) list.findViewById(R.id.deviceList)).getAdapter().getCount();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume before it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Starts the screen that from opened with that intent: from pauses and the new screen comes on top. */
	static <T extends Activity> T show(Activity from, Class<T> cls, Intent intent) {
		// from must have been started by start, show or next. Otherwise no controller is found and
		// the call fails.
		controllers.get(from).pause();
		return start(cls, intent);
	}

	/** Waits until from opens an activity of that class, then shows it with the app's intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		return show(from, cls, started(cls));
	}

	/**
	 * The finished screen goes and the screen below comes back: it gets the finished screen's
	 * result if it asked for one (startedWith not null), then resumes.
	 */
	static void back(Activity below, Intent startedWith, Activity finished) {
		// finished must also be tracked. It is taken off the map and destroyed before below gets
		// its result.
		controllers.remove(finished).pause().stop().destroy();
		if (startedWith != null) {
			// receiveResult passes the code and data as onActivityResult would, and below is
			// resumed only afterwards.
			shadowOf(below).receiveResult(startedWith, shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		}
		controllers.get(below).resume();
		// Runs the work posted on resume before the test goes on.
		idle();
	}

	/** Waits until the app starts an activity of that class and returns the intent it used. */
	static Intent started(final Class<? extends Activity> cls) throws Exception {
		return TestHost.started(cls);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks a button of the dialog the app showed last. */
	static void clickDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// For an AlertDialog the id is a button constant such as BUTTON_POSITIVE. For any other
		// dialog it is a view id.
		if (dialog instanceof android.app.AlertDialog) {
			((android.app.AlertDialog) dialog).getButton(id).performClick();
		} else {
			dialog.findViewById(id).performClick();
		}
		// Runs what the click posted to the main looper.
		idle();
	}

	/** Waits until the latest toast says the string of that id. */
	static void toast(final int stringId) throws Exception {
		final String text = RuntimeEnvironment.getApplication().getString(stringId);
		// Polled, because the toast may come from work still queued or on another thread.
		TestHost.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void idle() {
		// Runs every task due now on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, for the app's delayed steps. */
	static void later(long millis) {
		// Advancing the clock runs tasks posted with delays up to that many milliseconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The devices the server keeps bound to uid: [{hsn, byname, hardtype, bindtime}]. */
	static JSONArray boundOnServer(String uid) throws Exception {
		// The reply is parsed as a JSON array, one object per binding.
		return new JSONArray(post("binds/info-show", "uid", uid));
	}

	/** Posts a form to a path of the server stand-in with the app's token; returns the reply. */
	static String post(String path, String... keyValues) throws Exception {
		return TestHost.post(path, keyValues);
	}
}
