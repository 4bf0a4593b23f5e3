// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One record: named values plus the uuid of the device it came from.
 */
public class HealthData implements Parcelable {
	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<HealthData> CREATOR = new a();

	private final Bundle values;
	private String sourceDevice;

	public HealthData() {
		values = new Bundle();
	}

	HealthData(Parcel in) {
		sourceDevice = in.readString();
		values = in.readBundle(HealthData.class.getClassLoader());
	}

	public void putFloat(String key, float value) {
		values.putFloat(key, value);
	}

	public void putLong(String key, long value) {
		values.putLong(key, value);
	}

	public float getFloat(String key) {
		return values.getFloat(key);
	}

	public long getLong(String key) {
		return values.getLong(key);
	}

	public void setSourceDevice(String deviceUuid) {
		sourceDevice = deviceUuid;
	}

	public String getSourceDevice() {
		return sourceDevice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sourceDevice);
		dest.writeBundle(values);
	}
}
