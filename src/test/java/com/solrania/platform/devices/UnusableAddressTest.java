/*
 * Binds a Cuptime2 whose byname is its serial rather than a Bluetooth address. It then checks both
 * ways to reach the cup: the Drinking button on the main screen and the settings button in the
 * device list. Each must end in the device error dialog with no connection attempt.
 */
package com.solrania.platform.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.entity.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stored cup that has only its serial, no Bluetooth address (bound elsewhere), is not connected:
 * Drinking's sync and the device list's settings show DeviceErrorDialog instead.
 */
@RunWith(RobolectricTestRunner.class)
public class UnusableAddressTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void aStoredDeviceWithoutAddressShowsTheDeviceError() throws Exception {
		User user = DeviceFlow.signedIn();
		// The serial doubles as the byname, so the stored device has no Bluetooth address.
		DeviceFlow.bound(user, "CT2C0001", "CT2C0001", "Cuptime2");
		MainActivity main = DeviceFlow.launch();

		main.findViewById(R.id.viewpager_item_drinking_button).performClick();
		assertDeviceError();

		DeviceListActivity list = DeviceFlow.fromMe(main, R.id.fragment_me_bt_my_device, DeviceListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.deviceList);
		// Row 0 is the only bound device.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.device_list_setting).performClick();
		assertDeviceError();
	}

	/** The latest dialog is the error, so no waiting dialog of a connection followed it. */
	private static void assertDeviceError() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// If a connection's waiting dialog had opened after the error, it would be the latest
		// dialog and this identity check would fail.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_erro),
				shadowOf(dialog).getMessage().toString());
		// Dismissing matters. Without it, the second call could find this same dialog still
		// showing and pass with no new error.
		dialog.dismiss();
	}
}
