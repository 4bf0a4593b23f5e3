/*
 * Checks the limits the profile editors keep and the branches of the avatar and region flows, each
 * test on a new account opened on the profile screen. The first test pushes the nickname, birthday
 * and height editors past their edges; the second cancels the camera and takes the head from the
 * gallery instead; the third, under a Chinese locale, picks the region from province and city
 * lists, including a municipality that needs no city.
 */
package com.solrania.platform.profile;

import static com.solrania.platform.profile.ProfileHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetUserBirthday;
import com.solrania.platform.activity.SetUserHeight;
import com.solrania.platform.activity.SetUserInfo;
import com.solrania.platform.activity.SetUserNickName;
import com.solrania.platform.activity.SetUserRegion;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.wheelview.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The rules the profile edit (J8) rests on: what the editors refuse, the avatar's and the region's branches. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	/**
	 * Logs in and opens the profile screen from the Me tab, leaving the main screen resumed behind
	 * it.
	 */
	private static SetUserInfo openProfile(String account) throws Exception {
		MainActivity m = logIn(account).get();
		click(m, R.id.fragment_me_bt_user);
		return start(m, SetUserInfo.class).get();
	}

	@Test
	public void emptyOrOutOfRangeValuesAreRefused() throws Exception {
		String account = newAccount("Ann");
		SetUserInfo info = openProfile(account);

		click(info, R.id.userinfo_bt_nickname);
		SetUserNickName nick = start(info, SetUserNickName.class).get();
		EditText name = (EditText) nick.findViewById(R.id.set_user_nickname_edittext);
		// The nickname field keeps at most 15 characters: the 31-character text is cut to its
		// first 15, and the counter reads 15 of 15.
		name.setText("A nickname of more than fifteen");
		assertEquals("A nickname of m", name.getText().toString());
		assertEquals("15/15", text(nick, R.id.set_user_nickname_edittext_lenght));
		// Clearing the field and confirming hands an empty nickname back to the profile screen.
		click(nick, R.id.set_user_nickname_edittext_del);
		click(nick, R.id.set_user_nickname_title_right);
		back(info, nick);
		click(info, R.id.userinfo_bt_save);
		// The save refuses the empty nickname before sending anything: a toast names the rule, no
		// request dialog shows, and the profile screen stays open.
		assertEquals(string(R.string.nickname_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(HttpOpt.dialog != null && HttpOpt.dialog.isShowing());
		assertFalse(info.isFinishing());

		// 31 January becomes the last day of February: 29 in a leap year, 28 in another
		click(info, R.id.userinfo_bt_birthday);
		SetUserBirthday birthday = start(info, SetUserBirthday.class).get();
		WheelView year = (WheelView) birthday.findViewById(R.id.set_user_date_year);
		WheelView day = (WheelView) birthday.findViewById(R.id.set_user_date_day);
		// Day index 30 is the 31st.
		day.setCurrentItem(30);
		// The year wheel opens on 1990 for this account, so adding 10 lands on 2000, a leap year;
		// month index 1 is February, where the 31st must clamp to 29.
		year.setCurrentItem(year.getCurrentItem() + 2000 - 1990);
		((WheelView) birthday.findViewById(R.id.set_user_date_month)).setCurrentItem(1);
		assertEquals("29", day.getAdapter().getItem(day.getCurrentItem()));
		// One more year is 2001, so the same day clamps to 28, as the saved text shows.
		year.setCurrentItem(year.getCurrentItem() + 1);
		click(birthday, R.id.set_user_birthday_bt_save);
		back(info, birthday);
		assertEquals("2001-02-28", text(info, R.id.userinfo_bt_birthday));

		// dragging the height wheel past 200 cm comes round to 130 cm
		click(info, R.id.userinfo_bt_height);
		SetUserHeight height = start(info, SetUserHeight.class).get();
		// From the opening 170 cm, 31 rows up would be 201; the wheel wraps past 200, so it lands
		// on its first value, 130.
		drag((WheelView) height.findViewById(R.id.set_user_height_pcs), 200 - 170 + 1);
		click(height, R.id.set_user_height_bt_save);
		back(info, height);
		assertEquals("130", text(info, R.id.userinfo_bt_height));
	}

	/** Moves the wheel by that many rows, the finger going up, slowly enough not to fling. */
	private static void drag(WheelView wheel, int rows) {
		// Five rows are visible, so a row is a fifth of the wheel's height; a wheel with no height
		// would make the drag move nothing.
		int row = wheel.getHeight() / 5;
		assertTrue(row > 0);
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move and the lift come a second apart each, keeping the speed low so the wheel
		// settles on the dragged row instead of flinging further.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - rows * row, 0));
		idle();
	}

	@Test
	public void avatarFromGalleryAfterACancelledCamera() throws Exception {
		String account = newAccount("Ann");
		final SetUserInfo info = openProfile(account);
		head(info, R.id.item_popupwindows_camera);
		// Cancelling the camera must not start the crop step.
		shadowOf(info).receiveResult(nextIntent(info), Activity.RESULT_CANCELED, null);
		idle();
		assertNull(shadowOf(info).peekNextStartedActivity());

		head(info, R.id.item_popupwindows_phtot);
		Intent pick = nextIntent(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The picked picture sits in the app's cache folder and is returned as the result's data
		// Uri, as a gallery would return it.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		Files.write(picture.toPath(), jpeg(400, 700));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();
		Intent crop = nextIntent(info);
		// A gallery pick is cropped from its own Uri: the crop request names the picked file
		// itself.
		assertEquals(Uri.fromFile(picture), crop.getData());
		byte[] cropped = cropApp(crop);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		click(info, R.id.userinfo_bt_save);
		TestHost.waitUntil(() -> info.isFinishing());
		assertArrayEquals(cropped, get(onServer(account).getString("headimg")));
	}

	/** With a Chinese UI the region is picked from the province and city lists. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void regionFromProvinceAndCityLists() throws Exception {
		String account = newAccount("Ann");
		SetUserInfo info = openProfile(account);
		click(info, R.id.userinfo_bt_region);
		SetUserRegion region = start(info, SetUserRegion.class).get();
		ListView list = (ListView) region.findViewById(R.id.listview);
		// Item 4 of the province list is the one shown; clicking it replaces the list with that
		// province's cities on the same screen.
		assertEquals("河北省", list.getAdapter().getItem(4));
		list.performItemClick(null, 4, 4);
		assertEquals("石家庄市", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		back(info, region);
		// The profile shows province and city joined by one space.
		assertEquals("河北省 石家庄市", text(info, R.id.userinfo_bt_region));

		// a municipality has no separate city: picking it returns at once
		click(info, R.id.userinfo_bt_region);
		region = start(info, SetUserRegion.class).get();
		((ListView) region.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		assertTrue(region.isFinishing());
		assertNull(shadowOf(region).getResultIntent().getStringExtra("city"));
		back(info, region);
		click(info, R.id.userinfo_bt_save);
		// A final copy for the lambda below; the server then keeps the municipality alone as the
		// location.
		final SetUserInfo saving = info;
		TestHost.waitUntil(() -> saving.isFinishing());
		assertEquals("北京市", onServer(account).getString("location"));
	}
}
