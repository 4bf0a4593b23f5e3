package com.solrania.platform.devices;


import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.device.BleStandIn;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** What the device tests share: a signed-in user, the screens' steps, and what server and table hold. */
final class DeviceFlow {

	private static final AtomicInteger serial = new AtomicInteger();

	private DeviceFlow() {
	}

	/**
	 * An account on the server, saved as the default user the way a login leaves it (PreLogin stores
	 * the profile that users/login returns); returns that user.
	 */
	static User signedIn() throws Exception {
		String account = "dev" + System.nanoTime() + "_" + serial.incrementAndGet() + "@mail.test";
		String pwd = MD5.getMD5("secret1");
		post("users/register", "uaccount", account, "upwd", pwd, "uname", "Dev");
		JSONObject profile = new JSONObject(post("users/login", "uaccount", account, "upwd", pwd));
		User user = JsonGenerator.jsonToUser(profile, User.getUserInfo(RuntimeEnvironment.getApplication()));
		user.uaccount = account;
		user.upwd = pwd;
		UserDao.emptyDefaultUser(RuntimeEnvironment.getApplication());
		UserDao.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Starts the manifest's launcher activity, which routes to the main screen of the saved user. */
	static MainActivity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)
				.get(0);
		start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		// the splash routes on after 1.6 s
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return next(MainActivity.class);
	}

	/** The Me tab's button of that id, and the screen it opens. */
	static <T extends Activity> T fromMe(MainActivity main, int button, Class<T> cls) throws Exception {
		main.findViewById(R.id.main_tab_me).performClick();
		TestHost.waitUntil(() -> main.findViewById(button) != null);
		main.findViewById(button).performClick();
		return next(cls);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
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

	/** The device advertises while the add screen scans; the user taps its row when it shows. */
	static void pick(SetHardwareAdd add, BleStandIn device) throws Exception {
		ListView list = (ListView) add.findViewById(R.id.set_add_hardware_listView);
		device.advertise();
		TestHost.waitUntil(() -> row(list, device) > 0);
		int row = row(list, device);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static int row(ListView list, BleStandIn device) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (device.getAddress().equals(((Hardware) list.getAdapter().getItem(i)).address)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A device bound to the user on the server (hsn, byname, hardtype as binds/bind-hard takes them),
	 * stored in the local table as the login's download stores the server's list.
	 */
	static void bound(User user, String hsn, String byname, String type) throws Exception {
		post("binds/bind-hard", "uid", user.uid, "hsn", hsn, "byname", byname, "hardtype", type);
		HardwareDao.saveHardwareForWeb(RuntimeEnvironment.getApplication(), serverDevices(user), user);
	}

	/** The user's devices on the server (binds/info-show). */
	static JSONArray serverDevices(User user) throws Exception {
		return new JSONArray(post("binds/info-show", "uid", user.uid));
	}

	/** The user's devices in the local table. */
	static List<Hardware> localDevices(User user) {
		return HardwareDao.queryHardwareInfo(RuntimeEnvironment.getApplication(), user.uid, "AllDevice");
	}

	/** Posts a form to a path of the server stand-in with the app's token; returns the reply. */
	static String post(String path, String... keyValues) throws Exception {
		return TestHost.post(path, keyValues);
	}
}
