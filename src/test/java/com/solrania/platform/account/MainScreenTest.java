/*
 * Registers and logs in a fresh user, then switches the main screen's three tabs with their
 * buttons and checks which fragment, found by its tag, is visible. Local broadcasts, delivered by
 * idling the main looper, drive the tip icon: it hides once a device is stored and shows again
 * after the devices are deleted. The exit broadcast finishes the screen. The second test presses
 * back twice: the first press shows a toast, and the second calls System.exit, which a temporary
 * SecurityManager turns into an exception so the JVM keeps running.
 */
package com.solrania.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

/** J7: the main screen's three tabs, its broadcasts and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void tabsShowTheUserAndFollowTheBroadcasts() throws Exception {
		String email = AccountFlow.newEmail();
		AccountFlow.registerByEmail(email, "secret1", "Eve");
		MainActivity main = AccountFlow.logIn(email, "secret1");
		assertTrue(fragment(main, "drinking").isVisible());

		AccountFlow.click(main, R.id.main_tab_app);
		// The tab switch commits a fragment transaction that runs on the main looper, so the
		// looper is idled before visibility is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(main, "app").isVisible());
		assertFalse(fragment(main, "drinking").isVisible());
		// The app tab's grid is expected to list five entries.
		assertEquals(5, ((GridView) fragment(main, "app").getView().findViewById(R.id.local_app_content)).getCount());

		AccountFlow.click(main, R.id.main_tab_me);
		ShadowLooper.idleMainLooper();
		View me = fragment(main, "me").getView();
		assertEquals("Eve", ((TextView) me.findViewById(R.id.me_user_name)).getText().toString());
		assertEquals(View.VISIBLE, me.findViewById(R.id.tips_icon).getVisibility());

		Hardware cup = new Hardware();
		// A Cuptime2 stored locally for the signed-in user, which the tip icons must react to
		// after the broadcast below.
		cup.type = "Cuptime2";
		cup.name = "Cuptime2";
		cup.address = "C8:FD:19:00:00:02";
		String uid = User.getUserInfo(main).uid;
		HardwareDao.saveHardware(main, cup, uid);
		// This one broadcast must hide both the main screen's icon and the Me tab's icon.
		broadcast(main, "changeTips");
		assertEquals(View.GONE, main.findViewById(R.id.tips_icon).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.tips_icon).getVisibility());
		// With the user's devices gone, the account broadcast must show the Me tab's tip icon
		// again.
		HardwareDao.delAllDevice(main, uid);
		broadcast(main, "changeAccount");
		assertEquals(View.VISIBLE, me.findViewById(R.id.tips_icon).getVisibility());

		AccountFlow.click(main, R.id.main_tab_drinking);
		ShadowLooper.idleMainLooper();
		assertTrue(fragment(main, "drinking").isVisible());
		assertFalse(fragment(main, "me").isVisible());

		broadcast(main, "exit");
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		String email = AccountFlow.newEmail();
		AccountFlow.registerByEmail(email, "secret1", "Fay");
		MainActivity main = AccountFlow.logIn(email, "secret1");

		// The first press only warns; the screen stays open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AccountFlow.toast(R.string.again_according_to_exit_the_program);
		assertFalse(main.isFinishing());

		// The second press ends the process (System.exit), which this JVM refuses here.
		SecurityManager host = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission check, so only the exit is stopped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns the exit into an exception that carries the status, which is caught below.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second press returned without trying to exit.
			fail("the second back did not end the app");
		} catch (SecurityException expected) {
			// Status 0 is a normal exit.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(host);
		}
		// Besides trying to exit, the second press must also leave the screen finishing.
		assertTrue(main.isFinishing());
	}

	private static Fragment fragment(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Sends locally and then idles the main looper, so the receivers have run when this returns.
	 */
	private static void broadcast(MainActivity main, String action) {
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(action));
		ShadowLooper.idleMainLooper();
	}
}
