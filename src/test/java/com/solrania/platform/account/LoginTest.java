/*
 * Seeds the server with one record of each kind a user uploads, then logs in through the login
 * screen. It checks that the download chain stored exactly one row per table for that uid and that
 * the main screen shows what was downloaded. A second test logs in with the wrong password and
 * expects a toast, the login screen still open and no default user saved. Each test registers its
 * own e-mail account, so rows from other tests never match the uid.
 */
package com.solrania.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.util.CtUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2: log in, the download chain and the main screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void logInDownloadsTheUsersDataAndOpensMain() throws Exception {
		String email = AccountFlow.newEmail();
		String uid = AccountFlow.registerByEmail(email, "secret1", "Ann");
		// Every record is dated today, matching the day the main screen is expected to show.
		String today = CtUtils.getDateToday();
		// What the app's upload paths send: a bound scale, today's steps, 1000 ml of a 2000 ml
		// goal, a filter's day and the filter, and a report.
		AccountFlow.post("binds/bind-hard", "uid", uid, "hsn", "C8:FD:19:00:00:01", "byname", "lemon2-01", "hardtype", "lemon2");
		AccountFlow.post("sdata/data-up", "uid", uid, "date", today, "steps", "4321", "cal", "150", "distance", "3.1", "filedata", "[]");
		// The drink time is in seconds since the epoch, as the division by 1000 gives.
		JSONObject drink = new JSONObject().put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("temp", "-1")
				.put("amount", "1000").put("manualadd", "1");
		// The cup's day is nested as a JSON string inside the record, not as an object.
		String cupDay = new JSONObject().put("data", new JSONArray().put(drink)).toString();
		AccountFlow.post("cdata/up-data", "uid", uid, "drinkdata", new JSONArray().put(new JSONObject().put("date", today)
				.put("score", "0").put("drinkdata", cupDay).put("water", "1000").put("percent", "2000")).toString());
		AccountFlow.post("tdata/up-data", "uid", uid, "drinkdata", new JSONArray().put(new JSONObject().put("date", today)
				.put("score", "1").put("drinkdata", "{\"data\":[]}").put("water", "300").put("percent", "100")).toString());
		AccountFlow.post("tchange/up-data", "uid", uid, "changedata", new JSONArray().put(new JSONObject().put("name", "1")
				.put("sn", "TITA0001").put("max", 3000).put("useage", 500).put("bt", 0).put("et", 0)).toString());
		AccountFlow.post("report/data-up", "uid", uid, "date", today, "filedata", new JSONArray().put(new JSONObject()
				.put("reportType", 1).put("subGroupType", 1).put("groupType", 0).put("globalScore", 80).put("date", today)
				.put("itemScore", 80).put("describtionkey", "k")).toString());

		MainActivity main = AccountFlow.logIn(email, "secret1");

		// Each table must hold exactly one row for this uid, one for each upload above.
		for (String table : new String[] { "hard_table", "step_table", "water_table", "tita_table", "tita_filter_table",
				"report_table" }) {
			assertEquals(table, 1, rows(table, uid));
		}
		// 1000 ml drunk of the 2000 ml goal is 1000 / 2000 = 50%, shown with a leading space.
		assertEquals(" 50%", ((TextView) main.findViewById(R.id.drinking_complete)).getText().toString());
		// With a device bound for this user, the tip icon is expected to be hidden.
		assertEquals(View.GONE, main.findViewById(R.id.tips_icon).getVisibility());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String email = AccountFlow.newEmail();
		AccountFlow.registerByEmail(email, "secret1", "Bo");
		PreLogin login = AccountFlow.start(PreLogin.class);
		AccountFlow.type(login, R.id.login_edittext_account, email);
		AccountFlow.type(login, R.id.login_edittext_pwd, "secret2");
		AccountFlow.click(login, R.id.login_bt_login);
		AccountFlow.toast(R.string.user_or_password_error);
		assertFalse(login.isFinishing());
		// The refused login must leave no default user stored.
		assertFalse(UserDao.getDefault(login));
	}

	/**
	 * Counts this uid's rows in one table of the app's database; the table name comes only from
	 * the fixed list above, and the uid is bound as a parameter.
	 */
	private static int rows(String table, String uid) {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.rawQuery("select * from " + table + " where uid = ?", new String[] { uid });
		int n = c.getCount();
		// The cursor is closed before the database it reads from.
		c.close();
		db.close();
		return n;
	}
}
