package com.solrania.platform.bluetooth.cuptime2;

import java.io.UnsupportedEncodingException;

/**
 * Cuptime2Util tool, host byte parsing
 *
 */
public class Cuptime2Util {

    /**
     * 4 byte array to int
     *
     * @param res
     * @return
     */
    public static int byte2Int4Bit(byte[] res) {
        // Little-endian. res needs at least 4 bytes, and a res[3] of 0x80 or more gives a negative
        // result.
        int targets = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            targets += (res[i] & 0xff) << shift;
        }
        return targets;
    }
    /**
     * int to 4 byte array
     *
     * @param intIn
     * @return
     */
    public static byte[] int2Byte4bit(int intIn) {
        byte[] ret_val = new byte[4];
        ret_val[3] = (byte) ((intIn >> 24) & 0xFF);
        ret_val[2] = (byte) ((intIn >> 16) & 0xFF);
        ret_val[1] = (byte) ((intIn >> 8) & 0xFF);
        ret_val[0] = (byte) (intIn & 0xFF);
        return ret_val;
    }

    /**
     * int to 2 byte array
     *
     * @param intIn
     * @return
     */
    public static byte[] int2Byte2Bit(int intIn) {
        // Keeps only the low 16 bits, low byte first.
        byte[] ret_val = new byte[2];
        ret_val[1] = (byte) ((intIn >> 8) & 0xFF);
        ret_val[0] = (byte) (intIn & 0xFF);
        return ret_val;
    }

    /**
     * byte to string
     *
     * @param bytes
     * @return
     */
    public static String bytesToStr(byte[] bytes) {
        // "" is returned only if the charset lookup fails. Invalid UTF-8 sequences decode to
        // U+FFFD.
        String str = "";
        try {
            str = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     *
     * 12 bytes starting at index 4 to string
     *
     * @param bytes
     *
     */

    public static String byte2String(byte[] bytes) {
        String str = "";
        for (int i = 0; i < 12; i++) {
            str += (char) bytes[i + 4];
        }
        return str;
    }
    /**
     * 2 byte array (low byte first) to int
     * @param res
     * @return
     */
    public static int byte2Int2BitBig(byte[] res) {
        // Same result as byte2Int2BitSmall: low byte first, in the range 0..65535.
        int targets = 0;
        for (int i = 0; i < 2; i++) {
            int shift = i * 8;
            targets += (res[i] & 0xff) << shift;
        }

        return targets;
    }
    /**
     * 2 byte array (low byte first) to int
     * @param res
     * @return
     */
    public static int byte2Int2BitSmall(byte[] res) {
        int targets = 0;
        for (int i = 0; i < 2; i++) {
            int shift = i * 8;
            targets += (res[i] & 0xff) << shift;
        }

        return targets;
    }

    /**
     *
     * @param arrLen: the length of the returned data
     * @param arrstart: the value of the original data unit vector begins
     * @param arrEnd: end the value of the original data unit vector
     * @param dataType: the type of data in the original data unit vector
     * @param res: original data
     *
     */
    public static final Object praseingData(int arrLen, int arrstart, int arrEnd,
                                   String dataType, byte[] res) {
        // arrEnd - arrstart must not exceed arrLen. If fewer bytes are copied, the remaining
        // entries stay zero.
        byte[] arrByte = new byte[arrLen];

        Object valueInt = null;

        for (int i = arrstart; i < arrEnd; i++) {
            arrByte[i - arrstart] = res[i];

        }

        // Any other type or length returns null, and callers that unbox it to int then throw
        // NullPointerException.
        if ((dataType.equals("int")) && (arrLen == 4)) {

            valueInt = Cuptime2Util.byte2Int4Bit(arrByte);

        } else if (dataType.equals("int") && (arrLen == 2)) {

            valueInt = Cuptime2Util.byte2Int2BitBig(arrByte);
        } else if (dataType.equals("int") && (arrLen == 1)) {
            // A byte of -1 becomes 255 after the correction below.
            int value = arrByte[0];
            if(value<0){
                value+=256;//128-256  ,value add 256 real value,
            }

            valueInt = value;
        }

        return valueInt;
    }

}
