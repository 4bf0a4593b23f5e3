/*
 * Shared helpers for the report tests. newUser registers and saves a fresh default user, storeDay
 * writes one day of scale, step and water data for that user, and openReport reaches
 * ReportActivity through the main screen's App tab. check, next, text and texts then drive and
 * read the opened screens. newUser must run first, because storeDay and the screens rely on its
 * stored default user and uid. Everything runs on Robolectric's main looper, which the helpers
 * idle by hand.
 */
package com.solrania.platform.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.ReportActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.entity.AddWater;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.fragment.App;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.UserHttp;
import com.solrania.platform.util.CtUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the report tests share: a new account, a day of data, the report screen from the App tab. */
final class ReportScreens {

	private ReportScreens() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers a new e-mail account through the app's UserHttp and makes it the default user
	 * as login does: a man of 30, 170 cm and 60 kg. The app's statics keep no scale reading from
	 * an earlier test, as in a new process.
	 */
	static User newUser() throws Exception {
		// A one-slot array lets the anonymous listener hand the uid back to this method.
		final String[] uid = new String[1];
		// The listener is set before registering, so the reply cannot come before it is in place.
		// Only a reply with code 2 carries the uid; other replies and failures are ignored and
		// leave uid unset for waitUntil.
		HttpOpt.setUserListener(new HttpOpt.RequestListener() {
			public void onSuccess(JSONObject obj, int code) {
				if (code == 2) {
					uid[0] = obj.optString("uid", null);
				}
			}

			public void onSuccess(JSONArray array, int code) {
			}

			public void onFailure(int code) {
			}
		});
		User user = User.getUserInfo(app());
		// System.nanoTime makes each account name new, so repeated runs against the same server do
		// not register the same address twice.
		user.uaccount = "report" + System.nanoTime() + "@example.com";
		user.upwd = "secret1";
		user.uname = "Report";
		UserHttp.registerUserForEmail(app(), user);
		// Blocks until the listener has set the uid.
		TestHost.waitUntil(() -> uid[0] != null);
		user.uid = uid[0];
		user.udefualt = User.IS_DEFAULT_USER;
		user.usex = "0";
		user.uheight = 170;
		user.uweight = 60;
		// The year is always 30 less than the current one, but the age in full years is 29 until
		// 15 June. For example, a run on 1 March of year Y gives a birthday of (Y-30)-06-15 and an
		// age of 29.
		user.ubirthday = (Calendar.getInstance().get(Calendar.YEAR) - 30) + "-06-15";
		// emptyDefaultUser runs before saveUserInfo, so the clear cannot undo the save of the new
		// user.
		UserDao.emptyDefaultUser(app());
		UserDao.saveUserInfo(app(), user);
		CardCommon.reset();
		// Returns the user as read back from storage, so callers see what was saved rather than
		// the local object.
		return User.getUserInfo(app());
	}

	/**
	 * Today's data as the app stores it: a "here" scale reading of 70 kg at impedance 500 (as
	 * Health saves it), 8000 steps (as the step service saves them) and 1500 ml added by hand.
	 */
	static void storeDay(User user) {
		Physical reading = new Physical();
		reading.weight = 70;
		reading.resistance = 500;
		// bmi is derived from the user's stored height, so storeDay needs a user with uheight set,
		// as newUser gives.
		reading.bmi = CtUtils.calculateBmi(reading.weight, user.uheight);
		reading.date = CtUtils.getDateToday();
		reading.time = "07:30:00";
		reading.isUpdate = 1;
		PhysicalDao.savePhysical(app(), reading, user.uid);
		// saveStep is given no count, so the 8000 reaches it through the static CardCommon.step,
		// which must be set before the call.
		CardCommon.step = 8000;
		StepDao.saveStep(app(), user);
		// Fails the test at once if drinkingGuard does not accept the 1500 ml entry.
		assertEquals(true, AddWater.drinkingGuard(app(), user.uid, "1500", 2000));
	}

	/** The main screen, its App tab, the grid's health report entry. */
	static ReportActivity openReport() {
		// setup creates, starts and resumes MainActivity before the tab is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_app).performClick();
		// Runs the work posted by the tab switch, so the App grid is filled before it is looked
		// up.
		ShadowLooper.idleMainLooper();
		GridView apps = (GridView) main.findViewById(R.id.local_app_content);
		String name = main.getString(R.string.app_name_reprot);
		int position = 0;
		// Walks the adapter until an entry's name equals the report app's name; if none matches,
		// getItem is called past the end and the test fails there.
		while (!((App.AppEntity) apps.getAdapter().getItem(position)).name.equals(name)) {
			position++;
		}
		// getChildAt counts visible children, which equals the adapter position only while the
		// grid is unscrolled, as it is here.
		apps.performItemClick(apps.getChildAt(position), position, position);
		// Robolectric records the start instead of launching the screen, so the intent is taken
		// and the screen is built by hand with the same extras.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, started).setup().get();
		// the screen shows the stored report 30 ms after it is created
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return report;
	}

	/** Presses the check button and waits until the scan has run over the list and ended. */
	static void check(ReportActivity report) throws Exception {
		final Button start = (Button) report.findViewById(R.id.report_bt_start_check);
		ShadowLooper.idleMainLooper();
		start.performClick();
		ShadowLooper.idleMainLooper();
		// The button being disabled right after the click shows that the scan began; it being
		// enabled again is taken as the scan's end.
		assertEquals(false, start.isEnabled());
		TestHost.waitUntil(() -> start.isEnabled());
	}

	/** The next screen that activity started, created as Android creates it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the oldest intent not yet read, so calls must follow the
		// order in which the screens were started.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	static String text(Activity activity, int id) {
		// The cast is unchecked, so the id must name a TextView or a subclass such as Button.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts a user sees in a view, depth first. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels are collected; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Children are visited in index order after their parent, which gives depth-first order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
