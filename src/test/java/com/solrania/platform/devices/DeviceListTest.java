/*
 * Checks the device list end to end for one bound Cuptime2. It covers the row the list shows and
 * the settings button, which connects to the cup and passes the device on. It also covers the
 * unbind, which must empty the list, the server and the local table alike.
 */
package com.solrania.platform.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.Cuptime2SettingActivity;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.device.Cuptime2Cup;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J22: the device list from the Me tab: the bound devices, a device's settings, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void listsABoundCupOpensItsSettingsAndUnbindsIt() throws Exception {
		User user = DeviceFlow.signedIn();
		// The cup's name is bound as the serial (hsn) and its address as the byname. The settings
		// check below finds that address in the passed Hardware.
		Cuptime2Cup cup = new Cuptime2Cup("CT2B0001", "C0:FF:EE:00:01:01", false);
		DeviceFlow.bound(user, cup.getName(), cup.getAddress(), "Cuptime2");
		MainActivity main = DeviceFlow.launch();
		DeviceListActivity list = DeviceFlow.fromMe(main, R.id.fragment_me_bt_my_device, DeviceListActivity.class);

		ListView rows = (ListView) list.findViewById(R.id.deviceList);
		// The list holds exactly this one binding, so position 0 is the cup.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// The row shows the device type as its name and the serial below it.
		assertEquals("Cuptime2", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals(cup.getName(), ((TextView) row.findViewById(R.id.device_sn)).getText().toString());

		// settings: the list connects to the cup and opens its settings screen
		row.findViewById(R.id.device_list_setting).performClick();
		// started waits for the intent the app used. By then the cup is connected, and the chosen
		// Hardware travels in the "hard" extra.
		Intent settings = DeviceFlow.started(Cuptime2SettingActivity.class);
		assertTrue(cup.isConnected());
		assertEquals(cup.getAddress(), ((Hardware) settings.getSerializableExtra("hard")).address);

		// unbind, confirmed in the dialog
		row.findViewById(R.id.device_list_unbind).performClick();
		// dialog_userinfo_bt2 confirms the unbind. The list then empties asynchronously, hence the
		// wait on the adapter's count.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_userinfo_bt2).performClick();
		TestHost.waitUntil(() -> rows.getAdapter().getCount() == 0);
		// Both stores are checked, so unbinding must reach the server and the local table, not
		// only the screen.
		assertEquals(0, DeviceFlow.serverDevices(user).length());
		assertEquals(0, DeviceFlow.localDevices(user).size());
		// With no devices left, the reminder view is visible.
		assertEquals(View.VISIBLE, list.findViewById(R.id.set_hardware_remind).getVisibility());
	}
}
