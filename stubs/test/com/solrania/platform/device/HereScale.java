package com.solrania.platform.device;

import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the "here" body scale (bluetooth/HereDevice), which can't be had here. It
 * advertises its 12-character name, which starts with "HL" or "HS". Over GATT (service FFB0) the
 * app writes commands to FFB2 and the scale answers there. Each frame is "DA", its whole length,
 * the command and data, numbers low byte first; the app sends frames longer than 18 bytes in parts,
 * and the scale answers in parts of 20 bytes. Its users are kept by uid; its weight records
 * (uid, tenths of a kilogram, day since 2013-01-01 from 0, minute of the day, resistance) are read
 * one frame each (0x0A), ended by a frame of length 4; DEL_DATA (0x09) clears them.
 */
public class HereScale extends BleStandIn {

	static final UUID SERVICE = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	static final UUID CHARACTERISTIC = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
	private static final LocalDate DAY_ZERO = LocalDate.of(2013, 1, 1);

	/** {uid, tenths of a kilogram, day since 2013-01-01, minute of the day, resistance} */
	private final List<long[]> records = new ArrayList<long[]>();
	/** Each user as the app set it: uid 4, weight 2, height, birth month, sex, offset, name 10. */
	private final List<byte[]> users = new ArrayList<byte[]>();
	private ByteArrayOutputStream frame;
	private int frameLength;
	private long clockOffset;
	private float latitude;
	private float longitude;
	private float altitude;
	private String city = "";
	private String serial;
	private int env;
	private int weiboStart;
	private int weiboEnd;
	private int bongSwitch;
	private byte[] pattern = new byte[0];
	private String wifi = "";
	private boolean deleted;
	private boolean turnedOff;

	/** name: 12 characters starting with "HL" or "HS"; it is also the scale's serial at first. */
	public HereScale(String name, String address) {
		super(name, address);
		if (name.length() != 12 || !(name.startsWith("HL") || name.startsWith("HS"))) {
			throw new IllegalArgumentException("a here name has 12 characters and starts with HL or HS");
		}
		serial = name;
	}

	/** One weighing of user uid at time, in kilograms, with the body's resistance. */
	public void addRecord(int uid, LocalDateTime time, float kg, int resistance) {
		records.add(new long[] { uid, Math.round(kg * 10), ChronoUnit.DAYS.between(DAY_ZERO, time.toLocalDate()),
				time.getHour() * 60 + time.getMinute(), resistance });
	}

	public int getRecordCount() {
		return records.size();
	}

	/** Whether the app has deleted the scale's records (0x09). */
	public boolean isDeleted() {
		return deleted;
	}

	public boolean isTurnedOff() {
		return turnedOff;
	}

	/** The uids of the users the app has set. */
	public List<Integer> getUserIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (byte[] user : users) {
			ids.add((int) le(user, 0, 4));
		}
		return ids;
	}

	/** The scale's clock, which the app sets (0x03). */
	public LocalDateTime getClock() {
		return LocalDateTime.now().plusSeconds(clockOffset);
	}

	/** {latitude, longitude} as the app set them (0x05). */
	public float[] getLocation() {
		return new float[] { latitude, longitude };
	}

	public void setCity(String city, float altitude) {
		this.city = city;
		this.altitude = altitude;
	}

	public String getSerial() {
		return serial;
	}

	/** The WiFi network and password the app set (0x50), joined. */
	public String getWifi() {
		return wifi;
	}

	/** The 72 bytes of the pattern the app last sent (0x30). */
	public byte[] getPattern() {
		return pattern.clone();
	}

	@Override
	protected byte[] scanRecord() {
		byte[] r = new byte[62];
		r[0] = 2;
		r[1] = 0x01;
		r[2] = 0x06;
		r[11] = 13;
		r[12] = 0x09;
		System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, r, 13, 12);
		return r;
	}

	@Override
	protected List<BluetoothGattService> services() {
		return Arrays.asList(service(SERVICE, CHARACTERISTIC));
	}

	@Override
	protected void received(UUID characteristic, byte[] v) {
		if (frame == null && v.length >= 4 && v[0] == 'D' && v[1] == 'A') {
			frame = new ByteArrayOutputStream();
			// Some frames go out with length 0; they come whole.
			frameLength = Math.max(v[2] & 0xFF, v.length);
		}
		if (frame == null) {
			return;
		}
		frame.write(v, 0, v.length);
		if (frame.size() >= frameLength) {
			byte[] f = frame.toByteArray();
			frame = null;
			command(f);
		}
	}

	private void command(byte[] f) {
		int command = f[3] & 0xFF;
		switch (command) {
		case 0x01: // set a user
			byte[] user = Arrays.copyOfRange(f, 4, 24);
			for (Iterator<byte[]> i = users.iterator(); i.hasNext();) {
				if (le(i.next(), 0, 4) == le(user, 0, 4)) {
					i.remove();
				}
			}
			users.add(user);
			break;
		case 0x02: // the users
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (byte[] u : users) {
				all.write(u, 0, 20);
			}
			answer(command, all.toByteArray());
			return;
		case 0x03: // set the clock, BCD from 2000
			LocalDateTime set = LocalDateTime.of(2000 + bcd(f[4]), bcd(f[5]), bcd(f[6]), bcd(f[7]), bcd(f[8]),
					bcd(f[9]));
			clockOffset = ChronoUnit.SECONDS.between(LocalDateTime.now(), set);
			break;
		case 0x04: // the clock
			LocalDateTime now = getClock();
			answer(command, new byte[] { bcd(now.getYear() - 2000), bcd(now.getMonthValue()), bcd(now.getDayOfMonth()),
					bcd(now.getHour()), bcd(now.getMinute()), bcd(now.getSecond()) });
			return;
		case 0x05: // set the place
			latitude = Float.intBitsToFloat((int) le(f, 4, 4));
			longitude = Float.intBitsToFloat((int) le(f, 8, 4));
			break;
		case 0x06: // the place: latitude, longitude, altitude, city in 10 bytes
			byte[] place = new byte[22];
			le(place, 0, Float.floatToIntBits(latitude), 4);
			le(place, 4, Float.floatToIntBits(longitude), 4);
			le(place, 8, Float.floatToIntBits(altitude), 4);
			byte[] c = city.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(c, 0, place, 12, Math.min(c.length, 10));
			answer(command, place);
			return;
		case 0x07: // set the serial, zero padded
			int end = 4;
			while (end < f.length && f[end] != 0) {
				end++;
			}
			serial = new String(f, 4, end - 4, StandardCharsets.UTF_8);
			break;
		case 0x08:
			answer(command, serial.getBytes(StandardCharsets.UTF_8));
			return;
		case 0x09:
			records.clear();
			deleted = true;
			break;
		case 0x0A: // the records, one a frame, then the end
			for (long[] r : records) {
				byte[] d = new byte[12];
				le(d, 0, r[0], 4);
				le(d, 4, r[1], 2);
				le(d, 6, r[2], 2);
				le(d, 8, r[3], 2);
				le(d, 10, r[4], 2);
				answer(command, d);
			}
			answer(command, new byte[0]);
			return;
		case 0x0B:
			turnedOff = true;
			break;
		case 0x0D: // the last weight
			byte[] w = new byte[2];
			if (!records.isEmpty()) {
				le(w, 0, records.get(records.size() - 1)[1], 2);
			}
			answer(command, w);
			return;
		case 0x0E: // set the environment; the scale answers with it
			env = (int) le(f, 4, 4);
			byte[] e = new byte[4];
			le(e, 0, env, 4);
			answer(command, e);
			return;
		case 0x16:
			weiboStart = (int) le(f, 4, 2);
			weiboEnd = (int) le(f, 6, 2);
			break;
		case 0x17:
			bongSwitch = f[4];
			break;
		case 0x18: // the switches
			byte[] s = new byte[5];
			le(s, 0, weiboStart, 2);
			le(s, 2, weiboEnd, 2);
			s[4] = (byte) bongSwitch;
			answer(command, s);
			return;
		case 0x19: // back to the factory's state
			users.clear();
			records.clear();
			wifi = "";
			break;
		case 0x30: // a pattern of 72 bytes
			pattern = Arrays.copyOfRange(f, 5, 77);
			break;
		case 0x50: // WiFi: the lengths of the name and the password, then both
			int names = (int) le(f, 4, 2);
			int pwd = (int) le(f, 6, 2);
			wifi = new String(f, 8, names + pwd, StandardCharsets.US_ASCII);
			break;
		case 0x0C:
		case 0x0F:
		case 0x31:
		case 0x32:
		case 0x33:
		case 0x34:
		case 0x51:
		case 0x52:
			break;
		default:
			return;
		}
		// a setting: state 0 is done
		answer(command, new byte[] { 0 });
	}

	private void answer(int command, byte[] data) {
		byte[] a = new byte[data.length + 4];
		a[0] = 'D';
		a[1] = 'A';
		a[2] = (byte) a.length;
		a[3] = (byte) command;
		System.arraycopy(data, 0, a, 4, data.length);
		for (int at = 0; at < a.length; at += 20) {
			notify(CHARACTERISTIC, Arrays.copyOfRange(a, at, Math.min(a.length, at + 20)));
		}
	}

	private static int bcd(byte b) {
		return (b >> 4 & 0x0F) * 10 + (b & 0x0F);
	}

	private static byte bcd(int value) {
		return (byte) (value / 10 << 4 | value % 10);
	}
}
