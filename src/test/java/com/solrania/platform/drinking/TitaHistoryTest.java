/*
 * Builds one TitaWaterFilter with a filter and one drink, signs in with only that device bound,
 * and syncs it from the filter page. It then opens the history from the health area's left button.
 * The intent must carry the filter's name as tita_sn, and the started DrinkingTitaHistory must
 * list that one filter with its name, usage, litres and date range.
 */
package com.solrania.platform.drinking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.solrania.platform.R;
import com.solrania.platform.TestHost;
import com.solrania.platform.activity.DrinkingTitaHistory;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.device.TitaWaterFilter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/**
 * J19: the history button of the filter page, on which the page opens when only a filter is
 * bound, lists the synced filter's life.
 */
@RunWith(RobolectricTestRunner.class)
public class TitaHistoryTest {

	@BeforeClass
	public static void server() {
		TestHost.server();
	}

	@Test
	public void filterPageOpensTheFilterLife() throws Exception {
		// Name and address; signIn binds the address as the device's hsn.
		TitaWaterFilter tita = new TitaWaterFilter("TT300001", "D0:00:00:00:01:01");
		// The expected 25 and 75.0 L match these numbers: 75000 of 300000 is 25, and 75000 ml is
		// 75.0 L.
		tita.setFilter(300000, 75000, 1, 1);
		tita.addRecord(LocalDate.now().minusDays(1).atTime(9, 0), 300, 1, 1);
		// The triple is address, name, type; with a filter alone bound, the left button opens the
		// filter history.
		MainActivity main = Drinks.signIn(tita.getAddress(), tita.getName(), "Tita");
		// The page must sync first, so there is a stored filter to list.
		Drinks.syncTita(main);

		main.findViewById(R.id.health_rel_left).performClick();
		Intent opened = Drinks.started(main, DrinkingTitaHistory.class);
		assertEquals(tita.getName(), opened.getStringExtra("tita_sn"));
		DrinkingTitaHistory history = Drinks.start(DrinkingTitaHistory.class, opened);
		assertEquals("(Tita)", Drinks.text(history, R.id.device_name));
		ListView filters = (ListView) history.findViewById(R.id.drink_tita_listview);
		assertEquals(Arrays.asList("C1"), Drinks.rows(filters, R.id.tita_text_name));
		assertEquals(Arrays.asList("25"), Drinks.rows(filters, R.id.tita_text_usage));
		assertEquals(Arrays.asList("75.0 L"), Drinks.rows(filters, R.id.tita_useage));
		// Both ends of the expected range are today, in yyyy.MM.dd, with two spaces on each side
		// of the dash.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
		assertEquals(Arrays.asList(today + "  -  " + today), Drinks.rows(filters, R.id.tita_text_date));
	}
}
