/*
 * Writes water-intake records to Samsung Health through a store that is already connected.
 * insertWaterIntake builds waterCount entries of 400 ml each. All share the same start time, the
 * local time-zone offset and the local device's UUID, and all are sent in a single insert request.
 */
package com.solrania.platform.util;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WaterIntakeReporter {

	private final HealthDataStore mStore;

	public WaterIntakeReporter(HealthDataStore store) {
		mStore = store;
	}

	public void insertWaterIntake(int waterCount, long starttime) {
		List<HealthData> dataList = new ArrayList<HealthData>();
		// A count of 0 or less leaves the list empty, but the request is still sent.
		for(int i=0;i<waterCount;i++){
			HealthData intake = new HealthData();
			// Each entry is a fixed 400 ml; for example, a count of 3 records 1200 ml.
			intake.putFloat("amount", 400.0f); // in ml
			intake.putFloat("unit_amount", 400.0f); // in ml
			intake.putLong("start_time", starttime);
			// The offset at that instant, so daylight saving time at the start time is included.
			intake.putLong("time_offset", TimeZone.getDefault().getOffset(starttime));
			intake.setSourceDevice(new HealthDeviceManager(mStore).getLocalDevice().getUuid());
			dataList.add(intake);
		}
			HealthDataResolver resolver = new HealthDataResolver(mStore, null);
			HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder().
					setDataType("com.samsung.health.water_intake").
					build();
			request.addHealthData(dataList);
			// No result listener is set, so the insert's outcome is not observed here.
			resolver.insert(request);
	}
}
