/*
 * Opens the country picker on its own and checks its sectioned list. The first row of a section
 * shows the letter header and the following rows hide it. Tapping a row returns that country and
 * its dialling code as the activity's result, and the picker then finishes.
 */
package com.solrania.platform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.version3.CountryActivity;
import com.solrania.platform.view.titleview.Entry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J6: a country and its dialling code from the sectioned list (the manifest joins the screen). */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void pickACountryFromItsSection() throws Exception {
		CountryActivity countries = AccountFlow.start(CountryActivity.class);
		// Runs the work the screen posted to the main looper, so the list's rows exist before
		// getChildAt is called.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) countries.findViewById(R.id.titledListView);
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		assertEquals("A", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.title).getVisibility());
		// The second row is in the same section as the first, so its header is hidden.
		assertEquals(View.GONE, second.findViewById(R.id.title).getVisibility());

		// Stays -1 if no entry starts with "China ", and getItemAtPosition(-1) then fails the
		// test.
		int china = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (((Entry) list.getItemAtPosition(i)).getContent().startsWith("China ")) {
				china = i;
			}
		}
		assertEquals("C", ((Entry) list.getItemAtPosition(china)).getTitle());
		// Passes no view; the click is handled by position, and the position is reused as the row
		// id.
		list.performItemClick(null, china, china);
		assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
		Intent picked = shadowOf(countries).getResultIntent();
		assertEquals("86", picked.getStringExtra("phone"));
		// Trimmed, so spaces around the returned name do not affect the match.
		assertEquals("China", picked.getStringExtra("country").trim());
		assertTrue(countries.isFinishing());
	}
}
