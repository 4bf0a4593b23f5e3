/*
 * Implements the protocol for cups that identify as "Cuptime2" or "Seed". It matches devices by
 * type name or scan record, builds outgoing command frames in getData, and decodes replies in
 * analysisData into a Packet whose result type reports what was received. Frames carry the opcode
 * in byte 0 and a payload from byte 4, with multi-byte numbers stored little-endian through
 * Cuptime2Util. Reading drink records keeps state across calls: getData(MSG_RD_DATA) with count at
 * zero empties userRecords, and each reply with a positive time increments count. A reply whose
 * time is not positive hands the list back and resets count.
 */
package com.solrania.platform.bluetooth.cuptime2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattDescriptor;

import com.solrania.platform.bluetooth.BaseDevice;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.Packet;
import com.solrania.platform.entity.drink.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 *
 * Each device needs to inherit BaseDevice basic device class
 *
 */
public class Cuptime2Device extends BaseDevice {
    /**
     * Holds the same UUID text as DESCRIPTOR_STR and is exposed through getCccStr.
     */
    private static final String CCC_STR = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Opcodes are signed Java bytes, so the negative values are those at 0x80 or above when read
     * unsigned; for example -73 is 0xB7. The *_OK and *_CONTINUE values are only placed in a
     * Packet as result types and are never sent.
     */
    public static final byte MSG_CLEAR_DATA = -73;
    public static final byte MSG_CLEAR_OK = -112;
    public static final byte MSG_CTR_BEEP = 81;
    public static final byte MSG_CTR_CAL0 = 83;
    public static final byte MSG_CTR_CAL1 = 84;
    public static final byte MSG_CTR_CAL2 = 85;
    public static final byte MSG_CTR_DISP = 86;
    public static final byte MSG_CTR_MOTOR = 82;
    public static final byte MSG_DEL_DATA = -74;
    public static final byte MSG_GET_BAT = 96;
    public static final byte MSG_GET_CAL = 98;
    public static final byte MSG_GET_CAP = 97;
    public static final byte MSG_GET_TEMP = 99;
    public static final byte MSG_RD_DATA = -75;
    public static final byte MSG_RD_DRINK_INF = -80;
    public static final byte MSG_RD_PREFER_INF = -72;
    public static final byte MSG_RD_RMD_TIME = 23;
    public static final byte MSG_RD_RMD_TIME_OK = -110;
    public static final byte MSG_RD_SN = -77;
    public static final byte MSG_RD_SYSINFO_OK = -120;
    public static final byte MSG_RD_SYS_INF = -79;
    public static final byte MSG_RD_UN = -76;
    public static final byte MSG_RD_USERINFO_OK = -123;
    public static final byte MSG_RD_USERPREFER_OK = -125;
    public static final byte MSG_RD_USERRECORD_CONTINUE = -122;
    public static final byte MSG_RD_USERRECORD_OK = -121;
    public static final byte MSG_RD_USER_INF = -78;
    public static final byte MSG_RESET_TO_DEFAULT = -66;
    public static final byte MSG_SHUTDOWN = -68;
    public static final byte MSG_SHUTDOWN_OK = -119;
    public static final byte MSG_SYS_RESET = -67;
    public static final byte MSG_TEST_HARDWARE_MODEL = -54;
    public static final byte MSG_TEST_HARDWARE_MODEL_OK = -109;
    public static final byte MSG_WR_DATA = -91;
    public static final byte MSG_WR_DRINK_INF = -96;
    public static final byte MSG_WR_PREFER_INF = -88;
    public static final byte MSG_WR_RMD_TIME = 22;
    public static final byte MSG_WR_RMD_TIME_OK = -111;
    public static final byte MSG_WR_SN = -93;
    public static final byte MSG_WR_SYS_INF = -95;
    public static final byte MSG_WR_SYS_OK = -127;
    public static final byte MSG_WR_UN = -92;
    public static final byte MSG_WR_USERPREFER_OK = -124;
    public static final byte MSG_WR_USER_INF = -94;
    public static final byte MSG_WR_USER_OK = -126;

    /**
     * One service carries both a write characteristic for commands and a read characteristic for
     * replies; getDeviceCharacteristic chooses between them.
     */
    public static final UUID waterFlowServiceUUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID waterFlowWriteCharacteristicUUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID waterFlowReadCharacteristicUUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID DESCRIPTOR_STR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Overwritten by a successful isfitByType or isfitBroadcast, and reported by analysisScanData,
     * so it reflects whichever match ran last.
     */
    private String type = "Cuptime2";
    /**
     * The list put into the result Packet is this same object, so starting a later read clears a
     * list that a caller may still hold.
     */
    private ArrayList<Data> userRecords;// drink records read from the cup

    @Override
    public boolean isfitByType(String deviceType) {
        // Matching ignores case, and on a match it also records the type as a side effect.
        if (deviceType.equalsIgnoreCase("Cuptime2")) {
            type = "Cuptime2";
            return true;
        } else if (deviceType.equalsIgnoreCase("Seed")) {
            type = "Seed";
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isfitBroadcast(byte[] scanRecord) {
        // The two-letter tag sits at bytes 29 and 30, so a scan record shorter than 31 bytes
        // throws ArrayIndexOutOfBoundsException.
        if ((scanRecord[29] == 'C') && (scanRecord[30] == 'R')) {
            type = "Cuptime2";
            return true;
        } else if ((scanRecord[29] == 'S') && (scanRecord[30] == 'D')) {
            type = "Seed";
            return true;
        } else {
            return false;
        }
    }

    @Override
    public byte[] getData(byte cmd, HashMap<String, Object> map) {

        //preFill block, leaving space for command. now the default is 4.
        byte[] bs;

        // Read and control commands become a 4-byte frame holding only the opcode; write commands
        // add their payload from index 4.
        switch (cmd) {

            //-----------------------------system message---------------------
            case MSG_RD_SYS_INF:
                bs = new byte[4];
                bs[0] = MSG_RD_SYS_INF;
                break;

            case MSG_SHUTDOWN:
                bs = new byte[4];
                bs[0] = MSG_SHUTDOWN;

                break;

            case MSG_CLEAR_DATA:
                bs = new byte[4];
                bs[0] = MSG_CLEAR_DATA;

                break;

            case MSG_WR_USER_INF:
                // Each map value must be an Integer under its key, since unboxing a missing key
                // throws NullPointerException; parseUserinfo then keeps only the low 8 bits of
                // each value.
                UserInfo userInfo = new UserInfo();
                userInfo.setHeight((Integer) map.get("height"));
                userInfo.setWeight((Integer) map.get("weight"));
                userInfo.setBirthday((Integer) map.get("birthday"));
                userInfo.setGendor((Integer) map.get("gendor"));
                bs = parseUserinfo(userInfo);

                break;

            case MSG_RD_USER_INF:
                bs = new byte[4];
                bs[0] = MSG_RD_USER_INF;
                break;

            case MSG_TEST_HARDWARE_MODEL:
                bs = new byte[4];
                bs[0] = MSG_TEST_HARDWARE_MODEL;
                break;

            case MSG_RD_PREFER_INF:
                bs = new byte[4];
                bs[0] = MSG_RD_PREFER_INF;
                break;

            case MSG_WR_PREFER_INF:
                // The value must be a UserPrefer or the cast throws; if it is null,
                // parseUserPrefer returns null.
                UserPrefer userPrefer = (UserPrefer) map.get("userPrefer");
                bs = parseUserPrefer(userPrefer);
                break;

            case MSG_RD_DATA:

                // a new read starts with an empty record list
                if (count == 0) {
                    // While count is non-zero a read is in progress, so a repeated request keeps
                    // the records already gathered.
                    if (userRecords == null) {
                        userRecords = new ArrayList<Data>();
                    } else {
                        userRecords.clear();
                    }
                }
                bs = new byte[4];
                bs[0] = MSG_RD_DATA;
                // The Integer start time is written little-endian into bytes 4-7 of an 18-byte
                // frame; for example 0x01020304 gives 04 03 02 01.
                int bsdate = (Integer) map.get("time");
                byte[] bsdBy = Cuptime2Util.int2Byte4bit(bsdate);
                bs = new byte[18];
                bs[0] = MSG_RD_DATA;
                // add startTime
                bs[4] = bsdBy[0];
                bs[5] = bsdBy[1];
                bs[6] = bsdBy[2];
                bs[7] = bsdBy[3];
                break;

            case MSG_RD_RMD_TIME:
                bs = new byte[4];
                bs[0] = MSG_RD_RMD_TIME;
                break;

            case MSG_WR_RMD_TIME:
                bs = new byte[18];
                bs[0] = MSG_WR_RMD_TIME;
                // Each bound is cut to 16 bits and written little-endian, start at 4-5 and end at
                // 6-7, the same positions analysisData reads back for MSG_RD_RMD_TIME.
                int bsstart = (Integer) map.get("startTime");
                int st = (Integer) map.get("endTime");
                byte[] bssBy = Cuptime2Util.int2Byte2Bit(bsstart);
                byte[] bstBy = Cuptime2Util.int2Byte2Bit(st);
                bs[4] = bssBy[0];
                bs[5] = bssBy[1];
                bs[6] = bstBy[0];
                bs[7] = bstBy[1];
                break;

            case MSG_WR_SYS_INF:
               // The "minute" value goes into the CupInfo volume field, so parseCupInfo writes it
               // as 16 bits at bytes 8-9.
               int system_time = (Integer) map.get("system_time");
               int minute = (Integer) map.get("minute");

                CupInfo cupInfo = new CupInfo();
                cupInfo.setDate(system_time);
                cupInfo.setVolCapcity(minute);
                bs = parseCupInfo(cupInfo);
                break;

            //--------------------------remaining------------------------------
            default:
                // Any opcode not listed returns Android's notification-enable descriptor value
                // instead of a command frame.
                bs = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                break;
        }

        return bs;
    }

    @Override
    public Packet analysisData(byte[] scanRecord) {

        Packet packet = new Packet();
        // Dispatches on byte 0 of the reply; an unknown opcode returns a Packet with no result
        // type or map set.
        switch (scanRecord[0]) {

            case MSG_SHUTDOWN:
                packet.setResultType(MSG_SHUTDOWN_OK);
                break;

            case MSG_TEST_HARDWARE_MODEL:
                // The hardware number is the four little-endian bytes at 8-11, so the reply must
                // be at least 12 bytes long.
                byte[] bs = new byte[4];
                bs[0] = scanRecord[8];
                bs[1] = scanRecord[9];
                bs[2] = scanRecord[10];
                bs[3] = scanRecord[11];

                int hardNo = Cuptime2Util.byte2Int4Bit(bs);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("hardNo", hardNo);
                packet.setMap(map);
                packet.setResultType(MSG_TEST_HARDWARE_MODEL_OK);
                break;

            case MSG_RD_SYS_INF:
                // CupInfo reads fixed offsets up to index 17, so the reply must hold at least 18
                // bytes.
                CupInfo cupInfo = new CupInfo(scanRecord);
                HashMap<String, Object> infoMap = new HashMap<String, Object>();
                infoMap.put("cupinfo", cupInfo);
                packet.setMap(infoMap);
                packet.setResultType(MSG_RD_SYSINFO_OK);
                break;

            case MSG_RD_USER_INF:
                packet.setResultType(MSG_RD_USERINFO_OK);
                break;

            case MSG_WR_SYS_INF:
                packet.setResultType(MSG_WR_SYS_OK);
                break;

            case MSG_WR_USER_INF:
                packet.setResultType(MSG_WR_USER_OK);
                break;

            case MSG_RD_PREFER_INF:
                UserPrefer userPrefer = new UserPrefer(scanRecord);
                HashMap<String, Object> preMap = new HashMap<String, Object>();
                preMap.put("userPrefer", userPrefer);
                packet.setMap(preMap);
                packet.setResultType(MSG_RD_USERPREFER_OK);
                break;

            case MSG_WR_PREFER_INF:
                packet.setResultType(MSG_WR_USERPREFER_OK);
                break;

            case MSG_RD_RMD_TIME:
                // timeBs is reused for both values, and each result is 0..65535.
                byte[] timeBs = new byte[2];
                timeBs[0] = scanRecord[4];
                timeBs[1] = scanRecord[5];
                int startTime = Cuptime2Util.byte2Int2BitSmall(timeBs);
                timeBs[0] = scanRecord[6];
                timeBs[1] = scanRecord[7];
                int endTime = Cuptime2Util.byte2Int2BitSmall(timeBs);
                HashMap<String, Object> rmdMap = new HashMap<String, Object>();
                rmdMap.put("startTime", startTime);
                rmdMap.put("endTime", endTime);

                packet.setMap(rmdMap);
                packet.setResultType(MSG_RD_RMD_TIME_OK);
                break;

            case MSG_WR_RMD_TIME:
                packet.setResultType(MSG_WR_RMD_TIME_OK);
                break;

            case MSG_RD_DATA:

                Data calendar = new Data(scanRecord);
                // Long.parseLong throws NumberFormatException if the record's time string is not
                // numeric.
                if (Long.parseLong(calendar.getTime()) > 0) {
                    count++;
                    long currentTime=Long.parseLong(calendar.getTime());
                    // Records at or before the reference seconds from getTimeToIndex still raise
                    // count but are not stored. Adding needs userRecords, which stays null until
                    // getData(MSG_RD_DATA) has run.
                    long minTime=getTimeToIndex();
                    if(currentTime>minTime) {
                        userRecords.add(calendar);
                    }
                    packet.setResultType(MSG_RD_USERRECORD_CONTINUE);
                } else { // a record without time is the last packet

                    // Resetting lets the next getData(MSG_RD_DATA) start with an emptied list.
                    count = 0;
                    HashMap<String, Object> calendarMap = new HashMap<String, Object>();
                    calendarMap.put("data", userRecords);
                    packet.setMap(calendarMap);
                    packet.setResultType(MSG_RD_USERRECORD_OK);
                }
                break;

            case MSG_CLEAR_DATA:
                packet.setResultType(MSG_CLEAR_OK);

                break;

            default:

                break;
        }

        return packet;
    }

    // number of records received in the current read
    private int count = 0;

    @Override
    public Packet analysisScanData(byte[] scanRecord, BluetoothDevice device) {
        Packet packet = new Packet();
        // Every scan match is reported as MSG_DEVICE_FOUND with the type left by the last isfit
        // call; the scan record itself is not read here.
        packet.setResultType(BluetoothCmdRed.MSG_DEVICE_FOUND.getValue());
        packet.setDeviceType(type);
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("device", device);
        map.put("here_address", device.getAddress());
        map.put("name", device.getName());
        packet.setMap(map);

        return packet;
    }

    @Override
    public UUID getDeviceService(byte cmd) {
            // All commands share one service whatever cmd is.
            return waterFlowServiceUUID;
    }

    public static String getCccStr() {

        return CCC_STR;
    }

    @Override
    public UUID getDeviceCharacteristic(byte cmd) {
        // cmd 0 selects the read characteristic, and any other value selects the write one.
        if (cmd == 0) {
            return waterFlowReadCharacteristicUUID;
        }
        return waterFlowWriteCharacteristicUUID;
    }

    private byte[] parseCupInfo(Object obj) {
        // Returns null for anything that is not a CupInfo. Otherwise it builds an 18-byte frame
        // with date at 4-7, volume at 8-9, and every other payload byte zero.
        byte[] b = null;
        if ((null != obj) && (obj instanceof CupInfo)) {

            CupInfo cupInfo = (CupInfo) obj;
            b = new byte[18];
            b[0] = MSG_WR_SYS_INF;

            // Date
            byte[] by = Cuptime2Util.int2Byte4bit(cupInfo.getDate());
            b[4] = by[0];
            b[5] = by[1];
            b[6] = by[2];
            b[7] = by[3];
            // volume
            by = Cuptime2Util.int2Byte2Bit(cupInfo.getVolCapcity());
            b[8] = by[0];
            b[9] = by[1];
        }
        return b;
    }

    private byte[] parseUserinfo(Object obj) {
        byte[] b = null;
        if ((null != obj) && (obj instanceof UserInfo)) {

            UserInfo userInfo = (UserInfo) obj;
            // The (byte) casts keep the low 8 bits, so weight 300 is sent as 44.
            b = new byte[20];
            b[0] = MSG_WR_USER_INF;
            b[4] = (byte) userInfo.getWeight();
            b[5] = (byte) userInfo.getHeight();
            b[6] = (byte) userInfo.getBirthday();
            b[7] = (byte) userInfo.getGendor();
        }
        return b;
    }

    private byte[] parseUserPrefer(Object obj) {
        byte[] b = null;
        if ((null != obj) && (obj instanceof UserPrefer)) {

            UserPrefer userPrefer = (UserPrefer) obj;
            // The 20-byte frame holds four 16-bit little-endian fields at 4-11 and six single-byte
            // fields at 12-17; bytes 1-3 and 18-19 stay zero.
            b = new byte[20];
            b[0] = MSG_WR_PREFER_INF;
            byte[] by = Cuptime2Util.int2Byte2Bit(userPrefer.getWaterTimeOut());
            b[4] = by[0];
            b[5] = by[1];

            by = Cuptime2Util.int2Byte2Bit(userPrefer.getDrinkPara());
            b[6] = by[0];
            b[7] = by[1];

            by = Cuptime2Util.int2Byte2Bit(userPrefer.getDrinkGoal());
            b[8] = by[0];
            b[9] = by[1];

            by = Cuptime2Util.int2Byte2Bit(userPrefer.getExercise());

            b[10] = by[0];
            b[11] = by[1];
            b[12] = (byte) userPrefer.getDrinkPlan();
            b[13] = (byte) userPrefer.getRmdMode();
            b[14] = (byte) userPrefer.getEnvTemp();
            b[15] = (byte) userPrefer.getEnvHummidity();
            b[16] = (byte) userPrefer.getHeartRate();
            b[17] = (byte) (userPrefer.getBodyType());

        }
        return b;
    }
    public long getTimeToIndex() {
        // The fixed string is parsed on every call in the default time zone; if parsing failed,
        // the Calendar would keep the current time instead.
        String queryDate = "2015-01-01 00:00:00";
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(queryDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Divided to seconds so it can be compared with the record times in analysisData.
        long HHmmss = calendar.getTimeInMillis() /1000;
        return HHmmss;
    }

}
