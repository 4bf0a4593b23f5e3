package com.solrania.platform.device;

import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the lemon2 body scale (bluetooth/Lemon2Device), which can't be had here. It
 * advertises (state machine 0x13 0x01) that it is there, with its battery and 8-character serial,
 * or a passing or locked weight. Over GATT (service FFB0) it takes commands on FFB1 and answers
 * there; its weight records (seconds since 1970 and tenths of a kilogram, low byte first) go out on
 * FFB2 after the app asks for all records (0x73), ended by a 4-byte frame with their count.
 */
public class Lemon2Scale extends BleStandIn {

	static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	static final UUID COMMAND = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
	static final UUID DATA = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

	/** {seconds since 1970, tenths of a kilogram} */
	private final List<long[]> records = new ArrayList<long[]>();
	private String serial;
	private String moduleName = "";
	private int battery = 80;
	private int firmware = 0x12;
	private long clockOffset;
	private boolean timeConfirmed;
	private long deleteTime;
	private long deleteCount;
	private int unit;
	private int runMode;
	private boolean sending;
	/** What the next advert tells: 0x01 here, 0x02 a passing weight, 0x03 a locked one. */
	private int state = 0x01;
	private int weight;

	/** serial: the 8 ASCII characters the scale advertises as its name. */
	public Lemon2Scale(String serial, String address) {
		super(serial, address);
		if (serial.length() != 8) {
			throw new IllegalArgumentException("a lemon2 serial has 8 characters");
		}
		this.serial = serial;
	}

	public void addRecord(long secondsSince1970, float kg) {
		records.add(new long[] { secondsSince1970, Math.round(kg * 10) });
	}

	/** The records the scale still holds, as {seconds, tenths of a kilogram}. */
	public List<long[]> getRecords() {
		return new ArrayList<long[]>(records);
	}

	public void setBattery(int percent) {
		battery = percent;
	}

	/** The scale's clock, in seconds since 1970. */
	public long getClock() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	/** Whether the app has set the scale's clock (0x72). */
	public boolean isTimeConfirmed() {
		return timeConfirmed;
	}

	public String getSerial() {
		return serial;
	}

	public String getModuleName() {
		return moduleName;
	}

	/** {unit, run mode} as the app last set them (0x82). */
	public int[] getWeighingMode() {
		return new int[] { unit, runMode };
	}

	/** Advertises a weight while someone stands on the scale; locked once it is steady. */
	public void advertiseWeight(float kg, boolean locked) {
		state = locked ? 0x03 : 0x02;
		weight = Math.round(kg * 10);
		advertise();
		state = 0x01;
	}

	@Override
	protected byte[] scanRecord() {
		byte[] r = new byte[62];
		r[0] = 2;
		r[1] = 0x01;
		r[2] = 0x13;
		r[3] = 28;
		r[4] = 0x01;
		r[6] = (byte) state;
		byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
		if (state == 0x01) {
			r[7] = (byte) battery;
			System.arraycopy(sn, 0, r, 8, 8);
		} else {
			// digits from the highest: high halves of bytes 7, 9, 10 and 8
			r[7] = (byte) (((weight >> 12) & 0x0F) << 4);
			r[9] = (byte) (((weight >> 8) & 0x0F) << 4);
			r[10] = (byte) (((weight >> 4) & 0x0F) << 4);
			r[8] = (byte) ((weight & 0x0F) << 4);
			r[18] = (byte) battery;
			System.arraycopy(sn, 0, r, 23, 8);
		}
		return r;
	}

	@Override
	protected List<BluetoothGattService> services() {
		return Arrays.asList(service(SERVICE, COMMAND, DATA));
	}

	@Override
	protected void received(UUID characteristic, byte[] v) {
		if (!characteristic.equals(COMMAND) || v.length == 0) {
			return;
		}
		byte[] a;
		switch (v[0] & 0xFF) {
		case 0x71: // time sync inquiry: the scale's time, when and how many records were deleted
			a = new byte[13];
			a[0] = 0x71;
			le(a, 1, getClock(), 4);
			le(a, 5, deleteTime, 4);
			le(a, 9, deleteCount, 4);
			notify(COMMAND, a);
			break;
		case 0x72: // time sync confirmation
			clockOffset = le(v, 1, 4) - System.currentTimeMillis() / 1000;
			timeConfirmed = true;
			notify(COMMAND, new byte[] { 0x72, 0 });
			break;
		case 0x73: // all records
			a = new byte[6];
			a[0] = 0x73;
			le(a, 2, records.size(), 4);
			if (sending) {
				a[1] = 0x01;
				notify(COMMAND, a);
			} else if (records.isEmpty()) {
				a[1] = 0x02;
				notify(COMMAND, a);
			} else {
				sending = true;
				notify(COMMAND, a);
				for (long[] record : records) {
					byte[] r = new byte[6];
					le(r, 0, record[0], 4);
					le(r, 4, record[1], 2);
					notify(DATA, r);
				}
				byte[] end = new byte[4];
				le(end, 0, records.size(), 4);
				notify(DATA, end);
				afterSent(() -> sending = false);
			}
			break;
		case 0x75: // firmware version
			notify(COMMAND, new byte[] { 0x75, (byte) firmware });
			break;
		case 0x76: // the scale's time
			a = new byte[5];
			a[0] = 0x76;
			le(a, 1, getClock(), 4);
			notify(COMMAND, a);
			break;
		case 0x77: // delete the records within scope of a weight, both in tenths
			deleted(0x77, delete(-1, -1, le(v, 1, 2), le(v, 3, 2)));
			break;
		case 0x78: // delete the records between two times
			deleted(0x78, delete(le(v, 1, 4), le(v, 5, 4), -1, -1));
			break;
		case 0x79: // write the serial
			serial = new String(v, 1, v.length - 1, StandardCharsets.US_ASCII);
			notify(COMMAND, new byte[] { 0x79, 0 });
			break;
		case 0x80: // read the serial
			byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
			a = new byte[sn.length + 1];
			a[0] = (byte) 0x80;
			System.arraycopy(sn, 0, a, 1, sn.length);
			notify(COMMAND, a);
			break;
		case 0x81: // module name
			moduleName = new String(v, 1, v.length - 1, StandardCharsets.UTF_8);
			notify(COMMAND, new byte[] { (byte) 0x81, 0 });
			break;
		case 0x82: // weighing mode
			unit = v[1];
			runMode = v[2];
			notify(COMMAND, new byte[] { (byte) 0x82, 0 });
			break;
		default:
			break;
		}
	}

	private int delete(long from, long to, long base, long scope) {
		int count = 0;
		for (Iterator<long[]> i = records.iterator(); i.hasNext();) {
			long[] record = i.next();
			boolean hit = from >= 0 ? record[0] >= from && record[0] <= to : Math.abs(record[1] - base) <= scope;
			if (hit) {
				i.remove();
				count++;
			}
		}
		return count;
	}

	private void deleted(int command, int count) {
		deleteTime = getClock();
		deleteCount += count;
		byte[] a = new byte[5];
		a[0] = (byte) command;
		le(a, 1, count, 4);
		notify(COMMAND, a);
	}
}
