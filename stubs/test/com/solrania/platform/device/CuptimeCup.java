package com.solrania.platform.device;

import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the Cuptime cup (bluetooth/CuptimeDevice), which can't be had here. It advertises
 * its name, today's drink and score and the mark "CT". Over GATT (service FFE0) it takes commands
 * on FFE1 and answers there; each frame is its length, the command and data, numbers low byte
 * first. Its drink records are kept by day (at most the last 7 days are offered): CHECK_RECORD
 * (0xBC) answers which days have records, START (0xB6) and CONTINUE (0xB7) send a day's buffer (the
 * day since 2014-01-01, counted from 1, two zero bytes, then per drink the scores before and after
 * and the amount) 18 bytes a frame, the last one as END (0xB8). DELETE (0xBA) clears the records.
 */
public class CuptimeCup extends BleStandIn {

	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private static final LocalDate DAY_ONE = LocalDate.of(2014, 1, 1);

	/** {day since 2014-01-01 from 1, score before, score after, ml} */
	private final List<int[]> records = new ArrayList<int[]>();
	private final List<Integer> days = new ArrayList<Integer>();
	private byte[] code = new byte[6];
	private String serial = "";
	private String alias = "";
	private int[] userInfo = new int[4];
	private int battery = 80;
	private int temperature = 25;
	private int waterLeft;
	private int hardwareVersion = 0x10;
	private int minute;
	private int day;
	private byte[] sending;
	private int sent;
	private boolean cleared;
	private boolean reset;

	public CuptimeCup(String name, String address) {
		super(name, address);
	}

	/** One drink on date (yyyy-MM-dd): the scores before and after it, and how much, in ml. */
	public void addRecord(String date, int scoreBefore, int scoreAfter, int ml) {
		records.add(new int[] { dayNumber(date), scoreBefore, scoreAfter, ml });
	}

	public int getRecordCount() {
		return records.size();
	}

	/** Whether the app has cleared the cup's records (DELETE). */
	public boolean isCleared() {
		return cleared;
	}

	public boolean isReset() {
		return reset;
	}

	/** The check code the cup accepts, 12 hex digits. */
	public void setCode(String hex) {
		for (int i = 0; i < 6; i++) {
			code[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}

	public String getAlias() {
		return alias;
	}

	/** {height, weight, birthday, gender} as the app wrote them. */
	public int[] getUserInfo() {
		return userInfo.clone();
	}

	public void setBattery(int percent) {
		battery = percent;
	}

	public void setTemperature(int celsius) {
		temperature = celsius;
	}

	public void setWaterLeft(int ml) {
		waterLeft = ml;
	}

	/** The minute of the day and the day (from 2014-01-01 as 1) the app last set. */
	public int[] getClock() {
		return new int[] { minute, day };
	}

	@Override
	protected byte[] scanRecord() {
		byte[] r = new byte[62];
		r[0] = 2;
		r[1] = 0x01;
		r[2] = 0x06;
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		int length = Math.min(n.length, 12);
		r[9] = 13;
		r[10] = 0x09;
		System.arraycopy(n, 0, r, 11, length);
		// manufacturer data of the newer cups: today's drink (high byte first), score, "CT"
		r[23] = 7;
		r[24] = (byte) 0xFF;
		// Today is the test machine's date, not the day the app set with 0xA0, so only records
		// added for the host's date count towards the drink and score advertised.
		int today = dayNumber(LocalDate.now().toString());
		r[25] = (byte) (drunk(today) >> 8);
		r[26] = (byte) drunk(today);
		r[27] = (byte) score(today);
		r[29] = 'C';
		r[30] = 'T';
		return r;
	}

	@Override
	protected List<BluetoothGattService> services() {
		return Arrays.asList(service(SERVICE, CHARACTERISTIC));
	}

	@Override
	protected void received(UUID characteristic, byte[] v) {
		if (v.length < 2) {
			return;
		}
		byte[] a;
		int command = v[1] & 0xFF;
		switch (command) {
		case 0xA5: // check code
			boolean ok = Arrays.equals(Arrays.copyOfRange(v, 2, 8), code);
			answer(0xA5, new byte[] { (byte) (ok ? 1 : 0) });
			break;
		case 0xB0: // basic info
			a = new byte[15];
			int today = dayNumber(LocalDate.now().toString());
			le(a, 0, minute, 2);
			le(a, 2, day, 2);
			le(a, 4, waterLeft, 2);
			le(a, 6, drunk(today), 2);
			a[8] = (byte) score(today);
			a[10] = (byte) temperature;
			a[11] = (byte) battery;
			a[14] = (byte) hardwareVersion;
			answer(0xB0, a);
			break;
		case 0xA0: // set the clock
			minute = (int) le(v, 2, 2);
			day = (int) le(v, 4, 2);
			answer(0xA0, new byte[0]);
			break;
		case 0xB1:
			answer(0xB1, serial.getBytes(StandardCharsets.US_ASCII));
			break;
		case 0xA1: // the serial, zero padded; the cup does not answer
			int end = 2;
			while (end < v.length && v[end] != 0) {
				end++;
			}
			serial = new String(v, 2, end - 2, StandardCharsets.US_ASCII);
			break;
		case 0xB2:
			answer(0xB2, alias.getBytes(StandardCharsets.UTF_8));
			break;
		case 0xA2:
			alias = new String(v, 2, (v[0] & 0xFF) - 2, StandardCharsets.UTF_8);
			answer(0xA2, new byte[0]);
			break;
		case 0xB4:
			answer(0xB4, new byte[] { (byte) userInfo[0], (byte) userInfo[1], (byte) userInfo[2],
					(byte) userInfo[3] });
			break;
		case 0xA4:
			for (int i = 0; i < 4; i++) {
				userInfo[i] = v[2 + i] & 0xFF;
			}
			answer(0xA4, new byte[0]);
			break;
		case 0xBC: // which of the last 7 days have records
			days.clear();
			TreeSet<Integer> held = new TreeSet<Integer>();
			for (int[] record : records) {
				held.add(record[0]);
			}
			while (held.size() > 7) {
				held.pollFirst();
			}
			days.addAll(held);
			int flags = 0;
			for (int i = 0; i < days.size(); i++) {
				flags |= 1 << i;
			}
			answer(0xBC, new byte[] { (byte) flags });
			break;
		case 0xB6: // start a day
			int asked = v[2];
			sending = asked < days.size() ? dayBuffer(days.get(asked)) : new byte[4];
			sent = 0;
			sendPart(0xB6);
			break;
		case 0xB7: // go on
			if (sending != null) {
				sendPart(sending.length - sent > 18 ? 0xB7 : 0xB8);
			}
			break;
		case 0xBA:
			records.clear();
			cleared = true;
			answer(0xBA, new byte[0]);
			break;
		case 0xBE:
			records.clear();
			alias = "";
			userInfo = new int[4];
			reset = true;
			answer(0xBE, new byte[0]);
			break;
		default:
			break;
		}
	}

	private void sendPart(int command) {
		int length = Math.min(18, sending.length - sent);
		answer(command, Arrays.copyOfRange(sending, sent, sent + length));
		sent += length;
		if (command == 0xB8) {
			sending = null;
		}
	}

	private byte[] dayBuffer(int dayNumber) {
		List<int[]> drinks = new ArrayList<int[]>();
		for (int[] record : records) {
			if (record[0] == dayNumber) {
				drinks.add(record);
			}
		}
		byte[] b = new byte[4 + 4 * drinks.size()];
		le(b, 0, dayNumber, 2);
		for (int i = 0; i < drinks.size(); i++) {
			b[4 + 4 * i] = (byte) drinks.get(i)[1];
			b[5 + 4 * i] = (byte) drinks.get(i)[2];
			le(b, 6 + 4 * i, drinks.get(i)[3], 2);
		}
		return b;
	}

	private void answer(int command, byte[] data) {
		byte[] a = new byte[data.length + 2];
		a[0] = (byte) a.length;
		a[1] = (byte) command;
		System.arraycopy(data, 0, a, 2, data.length);
		notify(CHARACTERISTIC, a);
	}

	private int drunk(int dayNumber) {
		int sum = 0;
		for (int[] record : records) {
			if (record[0] == dayNumber) {
				sum += record[3];
			}
		}
		return sum;
	}

	private int score(int dayNumber) {
		int score = 0;
		for (int[] record : records) {
			if (record[0] == dayNumber) {
				score = record[2];
			}
		}
		return score;
	}

	private static int dayNumber(String date) {
		return (int) ChronoUnit.DAYS.between(DAY_ONE, LocalDate.parse(date)) + 1;
	}
}
