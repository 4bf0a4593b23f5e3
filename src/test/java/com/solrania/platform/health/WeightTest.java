/*
 * Adds a weight by hand through the two pickers of PhysiqueDetailsActivity's dialog and follows it
 * onto that screen, the server, the Health screen, MyDataActivity and PhysicalDetailsActivity. The
 * Health screen changes only after the upload's WDATA_DATE_SHOW reply, so the test waits for that
 * reply and then polls the text instead of reading it straight away.
 */
package com.solrania.platform.health;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.Replies;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.Health;
import com.solrania.platform.activity.PhysicalDetailsActivity;
import com.solrania.platform.activity.version3.MyDataActivity;
import com.solrania.platform.activity.version3.PhysiqueDetailsActivity;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * J29: a weight added by hand on PhysiqueDetailsActivity (from the Health screen's weight chart),
 * with its BMI, on Health and in MyDataActivity, and PhysicalDetailsActivity's body composition.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void weightAddedByHandShowsOnHealthAndInMyData() throws Exception {
		User user = HealthFlow.signedIn();
		Health health = HealthFlow.openHealth(HealthFlow.launch());
		// Before any weight is added, the screen shows the user's own 60.0 kg.
		assertEquals("60.0", HealthFlow.text(health, R.id.health_text_weight));
		// Watching starts before the add, so the reply waited for is the one this weight causes.
		Replies replies = Replies.watch();
		PhysiqueDetailsActivity physique = HealthFlow.open(health, R.id.trend_rel_weight, PhysiqueDetailsActivity.class);

		physique.findViewById(R.id.physique_details_add).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.weightPicker1)).setValue(72);
		((NumberPicker) dialog.findViewById(R.id.weightPicker2)).setValue(5);
		// The pickers hold the whole kilograms, 72, and the tenths, 5, which read together as
		// 72.5.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals("72.5", HealthFlow.text(physique, R.id.physique_details_weight));
		// At 1.70 m, 72.5 / 2.89 = 25.09, shown as 25.1.
		assertEquals("25.1", HealthFlow.text(physique, R.id.physique_details_bmi));
		// uploaded, and the server's copy back on the Health screen
		TestHost.waitUntil(() -> replies.got(HttpOpt.WDATA_DATE_SHOW));
		// The server keeps a day's records in an array under the date, and today's first record is
		// this one.
		JSONObject record = HealthFlow.serverWeights(user).getJSONArray(HealthFlow.date(0)).getJSONObject(0);
		assertEquals(72.5, record.getDouble("value"), 0.01);
		assertEquals(25.1, record.getDouble("bmi"), 0.01);
		// The Health screen updates only after the reply, so its text is polled rather than read
		// once.
		TestHost.waitUntil(() -> "72.5".equals(HealthFlow.text(health, R.id.health_text_weight)));
		assertEquals("25.1", HealthFlow.text(health, R.id.health_text_bmi));

		MyDataActivity myData = HealthFlow.open(physique, R.id.physique_details_my, MyDataActivity.class);
		ListView list = (ListView) myData.findViewById(R.id.my_data_list);
		// One row, for the one day that has a weight.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("72.5", ((TextView) row.findViewById(R.id.my_data_weight)).getText().toString());
		assertEquals("25.1", ((TextView) row.findViewById(R.id.my_data_bmi)).getText().toString());

		// a weight by hand measures no body resistance: the details have nothing to show
		PhysicalDetailsActivity details = HealthFlow.open(physique, R.id.physique_details_details,
				PhysicalDetailsActivity.class);
		assertEquals(View.VISIBLE, details.findViewById(R.id.no_daodian).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.physical_list).getVisibility());
	}
}
