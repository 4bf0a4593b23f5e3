/*
 * Opens the region picker from the login screen's help page and checks that exactly one region's
 * check mark is shown, starting with automatic. After each choice it simulates a new process: it
 * restores the static server URL to its default and reruns the application's onCreate. It then
 * checks that the URL and the picker both reflect the saved choice, going from USA to China and
 * back to automatic.
 */
package com.solrania.platform.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.version3.ChangeIpActivity;
import com.solrania.platform.activity.version3.LoginErroAcitivity;
import com.solrania.platform.httprequest.HttpOpt;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: the chosen server region, kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void chosenRegionSurvivesARestart() throws Exception {
		PreLogin login = AccountFlow.start(PreLogin.class);
		AccountFlow.click(login, R.id.login_forget_pwd);
		AccountFlow.click(AccountFlow.next(LoginErroAcitivity.class), R.id.change_ip);
		ChangeIpActivity regions = AccountFlow.next(ChangeIpActivity.class);
		assertChecked(regions, R.id.auto_check);

		AccountFlow.click(regions, R.id.usa);
		assertChecked(regions, R.id.usa_check);
		restart();
		// The application's start-up must set the static URL from the stored region, since restart
		// cleared it.
		assertEquals(HttpOpt.USA_URL, HttpOpt.SOLRANIA_URL);
		regions = AccountFlow.start(ChangeIpActivity.class);
		assertChecked(regions, R.id.usa_check);

		AccountFlow.click(regions, R.id.cn);
		restart();
		assertEquals(HttpOpt.CN_URL, HttpOpt.SOLRANIA_URL);
		// A freshly built picker must read the stored choice, not keep the state of the previous
		// one.
		assertChecked(AccountFlow.start(ChangeIpActivity.class), R.id.cn_check);

		AccountFlow.click(regions, R.id.auto);
		restart();
		assertEquals(HttpOpt.DEFULAT_URL, HttpOpt.SOLRANIA_URL);
	}

	/** A new process: the static region is back at its default, and the application starts again. */
	private static void restart() {
		// Mirrors a new process, where the static field would start at its declared default.
		HttpOpt.SOLRANIA_URL = HttpOpt.DEFULAT_URL;
		RuntimeEnvironment.getApplication().onCreate();
	}

	private static void assertChecked(ChangeIpActivity regions, int checkId) {
		// Exactly one of the three check marks is visible: the given one, with the other two gone.
		for (int id : new int[] { R.id.auto_check, R.id.cn_check, R.id.usa_check }) {
			assertEquals(id == checkId ? View.VISIBLE : View.GONE, regions.findViewById(id).getVisibility());
		}
	}
}
