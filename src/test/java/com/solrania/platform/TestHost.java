package com.solrania.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.server.AppServer;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.MD5;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the job tests share: the server stand-in, started once and named to the app through the
 * solrania.server setting, a form post to it with the app's token, and a bounded wait for the
 * app's asynchronous replies.
 */
public final class TestHost {

	private static AppServer server;
	private static final AtomicInteger serial = new AtomicInteger();

	private TestHost() {
	}

	/** Call from @BeforeClass, before the app is created. */
	public static synchronized AppServer server() {
		// Synchronized so that, however many test classes call it, the server is started and the
		// property set only once.
		if (server == null) {
			server = AppServer.start(0);
			System.setProperty("solrania.server", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitUntil(condition, 10000);
	}

	/** Runs the main looper until the condition holds, for that many milliseconds at most. */
	public static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before any looper run, so one that already holds returns at
		// once.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// The condition gets its last check before the deadline; after that the wait fails
				// with an AssertionError.
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			// The short sleep lets network threads move on between looper runs.
			Thread.sleep(20);
		}
	}

	/** Posts a form to a path of the server stand-in with the app's token; returns the reply. */
	public static String post(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder("token=" + HttpOpt.TOKEN);
		// Keys and values go in pairs after the token, for example "token=…&uaccount=a&upwd=p"; a
		// trailing key without a value is dropped.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			form.append('&').append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// HttpURLConnection throws here on an error status, so a failing request fails the calling
		// test.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** Waits until the app starts an activity of that class and returns the intent it used. */
	public static Intent started(final Class<? extends Activity> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i;
			// Started intents are drained from the queue, and those for other classes are thrown
			// away, so a later wait will not see them.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * A new account on the server, its address starting with prefix, saved as the default user the
	 * way a login leaves it (PreLogin stores the profile that users/login returns); returns that user.
	 */
	public static User signedIn(String prefix, String name) throws Exception {
		// The nano time and the serial number keep accounts from different calls, even within one
		// nanosecond, apart on a server that keeps earlier ones.
		String account = prefix + System.nanoTime() + "_" + serial.incrementAndGet() + "@mail.test";
		String pwd = MD5.getMD5("secret1");
		post("users/register", "uaccount", account, "upwd", pwd, "uname", name);
		JSONObject profile = new JSONObject(post("users/login", "uaccount", account, "upwd", pwd));
		User user = JsonGenerator.jsonToUser(profile, User.getUserInfo(RuntimeEnvironment.getApplication()));
		user.uaccount = account;
		user.upwd = pwd;
		// The previous default user is cleared first, so the new account is the only saved one.
		UserDao.emptyDefaultUser(RuntimeEnvironment.getApplication());
		UserDao.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Starts the manifest's launcher activity, which routes to the main screen of the saved user. */
	public static MainActivity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)
				.get(0);
		start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		// the splash routes on after 1.6 s
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return next(MainActivity.class);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the app starts an activity of that class, then starts it with the app's intent. */
	public static <T extends Activity> T next(Class<T> cls) throws Exception {
		return start(cls, started(cls));
	}
}
