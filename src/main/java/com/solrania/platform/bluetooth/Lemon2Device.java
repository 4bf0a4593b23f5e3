/*
 * Reads Bluetooth LE advertisements, builds command frames and decodes command replies and
 * streamed weight records for the "lemon2" device type, and returns each result as a Packet whose
 * result type and map keys tell the caller what arrived. Scanning goes through isfitBroadcast and
 * then analysisScanData. Commands are built by getData and sent on the service and characteristic
 * that getDeviceService and getDeviceCharacteristic pick, and replies come back through
 * analysisData, matched on their first byte. Fetching all records keeps state across calls: the
 * start reply resets weightArray, analysisWeightData appends each record to it, and a four-byte
 * notification hands the whole array back as JSON text.
 */
package com.solrania.platform.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.solrania.platform.common.Packet;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device handler for "lemon2"; it only works on byte layouts, and the GATT connection is set up by
 * code that calls these overrides.
 */
public class Lemon2Device extends BaseDevice {
	/**
	 * Service UUID string; every command, whatever its type, goes through this service (see
	 * getDeviceService).
	 */
	public final static String SERVICE_STR = "0000FFB0-0000-1000-8000-00805f9b34fb";
	/**
	 * Characteristic used for every command except the one code that getDeviceCharacteristic
	 * routes to the data characteristic.
	 */
	public final static String CHARAC_COMMEND_STR = "0000FFB1-0000-1000-8000-00805f9b34fb";
	public final static String CHARAC_DATA_STR = "0000FFB2-0000-1000-8000-00805f9b34fb";
	/**
	 * UUID 0x2902 is the standard Client Characteristic Configuration descriptor, which is written
	 * to turn on notifications.
	 */
	public static final String DESCRIPTOR_STR = "00002902-0000-1000-8000-00805f9b34fb";
	
	private static final UUID HRP_SERVICE = UUID.fromString(SERVICE_STR);
	private static final UUID U_COMMEND_CHARAC = UUID.fromString(CHARAC_COMMEND_STR);
	private static final UUID U_DATA_CHARAC = UUID.fromString(CHARAC_DATA_STR);
	private static final UUID CCC = UUID.fromString(DESCRIPTOR_STR);
	
	/**
	 * Collects the records of one "get all records" transfer. It is replaced when the start reply
	 * arrives in analysisData, filled by analysisWeightData, and serialized when the finish
	 * notification arrives.
	 */
	private JSONArray weightArray = new JSONArray();
	
	@Override
	public boolean isfitBroadcast(byte[] broadcast) {
		// The length check makes sure indexes 2 and 4 exist before they are read.
		if (broadcast == null || broadcast.length < 5) return false;
		// Two advertisement signatures are accepted, the old and the new format that
		// analysisScanData tells apart by the same two bytes; 19 and 1 here are the 0x13 and 0x01
		// tested there.
		if((broadcast[2] == -76 && broadcast[4] == -79) ||(broadcast[2] == 19 && broadcast[4] == 1)) return true;
		return false;
	}

	@Override
	public Packet analysisScanData(byte[] broadcast, BluetoothDevice device) {
		// Index 6 holds the message subtype, so at least 7 bytes are needed; each subtype below
		// also checks for the longer length its fields need.
		if (broadcast == null || broadcast.length < 7) {
			return null;
		}
		// Old format: weights are 2 bytes at indexes 7-8. The new format below reads them as 4
		// bytes at 7-10 through a different converter.
		if(broadcast[2] == -76 && broadcast[4] == -79) {//旧状态机
			// Subtype 0x01 is a discovery beacon; 16 bytes covers the power byte at 7 and the 8
			// name bytes at 8-15.
			if(broadcast[6] == 0x01 && broadcast.length >= 16) {
				// String.valueOf on a byte gives a signed decimal, so a raw value above 127 shows
				// as negative text.
				String power = String.valueOf(broadcast[7]);
				byte[] name_arr = new byte[8];
				for (int j = 0; j < name_arr.length; j++) {
					name_arr[j] = broadcast[j + 8];
				}
				String SN = LemonByteUtil.bytesToStr(name_arr);
				
				Packet packet = new Packet();
				// Only this subtype sets the device type and puts the BluetoothDevice itself in
				// the map, so the caller can connect from it.
				packet.setResultType(BluetoothCmdRed.MSG_DEVICE_FOUND.getValue());
				packet.setDeviceType("lemon2");
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ln2_address",device.getAddress());
				map.put("device", device);
				map.put("ln2_power", power);
				map.put("name", SN);
				packet.setMap(map);				
				
				return packet;
			} else if(broadcast[6] == 0x02 && broadcast.length >= 31) {
				byte[] resultTemp_arr = new byte[] {broadcast[7], broadcast[8]};
				int temp = LemonByteUtil.byte2Int2Bit(resultTemp_arr);
				// The raw value is in tenths, so a raw 653 becomes 65.3f and the text "65.3".
				String resultTemp = String.valueOf(((float)temp)/10);
				
				byte[] name_arr = new byte[8];
				for (int j = 0; j < name_arr.length; j++) {
					name_arr[j] = broadcast[j + 23];
				}
				String SN = LemonByteUtil.bytesToStr(name_arr);
				
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_TEMP_WEIGHT.getValue());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ln2_resultTemp", resultTemp);
				map.put("name", SN);
				packet.setMap(map);	
				return packet;
				
			} else if(broadcast[6] == 0x03 && broadcast.length >= 31) {
				byte[] resultLock_arr = new byte[] {broadcast[7],broadcast[8]};
				int lock = LemonByteUtil.byte2Int2Bit(resultLock_arr);
				String resultLock = String.valueOf(((float)lock)/10);
				String power = String.valueOf(broadcast[18]);
				byte[] name_arr = new byte[8];
				for (int j = 0; j < name_arr.length; j++) {
					name_arr[j] = broadcast[j + 23];
				}
				String SN = LemonByteUtil.bytesToStr(name_arr);
				
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_LOCK_WEIGHT.getValue());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ln2_resultLock", resultLock);
				map.put("ln2_power", power);
				map.put("name", SN);
				packet.setMap(map);	
				
				return packet;
			} 
			
		} else if(broadcast[2] == 0x13 && broadcast[4] ==0x01) {//新状态机
			if(broadcast[6] == 0x01 && broadcast.length >= 16) {
				String power = String.valueOf(broadcast[7]);
				byte[] name_arr = new byte[8];
				for (int j = 0; j < name_arr.length; j++) {
					name_arr[j] = broadcast[j + 8];
				}
				String SN = LemonByteUtil.bytesToStr(name_arr);
				
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_DEVICE_FOUND.getValue());
				packet.setDeviceType("lemon2");
				
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Concatenating with "" turns a null address into the text "null" and not a null
				// value; the old-format branch stores the address as it is.
				map.put("ln2_address",""+(device.getAddress()));
				map.put("device", device);
				map.put("ln2_power", power);
				map.put("name", SN);
				packet.setMap(map);	
				
				return packet;
			} else if(broadcast[6] == 0x02 && broadcast.length >= 31) {
				byte[] resultTemp_arr = new byte[] {broadcast[7], broadcast[8], broadcast[9], broadcast[10]};
				// Four bytes go to byte2Int2BitKey here, not the two-byte converter of the old
				// format; the result is again divided by 10 for one decimal place.
				int temp = LemonByteUtil.byte2Int2BitKey(resultTemp_arr);
				String resultTemp = String.valueOf(((float)temp)/10);
				
				byte[] name_arr = new byte[8];
				for (int j = 0; j < name_arr.length; j++) {
					name_arr[j] = broadcast[j + 23];
				}
				String SN = LemonByteUtil.bytesToStr(name_arr);
				
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_TEMP_WEIGHT.getValue());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ln2_resultTemp", resultTemp);
				map.put("name", SN);
				packet.setMap(map);	
				return packet;
				
			} else if(broadcast[6] == 0x03 && broadcast.length >= 31) {
				byte[] resultLock_arr = new byte[] {broadcast[7], broadcast[8], broadcast[9], broadcast[10]};
				int lock = LemonByteUtil.byte2Int2BitKey(resultLock_arr);
				String resultLock = String.valueOf(((float)lock)/10);
				// The power byte is read only for locked readings, in both formats.
				String power = String.valueOf(broadcast[18]);
				byte[] name_arr = new byte[8];
				for (int j = 0; j < name_arr.length; j++) {
					name_arr[j] = broadcast[j + 23];
				}
				String SN = LemonByteUtil.bytesToStr(name_arr);
				
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_LOCK_WEIGHT.getValue());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ln2_resultLock", resultLock);
				map.put("ln2_power", power);
				map.put("name", SN);
				packet.setMap(map);	
				
				return packet;
			} 
		}

		// Unknown signatures or subtypes produce no packet, and callers must handle null.
		return null;
	}

	@Override
	public boolean isfitByType(String deviceType) {
		// Exact and case-sensitive match on the type string that analysisScanData sets on
		// discovery packets.
		if (deviceType.equals("lemon2")) {
			return true;
		}
		return false;
	}

	@Override
	public byte[] getData(byte commandtype, HashMap<String, Object> param) {

		// The checks below are separate ifs and not an else-if chain, so a command code that
		// matches none of them leaves data null, and that null is returned.
		byte[] data = null;

		if (commandtype == BluetoothCmd.COMM_TIME_SYNC_INQUIRE.getValue()) {
			// Seconds since the Unix epoch, truncated to int and packed into 4 bytes after the
			// command byte, giving a 5-byte frame.
			int seconds = (int)(System.currentTimeMillis() / 1000); //1970以来的秒数
			byte[] seconds_arr = LemonByteUtil.int2Byte4bit(seconds);
			
			byte[] update = {  
					BluetoothCmd.COMM_TIME_SYNC_INQUIRE.getValue(), 
					seconds_arr[0], 
					seconds_arr[1], 
					seconds_arr[2], 
					seconds_arr[3] 
			};
			data = update;
		} 
		if (commandtype == BluetoothCmd.COMM_GET_MODULE_CURRENT_TIME.getValue()) {
			byte[] update = { 
					BluetoothCmd.COMM_GET_MODULE_CURRENT_TIME.getValue() 
			};
			data = update;
		} 
		// Same 5-byte layout as the inquiry, with a fresh timestamp taken at build time.
		if (commandtype == BluetoothCmd.COMM_TIME_SYNC_CONFIRM.getValue()) {
			int seconds = (int)(System.currentTimeMillis() / 1000);
			byte[] seconds_arr = LemonByteUtil.int2Byte4bit(seconds);
			
			byte[] update = { 
					BluetoothCmd.COMM_TIME_SYNC_CONFIRM.getValue(), 
					seconds_arr[0], 
					seconds_arr[1], 
					seconds_arr[2], 
					seconds_arr[3] 
			};
			data = update;
		} 

		if (commandtype == BluetoothCmd.COMM_GET_FIRMWARE_VERSION.getValue()) {
			byte[] update = { 
					BluetoothCmd.COMM_GET_FIRMWARE_VERSION.getValue() 
			 };
			data = update;
		} 
		// Frame is the command byte followed by the serial number bytes, so its length is the
		// string's byte length plus one. A missing "snStr" parameter leads into stringToBytes with
		// null.
		if (commandtype == BluetoothCmd.COMM_WRITE_SERIAL_NUMBER.getValue()) {//写入SN
			String snStr = (String) param.get("snStr");
			byte[] snByte = LemonByteUtil.stringToBytes(snStr);
			
			byte[] sn = new byte[snByte.length + 1];
			sn[0] = BluetoothCmd.COMM_WRITE_SERIAL_NUMBER.getValue();
			for (int i = 0; i < snByte.length; i++) {
				sn[i+1] = snByte[i];
			}
			data = sn;
		}
		if (commandtype == BluetoothCmd.COMM_READ_SERIAL_NUMBER.getValue()) {
			byte[] update = { 
					BluetoothCmd.COMM_READ_SERIAL_NUMBER.getValue() 
			};
			data = update;
		} 
		if (commandtype == BluetoothCmd.COMM_SET_MODULE_NAME.getValue()) {
			String name = (String) param.get("name");
			// The module name is encoded as UTF-8, so characters outside ASCII take more than one
			// byte each and make the frame longer.
			byte[] name_byte = LemonByteUtil.stringToBytesUTF8(name);
			byte[] commendata = new byte[name_byte.length + 1];
			commendata[0] = BluetoothCmd.COMM_SET_MODULE_NAME.getValue();
			for (int i = 0; i < name_byte.length; i++) {
				commendata[i+1] = name_byte[i];		
			}
			data = commendata;
		}
		if (commandtype == BluetoothCmd.COMM_CONFIG_WEIGHING_MODE.getValue()) {
			// The unboxing casts require Byte values under "unitByte" and "runMode"; an Integer
			// there throws ClassCastException, and a missing key throws NullPointerException.
			byte unitByte =(Byte) param.get("unitByte");
			byte runMode = (Byte) param.get("runMode");
			byte[] update = { 
					BluetoothCmd.COMM_CONFIG_WEIGHING_MODE.getValue(),
					unitByte,
					runMode
			};
			data = update;		

		}
		if (commandtype == BluetoothCmd.COMM_GET_ALL_RECORD.getValue()) {
			byte[] update = { 
					BluetoothCmd.COMM_GET_ALL_RECORD.getValue() 
			 };
			data = update;
		} 
		if (commandtype == BluetoothCmd.COMM_DELETE_RECORD_BY_WEIGHT.getValue()) {
			float weight_base =(Float) param.get("weightBase");
			float weight_scope =(Float) param.get("weightScope");

			// Weights go over the wire in tenths, and the cast truncates: 65.37f becomes 653.7 and
			// then 653. Each value is packed into 2 bytes.
			int weightBase = (int) (weight_base * 10);
			int weightScope = (int) (weight_scope * 10);

			// Layout: command byte, base weight (bytes 1-2), then scope (bytes 3-4).
			byte[] update = new byte[5];
			
			update[0] = BluetoothCmd.COMM_DELETE_RECORD_BY_WEIGHT.getValue();
			
			byte[] weightBase_byte = LemonByteUtil.int2Byte2bit(weightBase);
			byte[] weightScope_byte = LemonByteUtil.int2Byte2bit(weightScope);
			
			update[1] = weightBase_byte[0];
			update[2] = weightBase_byte[1];
			
			update[3] = weightScope_byte[0];
			update[4] = weightScope_byte[1];
			
			data = update;
		}
		if (commandtype == BluetoothCmd.COMM_DELETE_RECORD_BY_TIME.getValue()) {
			String startTime = (String) param.get("minDate");
			String endTime = (String) param.get("maxDate");

			// Layout: command byte, start seconds (bytes 1-4), end seconds (bytes 5-8).
			byte[] update = new byte[9];
			update[0] = BluetoothCmd.COMM_DELETE_RECORD_BY_TIME.getValue();
			
			byte[] startTime_arr = null;
			byte[] endTime_arr = null;
			
			// The string length picks the parser: when both strings have at most 10 characters
			// they are parsed as date-only strings, and otherwise both go to the parser for a full
			// date and time. Mixing one short and one long string sends both to the full parser.
			if (startTime.length() < 11 && endTime.length() < 11) {
				int start = LemonByteUtil.transferDateStrToSeconds(startTime);
				startTime_arr = LemonByteUtil.int2Byte4bit(start);
				int end = LemonByteUtil.transferDateStrToSeconds(endTime);
				endTime_arr = LemonByteUtil.int2Byte4bit(end);
			} else {
				int start = LemonByteUtil.transferWholeDateStrToSeconds(startTime);
				startTime_arr = LemonByteUtil.int2Byte4bit(start);
				int end = LemonByteUtil.transferWholeDateStrToSeconds(endTime);
				endTime_arr = LemonByteUtil.int2Byte4bit(end);
			}
			
			for (int i = 0; i < startTime_arr.length; i++) {
				update[i + 1] = startTime_arr[i];
			}
			for (int i = 0; i < endTime_arr.length; i++) {
				update[i + 5] = endTime_arr[i];
			}
			data = update;
		}

		return data;
	}

	@Override
	public Packet analysisData(byte[] data) {
		// The first byte names the command being answered. Each branch checks the length its
		// fields need and returns null when the array is too short.
		if (data == null || data.length == 0) {
			return null;
		}
		if (data[0] == BluetoothCmd.COMM_TIME_SYNC_INQUIRE.getValue()) {
			// 13 bytes: the command byte plus three 4-byte integers, the current time at 1-4, the
			// delete time at 5-8 and the delete count at 9-12.
			if (data.length < 13) {
				return null;
			}
			byte[] time_arr = new byte[4];
			byte[] deleteTime_arr = new byte[4];
			byte[] deleteNum_arr = new byte[4];
			for (int i = 0; i < time_arr.length; i++) {
				time_arr[i] = data[i+1];
			}
			for (int i = 0; i < deleteTime_arr.length; i++) {
				deleteTime_arr[i] = data[i+5];
			}
			for(int i = 0; i < deleteNum_arr.length; i++){
				deleteNum_arr[i] = data[i+9];
			}
			
 			int time = LemonByteUtil.byte2Int4Bit(time_arr);
 			int deleteTime = LemonByteUtil.byte2Int4Bit(deleteTime_arr);
 			int deleteNum = LemonByteUtil.byte2Int4Bit(deleteNum_arr);
 			
			String currentTimeStr = LemonByteUtil.transferSecondsToWholeTimeStr(time);
			String deleteTimeStr = LemonByteUtil.transferSecondsToWholeTimeStr(deleteTime);
			
			Packet packet = new Packet();
			packet.setResultType(BluetoothCmdRed.MSG_LM2_TIME_SYNC_INQUIRE_RESP_OK.getValue());
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ln2_currentTimeStr", currentTimeStr);
			map.put("ln2_deleteTimeStr", deleteTimeStr);
			// The delete count is stored as an Integer, while both times are formatted strings.
			map.put("ln2_deleteNum", deleteNum);
			packet.setMap(map);		
			
			return packet;
		} else if (data[0] == BluetoothCmd.COMM_TIME_SYNC_CONFIRM.getValue()) {
			if (data.length < 2) {
				return null;
			}
			// Only status 0x00 produces a packet; any other status leaves the if chain and returns
			// the null at the end.
			if (data[1] == 0x00) {
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_TIME_SYNC_CONFIRM_RESP_OK.getValue());
				
				return packet;
			}
		} else if (data[0] == BluetoothCmd.COMM_GET_MODULE_CURRENT_TIME.getValue()) {
			if (data.length < 5) {
				return null;
			}
			byte[] current_time = new byte[4];
			for (int i = 0; i < current_time.length; i++) {
				current_time[i] = data[i+1];
			}
			int seconds = LemonByteUtil.byte2Int4Bit(current_time);
			String currentTime = LemonByteUtil.transferSecondsToWholeTimeStr(seconds);
			
			Packet packet = new Packet();
			packet.setResultType(BluetoothCmdRed.MSG_LM2_GET_MODULE_CURRENT_TIME.getValue());
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ln2_currentTime", currentTime);
			packet.setMap(map);	
				
			return packet;
		} else if (data[0] == BluetoothCmd.COMM_GET_FIRMWARE_VERSION.getValue()) {
			if (data.length < 2) {
				return null;
			}
			// A single version byte is turned into text by byte2VersionStr.
			String version = LemonByteUtil.byte2VersionStr(data[1]);
			
			Packet packet = new Packet();
			packet.setResultType(BluetoothCmdRed.MSG_LM2_GET_FIRMWARE_VERSION.getValue());
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ln2_version", version);
			packet.setMap(map);	
			
			return packet;
		} else if (data[0] == BluetoothCmd.COMM_WRITE_SERIAL_NUMBER.getValue()) {
			if (data.length < 2) {
				return null;
			}
			// 0x00 means success and 0x01 failure; any other status byte gives null.
			if (data[1] == 0x00) {
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_WRITE_SN_SUCCESS.getValue());
				
				return packet;
			} else if (data[1] == 0x01) {
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_WRITE_SN_FAILURE.getValue());
				
				return packet;
			}
		} else if (data[0] == BluetoothCmd.COMM_READ_SERIAL_NUMBER.getValue()) {
			// There is no minimum length here beyond the non-empty check above: a 1-byte reply
			// gives an empty serial array.
			byte[] sn_arr = new byte[data.length-1];
			for (int i = 0; i < sn_arr.length; i++) {
				sn_arr[i] = data[i+1];
			}
			String sn = LemonByteUtil.bytesToStr(sn_arr);
			
			Packet packet = new Packet();
			packet.setResultType(BluetoothCmdRed.MSG_LM2_GET_SN.getValue());
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ln2_sn", sn);
			packet.setMap(map);	
			
			return packet;
		} else if (data[0] == BluetoothCmd.COMM_SET_MODULE_NAME.getValue()) {
			if (data.length < 2) {
				return null;
			}
			if (data[1] == 0x00) {
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_WRITE_NAME_SUCCESS.getValue());
				
				return packet;
			} else if (data[1] == 0x01) {
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_WRITE_NAME_FAILURE.getValue());
				
				return packet;
			}
		} else if (data[0] == BluetoothCmd.COMM_CONFIG_WEIGHING_MODE.getValue()) {
			if (data.length < 2) {
				return null;
			}
			if (data[1] == 0x00) {
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_SET_WEIGH_MODE_SUCCESS.getValue());
				
				return packet;
			} else if (data[1] == 0x01) {
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_SET_WEIGH_MODE_FAILURE.getValue());
				
				return packet;
			}
		} else if (data[0] == BluetoothCmd.COMM_GET_ALL_RECORD.getValue()) {
			// Status at index 1 and a 4-byte record count at indexes 2-5, so 6 bytes are needed
			// even for the "no record" status, whose count is not used.
			if (data.length < 6) {
				return null;
			}
			byte[] recordNum_arr = new byte[4];
			for (int i = 0; i < recordNum_arr.length; i++) {
				recordNum_arr[i] = data[i+2];
			}
			int recordNum = LemonByteUtil.byte2Int4Bit(recordNum_arr);
			
			if(data[1] == 0x00) {//开始传输
				Log.i("info","获取全部记录开始");
				// This start response creates a new weightArray. Records are appended to it
				// until the 4-byte finish notification.
				weightArray = new JSONArray();
				
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_GET_ALL_RECORD_START.getValue());
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ln2_recordNum", recordNum);
				packet.setMap(map);	
				
				return packet;
				
			} else if (data[1] == 0x01) {//正在进行中
				// Status 0x01 reports that an earlier transfer is still running; weightArray is
				// left as it is, so records of that transfer keep building up.
				Log.i("info", "上次获取记录还在进行中");
				
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_PRE_IS_STILL_BUSY.getValue());
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ln2_recordNum", recordNum);
				packet.setMap(map);	
				
				return packet;
				
			} else if (data[1] == 0x02) {//模块当前没有记录
				Log.i("info", "模块当前没有记录");
				Packet packet = new Packet();
				packet.setResultType(BluetoothCmdRed.MSG_LM2_NO_RECORD.getValue());
				
				return packet;
			}
		} else if (data[0] == BluetoothCmd.COMM_DELETE_RECORD_BY_WEIGHT.getValue()) {
			// Both delete replies share one layout: a 4-byte count at indexes 1-4 and the same
			// result type.
			if (data.length < 5) {
				return null;
			}
			byte[] deleteCount_arr = new byte[4];
			for (int i = 0; i < deleteCount_arr.length; i++) {
				deleteCount_arr[i] = data[i+1];
			}
			
			int deleteCount = LemonByteUtil.byte2Int4Bit(deleteCount_arr);
			
			Packet packet = new Packet();
			packet.setResultType(BluetoothCmdRed.MSG_LM2_DELETE_COUNT.getValue());
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ln2_deleteCount", deleteCount);
			packet.setMap(map);	
			
			return packet;
		} else if (data[0] == BluetoothCmd.COMM_DELETE_RECORD_BY_TIME.getValue()) {
			if (data.length < 5) {
				return null;
			}
			byte[] deleteCount_arr = new byte[4];
			for (int i = 0; i < deleteCount_arr.length; i++) {
				deleteCount_arr[i] = data[i+1];
			}
			
			int deleteCount = LemonByteUtil.byte2Int4Bit(deleteCount_arr);
			
			Packet packet = new Packet();
			packet.setResultType(BluetoothCmdRed.MSG_LM2_DELETE_COUNT.getValue());
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ln2_deleteCount", deleteCount);
			packet.setMap(map);	
			
			return packet;
		}
		return null;
	}

	@Override
	public Packet analysisWeightData(byte[] data) {
		if (data == null) {
			return null;
		}
		// Exactly 4 bytes signals the end of a transfer, and any other length is read as one
		// record: 4 bytes of seconds followed by 2 bytes of weight in tenths. Lengths 5 and below,
		// other than 4, are dropped.
		if (data.length != 4) {
			if (data.length < 6) {
				return null;
			}
			byte[] time_arr = new byte[4];
			for (int i = 0; i < time_arr.length; i++) {
				time_arr[i] = data[i];
			}
			byte[] weight_arr = new byte[2];
			for (int j = 0; j < weight_arr.length; j++) {
				weight_arr[j] = data[j+4];
			}
	
			int time = LemonByteUtil.byte2Int4Bit(time_arr);
			int weight = LemonByteUtil.byte2Int2Bit(weight_arr);
			
			String dateStr = LemonByteUtil.transferSecondsToDateStr(time);
			String hmsTime = LemonByteUtil.transferSecondsToHMSStr(time);
			// Multiplying by a long keeps the milliseconds from overflowing int: 1,000,000,000
			// seconds times 1000 is well past 2,147,483,647.
			String wholeMilSeconds = String.valueOf((time * (long)1000));
			String resultWeightStr = String.valueOf(((float)weight/10)); 
			
			JSONObject weightObject = new JSONObject();
			try {
				weightObject.put("lm2_dateStr", dateStr);
				weightObject.put("lm2_hmsTime", hmsTime);
				weightObject.put("lm2_wholeMilSeconds", wholeMilSeconds);
				weightObject.put("lm2_resultWeightStr", resultWeightStr);
				
				// A record whose JSON put fails is logged and left out of the array, and the
				// transfer goes on.
				weightArray.put(weightObject);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// Records produce no packet, so the caller sees only the start reply and then a single
			// finish packet with everything collected.
			return null;
			
		}else {
			
			Packet packet = new Packet();
			packet.setResultType(BluetoothCmdRed.MSG_LM2_GET_ALL_RECORD_FINISH.getValue());
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The array goes out as a JSON string. weightArray is not reset here, only by the next
			// start reply.
			map.put("lm2_weightArray", weightArray.toString());
			packet.setMap(map);	
			
			return packet;
		}
	}

	@Override
	public UUID getDeviceService(byte commandtype) {
		
		// The same service is returned for every command type.
		return HRP_SERVICE;
	}

	@Override
	public UUID getDeviceCharacteristic(byte commandtype) {
		// This one command code reads and writes through the data characteristic; every other code
		// uses the command characteristic.
		if (commandtype == -103) {
			return U_DATA_CHARAC;
		} else {
			return U_COMMEND_CHARAC;
		}
		
	}

}
