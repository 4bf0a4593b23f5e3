/*
 * Starts the report item detail screen directly with a serialized DataModel and an isProblem flag,
 * then checks which part of the screen it fills for each kind of item. Each test first binds a
 * device through bind, using a user from ReportScreens.newUser. It then builds items with item and
 * opens them with open. The item's ordinal-coded type and group, together with isProblem, decide
 * which part is shown. TestHost.server is called once before any test, and newUser then registers
 * through UserHttp and waits for the reply.
 */
package com.solrania.platform.report;

import static com.solrania.platform.report.ReportScreens.app;
import static com.solrania.platform.report.ReportScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.ReportItemDetaillActivity;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.entity.DeviceTemp;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.BigComment;
import com.solrania.platform.entity.report.Comment;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.fragment.ReportHaveDevice;
import com.solrania.platform.util.CtUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J35: a report item's detail, started directly as the manifest lets Android start it, with the
 * "bundle" extra that its onCreate reads ("dataModel", "isProblem").
 */
@RunWith(RobolectricTestRunner.class)
public class ReportItemDetailTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void eachKindOfItemShowsItsPart() throws Exception {
		// The device is bound before any screen opens, because the owned case below expects the
		// bound device's name "here" in device_name.
		bind(ReportScreens.newUser(), "here", "C0:11:22:33:44:55");

		// With isProblem false the normal part is shown: the title, and in normal_de the string
		// resource named like the item's key.
		ReportItemDetaillActivity normal = open(item(Comment.momentumDetection, BigComment.lifeConstitution,
				"liveMomentumNormal03"), false);
		assertEquals(normal.getString(R.string.moment_detection_test), text(normal, R.id.main_title));
		assertEquals(normal.getString(R.string.liveMomentumNormal03), text(normal, R.id.normal_de));

		// A weight problem with a bound "here" scale counts as owned, so the screen shows that
		// device's name.
		ReportItemDetaillActivity owned = open(item(Comment.weightDetection, BigComment.bodyConstitution,
				"bodyWeightAbNormal01"), true);
		assertEquals("here", text(owned, R.id.device_name));

		// Only a "here" scale is bound, so for a water item the screen lists two devices in
		// device_list, checked in this order.
		ReportItemDetaillActivity toBuy = open(item(Comment.waterQuantityDetection,
				BigComment.eatingHabitsConstitution, "eatingWaterQuantityAbNormal02"), true);
		ListView devices = (ListView) toBuy.findViewById(R.id.device_list);
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals("Cuptime", ((DeviceTemp) devices.getAdapter().getItem(0)).name);
		assertEquals("Cuptime2", ((DeviceTemp) devices.getAdapter().getItem(1)).name);

		// A sleep-time item fills unknow_de with its key's string even with isProblem true.
		ReportItemDetaillActivity unmeasurable = open(item(Comment.sleepTimeDetection, BigComment.lifeConstitution,
				"liveSleepTimeAbNormal01"), true);
		assertEquals(unmeasurable.getString(R.string.liveSleepTimeAbNormal01), text(unmeasurable, R.id.unknow_de));
	}

	/** A weight item counts a bound "lemon2" scale as the user's device, as it counts a "here". */
	@Test
	public void aWeightItemCountsALemon2Scale() throws Exception {
		// A new user gets a new uid, so only the lemon2 device is bound to it, and no "here" scale
		// from the earlier test can make the item owned.
		bind(ReportScreens.newUser(), "lemon2", "C0:11:22:33:44:66");

		ReportItemDetaillActivity owned = open(item(Comment.weightDetection, BigComment.bodyConstitution,
				"bodyWeightAbNormal01"), true);
		// The owned part is the ReportHaveDevice fragment placed in R.id.content.
		assertTrue(owned.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ReportHaveDevice);
	}

	/** A device of that type, named as its type, bound to the user on the phone. */
	private static void bind(User user, String type, String address) {
		Hardware device = new Hardware();
		device.type = type;
		device.name = type;
		device.address = address;
		device.date = CtUtils.getDateToday();
		// The device is stored under user.uid and dated today, with its name equal to its type, so
		// a "here" device shows "here" as its name.
		HardwareDao.saveHardware(app(), device, user.uid);
	}

	/** An item as the report details carry it: its type, its group, its key and description. */
	private static DataModel item(Comment type, BigComment group, String key) {
		DataModel item = new DataModel();
		// type and groupType hold enum ordinals, so reordering Comment or BigComment changes which
		// item the screen reads.
		item.type = type.ordinal();
		item.groupType = group.ordinal();
		item.key = key;
		// setMessage is given the key and the app context to fill the item's description.
		item.setMessage(key, app());
		return item;
	}

	/**
	 * Puts the item and flag in a Bundle under the "bundle" extra, the layout onCreate reads. It
	 * then runs the activity through setup, so creating, starting and resuming are done before any
	 * view is read.
	 */
	private static ReportItemDetaillActivity open(DataModel item, boolean problem) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("dataModel", item);
		bundle.putBoolean("isProblem", problem);
		Intent intent = new Intent(app(), ReportItemDetaillActivity.class).putExtra("bundle", bundle);
		return Robolectric.buildActivity(ReportItemDetaillActivity.class, intent).setup().get();
	}
}
