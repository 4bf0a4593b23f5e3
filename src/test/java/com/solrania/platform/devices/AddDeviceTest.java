/*
 * Signs in a user through DeviceFlow, opens the add-device screen from the Me tab and picks a
 * device object, so that SetHardwareAdd connects to it and binds it. Each kind of device has its
 * own handshake, checked on the device object afterwards. A Cuptime2 cup gets its clock, the
 * user's data and cleared reminders, then opens its settings screen. A Cuptime cup gets its clock
 * set and its records cleared, a lemon2 scale gets its clock confirmed once, and a "here" scale is
 * handed to its Wi-Fi set-up instead. assertBound then compares the server's device list with the
 * local one. A third test checks the scan list's status row and that repeated advertising keeps
 * one row per device.
 */
package com.solrania.platform.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.HereSetWifiActivity;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.activity.version3.Cuptime2SettingActivity;
import com.solrania.platform.device.Cuptime2Cup;
import com.solrania.platform.device.CuptimeCup;
import com.solrania.platform.device.HereScale;
import com.solrania.platform.device.Lemon2Scale;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J21: add a device from the Me tab: scan, connect, the device's handshake, bind on the server, store. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void cuptime2IsFoundConnectedHandshakenAndBound() throws Exception {
		User user = DeviceFlow.signedIn();
		Cuptime2Cup cup = new Cuptime2Cup("CT2A0001", "C0:FF:EE:00:00:01", false);
		MainActivity main = DeviceFlow.launch();
		SetHardwareAdd add = DeviceFlow.fromMe(main, R.id.fragment_me_bt_add_device, SetHardwareAdd.class);

		DeviceFlow.pick(add, cup);
		Intent settings = DeviceFlow.started(Cuptime2SettingActivity.class);

		// The settings screen is opened in bind mode, which this extra marks.
		assertEquals("bind", settings.getStringExtra("bind"));
		// The add screen must finish before the cup's state and the bind are checked.
		TestHost.waitUntil(add::isFinishing);
		// the handshake: the cup's clock, the user's weight and height, its reminders cleared
		assertEquals(System.currentTimeMillis() / 1000, cup.getSystemInfo()[0], 60);
		assertArrayEquals(new int[] { 60, 170, 66, 0 }, cup.getUserInfo());
		assertTrue(cup.isCleared());
		assertBound(user, "Cuptime2", cup.getName(), cup.getAddress());
	}

	/**
	 * The other handshakes SetHardwareAdd runs before it binds, a Cuptime cup's and a lemon2 scale's,
	 * and the hand-over of a "here" scale to its set-up (J26), which binds it.
	 */
	@Test
	public void theOtherKindsRunTheirOwnHandshakes() throws Exception {
		User user = DeviceFlow.signedIn();
		CuptimeCup cup = new CuptimeCup("Cuptime0002", "C0:FF:EE:00:00:02");
		Lemon2Scale scale = new Lemon2Scale("LM2A0003", "C0:FF:EE:00:00:03");
		MainActivity main = DeviceFlow.launch();

		SetHardwareAdd add = DeviceFlow.fromMe(main, R.id.fragment_me_bt_add_device, SetHardwareAdd.class);
		DeviceFlow.pick(add, cup);
		TestHost.waitUntil(add::isFinishing);
		// the cup's clock was set and its records cleared before the bind
		assertTrue(cup.getClock()[1] > 0);
		assertTrue(cup.isCleared());
		assertBound(user, "Cuptime", cup.getName(), cup.getAddress());

		// Each device gets a new add screen, because the previous one has finished.
		add = DeviceFlow.fromMe(main, R.id.fragment_me_bt_add_device, SetHardwareAdd.class);
		// the scale is listed by the serial it advertises
		DeviceFlow.pick(add, scale);
		TestHost.waitUntil(add::isFinishing);
		// its clock confirmed once, when both its channels were open
		assertEquals(1, scale.getWrites().stream().filter(w -> w[0] == 0x72).count());
		assertEquals(System.currentTimeMillis() / 1000, scale.getClock(), 60);
		// The cup and the scale, so the server now holds two devices for this user.
		assertEquals(2, DeviceFlow.serverDevices(user).length());
		// The scale is expected to be bound under its serial, not its advertised name.
		assertBound(user, "lemon2", scale.getSerial(), scale.getAddress());

		HereScale here = new HereScale("HL0000000004", "C0:FF:EE:00:00:04");
		add = DeviceFlow.fromMe(main, R.id.fragment_me_bt_add_device, SetHardwareAdd.class);
		DeviceFlow.pick(add, here);
		// SetHardwareAdd does not bind the here scale; it passes the scale on with its name,
		// address and type in the intent.
		Intent setUp = DeviceFlow.started(HereSetWifiActivity.class);
		assertEquals(here.getName(), setUp.getStringExtra("name"));
		assertEquals(here.getAddress(), setUp.getStringExtra("address"));
		assertEquals("here", setUp.getStringExtra("type"));
	}

	/** The scan's list: the status row says when nothing is near, and a device advertising again keeps one row. */
	@Test
	public void theScanListsEachDeviceOnceAndSaysWhenNoneIsNear() throws Exception {
		DeviceFlow.signedIn();
		MainActivity main = DeviceFlow.launch();
		SetHardwareAdd add = DeviceFlow.fromMe(main, R.id.fragment_me_bt_add_device, SetHardwareAdd.class);
		ListView rows = (ListView) add.findViewById(R.id.set_add_hardware_listView);

		// Six seconds with nothing advertising, after which the status row must report that no
		// device is near.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(add.getString(R.string.not_near_the_intelligent_hardware_is_detected), status(rows));
		Cuptime2Cup cup = new Cuptime2Cup("CT2A0005", "C0:FF:EE:00:00:05", false);
		// The second advertisement checks that a repeat does not add a second row.
		cup.advertise();
		cup.advertise();
		ShadowLooper.idleMainLooper();
		// Two rows: the status row and the single row for the cup.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(add.getString(R.string.near_the_intelligent_hardware_is_detected), status(rows));
	}

	private static String status(ListView rows) {
		// Builds row 0 without a recycled view; row 0 is the status row.
		View row = rows.getAdapter().getView(0, null, rows);
		return ((TextView) row.findViewById(R.id.list_item_add_hardware_first_textView)).getText().toString();
	}

	/**
	 * The server and the local table hold the device as SetHardwareAdd binds it: the name it was
	 * listed by as hsn and address, the Bluetooth address as byname and name.
	 */
	static void assertBound(User user, String type, String name, String address) throws Exception {
		JSONArray server = DeviceFlow.serverDevices(user);
		JSONObject found = null;
		// Keeps the last entry whose hsn matches; if none matches, found stays null and the next
		// line fails the test.
		for (int i = 0; i < server.length(); i++) {
			if (server.getJSONObject(i).getString("hsn").equals(name)) {
				found = server.getJSONObject(i);
			}
		}
		assertEquals(address, found.getString("byname"));
		assertEquals(type, found.getString("hardtype"));
		Hardware stored = null;
		for (Hardware h : DeviceFlow.localDevices(user)) {
			// Locally, the listed name is kept in address and the Bluetooth address in name, the
			// reverse of the server's hsn and byname pairing.
			if (h.address.equals(name)) {
				stored = h;
			}
		}
		assertEquals(address, stored.name);
		assertEquals(type, stored.type);
		// The local table must hold exactly as many devices as the server's list.
		assertEquals(server.length(), DeviceFlow.localDevices(user).size());
	}
}
