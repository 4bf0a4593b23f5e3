// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.app.Activity;

/**
 * Why HealthDataStore could not connect; the code is the one set with
 * HealthDataStore.setConnectionResult.
 */
public class HealthConnectionErrorResult {
	private final int errorCode;

	HealthConnectionErrorResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * There is no health app on these machines to lead the user to, so no error can be resolved.
	 */
	public boolean hasResolution() {
		return false;
	}

	/**
	 * Nothing to open: see hasResolution.
	 */
	public void resolve(Activity activity) {
	}
}
