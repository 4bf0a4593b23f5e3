/*
 * Checks JsonGenerator's parsing on fixed JSON: a login reply becomes a user that is saved as the
 * default, and a cup day list keeps its half-hour amounts. A scale list with a broken record keeps
 * only the records before it. Each test uses the Robolectric application context, and the first
 * also writes through UserDao.
 */
package com.solrania.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.entity.Lm2Weight;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Parsing of the login reply and of the records that the cups and scales hand over. */
@RunWith(RobolectricTestRunner.class)
public class JsonGeneratorTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginReplyBecomesTheSavedDefaultUser() throws Exception {
		// height arrives as the string "168.5" and weight as the number 61; both end up as floats.
		JSONObject reply = new JSONObject("{\"uid\":\"42\",\"uname\":\"Ann\",\"sex\":\"1\",\"birthday\":\"1990-05-01\","
				+ "\"location\":\"Lyon\",\"headimg\":\"0\",\"height\":\"168.5\",\"weight\":61}");
		// jsonToUser fills the user that getUserInfo returns, so uaccount, which the reply lacks,
		// is set afterwards.
		User user = JsonGenerator.jsonToUser(reply, User.getUserInfo(context));
		user.uaccount = "ann@example.com";
		UserDao.saveUserInfo(context, user);

		// getDefault must be true once saveUserInfo has stored the parsed user.
		assertTrue(UserDao.getDefault(context));
		User saved = User.getUserInfo(context);
		assertEquals("42", saved.uid);
		assertEquals("Ann", saved.uname);
		// The reply's location field ends up in ucity.
		assertEquals("Lyon", saved.ucity);
		assertEquals(168.5f, saved.uheight, 0.01f);
		assertEquals(61f, saved.uweight, 0.01f);
	}

	@Test
	public void cupRecordsKeepTheirHalfHourAmounts() {
		// water_drink is kept as a string in waterdrink and becomes a list only through
		// jsonToWaterDrink.
		List<Water> days = JsonGenerator.jsonToWater("[{\"date\":\"2026-12-14\",\"score\":[1,2],"
				+ "\"water_drink\":[0,150,200],\"score_average\":3,\"water_drink_sum\":350}]");
		assertEquals(1, days.size());
		assertEquals("2026-12-14", days.get(0).date);
		// sum is taken from water_drink_sum, which is 350 here and matches 0 + 150 + 200.
		assertEquals(350, days.get(0).sum);
		assertEquals(Arrays.asList(0, 150, 200), JsonGenerator.jsonToWaterDrink(days.get(0).waterdrink));
		// a day saved from a sum alone has no half-hour data
		assertTrue(JsonGenerator.jsonToWaterDrink("").isEmpty());
	}

	@Test
	public void brokenRecordKeepsTheOnesReadBeforeIt() {
		// The second record lacks the time and weight fields, and the result keeps only the record
		// read before it.
		List<Lm2Weight> weights = JsonGenerator.jsonToWeight("[{\"lm2_dateStr\":\"2026-12-14\",\"lm2_hmsTime\":\"07:30:00\","
				+ "\"lm2_resultWeightStr\":\"61.2\"},{\"lm2_dateStr\":\"2026-12-15\"}]");
		assertEquals(1, weights.size());
		assertEquals("61.2", weights.get(0).resultWeightStr);
		assertEquals("07:30:00", weights.get(0).hmsTime);
	}
}
