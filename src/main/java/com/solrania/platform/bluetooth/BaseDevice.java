/*
 * Base device whose every method gives a fixed default: null for lookups and parsers, false for
 * matching checks, and no action for setters. A caller can therefore hold any device through this
 * type and test the results for null or false.
 */
package com.solrania.platform.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.solrania.platform.common.Packet;
import com.solrania.platform.service.MainHandler;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Default no-op device; concrete devices override the members they support.
 */
public class BaseDevice {
	/**
	 * Public and null until a caller assigns it.
	 */
	public MainHandler mainHandler = null;

	public BaseDevice() {

	}

	public List<UUID> getUuid() {

		return null;
	}

	public UUID getDeviceService(byte commandtype) {

		return null;
	}

	public UUID getDeviceCharacteristic(byte commandtype) {
		return null;
	}

	/**
	 * The command type selects service, characteristic and payload across these methods; here each
	 * returns null for every command type.
	 */
	public byte[] getData(byte commandtype, HashMap<String, Object> map) {
		return null;
	}

	public Packet analysisScanData(byte[] data, BluetoothDevice bd) {
		return null;
	}

	public Packet analysisData(byte[] data) {
		return null;
	}

	/**
	 * Both analysisData overloads, analysisScanData and analysisWeightData return null here, so a
	 * plain BaseDevice yields no Packet from any input.
	 */
	public Packet analysisData(byte[] data, boolean ishostory) {
		return null;
	}

	public Packet analysisWeightData(byte[] data) {
		return null;
	}

	/**
	 * Both matching checks return false, so a plain BaseDevice never matches a type name or a scan
	 * record.
	 */
	public boolean isfitByType(String string) {
		return false;
	}

	public void setServiceList(List<BluetoothGattService> slist) {

	}

	public BluetoothGattCharacteristic Getcharctice(int type) {
		return null;
	}

	public void setCharListOad(
			List<BluetoothGattCharacteristic> characteristicList) {

	}

	public boolean isfitBroadcast(byte[] scanRecord) {
		return false;
	}
}
