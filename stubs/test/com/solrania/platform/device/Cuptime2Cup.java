package com.solrania.platform.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Cuptime2 cup and the Seed cup (bluetooth/cuptime2/Cuptime2Device), which can't
 * be had here. It advertises the mark "CR" (Cuptime2) or "SD" (Seed); its name is the device name.
 * Over GATT (service 6E400001) the app writes commands to 6E400002 and the cup answers on 6E400003
 * with 20-byte frames: the command in byte 0, data from byte 4, numbers low byte first. Its drink
 * records (seconds since 1970, ml, temperature) are read one a request (0xB5, with the time to
 * read from), ended by a frame whose time is 0; CLEAR (0xB7) clears them.
 * <p>
 * It also plays the cup's legacy DFU bootloader (Nordic SDK 7, DFU version 5), as far as the DFU
 * library asks of it: on the control point 1531 it takes start (with the image sizes on the packet
 * characteristic 1532), the init packet, the packet receipt request, the image with its receipt
 * notifications, validate (the image has the size announced) and activate-and-reset, answering
 * each with a response {0x10, op code, status}; after the reset it runs the received image.
 */
public class Cuptime2Cup extends BleStandIn {

	static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID READ = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID DFU_CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	static final UUID DFU_VERSION = UUID.fromString("00001534-1212-efde-1523-785feabcd123");
	private static final int DFU_SUCCESS = 1;
	private static final int DFU_INVALID_STATE = 2;
	private static final int DFU_OPERATION_FAILED = 6;

	private final boolean seed;
	/** {seconds since 1970, ml, temperature} */
	private final List<long[]> records = new ArrayList<long[]>();
	private LinkedList<long[]> reading;
	/** The preferences as the app reads and writes them: bytes 4 to 17 of their frame. */
	private byte[] prefer = new byte[14];
	private int[] userInfo = new int[4];
	private long systemTime;
	private int minute;
	private int software = 0x0102;
	private int hardware = 0x0201;
	private int productType = 1;
	private int battery = 80;
	private int remindMode = 3;
	private int hardNo = 2500;
	private int remindStart;
	private int remindEnd;
	private boolean cleared;
	private boolean shutDown;
	/** The image the cup runs, and the one that it is receiving. */
	private byte[] firmware = new byte[0];
	private ByteArrayOutputStream image;
	private int imageSize;
	/** What the next write to the packet characteristic holds: the control point's last op code. */
	private int dfuOp;
	private int packetsPerReceipt;
	private int packets;

	/** seed: a Seed cup, else a Cuptime2. */
	public Cuptime2Cup(String name, String address, boolean seed) {
		super(name, address);
		this.seed = seed;
		le(prefer, 4, 2000, 2);
	}

	public void addRecord(long secondsSince1970, int ml, int temperature) {
		records.add(new long[] { secondsSince1970, ml, temperature });
	}

	public int getRecordCount() {
		return records.size();
	}

	/** Whether the app has cleared the cup (0xB7). */
	public boolean isCleared() {
		return cleared;
	}

	public boolean isShutDown() {
		return shutDown;
	}

	public void setBattery(int percent) {
		battery = percent;
	}

	/** The hardware number the cup reports (0xCA). */
	public void setHardNo(int hardNo) {
		this.hardNo = hardNo;
	}

	/** The drink goal of the preferences, in ml. */
	public void setDrinkGoal(int ml) {
		le(prefer, 4, ml, 2);
	}

	public int getDrinkGoal() {
		return (int) le(prefer, 4, 2);
	}

	/** The remind mode of the preferences: bit 0 vibration, bit 1 sound. */
	public int getRmdMode() {
		return prefer[9] & 0xFF;
	}

	/** The time (seconds since 1970) and minute of the day the app last wrote (0xA1). */
	public long[] getSystemInfo() {
		return new long[] { systemTime, minute };
	}

	/** {weight, height, birthday, gender} as the app wrote them (0xA2). */
	public int[] getUserInfo() {
		return userInfo.clone();
	}

	/** {start, end} of the reminder as the app wrote them (0x16). */
	public int[] getRemindTime() {
		return new int[] { remindStart, remindEnd };
	}

	/** The image the cup runs: none until a DFU run has activated one. */
	public byte[] getFirmware() {
		return firmware.clone();
	}

	@Override
	protected byte[] scanRecord() {
		byte[] r = new byte[62];
		r[0] = 2;
		r[1] = 0x01;
		r[2] = 0x06;
		r[23] = 7;
		r[24] = (byte) 0xFF;
		r[29] = (byte) (seed ? 'S' : 'C');
		r[30] = (byte) (seed ? 'D' : 'R');
		return r;
	}

	@Override
	protected List<BluetoothGattService> services() {
		BluetoothGattService dfu = service(DFU, DFU_CONTROL, DFU_PACKET);
		// Robolectric's client reads the value that the characteristic holds, which DFU clears
		// before reading: the version keeps its value.
		BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(DFU_VERSION,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ) {
			@Override
			public boolean setValue(byte[] value) {
				return value != null && super.setValue(value);
			}
		};
		version.setValue(new byte[] { 5, 0 });
		dfu.addCharacteristic(version);
		return Arrays.asList(service(SERVICE, WRITE, READ), dfu);
	}

	@Override
	protected void received(UUID characteristic, byte[] v) {
		if (characteristic.equals(DFU_CONTROL)) {
			dfuControl(v);
			return;
		}
		if (characteristic.equals(DFU_PACKET)) {
			dfuPacket(v);
			return;
		}
		// The app sends frames longer than 18 bytes in two writes; the second holds only zeros
		// here, so the first carries all the cup reads.
		if (!characteristic.equals(WRITE) || v.length < 4) {
			return;
		}
		byte[] a = new byte[20];
		a[0] = v[0];
		switch (v[0] & 0xFF) {
		case 0xB1: // system info
			le(a, 4, systemTime, 4);
			le(a, 8, minute, 2);
			le(a, 10, software, 2);
			le(a, 12, hardware, 2);
			le(a, 14, productType, 2);
			a[16] = (byte) battery;
			a[17] = (byte) remindMode;
			break;
		case 0xA1:
			systemTime = le(v, 4, 4);
			minute = (int) le(v, 8, 2);
			break;
		case 0xA2:
			for (int i = 0; i < 4; i++) {
				userInfo[i] = v[4 + i] & 0xFF;
			}
			break;
		case 0xB2:
			for (int i = 0; i < 4; i++) {
				a[4 + i] = (byte) userInfo[i];
			}
			break;
		case 0xCA: // hardware number
			le(a, 8, hardNo, 4);
			break;
		case 0xB8:
			System.arraycopy(prefer, 0, a, 4, 14);
			break;
		case 0xA8:
			prefer = Arrays.copyOfRange(v, 4, 18);
			break;
		case 0xB5: // the next record since the time asked, or the end
			if (reading == null) {
				long since = le(v, 4, 4);
				reading = new LinkedList<long[]>();
				for (long[] record : records) {
					if (record[0] > since) {
						reading.add(record);
					}
				}
			}
			long[] record = reading.poll();
			if (record == null) {
				reading = null;
			} else {
				le(a, 4, record[0], 4);
				le(a, 8, record[1], 2);
				a[10] = (byte) record[2];
			}
			break;
		case 0x17:
			le(a, 4, remindStart, 2);
			le(a, 6, remindEnd, 2);
			break;
		case 0x16:
			remindStart = (int) le(v, 4, 2);
			remindEnd = (int) le(v, 6, 2);
			break;
		case 0xB7:
			records.clear();
			reading = null;
			cleared = true;
			break;
		case 0xBC:
			shutDown = true;
			break;
		default:
			return;
		}
		notify(READ, a);
	}

	private void dfuControl(byte[] v) {
		switch (v[0]) {
		case 1: // start: the image sizes follow on the packet characteristic
		case 3: // receive the image
			// The image type that the DFU library sends after op code 1 is ignored: the three
			// sizes that follow are always added up as one image.
			dfuOp = v[0];
			image = new ByteArrayOutputStream();
			packets = 0;
			break;
		case 2: // init packet: start (0), then complete (1)
			// The init packet's bytes on the packet characteristic are neither kept nor checked,
			// since dfuPacket does nothing while dfuOp is 2.
			dfuOp = 2;
			if (v.length > 1 && v[1] == 1) {
				dfuAnswer(2, DFU_SUCCESS);
			}
			break;
		case 4: // validate
			// Only the size is checked, where the bootloader also checks the image's CRC from the
			// init packet, so a corrupted image of the right size passes here.
			dfuAnswer(4, image != null && image.size() == imageSize ? DFU_SUCCESS : DFU_OPERATION_FAILED);
			break;
		case 5: // activate the image and reset
			firmware = image.toByteArray();
			disconnect();
			break;
		case 6: // reset
			disconnect();
			break;
		case 8: // a receipt notification every so many packets
			packetsPerReceipt = (int) le(v, 1, 2);
			break;
		default:
			dfuAnswer(v[0], DFU_INVALID_STATE);
			break;
		}
	}

	private void dfuPacket(byte[] v) {
		if (dfuOp == 1) {
			// soft device, bootloader and application sizes
			imageSize = (int) (le(v, 0, 4) + le(v, 4, 4) + le(v, 8, 4));
			dfuOp = 0;
			dfuAnswer(1, DFU_SUCCESS);
		} else if (dfuOp == 3) {
			image.write(v, 0, v.length);
			packets++;
			if (image.size() >= imageSize) {
				dfuOp = 0;
				dfuAnswer(3, image.size() == imageSize ? DFU_SUCCESS : DFU_OPERATION_FAILED);
			} else if (packetsPerReceipt > 0 && packets % packetsPerReceipt == 0) {
				byte[] receipt = new byte[5];
				receipt[0] = 0x11;
				le(receipt, 1, image.size(), 4);
				notify(DFU_CONTROL, receipt);
			}
		}
	}

	private void dfuAnswer(int op, int status) {
		notify(DFU_CONTROL, new byte[] { 0x10, (byte) op, (byte) status });
	}
}
