/*
 * Drives the settings screen's account list against the test server. Accounts are registered and
 * logged in through ProfileHelper. The settings rows are then read, clicked and long-clicked to
 * add, switch to and delete accounts, and logging out is confirmed through its dialog. Adding and
 * switching accounts make server calls and send broadcasts, so tests run the main looper, or wait
 * for the main screen's texts to change, before reading. rows and pick read and click the
 * user_list ListView and are package-visible.
 */
package com.solrania.platform.profile;

import static com.solrania.platform.profile.ProfileHelper.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.SettingActivity;
import com.solrania.platform.activity.UserManagerAddActivity;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.util.CtUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J9: the accounts of the settings screen (SettingActivity, UserManagerAddActivity) and log-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void addSwitchAndDeleteAccounts() throws Exception {
		String ann = newAccount("Ann");
		String bob = newAccount("Bob");
		String bobUid = onServer(bob).getString("uid");
		// Bob gets a bound device and today's drink record on the server, and both arrive when Bob
		// is added on the device.
		post("binds/bind-hard", "uid", bobUid, "hsn", "AA:BB:CC:DD:EE:01", "byname", "Tita", "hardtype", "Tita");
		// water 500 with percent 2500 later shows as the goal " 2500 ml" and a completion of 500 /
		// 2500 = 20%.
		post("cdata/up-data", "uid", bobUid, "drinkdata", "[{\"date\":\"" + CtUtils.getDateToday()
				+ "\",\"drinkdata\":\"[]\",\"water\":500,\"percent\":2500,\"score\":\"\"}]");
		ActivityController<MainActivity> main = logIn(ann);
		MainActivity m = main.get();
		// Ann has no drink record, so her goal shows the default 2000 ml.
		assertEquals(" 2000 ml", text(m, R.id.drinking_goal));
		click(m, R.id.fragment_me_bt_set);
		ActivityController<SettingActivity> settings = start(m, SettingActivity.class);
		final SettingActivity s = settings.get();
		assertEquals("[Ann ✓, +]", rows(s).toString());

		// Row 1 is the "+" row, which opens the add screen.
		pick(s, 1);
		// Settings goes to the background while the add screen is in front, and comes back with
		// restart and resume after the add screen finishes.
		settings.pause().stop();
		final UserManagerAddActivity add = start(s, UserManagerAddActivity.class).get();
		((EditText) add.findViewById(R.id.login_edittext_account)).setText(bob);
		((EditText) add.findViewById(R.id.login_edittext_pwd)).setText(PASSWORD);
		click(add, R.id.add_user_btn);
		// The add screen finishes only after the server accepts the login.
		TestHost.waitUntil(() -> add.isFinishing());
		settings.restart().resume();
		idle();
		assertEquals("[Ann, Bob ✓, +]", rows(s).toString());
		// what the data chain brought and the broadcasts told the main screen and Drinking
		assertEquals(View.GONE, m.findViewById(R.id.tips_icon).getVisibility());
		assertEquals(" 2500 ml", text(m, R.id.drinking_goal));
		assertEquals(" 20%", text(m, R.id.drinking_complete));
		// With Bob's bound device, the no-data notice is hidden.
		assertEquals(View.GONE, m.findViewById(R.id.drinking_layout_tita_nodata).getVisibility());

		// switching logs in again; the chain's end tells the main screen and Drinking
		pick(s, 0);
		// The switch completes in the background, so the test waits for Ann's goal, the tip icon
		// and the no-data notice together.
		TestHost.waitUntil(() -> " 2000 ml".equals(text(m, R.id.drinking_goal))
				&& m.findViewById(R.id.tips_icon).getVisibility() == View.VISIBLE
				&& m.findViewById(R.id.drinking_layout_tita_nodata).getVisibility() == View.VISIBLE);
		assertEquals("[Ann ✓, Bob, +]", rows(s).toString());
		// "defualt" is "1" only for the account switched to.
		assertEquals("1", localUser(onServer(ann).getString("uid")).get("defualt"));
		assertEquals("0", localUser(bobUid).get("defualt"));

		ListView list = (ListView) s.findViewById(R.id.user_list);
		// A long click on row 1, Bob, asks for deletion; the dialog's positive button confirms it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[Ann ✓, +]", rows(s).toString());
		// Bob's local row is gone once the deletion is confirmed.
		assertTrue(localUser(bobUid).isEmpty());
	}

	@Test
	public void logOutLandsOnLogin() throws Exception {
		ActivityController<MainActivity> main = logIn(newAccount("Ann"));
		click(main.get(), R.id.fragment_me_bt_set);
		SettingActivity s = start(main.get(), SettingActivity.class).get();
		click(s, R.id.userinfo_bt_log_out);
		// The dialog's second button confirms the log-out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_userinfo_bt2).performClick();
		idle();
		// Logging out finishes both the main screen and settings.
		assertTrue(main.get().isFinishing());
		assertTrue(s.isFinishing());
		start(s, PreLogin.class);
		// No default user is left after logging out.
		assertFalse(UserDao.getDefault(s));
	}

	/**
	 * Adding refuses an account already stored and a wrong password; deleting the signed-in
	 * account logs out.
	 */
	@Test
	public void accountRules() throws Exception {
		String ann = newAccount("Ann");
		ActivityController<MainActivity> main = logIn(ann);
		click(main.get(), R.id.fragment_me_bt_set);
		SettingActivity s = start(main.get(), SettingActivity.class).get();
		pick(s, 1);
		final UserManagerAddActivity add = start(s, UserManagerAddActivity.class).get();
		EditText account = (EditText) add.findViewById(R.id.login_edittext_account);
		EditText password = (EditText) add.findViewById(R.id.login_edittext_pwd);
		account.setText(ann);
		password.setText(PASSWORD);
		click(add, R.id.add_user_btn);
		// The duplicate is refused on the device before any server call, so no wait is needed.
		assertEquals(string(R.string.account_is_haved), ShadowToast.getTextOfLatestToast());
		account.setText(newAccount("Bob"));
		password.setText("wrong-password");
		click(add, R.id.add_user_btn);
		// The server refuses the wrong password, so its toast comes later and the test waits for
		// it.
		TestHost.waitUntil(() -> string(R.string.user_or_password_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		add.finish();

		ListView list = (ListView) s.findViewById(R.id.user_list);
		// Row 0 is Ann, the signed-in account; deleting her logs out and leaves no stored users.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.get().isFinishing());
		start(s, PreLogin.class);
		assertTrue(UserDao.getAllUser(s).isEmpty());
	}

	/** The settings screen's account rows: name, a tick on the signed-in one, "+" for the add row. */
	static List<String> rows(SettingActivity s) {
		ListView list = (ListView) s.findViewById(R.id.user_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View name = row.findViewById(R.id.user_list_name);
			// The add row has no name view, which tells it apart from the account rows.
			if (name == null) {
				rows.add("+");
			} else {
				// A visible user_gou view marks the signed-in account.
				boolean tick = row.findViewById(R.id.user_gou).getVisibility() == View.VISIBLE;
				rows.add(((android.widget.TextView) name).getText() + (tick ? " ✓" : ""));
			}
		}
		return rows;
	}

	static void pick(SettingActivity s, int position) {
		ListView list = (ListView) s.findViewById(R.id.user_list);
		// A fresh view of the row from the adapter is passed as the clicked view; idle then runs
		// what the click leaves on the main looper.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}
}
