/*
 * Covers three pages reached from the Me tab: the drink unit switch, whose effect is read on the
 * main screen while the unit screen is still open, the About page's version line and web site
 * link, and the shop page opened in an in-app web view under a Korean locale.
 */
package com.solrania.platform.profile;

import static com.solrania.platform.profile.ProfileHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetAbout;
import com.solrania.platform.activity.SetUserUnit;
import com.solrania.platform.activity.SettingActivity;
import com.solrania.platform.activity.SharedWeb;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J10 drink unit, J11 About, J12 the shop page, each from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void drinkUnitChangesWhatDrinkingShows() throws Exception {
		MainActivity m = logIn(newAccount("Ann")).get();
		// A new account's drinking goal is 2000 ml, shown with a leading space.
		assertEquals(" 2000 ml", text(m, R.id.drinking_goal));
		click(m, R.id.fragment_me_bt_set);
		SettingActivity s = start(m, SettingActivity.class).get();
		// fragment_set_clear is the entry that opens the unit screen.
		click(s, R.id.fragment_set_clear);
		SetUserUnit unit = start(s, SetUserUnit.class).get();
		click(unit, R.id.set_user_unit_bt_zs);
		// Switching to ounces redraws the goal on the main screen at once: 2000 ml is 67.6 US
		// fluid ounces at about 29.57 ml each.
		assertEquals(" 67.6 oz", text(m, R.id.drinking_goal));
		click(unit, R.id.set_user_unit_bt_ml);
		assertEquals(" 2000 ml", text(m, R.id.drinking_goal));
	}

	@Test
	public void aboutShowsVersionAndOpensWebSite() throws Exception {
		MainActivity m = logIn(newAccount("Ann")).get();
		click(m, R.id.fragment_me_bt_set);
		SettingActivity s = start(m, SettingActivity.class).get();
		click(s, R.id.fragment_set_about);
		SetAbout about = start(s, SetAbout.class).get();
		// The version line is "v" followed by the package's versionName.
		assertEquals("v" + m.getPackageManager().getPackageInfo(m.getPackageName(), 0).versionName,
				text(about, R.id.set_about_text_version));
		click(about, R.id.set_about_bt_website);
		Intent site = nextIntent(about);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The web site opens outside the app through a VIEW intent on an http address.
		assertEquals("http", site.getData().getScheme());
	}

	@Test
	@Config(qualifiers = "ko")
	public void shopPageOpensInTheApp() throws Exception {
		MainActivity m = logIn(newAccount("Ann")).get();
		click(m, R.id.fragment_me_bt_shop);
		SharedWeb web = start(m, SharedWeb.class).get();
		assertEquals(string(R.string.store), text(web, R.id.web_text));
		// The shop address travels as the url extra of the intent that started the page.
		String url = web.getIntent().getStringExtra("url");
		// the Korean store's address comes without a scheme, which the page adds
		assertEquals("http://" + url,
				shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
	}
}
