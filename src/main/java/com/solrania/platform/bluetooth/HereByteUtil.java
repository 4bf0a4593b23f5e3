/*
 * Converts between Java values and the byte fields of HereDevice frames, mostly by passing calls
 * on to LemonByteUtil and CuptimeByteUtil. Only toByteArray, the float readers and writers and
 * Time2String hold logic of their own. Encoders and decoders agree on byte order, so bytes from
 * float2byte read back the same value through byte2float.
 */
package com.solrania.platform.bluetooth;

/**
 * Byte helpers for HereDevice frames. Multi-byte values are little-endian (low byte first), as in
 * LemonByteUtil; date and time fields are BCD, as in CuptimeByteUtil.
 */
public class HereByteUtil {

	/**
	 * int to 2 bytes, low byte first
	 */
	public static byte[] int2Byte2bit(int value) {
		return LemonByteUtil.int2Byte2bit(value);
	}

	/**
	 * int to length bytes, low byte first
	 */
	public static byte[] toByteArray(int value, int length) {
		// Bytes beyond length are dropped. Example: 0x12345 with length 2 gives 0x45 then 0x23,
		// and -1 with length 2 gives 0xFF, 0xFF.
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (byte) ((value >> (8 * i)) & 0xFF);
		}
		return result;
	}

	/**
	 * decimal value to BCD, e.g. 45 gives 0x45
	 */
	public static char int2char(int value) {
		return CuptimeByteUtil.int2char(value);
	}

	/**
	 * float to 4 bytes of its IEEE 754 bits, low byte first
	 */
	public static byte[] float2byte(float value) {
		// Example: 1.0f has the bits 0x3F800000, which gives the bytes 0x00, 0x00, 0x80, 0x3F.
		return LemonByteUtil.int2Byte4bit(Float.floatToIntBits(value));
	}

	public static byte[] stringToBytesUTF8(String str) {
		return LemonByteUtil.stringToBytesUTF8(str);
	}

	/**
	 * 4 bytes, low byte first, to int
	 */
	public static int byte2Int4Bit(byte[] value) {
		return LemonByteUtil.byte2Int4Bit(value);
	}

	/**
	 * 2 bytes, low byte first, to int in 0..65535
	 */
	public static int byte2Int2Bit(byte[] value) {
		return LemonByteUtil.byte2Int2Bit(value);
	}

	public static String bytesToStr(byte[] data) {
		return LemonByteUtil.bytesToStr(data);
	}

	/**
	 * Reads the six BCD fields year (from 2000), month, day, hour, minute and second at b[4..9]
	 * of a "DA" frame, e.g. 0x24,0x03,0x05,0x09,0x07,0x30 gives "2024-03-05 09:07:30".
	 */
	public static String Time2String(byte[] b) {
		// b must hold at least ten bytes, and bytes 0 to 3 are skipped. Because the year is read
		// as two BCD digits added to 2000, only 2000 to 2099 can be expressed.
		int year = CuptimeByteUtil.ConvBcd2Dec(b[4]) + 2000;
		int month = CuptimeByteUtil.ConvBcd2Dec(b[5]);
		int day = CuptimeByteUtil.ConvBcd2Dec(b[6]);
		int hour = CuptimeByteUtil.ConvBcd2Dec(b[7]);
		int minute = CuptimeByteUtil.ConvBcd2Dec(b[8]);
		int second = CuptimeByteUtil.ConvBcd2Dec(b[9]);
		// %02d pads single digits, so month 3 prints as 03.
		return String.format("%d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}

	/**
	 * 4 bytes from index, low byte first, to float
	 */
	public static float byte2float(byte[] b, int index) {
		// Each byte is masked with 0xFF before the shift, so a byte such as 0x80 adds 0x80 rather
		// than spreading sign bits into the higher bytes. index + 3 must lie inside b.
		int bits = 0;
		for (int i = 0; i < 4; i++) {
			bits |= (b[index + i] & 0xFF) << (8 * i);
		}
		return Float.intBitsToFloat(bits);
	}
}
