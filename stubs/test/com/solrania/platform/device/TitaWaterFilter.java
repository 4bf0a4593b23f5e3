package com.solrania.platform.device;

import android.bluetooth.BluetoothGattService;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Tita water filter (bluetooth/tita/TitaDevice), which can't be had here. It
 * advertises the mark "SH"; its name is the device name. Over GATT (service 180A) the app writes
 * to 8888 and the filter answers on 8889 with 20-byte frames: the command in 4 bytes, then 16 of
 * data, numbers low byte first, times packed in 4 bytes (year 12 bits, month, day, hour, minute).
 * It holds its filter's state (0xB0) and its filtering records (time, ml, filter type and number),
 * which go out two a frame: the app starts (0xD7, with the time to read from) and goes on (0xD8);
 * the last frame is 0xD9.
 */
public class TitaWaterFilter extends BleStandIn {

	static final UUID SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("00008888-0000-1000-8000-00805f9b34fb");
	static final UUID READ = UUID.fromString("00008889-0000-1000-8000-00805f9b34fb");

	/** {ml, filter type, filter number}, with their times in recordTimes */
	private final List<int[]> records = new ArrayList<int[]>();
	private final List<LocalDateTime> recordTimes = new ArrayList<LocalDateTime>();
	private LinkedList<Integer> reading;
	private int capacity = 300000;
	private int filtered;
	private LocalDateTime replaced = LocalDateTime.now().withSecond(0).withNano(0);
	private int changes = 1;
	private int filterType = 1;
	private LocalDateTime machineTime;

	public TitaWaterFilter(String name, String address) {
		super(name, address);
	}

	/** ml: up to 2047 a record. */
	public void addRecord(LocalDateTime time, int ml, int filterType, int filterNumber) {
		records.add(new int[] { ml, filterType, filterNumber });
		recordTimes.add(time.withSecond(0).withNano(0));
	}

	public int getRecordCount() {
		return records.size();
	}

	/** The filter in use: what it can filter and has filtered, in ml, its change count and type. */
	public void setFilter(int capacityMl, int filteredMl, int changeTimes, int type) {
		capacity = capacityMl;
		filtered = filteredMl;
		changes = changeTimes;
		filterType = type;
	}

	/** The time the app last set (0xA6), or null. */
	public LocalDateTime getMachineTime() {
		return machineTime;
	}

	@Override
	protected byte[] scanRecord() {
		byte[] r = new byte[62];
		r[0] = 2;
		r[1] = 0x01;
		r[2] = 0x06;
		r[23] = 5;
		r[24] = (byte) 0xFF;
		r[27] = 'S';
		r[28] = 'H';
		return r;
	}

	@Override
	protected List<BluetoothGattService> services() {
		return Arrays.asList(service(SERVICE, WRITE, READ));
	}

	@Override
	protected void received(UUID characteristic, byte[] v) {
		if (!characteristic.equals(WRITE) || v.length < 8) {
			return;
		}
		int command = (int) le(v, 0, 4);
		byte[] a = new byte[20];
		switch (command) {
		case 0xA6: // the machine's time
			machineTime = unpack(v, 4);
			break;
		case 0xB0: // the filter
			le(a, 4, capacity, 4);
			le(a, 8, filtered, 4);
			pack(a, 12, replaced);
			le(a, 16, changes, 2);
			a[18] = (byte) filterType;
			a[19] = (byte) Math.max(0, 100 - (capacity == 0 ? 100 : filtered * 100L / capacity));
			break;
		case 0xD7: // the records from a time on
			LocalDateTime from = unpack(v, 4);
			reading = new LinkedList<Integer>();
			for (int i = 0; i < records.size(); i++) {
				if (from == null || !recordTimes.get(i).isBefore(from)) {
					reading.add(i);
				}
			}
			putTwo(a);
			break;
		case 0xD8: // two more, or the last ones
			if (reading == null || reading.size() <= 2) {
				command = 0xD9;
			}
			putTwo(a);
			if (command == 0xD9) {
				reading = null;
			}
			break;
		default:
			return;
		}
		le(a, 0, command, 4);
		notify(READ, a);
	}

	private void putTwo(byte[] a) {
		for (int slot = 0; slot < 2 && reading != null && !reading.isEmpty(); slot++) {
			int i = reading.poll();
			int at = 4 + 8 * slot;
			int ml = records.get(i)[0];
			a[at] = (byte) ((records.get(i)[1] & 0x0F) | (ml & 0x0F) << 4);
			a[at + 1] = (byte) (ml >> 4);
			le(a, at + 2, records.get(i)[2], 2);
			pack(a, at + 4, recordTimes.get(i));
		}
	}

	private static void pack(byte[] b, int at, LocalDateTime t) {
		int year = t.getYear();
		int hour = t.getHour();
		b[at] = (byte) ((year >> 4 & 0x0F) << 4 | (year & 0x0F));
		b[at + 1] = (byte) (t.getMonthValue() << 4 | (year >> 8 & 0x0F));
		b[at + 2] = (byte) ((hour >> 2 & 1) << 7 | (hour & 3) << 5 | t.getDayOfMonth());
		b[at + 3] = (byte) (t.getMinute() << 2 | (hour >> 3 & 3));
	}

	private static LocalDateTime unpack(byte[] b, int at) {
		int year = (b[at + 1] & 0x0F) << 8 | (b[at] & 0xFF);
		int month = b[at + 1] >> 4 & 0x0F;
		int day = b[at + 2] & 0x1F;
		int hour = (b[at + 2] >> 7 & 1) << 2 | (b[at + 2] >> 5 & 3) | (b[at + 3] & 3) << 3;
		int minute = b[at + 3] >> 2 & 0x3F;
		try {
			return LocalDateTime.of(year, month, day, hour, minute);
		} catch (DateTimeException e) {
			return null;
		}
	}
}
