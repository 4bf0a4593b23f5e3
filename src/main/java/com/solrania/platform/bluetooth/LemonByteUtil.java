/*
 * Static helpers convert ints to and from little-endian byte arrays, pack high nibbles into 16-bit
 * values, turn a version byte into a "high.low" string, convert between strings and bytes, and
 * convert date strings to and from seconds since the epoch using SimpleDateFormat in the default
 * time zone. The methods share no state and can be called in any order. Each date method builds
 * its own formatter.
 */
package com.solrania.platform.bluetooth;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * type translation
 *
 */
@SuppressLint("SimpleDateFormat")
public class LemonByteUtil {

    /**
     * int type to 4 byte
     */
    public static byte[] int2Byte4bit(int value) {

        // Little-endian, so the lowest byte goes to index 0; for example 0x12345678 gives {0x78,
        // 0x56, 0x34, 0x12}.
        byte[] result = new byte[4];
        result[3] = (byte) ((value >> 24) & 0xFF);
        result[2] = (byte) ((value >> 16) & 0xFF);
        result[1] = (byte) ((value >> 8) & 0xFF);
        result[0] = (byte) (value & 0xFF);
        return result;
    }

    /**
     * int type to 2 byte
     */
    public static byte[] int2Byte2bit(int value) {

        // Only the low 16 bits survive; for example 70000 (0x11170) gives {0x70, 0x11}, and the
        // leading 1 is dropped.
        byte[] result = new byte[2];
        result[1] = (byte) ((value >> 8) & 0xFF);
        result[0] = (byte) (value & 0xFF);
        return result;
    }

    /**
     * 4 byte type to int type
     */
    public static int byte2Int4Bit(byte[] value) {
        // Index 0 is the lowest byte, and the 0xFF mask stops sign extension of negative bytes.
        // The array needs at least 4 elements, or ArrayIndexOutOfBoundsException is thrown, and a
        // top byte of 0x80 or more gives a negative int.
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result = result + ((value[i] & 0xFF) << (8 * i));
        }
        return result;
    }

    /**
     * 2 byte type to int type
     */
    public static int byte2Int2Bit(byte[] value) {
        // Reads indexes 0 and 1 low-first, so the result is always 0..65535; for example {0x34,
        // 0x12} gives 0x1234.
        int result = 0;
        for (int i = 0; i < 2; i++) {
            result = result + ((value[i] & 0xFF) << (8 * i));
        }
        return result;
    }


    /**
     * high 4 bits of 4 bytes (order 0, 2, 3, 1) to int type; the array is modified
     */
    public static int byte2Int2BitKey(byte[] value) {
        int result = 0;
        // The arithmetic shift of a negative byte brings in sign bits, which the 0x0f mask
        // removes; for example 0xA0 (-96) >> 4 is 0xFA, and after masking it is 0x0A.
        value[0] = (byte) ((value[0] >> 4) & 0x0f);
        value[2] = (byte) ((value[2] >> 4) & 0x0f);
        value[3] = (byte) ((value[3] >> 4) & 0x0f);
        value[1] = (byte) ((value[1] >> 4) & 0x0f);

        // Nibbles are combined in index order 0, 2, 3, 1 from high to low, so high nibbles 1, 2,
        // 3, 4 at indexes 0..3 give 0x1342.
        result = ((value[0] << 12) | (value[2] << 8) | (value[3] << 4) | value[1]);
        return result;
    }

    /**
     * version byte to "high.low" string
     */
    public static String byte2VersionStr(byte hardVersion) {
        // The masks treat the byte as unsigned; for example 0x23 gives "2.3" and 0xA1 (-95) gives
        // "10.1".
        int tempI1 = (hardVersion & 0xF0) >> 4;
        int temp12 = hardVersion & 0x0F;

        StringBuilder sb = new StringBuilder(String.valueOf(tempI1));
        sb.append(".");
        sb.append(temp12);
        return sb.toString();
    }

    public static byte[] stringToBytesUTF8(String str) {
        byte[] b = null;
        try {
            // UTF-8 is a charset that every Java platform must support, so the catch should not
            // run in practice; if it did, null would be returned.
            b = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static byte[] stringToBytes(String str) {
        // Uses the platform default charset, so the bytes can differ from stringToBytesUTF8 for
        // non-ASCII text.
        return str.getBytes();
    }

    /**
     * byte array turn to string
     */
    public static String bytesToStr(byte[] data) {
        // Decodes with the platform default charset.
        String str = new String(data);
        return str;
    }

    /**
     * Combines the high 4 bits of the first 4 chars into one value
     */
    public static int decodeLemonWeight(char[] result) {
        // Unlike byte2Int2BitKey, this keeps index order 0, 1, 2, 3 and leaves the input
        // unchanged; for example high nibbles 1, 2, 3, 4 give 0x1234.
        char[] array = new char[4];
        // high to low 4 bit arrangement
        array[0] = (char) ((result[0] >> 4) & 0x0f);
        array[1] = (char) ((result[1] >> 4) & 0x0f);
        array[2] = (char) ((result[2] >> 4) & 0x0f);
        array[3] = (char) ((result[3] >> 4) & 0x0f);
        // calculation value
        int value = (array[0] << 12) | (array[1] << 8) | (array[2] << 4) | array[3];
        return value;
    }

    /**
     *
     * @param str :yyyy-MM-dd HH:mm:ss
     */
    public static int transferWholeDateStrToSeconds(String str) {

        // If parsing fails, the exception is printed and 0 is returned.
        int time = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = simpleDateFormat.parse(str);
            // Parsing uses the default time zone, and the milliseconds are divided down to whole
            // seconds before being narrowed to int.
            time = (int) (date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static int transferDateStrToSeconds(String str) {

        // A date-only string parses as local midnight of that day.
        int time = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = simpleDateFormat.parse(str);
            time = (int) (date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String transferSecondsToWholeTimeStr(int seconds) {

        // 1000L makes the multiplication long, so seconds * 1000 cannot overflow int; for example
        // 3,000,000 seconds is 3,000,000,000 ms, which is above Integer.MAX_VALUE.
        Date date = new Date(seconds * 1000L);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    // (UTC)to(local)
    @SuppressLint("SimpleDateFormat")
    public static String transferSecondsToDateStr(int seconds) {

        // Formats in the default time zone, so the same seconds can map to different days on
        // devices in different zones.
        Date date = new Date(seconds * 1000L);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    public static String transferSecondsToHMSStr(int seconds) {

        // Keeps only the time of day; the date part of the instant is dropped.
        Date date = new Date(seconds * 1000L);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(date);
    }
}
