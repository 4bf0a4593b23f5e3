// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

public class HealthDevice {
	private final String uuid;

	HealthDevice(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
