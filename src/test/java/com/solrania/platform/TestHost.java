package com.solrania.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.server.AppServer;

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

/**
 * What the job tests share: the server stand-in, started once and named to the app through the
 * solrania.server setting, a form post to it with the app's token, and a bounded wait for the
 * app's asynchronous replies.
 */
public final class TestHost {

	private static AppServer server;

	private TestHost() {
	}

	/** Call from @BeforeClass, before the app is created. */
	public static synchronized AppServer server() {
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
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Posts a form to a path of the server stand-in with the app's token; returns the reply. */
	public static String post(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder("token=" + HttpOpt.TOKEN);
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
}
