// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

public class HealthDeviceManager {
	private static final String LOCAL_DEVICE_UUID = "local-device";

	public HealthDeviceManager(HealthDataStore store) {
	}

	/**
	 * This phone, as the source of the records it writes.
	 */
	public HealthDevice getLocalDevice() {
		return new HealthDevice(LOCAL_DEVICE_UUID);
	}
}
