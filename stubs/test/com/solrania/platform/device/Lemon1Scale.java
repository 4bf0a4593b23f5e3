package com.solrania.platform.device;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the lemon body scale (bluetooth/Lemon1Device), which can't be had here. The scale
 * has no GATT service: it only advertises what it weighs, in tenths of a kilogram, one digit in the
 * high half of each of four bytes after its 0x12 0x01 mark. Each advertise() is one reading.
 */
public class Lemon1Scale extends BleStandIn {

	private int tenths;

	public Lemon1Scale(String name, String address) {
		super(name, address);
	}

	/** What the scale weighs now, in kilograms, to a tenth. */
	public void setWeight(float kg) {
		tenths = Math.round(kg * 10);
	}

	@Override
	protected byte[] scanRecord() {
		byte[] r = new byte[62];
		r[0] = 2;
		r[1] = 0x01;
		r[2] = 0x06;
		// manufacturer data: company 0, mark 0x12 0x01, the weight's four digits
		r[3] = 10;
		r[4] = (byte) 0xFF;
		r[7] = 0x12;
		r[8] = 0x01;
		for (int i = 0; i < 4; i++) {
			r[9 + i] = (byte) (((tenths >> (12 - 4 * i)) & 0x0F) << 4);
		}
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		int length = Math.min(n.length, 10);
		r[13] = (byte) (length + 1);
		r[14] = 0x09;
		System.arraycopy(n, 0, r, 15, length);
		return r;
	}
}
