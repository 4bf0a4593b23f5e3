/*
 * Robolectric tests of binding a "here" scale. openSetup signs in a new account, goes from the Me
 * tab to the add-device screen, lets the simulated scale advertise, taps it in the scan list, and
 * returns the set-up screen it opens. The first test fills in the name and weight, saves, and
 * checks what reached the scale, the server and the local hardware table, then sends the Wi-Fi
 * details. The second test checks the input limits, reading the scale's last weight, and that an
 * empty name binds nothing.
 */
package com.solrania.platform.devicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.HereSetWifiActivity;
import com.solrania.platform.activity.HereSetWifiInfoActivity;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.device.HereScale;
import com.solrania.platform.entity.Hardware;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

/** J26: a "here" device found by the bind flow is named and weighed, set up, bound, and given the Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class HereSetupTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void hereIsSetUpBoundAndGivenTheWifi() throws Exception {
		HereScale here = new HereScale("HL0000000201", "C8:FD:19:00:20:01");
		HereSetWifiActivity set = openSetup(here);

		DeviceFlow.type(set, R.id.device_name, "Dee");
		DeviceFlow.type(set, R.id.weight, "61.5");
		DeviceFlow.click(set, R.id.save);
		HereSetWifiInfoActivity wifi = DeviceFlow.next(set, HereSetWifiInfoActivity.class);
		assertTrue(set.isFinishing());

		// What the scale was given: its clock, the user and the city's place.
		String uid = DeviceFlow.uid(set);
		// The scale must hold exactly one user id, the signed-in user's uid as a number.
		assertEquals(List.of(Integer.parseInt(uid)), here.getUserIds());
		// The clock may differ from now by less than a minute, in either direction.
		assertTrue(Math.abs(Duration.between(LocalDateTime.now(), here.getClock()).getSeconds()) < 60);
		// Only the first value of the location the scale was given is checked, to within 0.0001.
		assertEquals(22.4574f, here.getLocation()[0], 0.0001f);
		// Bound on the server and kept on the phone, its address as the name and its name as the serial.
		JSONArray bound = DeviceFlow.boundOnServer(uid);
		assertEquals(1, bound.length());
		JSONObject d = bound.getJSONObject(0);
		assertEquals(here.getName(), d.getString("hsn"));
		assertEquals(here.getAddress(), d.getString("byname"));
		assertEquals("here", d.getString("hardtype"));
		List<Hardware> kept = HardwareDao.queryHardwareInfo(wifi, uid, "AllDevice");
		assertEquals(1, kept.size());
		// The local record's address field holds the device name, not its Bluetooth address.
		assertEquals(here.getName(), kept.get(0).address);

		DeviceFlow.type(wifi, R.id.wifi_name, "HomeNet");
		DeviceFlow.type(wifi, R.id.wifi_pwd, "pass1234");
		DeviceFlow.click(wifi, R.id.saveWifi);
		// The scale receives the network name and password joined with nothing between them, so
		// "HomeNet" and "pass1234" give "HomeNetpass1234".
		TestHost.waitUntil(() -> here.getWifi().equals("HomeNetpass1234"));
		// The screen finishes only after a delay, so 7000 ms of scheduled time is let pass before
		// checking.
		DeviceFlow.later(7000);
		assertTrue(wifi.isFinishing());
	}

	@Test
	public void setupFieldsAreCheckedAndTheLastWeightIsRead() throws Exception {
		HereScale here = new HereScale("HS0000000202", "C8:FD:19:00:20:02");
		here.addRecord(1, LocalDateTime.now().minusHours(1), 72.4f, 500);
		HereSetWifiActivity set = openSetup(here);

		DeviceFlow.click(set, R.id.set_here_info_get_weight);
		// The button fills the weight field with the latest stored record, 72.4, and the field is
		// polled until it shows that.
		TestHost.waitUntil(() -> DeviceFlow.text(set, R.id.weight).equals("72.4"));
		// A weight over 150 is replaced by 150; a name longer than five characters is cut to its
		// first five, so the counter reads 5/5.
		DeviceFlow.type(set, R.id.weight, "180");
		assertEquals("150", DeviceFlow.text(set, R.id.weight));
		DeviceFlow.type(set, R.id.device_name, "Dorothea");
		assertEquals("Dorot", DeviceFlow.text(set, R.id.device_name));
		assertEquals("5/5", DeviceFlow.text(set, R.id.name_length));

		DeviceFlow.type(set, R.id.device_name, "");
		// An empty name is refused with a toast; nothing is sent to the scale and nothing is bound
		// on the server.
		DeviceFlow.click(set, R.id.save);
		assertEquals(set.getString(R.string.input_user_info), ShadowToast.getTextOfLatestToast());
		assertTrue(here.getUserIds().isEmpty());
		assertEquals(0, DeviceFlow.boundOnServer(DeviceFlow.uid(set)).length());
	}

	/** From the Me tab's "add a device": the scan finds the scale, a tap connects, and the set-up screen opens. */
	private static HereSetWifiActivity openSetup(HereScale here) throws Exception {
		MainActivity main = DeviceFlow.logIn(DeviceFlow.newAccount()[0]);
		DeviceFlow.click(main, R.id.main_tab_me);
		DeviceFlow.idle();
		main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.fragment_me_bt_add_device)
				.performClick();
		SetHardwareAdd add = DeviceFlow.next(main, SetHardwareAdd.class);

		here.advertise();
		DeviceFlow.idle();
		ListView found = (ListView) add.findViewById(R.id.set_add_hardware_listView);
		// The list holds two entries, and the scale is expected at position 1.
		assertEquals(2, found.getAdapter().getCount());
		found.performItemClick(null, 1, 1);
		Intent setIntent = DeviceFlow.started(HereSetWifiActivity.class);
		// The set-up screen must be told the device type and the scale's advertised name.
		assertEquals("here", setIntent.getStringExtra("type"));
		assertEquals(here.getName(), setIntent.getStringExtra("name"));
		return DeviceFlow.show(add, HereSetWifiActivity.class, setIntent);
	}
}
