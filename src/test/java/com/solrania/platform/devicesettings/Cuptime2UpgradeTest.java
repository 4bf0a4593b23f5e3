package com.solrania.platform.devicesettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * J24: the newer firmware that the settings screen finds is downloaded, handed to the DFU service,
 * and what the service broadcasts reaches the upgrade screen.
 * <p>
 * On this host the service's run ends at opening the archive: DFU 1.12.0 names each ZIP entry by
 * its canonical path relative to the working directory, which is "/" on Android but the project
 * folder here, so it finds neither manifest nor application and reports a file error (4098)
 * before it connects to the cup. That error is what reaches the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Cuptime2UpgradeTest {

	private static final int DFU_NOTIFICATION = 283;

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void firmwareIsDownloadedAndTheDfuServiceRunsToItsErrorOnThisHost() throws Exception {
		Cuptime2Cup cup = new Cuptime2Cup("CR000124", "C8:FD:19:00:10:02", false);
		Cuptime2UpgradActivity upgrade = openUpgrade(cup);
		TestHost.waitUntil(DownloadFirmware::checkFirmwareisExists);
		try (InputStream served = new URL(TestHost.server().baseUrl() + "firmware/cuptime2.zip").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(DownloadFirmware.path)));
		}

		DeviceFlow.click(upgrade, R.id.upgrade);
		DeviceFlow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent dfu = startedService(DfuService.class);
		assertEquals(cup.getAddress(), dfu.getStringExtra(DfuService.EXTRA_DEVICE_ADDRESS));
		assertEquals(DownloadFirmware.path, dfu.getStringExtra(DfuService.EXTRA_FILE_PATH));

		// The service's worker thread, as IntentService runs it, while the main looper runs on.
		IntentServiceController<DfuService> service = Robolectric.buildIntentService(DfuService.class, dfu).create();
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent",
				ClassParameter.from(Intent.class, dfu)), "IntentService[DfuService]");
		worker.start();
		TestHost.waitUntil(() -> !worker.isAlive());
		NotificationManager notifications = (NotificationManager) upgrade.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(DFU_NOTIFICATION));

		// The error reaches the screen, which clears the service's notification a moment later.
		DeviceFlow.idle();
		service.destroy();
		DeviceFlow.later(200);
		assertNull(shadowOf(notifications).getNotification(DFU_NOTIFICATION));
		assertFalse(upgrade.isFinishing());
	}

	@Test
	public void progressAndEndThatTheServiceBroadcastsReachTheScreen() throws Exception {
		Cuptime2Cup cup = new Cuptime2Cup("CR000125", "C8:FD:19:00:10:03", false);
		Cuptime2UpgradActivity upgrade = openUpgrade(cup);
		IntentServiceController<DfuService> service = Robolectric.buildIntentService(DfuService.class,
				new Intent(upgrade, DfuService.class)).create();
		ProgressBar bar = (ProgressBar) upgrade.findViewById(R.id.updateProgress);

		// What DfuBaseService sends through androidx's manager while it connects and uploads.
		send(upgrade, DfuService.PROGRESS_CONNECTING);
		assertTrue(bar.isIndeterminate());
		send(upgrade, 42);
		assertEquals(42, bar.getProgress());
		assertEquals("42%", DeviceFlow.text(upgrade, R.id.progress_schedule));
		send(upgrade, DfuService.PROGRESS_COMPLETED);
		DeviceFlow.later(200);
		assertTrue(upgrade.isFinishing());
		assertEquals(upgrade.getString(R.string.upgrade_complete), ShadowToast.getTextOfLatestToast());
		service.destroy();
	}

	/** A bound Cuptime2 whose firmware (2400) is older than the server's, its settings, then the upgrade screen. */
	private static Cuptime2UpgradActivity openUpgrade(Cuptime2Cup cup) throws Exception {
		cup.setHardNo(2400);
		String[] account = DeviceFlow.newAccount();
		DeviceFlow.post("binds/bind-hard", "uid", account[1], "byname", cup.getAddress(), "hsn", cup.getName(),
				"hardtype", "Cuptime2");
		MainActivity main = DeviceFlow.logIn(account[0]);
		TestHost.waitUntil(() -> !MainActivity.deviceVersion.isEmpty());
		DeviceListActivity list = DeviceFlow.deviceList(main);
		DeviceFlow.row(list, 0).findViewById(R.id.device_list_setting).performClick();
		Cuptime2SettingActivity set = DeviceFlow.next(list, Cuptime2SettingActivity.class);
		DeviceFlow.later(500);
		TestHost.waitUntil(() -> set.findViewById(R.id.tips_icon).getVisibility() == View.VISIBLE);

		DeviceFlow.click(set, R.id.cuptime2_setting_upgrade);
		Intent intent = DeviceFlow.started(Cuptime2UpgradActivity.class);
		assertEquals(TestHost.server().baseUrl() + "firmware/cuptime2.zip", intent.getStringExtra("downUrl"));
		assertEquals(2400, intent.getIntExtra("currentNo", -1));
		return DeviceFlow.show(set, Cuptime2UpgradActivity.class, intent);
	}

	private static Intent startedService(Class<?> cls) {
		Intent i;
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
		assertNotNull(cls + " not started", i);
		return i;
	}

	private static void send(Context context, int progress) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DfuService.BROADCAST_PROGRESS)
				.putExtra(DfuService.EXTRA_DATA, progress).putExtra(DfuService.EXTRA_PART_CURRENT, 1)
				.putExtra(DfuService.EXTRA_PARTS_TOTAL, 1));
		DeviceFlow.idle();
	}
}
