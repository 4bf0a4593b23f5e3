package com.solrania.platform.devicesettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.HereSetWeiboTime;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.activity.version3.Cuptime2SettingActivity;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.device.Cuptime2Cup;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.ShSwitchView;
import com.solrania.platform.wheelview.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J23: a Cuptime2's settings, opened from the device list or after binding, written to the cup and read back. */
@RunWith(RobolectricTestRunner.class)
public class Cuptime2SettingTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void newSettingsAreWrittenToTheCupAndReadBack() throws Exception {
		Cuptime2Cup cup = new Cuptime2Cup("CR000123", "C8:FD:19:00:10:01", false);
		DeviceListActivity list = DeviceFlow.deviceListWith(cup, "Cuptime2");

		Cuptime2SettingActivity set = open(list);
		// A cup with nothing set yet shows a goal of 2000 and the quiet window off.
		assertEquals("2000", DeviceFlow.text(set, R.id.cuptime2_target));
		assertFalse(switchOf(set, R.id.no_disturbing_time_switch).getChecked());

		// The quiet window: on, then 08:30 to 21:15 from the time picker.
		switchOf(set, R.id.no_disturbing_time_switch).performClick();
		// Each wheel's item index is the hour or minute itself, so 8, 30, 21, 15 read back as
		// 08:30 - 21:15.
		assertEquals("08:30 - 21:15", pickTime(set, 8, 30, 21, 15));

		DeviceFlow.type(set, R.id.cuptime2_target, "1500");
		switchOf(set, R.id.cuptime2_setting_sound_switch).performClick();
		save(list, set);

		assertEquals(1500, cup.getDrinkGoal());
		// The cup's mode is 2 with sound on and vibration off, as the kept setting below confirms.
		assertEquals(2, cup.getRmdMode());
		// The window reaches the cup in minutes after midnight: 8*60+30 = 510 and 21*60+15 = 1275.
		assertArrayEquals(new int[] { 8 * 60 + 30, 21 * 60 + 15 }, cup.getRemindTime());
		Cuptime2Setting kept = new Cuptime2Setting();
		// getValue loads what the screen stored for this uid, so the phone's copy is checked apart
		// from the cup's.
		kept.getValue(set, DeviceFlow.uid(set));
		assertEquals(1500, kept.goal);
		assertFalse(kept.vibration);
		assertTrue(kept.sound);
		assertEquals(8 * 60 + 30, kept.startTime);

		// Opened again, the screen shows what the cup now holds.
		Cuptime2SettingActivity again = open(list);
		assertEquals("1500", DeviceFlow.text(again, R.id.cuptime2_target));
		assertFalse(switchOf(again, R.id.cuptime2_setting_vibration_switch).getChecked());
		assertTrue(switchOf(again, R.id.cuptime2_setting_sound_switch).getChecked());
		assertTrue(switchOf(again, R.id.no_disturbing_time_switch).getChecked());
		assertEquals("08:30 - 21:15", DeviceFlow.text(again, R.id.no_disturbing_time_befor));
	}

	@Test
	public void quietWindowMustEndAfterItStartsAndOffKeepsItLocally() throws Exception {
		Cuptime2Cup cup = new Cuptime2Cup("CR000126", "C8:FD:19:00:10:04", false);
		DeviceListActivity list = DeviceFlow.deviceListWith(cup, "Cuptime2");
		Cuptime2SettingActivity set = open(list);
		switchOf(set, R.id.no_disturbing_time_switch).performClick();

		DeviceFlow.click(set, R.id.no_disturbing_time_setting_befor);
		Intent pick = DeviceFlow.started(HereSetWeiboTime.class);
		HereSetWeiboTime time = DeviceFlow.show(set, HereSetWeiboTime.class, pick);
		// Two windows are refused: 22:00 to 07:00 ends before it starts, and 09:15 to 09:15 has no
		// length. Either way the picker shows set_weibo_err and stays open.
		for (int[] refused : new int[][] { { 22, 0, 7, 0 }, { 9, 15, 9, 15 } }) {
			// Resetting each round keeps the second round from passing on the first round's toast.
			ShadowToast.reset();
			wheels(time, refused);
			DeviceFlow.click(time, R.id.main_title_right);
			assertEquals(time.getString(R.string.set_weibo_err), ShadowToast.getTextOfLatestToast());
			assertFalse(time.isFinishing());
		}
		wheels(time, new int[] { 7, 0, 22, 0 });
		DeviceFlow.click(time, R.id.main_title_right);
		// back hands the picker's result to the settings screen through the pick intent, then
		// resumes it.
		DeviceFlow.back(set, pick, time);
		assertEquals("07:00 - 22:00", DeviceFlow.text(set, R.id.no_disturbing_time_befor));

		// Switched off after a confirmation: the cup gets 100 to 100, the window stays on the phone.
		switchOf(set, R.id.no_disturbing_time_switch).performClick();
		// Turning the window off asks first. Confirming disables the window's time button.
		DeviceFlow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(set.findViewById(R.id.no_disturbing_time_setting_befor).isEnabled());
		save(list, set);
		// With the window off, the cup is sent 100 and 100 in place of the two times.
		assertArrayEquals(new int[] { 100, 100 }, cup.getRemindTime());
		Cuptime2SettingActivity again = open(list);
		assertFalse(switchOf(again, R.id.no_disturbing_time_switch).getChecked());
		// The last window is still shown: the phone kept it though the cup was sent none.
		assertEquals("07:00 - 22:00", DeviceFlow.text(again, R.id.no_disturbing_time_befor));
	}

	@Test
	public void goalIsShownAndWrittenInTheUsersUnit() throws Exception {
		Cuptime2Cup cup = new Cuptime2Cup("CR000127", "C8:FD:19:00:10:05", false);
		DeviceListActivity list = DeviceFlow.deviceListWith(cup, "Cuptime2");
		// The unit is saved before the screen opens, so the screen reads ounces from the start.
		CtUtils.saveInteger(list, CtUtils.DRINK_UTIL, CtUtils.OZ_STATE);
		Cuptime2SettingActivity set = open(list);
		// The asserted numbers fit a US fluid ounce of about 29.57 ml with the fraction dropped.
		// 2000 ml shows as 67 (67.6), and 50 oz is written as 1478 (1478.7).
		assertEquals("67", DeviceFlow.text(set, R.id.cuptime2_target));
		assertEquals(" oz", DeviceFlow.text(set, R.id.cup2_unit));

		DeviceFlow.type(set, R.id.cuptime2_target, "");
		// An empty goal is refused with the no_target toast.
		DeviceFlow.click(set, R.id.cuptime2_save);
		assertEquals(set.getString(R.string.no_target), ShadowToast.getTextOfLatestToast());
		DeviceFlow.type(set, R.id.cuptime2_target, "50");
		save(list, set);
		assertEquals(1478, cup.getDrinkGoal());
	}

	@Test
	public void noticeOnlyForNewerFirmwareAndTheCupShutsDown() throws Exception {
		// The server lists version 2500, which this cup already has.
		Cuptime2Cup cup = new Cuptime2Cup("SD010128", "C8:FD:19:00:10:06", true);
		DeviceListActivity list = DeviceFlow.deviceListWith(cup, "Seed");
		Cuptime2SettingActivity set = open(list);
		// The Seed type uses this same screen under its own title.
		assertEquals(set.getString(R.string.seed_setting_title), DeviceFlow.text(set, R.id.main_title));
		// tips_icon stays hidden because the server has nothing newer than the cup's 2500.
		assertEquals(View.GONE, set.findViewById(R.id.tips_icon).getVisibility());
		DeviceFlow.click(set, R.id.cuptime2_setting_upgrade);
		assertEquals(set.getString(R.string.no_upgrade), ShadowToast.getTextOfLatestToast());

		DeviceFlow.click(set, R.id.cuptime2_shutdown);
		DeviceFlow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		TestHost.waitUntil(cup::isShutDown);
		// The toast and the finish come after a delay, so the looper's clock is run on a second.
		DeviceFlow.later(1000);
		assertEquals(set.getString(R.string.here_trun_off_succus), ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
	}

	@Test
	public void afterBindingOnlyTheReminderIsSetAndTheUserMustSave() throws Exception {
		Cuptime2Cup cup = new Cuptime2Cup("CR000129", "C8:FD:19:00:10:07", false);
		MainActivity main = DeviceFlow.logIn(DeviceFlow.newAccount()[0]);
		DeviceFlow.click(main, R.id.main_tab_me);
		DeviceFlow.idle();
		main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.fragment_me_bt_add_device)
				.performClick();
		SetHardwareAdd add = DeviceFlow.next(main, SetHardwareAdd.class);
		cup.advertise();
		DeviceFlow.idle();
		((ListView) add.findViewById(R.id.set_add_hardware_listView)).performItemClick(null, 1, 1);
		Intent intent = DeviceFlow.started(Cuptime2SettingActivity.class);
		// The "bind" extra marks a screen opened right after binding.
		assertEquals("bind", intent.getStringExtra("bind"));
		Cuptime2SettingActivity set = DeviceFlow.show(add, Cuptime2SettingActivity.class, intent);
		DeviceFlow.later(500);
		TestHost.waitUntil(() -> DeviceFlow.text(set, R.id.cuptime2_setting_upgrade_text).contains("version"));

		// Opened this way, the base settings and the back button are hidden. The back key is not
		// handled, and the screen stays open.
		assertEquals(View.GONE, set.findViewById(R.id.base_setting).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.back).getVisibility());
		assertFalse(set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(set.isFinishing());
		DeviceFlow.type(set, R.id.cuptime2_target, "2200");
		DeviceFlow.click(set, R.id.cuptime2_save);
		DeviceFlow.toast(R.string.Save_successfully);
		// After binding, the save alone writes the goal to the cup.
		assertEquals(2200, cup.getDrinkGoal());
	}

	/** Taps the cup's settings button in the list and waits until the screen has read the cup. */
	private static Cuptime2SettingActivity open(DeviceListActivity list) throws Exception {
		DeviceFlow.row(list, 0).findViewById(R.id.device_list_setting).performClick();
		Cuptime2SettingActivity set = DeviceFlow.next(list, Cuptime2SettingActivity.class);
		// later lets the screen's delayed steps start. The upgrade text gains "version" once the
		// cup has been read.
		DeviceFlow.later(500);
		TestHost.waitUntil(() -> DeviceFlow.text(set, R.id.cuptime2_setting_upgrade_text).contains("version"));
		return set;
	}

	/** Picks the quiet window in the time picker the screen opens; returns the window the screen then shows. */
	private static String pickTime(Cuptime2SettingActivity set, int... hourMinuteHourMinute) throws Exception {
		DeviceFlow.click(set, R.id.no_disturbing_time_setting_befor);
		Intent pick = DeviceFlow.started(HereSetWeiboTime.class);
		assertEquals("Cuptime2", pick.getStringExtra("type"));
		HereSetWeiboTime time = DeviceFlow.show(set, HereSetWeiboTime.class, pick);
		wheels(time, hourMinuteHourMinute);
		DeviceFlow.click(time, R.id.main_title_right);
		assertTrue(time.isFinishing());
		DeviceFlow.back(set, pick, time);
		return DeviceFlow.text(set, R.id.no_disturbing_time_befor);
	}

	/** Saves on the screen and waits until the cup has taken both writes and the screen has closed. */
	private static void save(DeviceListActivity list, Cuptime2SettingActivity set) throws Exception {
		// Resetting keeps a success toast from an earlier save from satisfying the wait.
		ShadowToast.reset();
		DeviceFlow.click(set, R.id.cuptime2_save);
		DeviceFlow.toast(R.string.Save_successfully);
		assertTrue(set.isFinishing());
		// null: the list asked for no result, so it is only resumed.
		DeviceFlow.back(list, null, set);
	}

	private static ShSwitchView switchOf(Cuptime2SettingActivity set, int id) {
		return (ShSwitchView) set.findViewById(id);
	}

	/**
	 * Needs at least four numbers, in the order start hour, start minute, end hour, end minute.
	 * Each is set as its wheel's item index, which the tests read back as the same value.
	 */
	static void wheels(HereSetWeiboTime time, int[] hourMinuteHourMinute) {
		int[] ids = { R.id.start_time_hour, R.id.start_time_minutes, R.id.end_time_hour, R.id.end_time_minutes };
		for (int i = 0; i < 4; i++) {
			((WheelView) time.findViewById(ids[i])).setCurrentItem(hourMinuteHourMinute[i]);
		}
	}
}
