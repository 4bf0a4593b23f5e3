package com.solrania.platform.devicesettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.HereSetWeiboTime;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.Cuptime2SettingActivity;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.device.Cuptime2Cup;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.view.ShSwitchView;
import com.solrania.platform.wheelview.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: a Cuptime2's settings, opened from the device list, written to the cup and read back. */
@RunWith(RobolectricTestRunner.class)
public class Cuptime2SettingTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void newSettingsAreWrittenToTheCupAndReadBack() throws Exception {
		Cuptime2Cup cup = new Cuptime2Cup("CR000123", "C8:FD:19:00:10:01", false);
		String[] account = DeviceFlow.newAccount();
		DeviceFlow.post("binds/bind-hard", "uid", account[1], "byname", cup.getAddress(), "hsn", cup.getName(),
				"hardtype", "Cuptime2");
		MainActivity main = DeviceFlow.logIn(account[0]);
		DeviceListActivity list = DeviceFlow.deviceList(main);

		Cuptime2SettingActivity set = open(list);
		assertEquals("2000", DeviceFlow.text(set, R.id.cuptime2_target));
		assertFalse(switchOf(set, R.id.no_disturbing_time_switch).getChecked());

		// The quiet window: on, then 08:30 to 21:15 from the time picker.
		switchOf(set, R.id.no_disturbing_time_switch).performClick();
		DeviceFlow.click(set, R.id.no_disturbing_time_setting_befor);
		Intent pick = DeviceFlow.started(HereSetWeiboTime.class);
		assertEquals("Cuptime2", pick.getStringExtra("type"));
		HereSetWeiboTime time = DeviceFlow.show(set, HereSetWeiboTime.class, pick);
		wheel(time, R.id.start_time_hour, 8);
		wheel(time, R.id.start_time_minutes, 30);
		wheel(time, R.id.end_time_hour, 21);
		wheel(time, R.id.end_time_minutes, 15);
		DeviceFlow.click(time, R.id.main_title_right);
		assertTrue(time.isFinishing());
		DeviceFlow.back(set, pick, time);
		assertEquals("08:30 - 21:15", DeviceFlow.text(set, R.id.no_disturbing_time_befor));

		DeviceFlow.type(set, R.id.cuptime2_target, "1500");
		switchOf(set, R.id.cuptime2_setting_sound_switch).performClick();
		DeviceFlow.click(set, R.id.cuptime2_save);
		DeviceFlow.toast(R.string.Save_successfully);
		assertTrue(set.isFinishing());
		DeviceFlow.back(list, null, set);

		assertEquals(1500, cup.getDrinkGoal());
		assertEquals(2, cup.getRmdMode());
		assertArrayEquals(new int[] { 8 * 60 + 30, 21 * 60 + 15 }, cup.getRemindTime());
		Cuptime2Setting kept = new Cuptime2Setting();
		kept.getValue(set, account[1]);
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

	/** Taps the cup's settings button in the list and waits until the screen has read the cup. */
	private static Cuptime2SettingActivity open(DeviceListActivity list) throws Exception {
		DeviceFlow.row(list, 0).findViewById(R.id.device_list_setting).performClick();
		Intent intent = DeviceFlow.started(Cuptime2SettingActivity.class);
		Cuptime2SettingActivity set = DeviceFlow.show(list, Cuptime2SettingActivity.class, intent);
		DeviceFlow.later(500);
		TestHost.waitUntil(() -> DeviceFlow.text(set, R.id.cuptime2_setting_upgrade_text).contains("version"));
		return set;
	}

	private static ShSwitchView switchOf(Cuptime2SettingActivity set, int id) {
		return (ShSwitchView) set.findViewById(id);
	}

	private static void wheel(HereSetWeiboTime time, int id, int value) {
		((WheelView) time.findViewById(id)).setCurrentItem(value);
	}
}
