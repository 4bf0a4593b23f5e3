/*
 * Robolectric tests of syncing cups from the drinking page's button. A single bound Cuptime cup is
 * connected directly; the test waits until the cup reports its records cleared, then checks the
 * stored total and the percentage. With several bound cups, a dialog names the unreachable one
 * first. After it is confirmed, the Seed cup advertises and is synced, and the test checks the
 * stored records, the temperatures shown, the time written to the Seed, and that the other cup got
 * no writes at all.
 */
package com.solrania.platform.drinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.device.Cuptime2Cup;
import com.solrania.platform.device.CuptimeCup;
import com.solrania.platform.entity.Water;
import com.solrania.platform.util.CtUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

/** J14: syncing a cup from the drinking page stores its records and shows the new total. */
@RunWith(RobolectricTestRunner.class)
public class CupSyncTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void cuptimeSyncStoresRecordsClearsCupAndShowsTotal() throws Exception {
		CuptimeCup cup = new CuptimeCup("CT100001", "C0:00:00:00:00:01");
		String today = LocalDate.now().toString();
		// Two records dated today with 300 and 200 ml, so the expected day total is 500.
		cup.addRecord(today, 70, 80, 300);
		cup.addRecord(today, 80, 90, 200);
		MainActivity main = Drinks.signIn(cup.getAddress(), cup.getName(), "Cuptime");
		main.findViewById(R.id.viewpager_item_drinking_button).performClick();
		// The test waits for the sync to clear the cup, which happens after the records have been
		// read.
		TestHost.waitUntil(cup::isCleared);

		Water water = WaterDao.queryWater(RuntimeEnvironment.getApplication(), today, Drinks.user().uid);
		assertEquals(500, water.sum);
		// 500 ml shows as " 25%", with the same leading space as on the drinking page elsewhere.
		assertEquals(" 25%", Drinks.text(main, R.id.drinking_complete));
		assertTrue(cup.isCleared());
	}

	/**
	 * With several cups bound the page scans instead of connecting, first naming the bound cups
	 * it can't reach (no Bluetooth address) in DuogeDeivceDialog; it syncs the bound cup that
	 * answers the scan, here a Seed, and leaves the other cups alone.
	 */
	@Test
	public void severalCupsAskThenSyncTheBoundCupFound() throws Exception {
		Cuptime2Cup other = new Cuptime2Cup("CR100002", "C0:00:00:00:00:02", false);
		Cuptime2Cup seed = new Cuptime2Cup("SD100003", "C0:00:00:00:00:03", true);
		long now = System.currentTimeMillis() / 1000;
		LocalDate today = LocalDate.now();
		// The records are stamped 00:01 and 00:02 today in local time, as epoch seconds, with 250
		// and 150 ml at 30 and 28 degrees.
		seed.addRecord(today.atTime(0, 1).atZone(ZoneId.systemDefault()).toEpochSecond(), 250, 30);
		seed.addRecord(today.atTime(0, 2).atZone(ZoneId.systemDefault()).toEpochSecond(), 150, 28);
		MainActivity main = Drinks.signIn(other.getAddress(), other.getName(), "Cuptime2", seed.getAddress(),
				seed.getName(), "Seed", "CT100004", "CT100004", "Cuptime");
		// the phone's Bluetooth is on, as the add-device screen left it
		BluetoothAdapter.getDefaultAdapter().enable();
		main.findViewById(R.id.viewpager_item_drinking_button).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog message names the unreachable cup between two newlines.
		assertEquals(main.getString(R.string.duoge_device_tips, "\nCT100004\n"), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The Seed advertises only after the dialog is confirmed, so it is found by the scan that
		// confirmation starts.
		seed.advertise();
		// 250 + 150 = 400 ml gives " 20%" against the 2000 ml goal implied by 500 ml giving 25%.
		TestHost.waitUntil(() -> Drinks.text(main, R.id.drinking_complete).equals(" 20%"));

		Water water = WaterDao.queryWater(RuntimeEnvironment.getApplication(), CtUtils.getDateToday(), Drinks.user().uid);
		assertEquals(400, water.sum);
		ListView records = (ListView) main.findViewById(R.id.health_listview);
		// The newest record, from 00:02 at 28 degrees, is listed first.
		assertEquals(Arrays.asList("28℃", "30℃"), Drinks.rows(records, R.id.list_item_health_text_temperature));
		// the cup was told the time, from which the next sync reads its records
		assertTrue(seed.getSystemInfo()[0] >= now);
		assertTrue(other.getWrites().isEmpty());
	}
}
