/*
 * Drives the filter page's sync against TitaWaterFilter devices. After a sync the page's totals,
 * the filter JSON that FilterDao stores, and the server's tdata and tchange records are checked,
 * and the local pending queues must empty. The second test binds two filters and switches between
 * them through the name popup. The choice is kept in the TitaId preference, and each switch shows
 * the chosen filter's state, with only that filter synced.
 */
package com.solrania.platform.drinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.dao.water.TitaDao;
import com.solrania.platform.device.TitaWaterFilter;
import com.solrania.platform.util.CtUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;

/** J15: a Tita filter's sync, and the choice of the filter that the drinking page shows. */
@RunWith(RobolectricTestRunner.class)
public class TitaSyncTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void syncStoresAndUploadsFilterAndDrinks() throws Exception {
		TitaWaterFilter tita = new TitaWaterFilter("TT200001", "D0:00:00:00:00:01");
		// 300000 max with 50000 used leaves 250000 ml, shown as 250.0 L.
		tita.setFilter(300000, 50000, 1, 1);
		LocalDate yesterday = LocalDate.now().minusDays(1);
		LocalDateTime morning = yesterday.atTime(9, 0);
		// 300 + 200 + 150 = 650 ml, three records on one day.
		tita.addRecord(morning, 300, 1, 1);
		tita.addRecord(morning.plusHours(1), 200, 1, 1);
		tita.addRecord(morning.plusHours(2), 150, 1, 1);
		MainActivity main = Drinks.signIn(tita.getAddress(), tita.getName(), "Tita");
		final String uid = Drinks.user().uid;
		Drinks.syncTita(main);

		// The days-of-use text that syncTita waited on.
		assertEquals("1", Drinks.text(main, R.id.drink_tita_text_yet));
		assertEquals("650 ml", Drinks.text(main, R.id.drink_tita_text_sum));
		assertEquals("250.0 L", Drinks.text(main, R.id.drinking_text_residue));
		// FilterDao keeps a JSON array of devices; element 0 is this filter's device, and its
		// Filter array holds order, max and useage.
		JSONObject stored = new JSONArray(FilterDao.findFilter(RuntimeEnvironment.getApplication(), uid).json)
				.getJSONObject(0);
		assertEquals(tita.getName(), stored.getString("sn"));
		JSONObject filter = stored.getJSONArray("Filter").getJSONObject(0);
		assertEquals("1", filter.getString("order"));
		assertEquals(300000, filter.getInt("max"));
		assertEquals(50000, filter.getInt("useage"));

		// The uploads follow the sync, so the test waits until the server has the one day and the
		// filter change.
		TestHost.waitUntil(() -> new JSONObject(Drinks.post("tdata/show", "uid", uid)).getJSONArray("info").length() == 1
				&& new JSONObject(Drinks.post("tchange/show", "uid", uid)).has("info"));
		JSONObject day = new JSONObject(Drinks.post("tdata/show", "uid", uid)).getJSONArray("info").getJSONObject(0);
		assertEquals(yesterday.toString(), day.getString("cdate"));
		assertEquals(650, day.getInt("totalwater"));
		// cdata is a JSON string inside the reply; it holds the three records.
		assertEquals(3, new JSONObject(day.getString("cdata")).getJSONArray("data").length());
		JSONArray filters = new JSONObject(Drinks.post("tchange/show", "uid", uid)).getJSONObject("info")
				.getJSONArray("changedata");
		assertEquals(tita.getName(), filters.getJSONObject(0).getString("sn"));

		// the replies mark the data and the filter info as sent
		Context app = RuntimeEnvironment.getApplication();
		// The pending queues empty once the replies are handled, and each upload path has been
		// posted once for this uid.
		TestHost.waitUntil(() -> TitaDao.getJSONArray(app, uid).length() == 0 && FilterDao.getJSONArray(app, uid).isEmpty());
		assertEquals(1, TestHost.server().posts("tdata/up-data", uid));
		assertEquals(1, TestHost.server().posts("tchange/up-data", uid));
	}

	/**
	 * With two filters bound, the one chosen in the name list (pref "TitaId") is the one the page
	 * syncs and shows.
	 */
	@Test
	public void chosenFilterIsSyncedAndShown() throws Exception {
		TitaWaterFilter a = new TitaWaterFilter("TT200002", "D0:00:00:00:00:02");
		a.setFilter(300000, 50000, 1, 1);
		a.addRecord(LocalDate.now().minusDays(1).atTime(9, 0), 300, 1, 1);
		TitaWaterFilter b = new TitaWaterFilter("TT200003", "D0:00:00:00:00:03");
		// 500000 - 100000 = 400000 ml, shown as 400.0 L, so the residue tells which filter is
		// displayed.
		b.setFilter(500000, 100000, 2, 2);
		b.addRecord(LocalDate.now().minusDays(1).atTime(9, 0), 400, 2, 2);
		MainActivity main = Drinks.signIn(a.getAddress(), a.getName(), "Tita", b.getAddress(), b.getName(), "Tita");
		Drinks.syncTita(main);
		// TitaId starts at 0, so the first sync and display are a's.
		assertEquals("250.0 L", Drinks.text(main, R.id.drinking_text_residue));
		// a's write count before the switch; it must not grow while b syncs.
		int aWrites = a.getWrites().size();

		ListView names = nameList(main);
		assertEquals(Arrays.asList(a.getName(), b.getName()), Drinks.rows(names, R.id.groupItem));
		// Picking the second name saves TitaId 1; b, not yet synced, shows 0 days.
		names.performItemClick(null, 1, 1);
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(1, CtUtils.getInteger(app, "TitaId", 0));
		assertEquals("0", Drinks.text(main, R.id.drink_tita_text_yet));
		Drinks.syncTita(main);
		// Only b received writes from the second sync.
		assertTrue(!b.getWrites().isEmpty() && a.getWrites().size() == aWrites);
		assertEquals("400.0 L", Drinks.text(main, R.id.drinking_text_residue));

		// Back to a: its stored residue and days show again without another sync.
		nameList(main).performItemClick(null, 0, 0);
		assertEquals("250.0 L", Drinks.text(main, R.id.drinking_text_residue));
		assertEquals("1", Drinks.text(main, R.id.drink_tita_text_yet));
	}

	private static ListView nameList(MainActivity main) {
		// The name button opens a popup whose lvGroup list holds one row per bound filter, in
		// binding order.
		main.findViewById(R.id.drinknet_button_name).performClick();
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvGroup);
	}
}
