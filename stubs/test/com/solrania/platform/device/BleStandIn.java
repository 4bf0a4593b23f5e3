package com.solrania.platform.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Common part of the stand-ins in this folder for the Bluetooth LE devices that bluetooth/ drives,
 * which can't be had here. Under Robolectric a stand-in is a remote device of the default adapter,
 * played through Robolectric's Bluetooth shadows: advertise() hands its scan record to every LE
 * scan callback the app has registered; when the app calls connectGatt on it, it connects, offers
 * its GATT services, takes what the app writes to a characteristic and answers with notifications
 * on the characteristics whose notifications the app enabled. Writes and answers go through the
 * main looper, where the app's own messages go too, so a test idles it (and waits a little for the
 * app's write threads) to let them arrive.
 */
public abstract class BleStandIn {

	public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	protected final String name;
	protected final String address;
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
	private final Set<UUID> notifying = new HashSet<UUID>();
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private boolean connected;

	protected BleStandIn(String name, String address) {
		this.name = name;
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::attach);
	}

	/** The scan record as an LE scan callback gets it: 62 bytes, advert and scan response. */
	protected abstract byte[] scanRecord();

	/** The GATT services; none for a device that only advertises. */
	protected List<BluetoothGattService> services() {
		return Collections.emptyList();
	}

	/** One write of the app to a characteristic; the device answers through notify. */
	protected void received(UUID characteristic, byte[] value) {
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** Hands the scan record once to each LE scan callback the app has registered now. */
	public void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			// A fixed RSSI of -50 and a record built afresh at each call, where a real scan
			// reports the signal measured for each advert.
			callback.onLeScan(device, -50, scanRecord());
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** Each write of the app, as it came (frames longer than 18 bytes come in parts). */
	public List<byte[]> getWrites() {
		synchronized (writes) {
			return new ArrayList<byte[]>(writes);
		}
	}

	/** Sends value as a notification of the characteristic, if the app enabled them. */
	protected void notify(final UUID characteristic, final byte[] value) {
		final BluetoothGatt to = gatt;
		main.post(() -> {
			if (to != gatt || !connected || !notifying.contains(characteristic)) {
				return;
			}
			// A characteristic of its own for each notification, so the app's write threads,
			// which set values on the characteristics it looked up, can't change it on the way.
			BluetoothGattCharacteristic sent = new BluetoothGattCharacteristic(characteristic,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			// This characteristic belongs to no service, so its getService() gives null, unlike
			// Android, which hands the callback the client's own discovered characteristic.
			sent.setValue(value);
			app.onCharacteristicChanged(to, sent);
		});
	}

	/** Ends the link from the device's side, as a device that resets does. */
	protected void disconnect() {
		final BluetoothGatt to = gatt;
		main.post(() -> {
			if (to == gatt && connected) {
				to.disconnect();
			}
		});
	}

	/** Runs after the notifications sent so far have arrived. */
	protected void afterSent(Runnable runnable) {
		main.post(runnable);
	}

	/** A primary service whose characteristics the app can write, read and have notified. */
	protected static BluetoothGattService service(UUID uuid, UUID... characteristics) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (UUID c : characteristics) {
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
							| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			characteristic.addDescriptor(new BluetoothGattDescriptor(CCC,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(characteristic);
		}
		return service;
	}

	/** Writes the low n bytes of value at b[at], low byte first. */
	protected static void le(byte[] b, int at, long value, int n) {
		for (int i = 0; i < n; i++) {
			b[at + i] = (byte) (value >> (8 * i));
		}
	}

	/** Reads n bytes at b[at], low byte first, unsigned. */
	protected static long le(byte[] b, int at, int n) {
		long value = 0;
		for (int i = 0; i < n; i++) {
			value |= (long) (b[at + i] & 0xFF) << (8 * i);
		}
		return value;
	}

	private void attach(final BluetoothGatt newGatt) {
		List<BluetoothGattService> offered = services();
		if (offered.isEmpty()) {
			return;
		}
		ShadowBluetoothGatt shadow = shadowOf(newGatt);
		for (BluetoothGattService service : offered) {
			shadow.addDiscoverableService(service);
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				shadow.allowCharacteristicNotification(characteristic);
			}
		}
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Relay());
		gatt = newGatt;
		connected = false;
		notifying.clear();
		// The app keeps the client that connectGatt returns only once it has returned, so the
		// link comes up after that.
		main.post(() -> {
			if (newGatt == gatt && !shadowOf(newGatt).isClosed()) {
				newGatt.connect();
			}
		});
	}

	/** Sits between the client's shadow and the app's callback, to see what the app writes. */
	private class Relay extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			connected = newState == BluetoothProfile.STATE_CONNECTED;
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// Only the enable value is looked at: a later write of the disable value leaves the
			// UUID in notifying, so notifications go on, where a device stops once its descriptor
			// is cleared.
			if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				notifying.add(descriptor.getCharacteristic().getUuid());
			}
			// after the write has returned, as Android answers: DFU waits for it only then
			main.post(() -> app.onDescriptorWrite(g, descriptor, status));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
				int status) {
			app.onCharacteristicRead(g, characteristic, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			final byte[] value = characteristic.getValue().clone();
			final UUID uuid = characteristic.getUuid();
			// Taken in the order written: the app may write the next value within this callback.
			main.post(() -> {
				if (g == gatt && connected) {
					writes.add(value);
					received(uuid, value);
				}
			});
			// The app hears of the write before the device has taken the value (that is posted
			// above) and on the thread the shadow calls from, where Android calls it from a binder
			// thread.
			app.onCharacteristicWrite(g, characteristic, status);
		}
	}
}
