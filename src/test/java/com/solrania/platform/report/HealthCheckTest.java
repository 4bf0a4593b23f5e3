/*
 * Checks the health report for a new user: one test stores a day of weight, step and water data
 * first, the other checks with none, and both run the check from the report screen and read the
 * score and the three counts it shows. The stored report has one row per item, 15 in all, each
 * carrying the day's total, and the rows leave the not-uploaded query once the upload is answered.
 */
package com.solrania.platform.report;

import static com.solrania.platform.report.ReportScreens.app;
import static com.solrania.platform.report.ReportScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.version3.ReportActivity;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.AddWater;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.util.CtUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J33: a health check from the App tab scores the local data, stores the report and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	/**
	 * The rules of entity/report for a man of 30, 170 cm (ideal weight 63), with 70 kg at
	 * impedance 500, 8000 steps and 1500 ml:
	 * body: weight 100 - 11.1% * 2 = 77.78 (high, a problem); fat rate 19.95 against 21 gives
	 * 92.47; visceral fat 6.28 kg against 5.95 gives 100 - 5.6% * 1.5 = 91.67 (normal); water
	 * 57.65 against 65 gives 88.69; muscle 45.64, floored to 46, against 44.1 gives 91.38; bone
	 * 2.99 against 2.9 gives 95.47; weighted .2 .2 .2 .15 .15 .1: 88.94.
	 * life: activity 8000 steps is far over 200 kcal a day, 100 (normal); sleep time, quality,
	 * habits and exercise habits unmeasured, 100 each: 100.
	 * eating: water under 2000 ml scores 50 (a problem) at .5, eating habits and fat intake
	 * unmeasured: 75. environment: PM2.5 unmeasured: 100.
	 * total .375 * 88.94 + .275 * 100 + .225 * 75 + .125 * 100 = 90.23, truncated to 90;
	 * 2 problems, 6 normal, 7 unmeasured.
	 */
	@Test
	public void checkScoresTheDayAndUploadsIt() throws Exception {
		final User user = ReportScreens.newUser();
		ReportScreens.storeDay(user);

		ReportActivity report = ReportScreens.openReport();
		ReportScreens.check(report);

		// displayScroe shows the truncated total; the three counts below add up to the 15 items.
		assertEquals("90", text(report, R.id.displayScroe));
		assertEquals("2", text(report, R.id.problem_number));
		assertEquals("6", text(report, R.id.normal_number));
		assertEquals("7", text(report, R.id.erro_number));
		List<DataModel> stored = ReportDao.queryByDate(app(), CtUtils.getDateToday(), user);
		// One row per item, so the count equals problems plus normal plus unmeasured: 2 + 6 + 7 =
		// 15.
		assertEquals(15, stored.size());
		for (DataModel item : stored) {
			// Every row carries the same total of 90.
			assertEquals(90f, item.total, 0f);
		}
		// the server's reply to report/data-up marks the day's rows as received
		TestHost.waitUntil(() -> ReportDao.queryNoUpdate(app(), user).isEmpty());
	}

	/**
	 * No weight, step or water record: the weight is the profile's 60 kg against 63, 100 - 4.8% *
	 * 2 = 90.48 (normal); no impedance, so the five body-composition items are unmeasured;
	 * activity has no step rows (unmeasured, counted as 100). Body .2 * 90.48 + .8 * 100 = 98.10;
	 * every other group 100: .375 * 98.10 + .625 * 100 = 99.29, so 99 with 1 normal item and 14
	 * unmeasured. A second check that day, after 2000 ml by hand, replaces the day's report: the
	 * water item becomes normal (2000 ml or more scores 100), the score stays 99.
	 */
	@Test
	public void checkWithoutDataScoresTheProfileAndARepeatReplacesIt() throws Exception {
		final User user = ReportScreens.newUser();

		ReportActivity report = ReportScreens.openReport();
		// Before any check that day the button offers the first check; after one it offers a
		// review.
		assertEquals(report.getString(R.string.report_text_nodata_view), text(report, R.id.report_bt_start_check));
		ReportScreens.check(report);

		assertEquals("99", text(report, R.id.displayScroe));
		assertEquals("0", text(report, R.id.problem_number));
		assertEquals("1", text(report, R.id.normal_number));
		assertEquals("14", text(report, R.id.erro_number));
		assertEquals(report.getString(R.string.report_text_review), text(report, R.id.report_bt_start_check));

		// drinkingGuard logs 2000 ml for today and must accept it.
		assertTrue(AddWater.drinkingGuard(app(), user.uid, "2000", 2000));
		ReportScreens.check(report);

		assertEquals("99", text(report, R.id.displayScroe));
		// The water item moves from unmeasured to normal: normal goes 1 to 2 and unmeasured 14 to
		// 13; the score stays 99 because the unmeasured item already counted as 100.
		assertEquals("2", text(report, R.id.normal_number));
		assertEquals("13", text(report, R.id.erro_number));
		// Still 15 rows, so the second check replaced the day's rows rather than adding 15 more.
		assertEquals(15, ReportDao.queryByDate(app(), CtUtils.getDateToday(), user).size());
	}
}
