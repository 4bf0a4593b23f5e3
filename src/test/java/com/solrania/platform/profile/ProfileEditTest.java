/*
 * Drives one full profile edit for a new account: log in, open the profile screen from the Me tab,
 * set nickname, sex, height, weight, birthday and region each in its own editor, take a head
 * picture through the camera and crop steps, save, then compare the Me tab, the server's login
 * reply, the local user row and the stored head file. Each editor is started from the profile
 * screen, confirmed, and its result handed back with back() before the next editor opens, so the
 * profile screen holds every value when it saves.
 */
package com.solrania.platform.profile;

import static com.solrania.platform.profile.ProfileHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetUserBirthday;
import com.solrania.platform.activity.SetUserHeight;
import com.solrania.platform.activity.SetUserInfo;
import com.solrania.platform.activity.SetUserNickName;
import com.solrania.platform.activity.SetUserSex;
import com.solrania.platform.activity.SetUserWeight;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.util.FileUtils;
import com.solrania.platform.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * J8: the profile edited from the Me tab, each value in its own editor and the head from the
 * camera through the crop app, reaches the server, the local user table and the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	/**
	 * Runs once before any test of the class, so every account below is registered and logged in
	 * against the same server.
	 */
	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void profileEditWithAvatarReachesServerTableAndMe() throws Exception {
		String account = newAccount("Ann");
		ActivityController<MainActivity> main = logIn(account);
		MainActivity m = main.get();
		click(m, R.id.fragment_me_bt_user);
		// The main screen is paused and stopped while the profile screen is in front and restarted
		// at the end, so its return path runs before the Me tab texts are read.
		main.pause().stop();
		final SetUserInfo info = start(m, SetUserInfo.class).get();

		click(info, R.id.userinfo_bt_nickname);
		SetUserNickName nick = start(info, SetUserNickName.class).get();
		((EditText) nick.findViewById(R.id.set_user_nickname_edittext)).setText("Annie");
		click(nick, R.id.set_user_nickname_title_right);
		back(info, nick);

		click(info, R.id.userinfo_bt_sex);
		SetUserSex sex = start(info, SetUserSex.class).get();
		click(sex, R.id.set_user_sex_bt_girl);
		click(sex, R.id.set_user_sex_layout_back);
		back(info, sex);

		click(info, R.id.userinfo_bt_height);
		SetUserHeight height = start(info, SetUserHeight.class).get();
		((WheelView) height.findViewById(R.id.set_user_height_pcs)).setCurrentItem(182 - 130);
		click(height, R.id.set_user_height_bt_save);
		back(info, height);

		click(info, R.id.userinfo_bt_weight);
		// The weight editor reuses the height screen's wheel ids: the integer wheel counts from 5
		// kg, so index 67 is 72, and decimal index 5 adds .5, giving the 72.5 asserted below.
		SetUserWeight weight = start(info, SetUserWeight.class).get();
		((WheelView) weight.findViewById(R.id.set_user_height_pcs)).setCurrentItem(72 - 5);
		((WheelView) weight.findViewById(R.id.set_user_height_dec)).setCurrentItem(5);
		click(weight, R.id.set_user_weight_bt_save);
		back(info, weight);

		click(info, R.id.userinfo_bt_birthday);
		SetUserBirthday birthday = start(info, SetUserBirthday.class).get();
		// The year wheel starts 70 years before the current year, so 1985 - startYear picks 1985
		// whenever the test runs; month index 2 is March and day index 13 is the 14th, giving
		// 1985-03-14.
		int startYear = Calendar.getInstance().get(Calendar.YEAR) - 70;
		((WheelView) birthday.findViewById(R.id.set_user_date_year)).setCurrentItem(1985 - startYear);
		((WheelView) birthday.findViewById(R.id.set_user_date_month)).setCurrentItem(2);
		((WheelView) birthday.findViewById(R.id.set_user_date_day)).setCurrentItem(13);
		click(birthday, R.id.set_user_birthday_bt_save);
		back(info, birthday);

		click(info, R.id.userinfo_bt_region);
		// Outside a Chinese UI the region button opens the nickname editor, so the region is typed
		// as free text.
		SetUserNickName region = start(info, SetUserNickName.class).get();
		((EditText) region.findViewById(R.id.set_user_nickname_edittext)).setText("Springfield");
		click(region, R.id.set_user_nickname_title_right);
		back(info, region);

		head(info, R.id.item_popupwindows_camera);
		// The camera intent names a file Uri as its output; the test writes a 640 by 480 JPEG
		// there and returns RESULT_OK with no data, as a camera does when it was given an output.
		Intent camera = nextIntent(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Files.write(file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), jpeg(640, 480));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		// Accepting the photo makes the profile screen start a crop request on it; cropApp writes
		// the cropped square, and its bytes are kept to compare with the server copy and the local
		// head file.
		Intent crop = nextIntent(info);
		byte[] cropped = cropApp(crop);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		idle();

		click(info, R.id.userinfo_bt_save);
		// The profile screen finishes only once its save is done, so the test waits for that
		// before handing control back to the main screen.
		TestHost.waitUntil(() -> info.isFinishing());
		back(m, info);
		main.restart().resume();
		idle();

		assertEquals("Annie", text(m, R.id.me_user_name));
		// The Me tab's second line joins the sex label and the region with one space.
		assertEquals(string(R.string.set_userinfo_girl) + " Springfield", text(m, R.id.me_user_sex));
		JSONObject server = onServer(account);
		assertEquals("Annie", server.getString("uname"));
		// Sex travels as a code: the girl choice is kept as "1" on the server and in the local
		// row.
		assertEquals("1", server.getString("sex"));
		assertEquals(182, server.getDouble("height"), 0.01);
		assertEquals(72.5, server.getDouble("weight"), 0.01);
		assertEquals("1985-03-14", server.getString("birthday"));
		assertEquals("Springfield", server.getString("location"));
		// Compared byte for byte: the uploaded head must be exactly the crop output.
		assertArrayEquals(cropped, get(server.getString("headimg")));
		String uid = server.getString("uid");
		assertEquals("Annie", localUser(uid).get(UserDao.USER_NAME));
		assertEquals("1", localUser(uid).get(UserDao.USER_SEX));
		assertEquals("1985-03-14", localUser(uid).get(UserDao.USER_BIRTHDAY));
		assertEquals("Springfield", localUser(uid).get(UserDao.USER_REGION));
		assertArrayEquals(cropped, Files.readAllBytes(new File(FileUtils.getHeadUri(m, uid)).toPath()));
	}
}
