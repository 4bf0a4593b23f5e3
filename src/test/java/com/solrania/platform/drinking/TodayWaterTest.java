/*
 * Stores two drinks for today before the app starts, then checks the drinking page's goal,
 * completion and record list. It then waits for the day's upload to reach the server through
 * cdata/show. Once the app's requests are answered and WaterDao holds nothing pending, a second
 * launch must post nothing new to cdata/up-data.
 */
package com.solrania.platform.drinking;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.common.TestPlatApp;
import com.solrania.platform.dao.water.WaterDao;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;

/** J13: the drinking page shows today's intake, goal and records, and uploads what is pending. */
@RunWith(RobolectricTestRunner.class)
public class TodayWaterTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void showsTodayAndUploadsPendingRecords() throws Exception {
		String uid = Drinks.account();
		LocalDate today = LocalDate.now();
		// Minutes after midnight, so both drinks fall on today: 300 + 500 = 800 ml, 40% of the
		// 2000 ml goal.
		Drinks.drank(300, today.atTime(0, 5));
		Drinks.drank(500, today.atTime(0, 10));
		MainActivity main = Drinks.launch();

		assertEquals(" 2000 ml", Drinks.text(main, R.id.drinking_goal));
		assertEquals(" 40%", Drinks.text(main, R.id.drinking_complete));
		ListView records = (ListView) main.findViewById(R.id.health_listview);
		// Newest record first, as the times below show.
		assertEquals(Arrays.asList("500 ml", "300 ml"), Drinks.rows(records, R.id.list_item_health_text_water));
		assertEquals(Arrays.asList("00:10", "00:05"), Drinks.rows(records, R.id.list_item_health_text_time));
		assertEquals(Arrays.asList("25℃", "25℃"), Drinks.rows(records, R.id.list_item_health_text_temperature));

		// Launching sends the pending day; the test polls the server until one day is listed.
		TestHost.waitUntil(() -> new JSONObject(Drinks.post("cdata/show", "uid", uid)).getJSONArray("info").length() == 1);
		JSONObject day = new JSONObject(Drinks.post("cdata/show", "uid", uid)).getJSONArray("info").getJSONObject(0);
		assertEquals(today.toString(), day.getString("cdate"));
		assertEquals(800, day.getInt("totalwater"));
		// cdata is a JSON string holding the two records.
		assertEquals(2, new JSONObject(day.getString("cdata")).getJSONArray("data").length());

		// the reply marks the day as sent, so the next return to the page posts nothing more
		TestHost.waitUntil(() -> TestPlatApp.requestsAnswered()
				&& WaterDao.getJSONArray(RuntimeEnvironment.getApplication(), uid).length() == 0);
		// The post count before the second launch, compared after its requests are answered.
		int posts = TestHost.server().posts("cdata/up-data", uid);
		Drinks.launch();
		TestHost.waitUntil(TestPlatApp::requestsAnswered);
		assertEquals(posts, TestHost.server().posts("cdata/up-data", uid));
	}
}
