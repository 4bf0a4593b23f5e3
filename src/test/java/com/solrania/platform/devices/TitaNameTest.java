/*
 * Follows a Tita water filter from the add screen's scan to a named, bound device. The add screen
 * opens TitaSettingActivity, which the test starts with that same intent, names and saves. The
 * test then hands its result back to the add screen by hand, since each activity runs on its own
 * here. The checks cover the filter's clock, the name on the server, the binding, and the name the
 * device list shows.
 */
package com.solrania.platform.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.activity.version3.TitaSettingActivity;
import com.solrania.platform.device.TitaWaterFilter;
import com.solrania.platform.entity.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;

/** J25: a Tita water filter found by the add screen is named and bound (TitaSettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class TitaNameTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void titaIsNamedAndBound() throws Exception {
		User user = DeviceFlow.signedIn();
		TitaWaterFilter tita = new TitaWaterFilter("TITA0001", "C0:FF:EE:00:02:01");
		tita.setFilter(300000, 1200, 2, 1);
		MainActivity main = DeviceFlow.launch();
		SetHardwareAdd add = DeviceFlow.fromMe(main, R.id.fragment_me_bt_add_device, SetHardwareAdd.class);

		DeviceFlow.pick(add, tita);
		// The intent the add screen used is reused twice: to start the settings screen and, later,
		// to deliver that screen's result back.
		Intent named = DeviceFlow.started(TitaSettingActivity.class);
		TitaSettingActivity setting = DeviceFlow.start(TitaSettingActivity.class, named);
		((TextView) setting.findViewById(R.id.tita_name)).setText("Kitchen");
		setting.findViewById(R.id.tita_save).performClick();
		// The result is read only once the screen is finishing, so it carries what the save set.
		TestHost.waitUntil(setting::isFinishing);
		// receiveResult gives the add screen the settings screen's result code and intent, as
		// onActivityResult would. The add screen then finishes itself.
		shadowOf(add).receiveResult(named, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());

		assertTrue(add.isFinishing());
		// the filter's clock was set, and its filter went to the server under the name
		assertTrue(Duration.between(tita.getMachineTime(), LocalDateTime.now()).abs().toMinutes() < 3);
		// tchange/show returns the user's filters, and the name in the reply shows it was sent
		// with them.
		assertTrue(DeviceFlow.post("tchange/show", "uid", user.uid).contains("Kitchen"));
		AddDeviceTest.assertBound(user, "Tita", tita.getName(), tita.getAddress());
		// the device list shows it by its name
		DeviceListActivity list = DeviceFlow.fromMe(main, R.id.fragment_me_bt_my_device, DeviceListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.deviceList);
		// Position 0 is this filter, the only device the user has.
		TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.device_name);
		// The list shows the saved name rather than the type.
		assertEquals("Kitchen", name.getText().toString());
	}
}
