/*
 * Launches the app as the launcher would and checks where the splash goes: to the login screen for
 * a new install, and to the main screen once a user has registered and logged in. Each time, the
 * main looper is advanced, the next started activity is read, and the splash must be finishing.
 */
package com.solrania.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.Welcome;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J1: the splash routes to the login screen, or to the main screen once a user has logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void splashOpensLoginThenMainOnceLoggedIn() throws Exception {
		Activity splash = AccountFlow.launch();
		assertTrue(splash instanceof Welcome);
		assertEquals(PreLogin.class.getName(), routed().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		String email = AccountFlow.newEmail();
		AccountFlow.registerByEmail(email, "secret1", "Ann");
		AccountFlow.logIn(email, "secret1");
		// Drains every activity start left over from registering and logging in, so routed() below
		// reads only the splash's.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}

		splash = AccountFlow.launch();
		assertEquals(MainActivity.class.getName(), routed().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** What the splash starts once its delay is over. */
	private static Intent routed() {
		// Advances the main looper's clock by 1600 ms, running whatever the splash posted within
		// that time.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
