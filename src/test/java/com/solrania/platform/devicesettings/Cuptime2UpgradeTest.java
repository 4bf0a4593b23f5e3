/*
 * Runs a Cuptime2 firmware upgrade from the settings screen through to the firmware stored on the
 * cup. openUpgrade binds a cup on an older version, logs in, and follows the newer-firmware notice
 * to Cuptime2UpgradActivity. The test checks the downloaded file against what the server serves
 * and confirms the upgrade. It then finds the DfuService intent the app started and runs the
 * service's onHandleIntent on a thread of its own, while the main looper keeps delivering
 * progress. It ends by comparing the progress text, bar and toast, and the bytes the cup received,
 * with the bin inside the served archive.
 */
package com.solrania.platform.devicesettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.Cuptime2SettingActivity;
import com.solrania.platform.activity.version3.Cuptime2UpgradActivity;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.bluetooth.dfu.DfuService;
import com.solrania.platform.device.Cuptime2Cup;
import com.solrania.platform.util.DownloadFirmware;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * J24: the newer firmware that the settings screen finds is downloaded and handed to the DFU
 * service, which uploads it to the cup's bootloader; the upgrade screen shows the run's progress
 * and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class Cuptime2UpgradeTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void firmwareIsDownloadedAndUploadedToTheCup() throws Exception {
		Cuptime2Cup cup = new Cuptime2Cup("CR000124", "C8:FD:19:00:10:02", false);
		Cuptime2UpgradActivity upgrade = openUpgrade(cup);
		// Turns true once the download has written the file at DownloadFirmware.path.
		TestHost.waitUntil(DownloadFirmware::checkFirmwareisExists);
		byte[] served;
		// The archive is fetched again directly, so the saved file can be compared byte for byte.
		try (InputStream in = new URL(TestHost.server().baseUrl() + "firmware/cuptime2.zip").openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(Paths.get(DownloadFirmware.path)));

		final List<String> shown = new ArrayList<String>();
		TextView percent = (TextView) upgrade.findViewById(R.id.progress_schedule);
		// Every text the progress label takes is recorded, so the steps can be counted and the
		// last one checked.
		percent.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// the phone's Bluetooth is on
		BluetoothAdapter.getDefaultAdapter().enable();
		DeviceFlow.click(upgrade, R.id.upgrade);
		DeviceFlow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// startedService skips any other services started earlier, so only the DFU intent is
		// checked.
		Intent dfu = startedService(DfuService.class);
		assertEquals(cup.getAddress(), dfu.getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS));
		assertEquals(DownloadFirmware.path, dfu.getStringExtra(DfuService.EXTRA_FILE_PATH));

		// The service's worker thread, as IntentService runs it, while the main looper runs on.
		IntentServiceController<DfuService> service = Robolectric.buildIntentService(DfuService.class, dfu).create();
		// onHandleIntent is protected, hence the reflective call. A thread named as IntentService
		// names its worker stands in for the service's own.
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent",
				ClassParameter.from(Intent.class, dfu)), "IntentService[DfuService]");
		worker.start();
		// the library waits some seconds between its steps
		TestHost.waitUntil(() -> !worker.isAlive(), 30000);
		// Progress updates still posted to the main looper run before the service is destroyed.
		DeviceFlow.later(200);
		service.destroy();

		// More than ten texts show progress was reported step by step, not only at the end.
		assertTrue(shown.size() > 10);
		assertEquals("100%", shown.get(shown.size() - 1));
		assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.updateProgress)).getProgress());
		assertTrue(upgrade.isFinishing());
		assertEquals(upgrade.getString(R.string.upgrade_complete), ShadowToast.getTextOfLatestToast());
		// The cup must end with exactly the bytes of cuptime2.bin from the served zip.
		assertArrayEquals(entry(served, "cuptime2.bin"), cup.getFirmware());
	}

	/** A bound Cuptime2 whose firmware (2400) is older than the server's, its settings, then the upgrade screen. */
	private static Cuptime2UpgradActivity openUpgrade(Cuptime2Cup cup) throws Exception {
		cup.setHardNo(2400);
		String[] account = DeviceFlow.newAccount();
		DeviceFlow.post("binds/bind-hard", "uid", account[1], "byname", cup.getAddress(), "hsn", cup.getName(),
				"hardtype", "Cuptime2");
		MainActivity main = DeviceFlow.logIn(account[0]);
		// Waits until the static MainActivity.deviceVersion is non-empty before the device screens
		// are opened.
		TestHost.waitUntil(() -> !MainActivity.deviceVersion.isEmpty());
		DeviceListActivity list = DeviceFlow.deviceList(main);
		DeviceFlow.row(list, 0).findViewById(R.id.device_list_setting).performClick();
		Cuptime2SettingActivity set = DeviceFlow.next(list, Cuptime2SettingActivity.class);
		DeviceFlow.later(500);
		// A visible tips_icon means the screen found the newer firmware, so the upgrade button
		// will open the upgrade screen.
		TestHost.waitUntil(() -> set.findViewById(R.id.tips_icon).getVisibility() == View.VISIBLE);

		DeviceFlow.click(set, R.id.cuptime2_setting_upgrade);
		Intent intent = DeviceFlow.started(Cuptime2UpgradActivity.class);
		// The upgrade screen is told where to fetch the archive and which version the cup has now.
		assertEquals(TestHost.server().baseUrl() + "firmware/cuptime2.zip", intent.getStringExtra("downUrl"));
		assertEquals(2400, intent.getIntExtra("currentNo", -1));
		return DeviceFlow.show(set, Cuptime2UpgradActivity.class, intent);
	}

	private static Intent startedService(Class<?> cls) {
		Intent i;
		do {
			// Each call takes the next started service off the queue, so non-matching ones are
			// dropped for later calls. null ends the loop when the queue runs out.
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
		assertNotNull(cls + " not started", i);
		return i;
	}

	private static byte[] entry(byte[] zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Entries are scanned in order, and readAllBytes reads only the current entry.
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (e.getName().equals(name)) {
					return in.readAllBytes();
				}
			}
		}
		// Reached only when no entry has that name.
		throw new AssertionError(name + " not in the archive");
	}
}
