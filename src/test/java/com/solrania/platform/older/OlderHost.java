package com.solrania.platform.older;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrania.platform.TestHost;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

/** What the older screens' tests share: an account on the server stand-in, signed in here. */
final class OlderHost {

	private static final AtomicInteger next = new AtomicInteger();

	private OlderHost() {
	}

	/** Posts a form to the server stand-in, with the app's token, and returns its answer. */
	static JSONObject post(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder(HttpOpt.TOKEN_STRING + "=" + HttpOpt.TOKEN);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append('&').append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(TestHost.server().baseUrl() + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** Registers a new account on the server and saves it here as the default user. */
	static User signIn(Context context) throws Exception {
		String account = "older" + next.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
		String uid = post("users/register", "uaccount", account, "upwd", "pw", "uname", "Ann")
				.getString("uid");
		// DBHelper's connection is static, so earlier tests' users may still be there.
		UserDao.emptyDefaultUser(context);
		User user = User.getUserInfo(context);
		user.udefualt = User.IS_DEFAULT_USER;
		user.uaccount = account;
		user.uid = uid;
		user.uname = "Ann";
		user.usex = "1";
		user.uheight = 170;
		user.uweight = 60;
		user.ubirthday = "1990-01-01";
		user.ucity = "Town";
		UserDao.saveUserInfo(context, user);
		return User.getUserInfo(context);
	}

	/** Starts the screen as Android would, with the intent its caller builds. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The screen that the activity started last, or null. */
	static String started(Activity activity) {
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
