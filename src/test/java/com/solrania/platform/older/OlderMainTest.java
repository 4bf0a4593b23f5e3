/*
 * Runs the older Main activity under Robolectric, with a user signed in through OlderHost before
 * each test against a server started once for the class. Most tests reach a page through
 * openFromMenu, then check which fragment fills content_frame and what that page shows or starts.
 * One test drives the activity lifecycle directly to count Bluetooth LE scan callbacks. The report
 * test seeds yesterday's report before opening its page.
 */
package com.solrania.platform.older;

import static com.solrania.platform.older.OlderHost.click;
import static com.solrania.platform.older.OlderHost.shown;
import static com.solrania.platform.older.OlderHost.start;
import static com.solrania.platform.older.OlderHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.Main;
import com.solrania.platform.activity.SetAbout;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.fragment.MenuAddHardware;
import com.solrania.platform.fragment.MenuMyHardware;
import com.solrania.platform.fragment.MenuSet;
import com.solrania.platform.fragment.MenuUserInfo;
import com.solrania.platform.fragment.version2.ReportHistoryFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * J39: the older main screen activity.Main, joined through the manifest alone, with its side menu
 * (MenuMainFragment) and the pages the menu switches to.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderMainTest {

	/**
	 * A fresh sign-in before each test. Some tests store rows under this user's uid.
	 */
	private User user;

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Before
	public void signIn() throws Exception {
		user = OlderHost.signIn(RuntimeEnvironment.getApplication());
	}

	/** Opens Main, then the menu, then the menu item with that id; returns the page shown. */
	private Fragment openFromMenu(Main main, int item) {
		// The back button opens the sliding menu, and picking an item must close it again.
		click(main, R.id.main_Fragment_layout_back);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		click(main, item);
		// Idling lets the fragment change take effect before the page is looked up by its
		// container.
		ShadowLooper.idleMainLooper();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void profilePageShowsTheUser() {
		Main main = start(Main.class, new Intent());
		assertTrue(openFromMenu(main, R.id.fragment_menu_left_bt_head) instanceof MenuUserInfo);
		assertEquals("Ann", text(main, R.id.userinfo_bt_nickname));
		// The stored height shows as a float string with one decimal.
		assertEquals("170.0", text(main, R.id.userinfo_bt_height));
	}

	@Test
	public void settingsPageOpensAbout() {
		Main main = start(Main.class, new Intent());
		assertTrue(openFromMenu(main, R.id.fragment_menu_left_item_set) instanceof MenuSet);
		click(main, R.id.fragment_set_about);
		// The About button starts SetAbout.
		assertEquals(SetAbout.class.getName(), OlderHost.started(main));
	}

	@Test
	public void settingsClearEndsAfterThePageIsLeft() {
		Main main = start(Main.class, new Intent());
		assertTrue(openFromMenu(main, R.id.fragment_menu_left_item_set) instanceof MenuSet);
		click(main, R.id.fragment_set_clear);
		// Cancelling the clear dialog and then leaving the page does not stop the clear. Its
		// completion toast still shows about 2 s later.
		ShadowDialog.getLatestDialog().cancel();
		click(main, R.id.set_layout_back);
		click(main, R.id.fragment_menu_left_bt_head);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(main.getString(R.string.cleans_complete), ShadowToast.getTextOfLatestToast());
	}

	/** The home page scans while it is in front, and again after a dialog or screen paused it. */
	@Test
	public void homePageScansAgainWhenItResumes() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is enabled so that the page can start an LE scan.
		adapter.enable();
		ActivityController<Main> main = Robolectric.buildActivity(Main.class,
				new Intent(RuntimeEnvironment.getApplication(), Main.class)).setup();
		// setup runs the activity through resume, which starts one scan. Pause removes it and
		// resume adds it back.
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		main.pause();
		assertEquals(0, shadowOf(adapter).getLeScanCallbacks().size());
		main.resume();
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
	}

	@Test
	public void addDevicePageScans() {
		Main main = start(Main.class, new Intent());
		assertTrue(openFromMenu(main, R.id.fragment_menu_left_item_add_hardware) instanceof MenuAddHardware);
		ListView list = (ListView) main.findViewById(R.id.set_add_hardware_listView);
		// While the scan runs, the first row is a placeholder whose responseType is the is_canning
		// string.
		assertEquals(main.getString(R.string.is_canning),
				((Hardware) list.getAdapter().getItem(0)).responseType);
	}

	@Test
	public void myDevicesPageShowsBoundDevice() {
		Hardware cup = new Hardware();
		cup.type = "Cuptime";
		cup.name = "Kitchen cup";
		cup.address = "00:11:22:33:44:55";
		// A device saved under this user is listed by name on the my-devices page.
		HardwareDao.saveHardware(RuntimeEnvironment.getApplication(), cup, user.uid);
		Main main = start(Main.class, new Intent());
		assertTrue(openFromMenu(main, R.id.fragment_menu_left_item_text_hardware) instanceof MenuMyHardware);
		assertEquals("Kitchen cup", text(main, R.id.hardwareName));
	}

	@Test
	public void reportPageMakesTodaysReport() throws Exception {
		// Yesterday's report alone leaves today without one, so the page offers get_report.
		ReportDao.insert(RuntimeEnvironment.getApplication(), user.uid, CtUtils.getDateOfYesterday(),
				75, "08:00", System.currentTimeMillis(), 1, new DataModel());
		final Main main = start(Main.class, new Intent());
		assertTrue(openFromMenu(main, R.id.fragment_menu_left_item_report) instanceof ReportHistoryFragment);
		final ListView list = (ListView) main.findViewById(R.id.report_history_list);
		// the page reads the stored reports half a second after it opens
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(shown(main, R.id.get_report));
		assertEquals(1, list.getAdapter().getCount());
		click(main, R.id.get_report);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The click adds today's report as a second row and hides the button.
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(shown(main, R.id.get_report));
	}
}
