/*
 * Holds the one BluetoothDevice handed to setDevice, which stays null until that call.
 */
package com.solrania.platform.entity;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device found during a scan, kept by the scan lists keyed by the device's string form.
 */
public class DeviceEntity {
	private BluetoothDevice device;

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
}
