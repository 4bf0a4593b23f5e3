// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {

	public HealthDataService() {
	}

	/**
	 * The stand-in's service lives in this process, so there is nothing to set up.
	 */
	public void initialize(Context context) {
	}
}
