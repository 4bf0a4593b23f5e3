/*
 * Runs a check and waits for its upload, then wipes the local reports and downloads them back from
 * the server, as a new install would at login. The report screen, the history list and the details
 * screen are then read from the downloaded copy: the score, the counts, the history row and the
 * three expandable lists of problem, unmeasured and normal items. expandAll opens the groups one
 * by one because each opened group shifts the flat positions of the groups after it.
 */
package com.solrania.platform.report;

import static com.solrania.platform.report.ReportScreens.app;
import static com.solrania.platform.report.ReportScreens.text;
import static com.solrania.platform.report.ReportScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.ReportDetailsActivity;
import com.solrania.platform.activity.version3.ReportActivity;
import com.solrania.platform.activity.version3.ReportHistoryActivity;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.HistoryModel;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.ReportHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.ReportHistoryCircle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * J34: a report uploaded by a check comes back from the server as login downloads it
 * (report/data-show), and the history lists it, with its details in the three lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportHistoryTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void downloadedReportIsListedWithItsDetails() throws Exception {
		final User user = ReportScreens.newUser();
		ReportScreens.storeDay(user);
		ReportScreens.check(ReportScreens.openReport());
		// The download below must find the report on the server, so the test waits until the
		// upload has been answered.
		TestHost.waitUntil(() -> ReportDao.queryNoUpdate(app(), user).isEmpty());

		// a new phone: no report stored; login's last download brings the server's reports
		ReportDao.deleteALL(app(), user.uid);
		// compareAndSet from false means a later reply of another kind can never reset the flag
		// once the report download has arrived.
		final AtomicBoolean downloaded = new AtomicBoolean();
		HttpOpt.setUserListener(new HttpOpt.RequestListener() {
			public void onSuccess(JSONArray array, int code) {
				downloaded.compareAndSet(false, code == HttpOpt.REPORT_DATE_SHOW);
			}

			public void onSuccess(JSONObject obj, int code) {
			}

			public void onFailure(int code) {
			}
		});
		// Only array replies with the REPORT_DATE_SHOW code set the flag; object replies and
		// failures are ignored, so a failed download leaves it false.
		ReportHttp.getReport(app(), user);
		TestHost.waitUntil(downloaded::get);

		// the report screen opens on the stored report
		ReportActivity report = ReportScreens.openReport();
		// The report screen reads the downloaded rows, so it shows the same 90 and 2 problems the
		// check produced.
		assertEquals("90", text(report, R.id.displayScroe));
		assertEquals("2", text(report, R.id.problem_number));

		report.findViewById(R.id.history).performClick();
		ReportHistoryActivity history = ReportScreens.next(report, ReportHistoryActivity.class);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) history.findViewById(R.id.report_history_list);
		// One check gives one history entry, scored 90.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(90, ((HistoryModel) list.getAdapter().getItem(0)).score);
		View row = list.getChildAt(0);
		// The row shows the date, then each label followed by its count, in problem, normal,
		// unmeasured order.
		assertEquals(Arrays.asList(CtUtils.getDateToday(), history.getString(R.string.report_problem_label), "2",
				history.getString(R.string.report_normal), "6", history.getString(R.string.report_unknow_label), "7"),
				texts(row));

		list.performItemClick(row, 0, 0);
		ReportDetailsActivity details = ReportScreens.next(history, ReportDetailsActivity.class);
		ShadowLooper.idleMainLooper();
		// A score of 90 colours the details background with ReportHistoryCircle.GREEN.
		assertEquals(ReportHistoryCircle.GREEN,
				((ColorDrawable) details.findViewById(R.id.report_details_scroll).getBackground()).getColor());

		assertEquals(details.getString(R.string.report_have_problem1) + " 2 " + details.getString(R.string.report_have_problem2),
				text(details, R.id.abnormal_de));
		ExpandableListView problems = (ExpandableListView) details.findViewById(R.id.report_details_list_problem);
		expandAll(problems);
		List<String> problemTexts = texts(problems);
		// Two group headers, body and eating, each with one problem item below it: the weight and
		// the water quantity, each shown as its name, a line break and its advice.
		assertEquals(problemTexts.toString(), 4, problemTexts.size());
		assertTrue(problemTexts.toString(), problemTexts.containsAll(Arrays.asList(
				details.getString(R.string.report_physical),
				details.getString(R.string.report_weight) + "\n" + details.getString(R.string.bodyWeightAbNormal01),
				details.getString(R.string.report_eat),
				details.getString(R.string.report_ysl) + "\n" + details.getString(R.string.eatingWaterQuantityAbNormal02))));

		assertEquals(details.getString(R.string.report_err1) + " 7 " + details.getString(R.string.report_err2),
				text(details, R.id.unknow_de));
		ExpandableListView unknown = (ExpandableListView) details.findViewById(R.id.report_details_list_unable_to_detect);
		expandAll(unknown);
		// Three group headers plus the seven unmeasured items.
		assertEquals(texts(unknown).toString(), 3 + 7, texts(unknown).size());

		ExpandableListView normal = (ExpandableListView) details.findViewById(R.id.report_details_list_normal);
		// The normal list stays hidden until its button is pressed.
		assertEquals(View.GONE, normal.getVisibility());
		details.findViewById(R.id.report_details_bt_normal).performClick();
		ShadowLooper.idleMainLooper();
		List<String> normalTexts = texts(normal);
		// Two group headers plus the six normal items; the activity item is among them with its
		// normal text.
		assertEquals(normalTexts.toString(), 2 + 6, normalTexts.size());
		assertTrue(normalTexts.toString(), normalTexts.contains(
				details.getString(R.string.moment_detection_test) + "\n" + details.getString(R.string.liveMomentumNormal03)));
	}

	/** Taps each group header, as a user opens them. */
	private static void expandAll(ExpandableListView list) {
		for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
			// The flat position is computed afresh for each group, since the groups opened before
			// it have pushed it down by their children.
			int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
			list.performItemClick(list.getChildAt(flat), flat, group);
			ShadowLooper.idleMainLooper();
		}
	}
}
