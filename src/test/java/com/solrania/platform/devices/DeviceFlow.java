package com.solrania.platform.devices;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.device.BleStandIn;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the device tests share: a signed-in user, the screens' steps, and what server and table hold. */
final class DeviceFlow {

	private DeviceFlow() {
	}

	/**
	 * An account on the server, saved as the default user the way a login leaves it (PreLogin stores
	 * the profile that users/login returns); returns that user.
	 */
	static User signedIn() throws Exception {
		return TestHost.signedIn("dev", "Dev");
	}

	static MainActivity launch() throws Exception {
		return TestHost.launch();
	}

	/** The Me tab's button of that id, and the screen it opens. */
	static <T extends Activity> T fromMe(MainActivity main, int button, Class<T> cls) throws Exception {
		// The button lives in the Me tab's view, so the tab is opened first. The wait covers the
		// time until that view is built and the id can be found.
		main.findViewById(R.id.main_tab_me).performClick();
		TestHost.waitUntil(() -> main.findViewById(button) != null);
		main.findViewById(button).performClick();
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

	/** The device advertises while the add screen scans; the user taps its row when it shows. */
	static void pick(SetHardwareAdd add, BleStandIn device) throws Exception {
		ListView list = (ListView) add.findViewById(R.id.set_add_hardware_listView);
		device.advertise();
		// row returns -1 until the device is listed, so this wait keeps polling the adapter.
		// Position 0 is never searched, so a match is always 1 or more.
		TestHost.waitUntil(() -> row(list, device) > 0);
		int row = row(list, device);
		// The adapter builds the row view itself. The row number is passed as both position and
		// id, and this is what the list's item click listener receives.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static int row(ListView list, BleStandIn device) {
		// The search starts at 1, so the item at position 0 is never compared or cast. Every later
		// item must be a Hardware, or the cast throws.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (device.getAddress().equals(((Hardware) list.getAdapter().getItem(i)).address)) {
				return i;
			}
		}
		// -1 tells pick's wait to keep polling.
		return -1;
	}

	/**
	 * A device bound to the user on the server (hsn, byname, hardtype as binds/bind-hard takes them),
	 * stored in the local table as the login's download stores the server's list.
	 */
	static void bound(User user, String hsn, String byname, String type) throws Exception {
		// The reply is not read; the binding is checked through the lists that follow.
		post("binds/bind-hard", "uid", user.uid, "hsn", hsn, "byname", byname, "hardtype", type);
		// The local table is filled from the whole server list right after the bind. It holds
		// every device the user has there, not just this one.
		HardwareDao.saveHardwareForWeb(RuntimeEnvironment.getApplication(), serverDevices(user), user);
	}

	/** The user's devices on the server (binds/info-show). */
	static JSONArray serverDevices(User user) throws Exception {
		// The info-show reply is parsed as a JSON array. A reply that is not an array throws.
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
