/*
 * Robolectric tests that drive the settings screen of a "here" device that is already bound, using
 * a simulated HereScale behind a one-row device list. Each test opens the screen through open(),
 * which waits until the quiet-window text has been filled in. The test then clicks, types or
 * synthesizes touches, and checks toasts, the frames the scale received, the server's bindings and
 * the list. lastWrite searches the scale's recorded frames from newest to oldest for a command.
 * hasWrite turns lastWrite's failure into false, so the test can poll on it. tap and drag compute
 * pixel positions and send down, move and up events there.
 */
package com.solrania.platform.devicesettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.HereSet;
import com.solrania.platform.activity.HereSetPattern;
import com.solrania.platform.activity.HereSetWeiboTime;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.device.HereScale;
import com.solrania.platform.view.PatternView;
import com.solrania.platform.view.ShSwitchView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J27: a bound "here" device's settings, opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class HereSetTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void quietWindowPatternsAndPowerOff() throws Exception {
		HereScale here = new HereScale("HL0000000301", "C8:FD:19:00:30:01");
		DeviceListActivity list = DeviceFlow.deviceListWith(here, "here");
		HereSet set = open(list);
		// A freshly bound device starts with the quiet window off, and clicking the switch
		// launches the time picker rather than switching it directly.
		ShSwitchView quiet = (ShSwitchView) set.findViewById(R.id.time_swich);
		assertFalse(quiet.getChecked());

		// Switched on, the time picker opens; the device takes 09:00 to 21:30 and the screen reads it back.
		quiet.performClick();
		// DeviceFlow.started returns the intent the settings screen fired, and the picker must be
		// told the device type "here".
		Intent pick = DeviceFlow.started(HereSetWeiboTime.class);
		assertEquals("here", pick.getStringExtra("type"));
		HereSetWeiboTime time = DeviceFlow.show(set, HereSetWeiboTime.class, pick);
		// The wheels are set in the order start hour, start minute, end hour, end minute, so 9, 0,
		// 21, 30 should read back as "09:00 - 21:30".
		Cuptime2SettingTest.wheels(time, new int[] { 9, 0, 21, 30 });
		DeviceFlow.click(time, R.id.main_title_right);
		DeviceFlow.toast(R.string.setting_success);
		assertTrue(time.isFinishing());
		DeviceFlow.back(set, pick, time);
		// The text is polled with waitUntil, not asserted at once, because it only changes after
		// the picker's result has been handled.
		TestHost.waitUntil(() -> DeviceFlow.text(set, R.id.wb_time).equals("09:00 - 21:30"));
		assertTrue(quiet.getChecked());

		// A preset pattern by its page, then one drawn on the grid.
		DeviceFlow.click(set, R.id.bt_set_pic);
		HereSetPattern pattern = DeviceFlow.next(set, HereSetPattern.class);
		((ViewPager) pattern.findViewById(R.id.default_images)).setCurrentItem(3, false);
		DeviceFlow.click(pattern, R.id.pic_handle);
		DeviceFlow.toast(R.string.here_pic_choose_succus);
		assertEquals(3, lastWrite(here, 0x34)[4]);

		// Clearing the shown toasts means the check after drawing can only pass on a new toast,
		// not on the one left by the preset.
		ShadowToast.reset();
		DeviceFlow.click(pattern, R.id.here_set_pattern_bt_draw);
		DeviceFlow.later(50);
		ViewGroup drawTab = (ViewGroup) pattern.findViewById(R.id.here_set_pattern_linearLayout_draw);
		// The drawing grid is taken as the last child of the draw tab, after later(50) has let the
		// tab lay out.
		PatternView grid = (PatternView) drawTab.getChildAt(drawTab.getChildCount() - 1);
		tap(grid, 0, 0);
		tap(grid, 23, 23);
		tap(grid, 5, 9);
		DeviceFlow.click(pattern, R.id.pic_handle);
		DeviceFlow.toast(R.string.here_pic_choose_succus);
		// The grid is 24 by 24 cells, so 576 bits fill 72 bytes at 3 bytes a row, lowest bit
		// first. Cell (0,0) is bit 0x01 of byte 0. Cell (5,9) is in byte 5*3+1 = 16 as bit 0x02.
		// Cell (23,23) is in byte 69+2 = 71 as bit 0x80.
		byte[] expected = new byte[72];
		expected[0] = 0x01;
		expected[5 * 3 + 1] = 0x02;
		expected[71] = (byte) 0x80;
		assertArrayEquals(expected, here.getPattern());
		DeviceFlow.click(pattern, R.id.here_set_pattern_layout_back);
		// The pattern screen sends no result back, so the intent passed to back is null.
		DeviceFlow.back(set, null, pattern);

		DeviceFlow.click(set, R.id.bt_turn_off);
		// Power-off waits for the positive button of a confirmation dialog; only then does the
		// device turn off and the screen finish.
		DeviceFlow.clickDialog(AlertDialog.BUTTON_POSITIVE);
		DeviceFlow.toast(R.string.here_trun_off_succus);
		assertTrue(here.isTurnedOff());
		assertTrue(set.isFinishing());
	}

	@Test
	public void factoryResetUnbindsTheDevice() throws Exception {
		HereScale here = new HereScale("HS0000000302", "C8:FD:19:00:30:02");
		DeviceListActivity list = DeviceFlow.deviceListWith(here, "here");
		// The uid is read before the reset so the server's bindings for this user can be checked
		// afterwards.
		String uid = DeviceFlow.uid(list);
		assertEquals(1, DeviceFlow.rows(list));
		HereSet set = open(list);

		DeviceFlow.click(set, R.id.bt_reset_here);
		// The reset dialog is confirmed through its own layout button, not a standard AlertDialog
		// button.
		DeviceFlow.clickDialog(R.id.dialog_userinfo_bt1);
		DeviceFlow.toast(R.string.here_reset_tips);
		// lastWrite already throws when no 0x19 frame exists, so a reset that never reached the
		// scale fails here.
		assertNotNull(lastWrite(here, 0x19));
		assertTrue(set.isFinishing());
		assertEquals(0, DeviceFlow.boundOnServer(uid).length());
		// The "removeHere" broadcast has the list read the phone's devices again: none is left.
		assertEquals(0, DeviceFlow.rows(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.set_hardware_remind).getVisibility());
	}

	@Test
	public void displayOrderAndBandLinkScreensRunFromTheManifest() throws Exception {
		HereScale here = new HereScale("HL0000000303", "C8:FD:19:00:30:03");
		DeviceListActivity list = DeviceFlow.deviceListWith(here, "here");
		HereSet set = open(list);

		// The band link, with the device connected through its settings.
		Intent band = new Intent().setClassName(list, "com.solrania.platform.activity.HereHardWare").putExtra("bongSwitch", 0);
		Activity link = DeviceFlow.show(set, fromManifest(band), band);
		ShSwitchView bong = (ShSwitchView) link.findViewById(R.id.bong_switch);
		assertFalse(bong.getChecked());
		bong.performClick();
		// The 0x17 frame is polled for and not read at once; byte 4 of the newest one is 1 once
		// the switch is on.
		TestHost.waitUntil(() -> hasWrite(here, 0x17));
		assertEquals(1, lastWrite(here, 0x17)[4]);

		// The display order: Time dragged below PM2.5, kept when the screen is opened again.
		Intent order = new Intent().setClassName(list, "com.solrania.platform.activity.HereSetContent");
		Activity content = DeviceFlow.show(link, fromManifest(order), order);
		// The first click on the right title must show the drag handles, which drag asserts are
		// visible; the second click ends the editing.
		DeviceFlow.click(content, R.id.here_set_content_text_right);
		DeviceFlow.later(50);
		ListView rows = (ListView) content.findViewById(R.id.other_drag_list);
		// Moving row 0 to the slot of row 2 gives Weather, PM2.5, Time, so Time was first before
		// the drag.
		drag(rows, 0, 2);
		DeviceFlow.click(content, R.id.here_set_content_text_right);
		DeviceFlow.later(50);
		assertEquals(List.of("Weather", "PM2.5", "Time", "Weight", "Steps", "Water"), labels(rows));
		DeviceFlow.back(link, null, content);
		// A new instance of the screen is opened so that the check reads the stored order, not the
		// old adapter.
		Activity again = DeviceFlow.show(link, fromManifest(order), order);
		DeviceFlow.later(50);
		assertEquals(List.of("Weather", "PM2.5", "Time", "Weight", "Steps", "Water"),
				labels((ListView) again.findViewById(R.id.other_drag_list)));
	}

	/** The activity class the manifest declares for that intent. */
	private static Class<? extends Activity> fromManifest(Intent intent) throws Exception {
		// resolveActivity with flags 0 returns null when nothing matches, and the assertion
		// message then names the missing component.
		ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull(intent.getComponent() + " is not in the manifest", declared);
		return Class.forName(declared.activityInfo.name).asSubclass(Activity.class);
	}

	/** Drags a row of the list by its handle onto the slot of another row. */
	private static void drag(ListView rows, int from, int to) {
		View row = rows.getChildAt(from);
		View handle = row.findViewById(R.id.drag_list_item_image);
		assertEquals(View.VISIBLE, handle.getVisibility());
		// x is the handle's centre in list coordinates: the row's left edge, plus the handle's
		// left edge inside the row, plus half its width. y and toY are the vertical centres of the
		// source row and the target slot.
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		float toY = rows.getChildAt(to).getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// All three events share the same down time, with the move 100 ms and the release 200 ms
		// after it, so the list sees one continuous gesture.
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, toY, 0));
	}

	private static List<String> labels(ListView rows) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so every item is
			// read, including rows off screen, in adapter order.
			View row = rows.getAdapter().getView(i, null, rows);
			labels.add(((TextView) row.findViewById(R.id.drag_list_item_text)).getText().toString());
		}
		return labels;
	}

	/** Taps the grid's cell at that row and column, once the screen has drawn it. */
	private static void tap(PatternView grid, int row, int column) {
		// The grid is drawn onto a throwaway bitmap before the touch, so it has been drawn at its
		// current size.
		grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
		// Integer division keeps the cell a whole number of pixels. For example, a width of 480
		// gives cells of 20 pixels, and cell (5,9) is touched at x = 190, y = 110.
		float cell = grid.getWidth() / 24;
		float x = column * cell + cell / 2;
		float y = row * cell + cell / 2;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the device's settings button in the list and waits until the screen has read the device's switches. */
	static HereSet open(DeviceListActivity list) throws Exception {
		// Row 0 is used because every test's list holds a single device.
		DeviceFlow.row(list, 0).findViewById(R.id.device_list_setting).performClick();
		Intent intent = DeviceFlow.started(HereSet.class);
		HereSet set = DeviceFlow.show(list, HereSet.class, intent);
		DeviceFlow.later(100);
		TestHost.waitUntil(() -> !DeviceFlow.text(set, R.id.wb_time).isEmpty());
		return set;
	}

	private static boolean hasWrite(HereScale here, int command) {
		try {
			lastWrite(here, command);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** The last frame the app wrote to the device with that command. */
	private static byte[] lastWrite(HereScale here, int command) {
		List<byte[]> writes = here.getWrites();
		// Scanning from the end returns the newest matching frame.
		for (int i = writes.size() - 1; i >= 0; i--) {
			byte[] w = writes.get(i);
			// A frame matches when it is longer than 3 bytes, starts with 'D' 'A', and has the
			// command at byte 3 as an unsigned value; byte 2 is not checked.
			if (w.length > 3 && w[0] == 'D' && w[1] == 'A' && (w[3] & 0xFF) == command) {
				return w;
			}
		}
		throw new AssertionError("no write of command " + command);
	}
}
