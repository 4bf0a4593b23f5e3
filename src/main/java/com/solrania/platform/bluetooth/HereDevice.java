/*
 * Recognizes one family of Bluetooth LE devices from their scan records, builds the command frames
 * sent to them, and decodes the frames they send back into Packet results. analysisScanData turns
 * a matching advertisement into a device-found Packet. getData encodes a command code and values
 * from a HashMap into a frame whose head is 'D', 'A', the total length and the command code, and
 * hands codes it does not know to BaseDevice. analysisData matches replies by the same two leading
 * bytes and the code at index 3, then puts the decoded values into the Packet's map. Stored
 * measurements arrive over several READ_DATA frames, which are collected in an instance buffer
 * until a bare 4-byte frame makes analysisData parse them through praseing.
 */
package com.solrania.platform.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.solrania.platform.common.Packet;
import com.solrania.platform.util.DateUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold state: hereDataTemp collects READ_DATA payloads across analysisData calls, so the
 * same instance must receive every frame of a transfer, in order.
 */
public class HereDevice extends BaseDevice {
	public static final int maxByteCount=18;
	public static final String HRP_SERVICE_STR = "0000FFB0-0000-1000-8000-00805f9b34fb";
	public static final String HEART_RATE_MEASUREMENT_CHARAC_STR = "0000FFB2-0000-1000-8000-00805f9b34fb";
	/**
	 * This is the 0x2902 descriptor in the standard Bluetooth base-UUID form, the Client
	 * Characteristic Configuration descriptor used to enable notifications; nothing in this class
	 * reads it, so it is public for callers.
	 */
	public static final String CCC_STR = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * These are parsed once from the strings above, and getDeviceService and
	 * getDeviceCharacteristic return these same instances for every command.
	 */
	private static final UUID HRP_SERVICE = UUID.fromString(HRP_SERVICE_STR);
	private static final UUID HEART_RATE_MEASUREMENT_CHARAC = UUID
			.fromString(HEART_RATE_MEASUREMENT_CHARAC_STR);
	public static final UUID CCC = UUID.fromString(CCC_STR);

	/**
	 * Holds the payload bytes of READ_DATA frames received so far, in arrival order; it is cleared
	 * only after the terminating frame has been parsed without an exception.
	 */
	private List<Byte> hereDataTemp = new ArrayList<Byte>();
	private boolean isFrist = true;// 是否是第一个包
	private int dataCount = 0;

	@Override
	public boolean isfitBroadcast(byte[] ids) {
		// Bytes 13 and 14 of the scan record must be ASCII 'H' followed by 'L' or 'S' (72, 76,
		// 83). A record shorter than 15 bytes throws ArrayIndexOutOfBoundsException here rather
		// than returning false.
		if ((ids[13] == 72 && ids[14] == 76) || (ids[13] == 72 && ids[14] == 83)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isfitByType(String type) {
		// The match is exact and case-sensitive, and a null type throws NullPointerException.
		if (type.equals("here")) {
			return true;
		}

		return false;
	}

	// 在扫描结果的回调中解析里面的信息
	@Override
	public Packet analysisScanData(byte[] records, BluetoothDevice device) {
		// Uses the same marker test as isfitBroadcast. Records that do not match yield null, so
		// callers must check for it.
		if ((records[13] == 72 && records[14] == 76) || (records[13] == 72 && records[14] == 83)) {
			// The 12 bytes at 13..24, starting with the two marker bytes, become the name, so the
			// record must hold at least 25 bytes.
			byte[] snByte = new byte[12];
			for (int i = 0; i < snByte.length; i++) {
				snByte[i] = records[i + 13];
			}
			String name = LemonByteUtil.bytesToStr(snByte);
			Packet p = new Packet();
			p.setResultType(BluetoothCmdRed.MSG_DEVICE_FOUND.getValue());
			p.setDeviceType("here");
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("device", device);
			// The map carries the BluetoothDevice itself plus its address and the 12-byte name,
			// under fixed keys that callers look up.
			res.put("here_address", device.getAddress());
			res.put("name", name);
			p.setMap(res);
			return p;
		}
		return null;
	}

	/**
	 * A scratch holder used while building one frame: header keeps the two marker characters,
	 * length the total frame size, name the characters of a text field, and commed the bytes of
	 * the last integer encoded by setComm.
	 */
	class Header {
		private char[] header;
		private int length;
		private int code;
		private char[] name;
		private byte[] commed;

		public char[] getHeader() {
			return header;
		}

		public void setHeader(char[] header) {
			this.header = header;
		}

		public void setHeader(String header) {
			this.header = header.toCharArray();
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public char[] getName() {
			return name;
		}

		public void setName(char[] name) {
			this.name = name;
		}

		public void setName(String name) {
			this.name = name.toCharArray();
		}

		public byte[] getComm() {
			return commed;
		}

		public void setComm(byte[] commed) {
			this.commed = commed;
		}

		/**
		 * Encodes an integer into commed: width 2 goes through int2Byte2bit and any other width
		 * through toByteArray with that width. Each call replaces commed, so callers copy its
		 * bytes out before the next call, as getData does.
		 */
		public void setComm(int string, int length) {
			if (length == 2) {
				commed = HereByteUtil.int2Byte2bit(string);
			} else {
				commed = HereByteUtil.toByteArray(string, length);
			}

		}
	}

	/**
	 * 不通用重写获取数据的发送内容
	 */
	@Override
	public byte[] getData(byte commandtype, HashMap<String, Object> str) {
		// Each call builds its own Header, so getData keeps no state from one frame to the next.
		Header header = new Header();
		header.setHeader("DA");
		// bData stays null until a branch matches. Every branch writes the same 4-byte head: 'D',
		// 'A', the total frame length as a byte, then the command code, so the payload starts at
		// index 4. Branches are tried in order and the first matching code wins. A needed map key
		// that is missing or holds another type throws NullPointerException or ClassCastException,
		// which getData does not catch.
		byte[] bData = null;
		// 设置用户信息
		if (commandtype == BluetoothCmd.HERE_SET_USER_INF.getValue()) {
			// The SET_USER_INF frame is 24 bytes: uid in 4 bytes at 4..7, weight x10 in 2 bytes at
			// 8..9, height at 10, bir at 11, sex at 12, offset x10 at 13, then the name from 14. A
			// weight of 65.5 is sent as 655, and the int cast truncates, so 65.47 becomes 654.
			bData = new byte[24];
			header.setLength(bData.length);
			//头部
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_SET_USER_INF.getValue();
			// uid and sex arrive as Strings and are parsed, so a non-numeric value throws
			// NumberFormatException.
			int uid = Integer.parseInt((String) str.get("uid"));
			header.setComm(uid, 4);
			bData[4] = header.getComm()[0];
			bData[5] = header.getComm()[1];
			bData[6] = header.getComm()[2];
			bData[7] = header.getComm()[3];
			// weight and height must be boxed Float values and bir and offset boxed Integer
			// values; any other boxed type throws ClassCastException.
			float weight = (Float) str.get("weight");
			header.setComm((int) (weight * 10), 2);
			bData[8] = header.getComm()[0];
			bData[9] = header.getComm()[1];
			
			float height= (Float) str.get("height");
			// Narrowing keeps the low 8 bits, so a height of 180 is sent as the byte -76 with the
			// same bit pattern; analysisData masks it with 0xFF to read 180 again.
			bData[10] =(byte)height;
			
			int bir = (Integer) str.get("bir");
			bData[11] = (byte) bir;
			
			int sex = Integer.parseInt((String) str.get("sex"));
			
			bData[12] = (byte) sex;
			
			int offset=(Integer) str.get("offset");
			// offset is scaled by 10 before narrowing, so 2 is sent as 20, and analysisData
			// divides the byte by 10 on the way back.
			bData[13] = (byte) (offset*10);
			
			String name = (String) str.get("name");
			header.setName(name);
			// Each char is narrowed to its low byte. Indices 14..23 remain in the frame, so names
			// of up to 10 characters fit, and unused bytes stay 0.
			for (int i = 14; i < header.getName().length+14; i++) {
				bData[i] = (byte) header.getName()[i-14];
			}
		} else if (commandtype == BluetoothCmd.HERE_READ_USER_INF.getValue()){// 读取用户信息
			// The read-style commands carry no payload: the frame is only the 4-byte head, with
			// length 4.
			bData = new byte[4];
				header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_READ_USER_INF.getValue();
		}else if (commandtype == BluetoothCmd.HERE_SET_DATE_TIME.getValue()){// 设置时间
			// SET_DATE_TIME sends the phone's current time as six one-byte fields at 4..9: year
			// minus 2000, month, day, hour, minute and second, each passed through int2char first.
			bData = new byte[10];
			header.setLength(bData.length);
			//头部
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_SET_DATE_TIME.getValue();
			
			// GregorianCalendar uses the default time zone, so the device is set to the phone's
			// local wall-clock time.
			long times=System.currentTimeMillis();
			Date date=new Date(times);
			Calendar gc=new GregorianCalendar(); 
			gc.setTime(date); 
	        int year=gc.get(Calendar.YEAR)-2000; 
	         // Calendar.MONTH is zero-based, so the +1 sends January as 1.
	         int month=gc.get(Calendar.MONTH)+1; 
	         int day=gc.get(Calendar.DAY_OF_MONTH); 
	        // HOUR_OF_DAY gives the 24-hour value, 0..23.
	        int hour=gc.get(Calendar.HOUR_OF_DAY);
	        int minute=gc.get(Calendar.MINUTE);
	        int second=gc.get(Calendar.SECOND);
			
	        
	        	System.out.println("year "+year);
	        	System.out.println("month "+month);
	        	System.out.println("day "+day);
	        	System.out.println("hour "+hour);
	        	System.out.println("minute "+minute);
	        	System.out.println("second "+second);
	        
	        	bData[4] = (byte) HereByteUtil.int2char(year);
	        	bData[5] = (byte) HereByteUtil.int2char(month);
	        	bData[6] = (byte) HereByteUtil.int2char(day);
	        	bData[7] = (byte) HereByteUtil.int2char(hour);
	        	bData[8] = (byte) HereByteUtil.int2char(minute);
	        	bData[9] = (byte) HereByteUtil.int2char(second);
	        
		}else if (commandtype == BluetoothCmd.HERE_READ_DATE_TIME.getValue()){// 读取时间
			bData = new byte[4];
				header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_READ_DATE_TIME.getValue();
		}else if (commandtype == BluetoothCmd.HERE_SET_CITY_INFO.getValue()){// 设置地理信息
			// The map must hold Double values. They are narrowed to float, which keeps about 7
			// significant digits, and then float2byte writes 4 bytes each at 4..7 and 8..11.
			double dLat=(Double) str.get("latitude");
			double dLon=(Double) str.get("longitude");
			float latitude = (float) dLat;
			float longitude = (float) dLon;
			bData = new byte[26];
			header.setLength(bData.length);
			//头部
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_SET_CITY_INFO.getValue();
			byte[] bytelatitude =HereByteUtil.float2byte(latitude);
			bData[4] = bytelatitude[0];
			bData[5] = bytelatitude[1];
			bData[6] = bytelatitude[2];
			bData[7] = bytelatitude[3];
			byte[] bytelongitude=HereByteUtil.float2byte(longitude);
			bData[8] = bytelongitude[0];
			bData[9] = bytelongitude[1];
			bData[10] = bytelongitude[2];
			bData[11] = bytelongitude[3];
			
			// Bytes 12 and 14..17 are fixed values. Byte 13 and bytes 18..25 are never written, so
			// they stay 0 from array creation.
			bData[12] = 1;

			bData[14] = 1;
			bData[15] = 2;
			bData[16] = 3;
			bData[17] = 4;
		}else if (commandtype == BluetoothCmd.HERE_READ_CITY_INFO.getValue()){// 读取城市信息
			bData = new byte[4];
				header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_READ_CITY_INFO.getValue();
		}else if (commandtype == BluetoothCmd.HERE_SET_BLE_SN.getValue()){// 设置蓝牙的SN号
			// SET_BLE_SN places the serial's UTF-8 bytes from index 4. The 16-byte frame holds 12
			// of them, and a shorter serial leaves trailing zeros.
			bData = new byte[16];
			header.setLength(bData.length);
			//头部
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_SET_BLE_SN.getValue();
			String snString = (String) str.get("sn");
			byte[] snByte = HereByteUtil.stringToBytesUTF8(snString);
			for (int i = 4; i < snByte.length+4; i++) {
				bData[i] = (byte) snByte[i-4];
			}
		}else if (commandtype == BluetoothCmd.HERE_READ_BLE_SN.getValue()){// 读取蓝牙的SN号
			bData = new byte[4];
				header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_READ_BLE_SN.getValue();
		}else if (commandtype == BluetoothCmd.HERE_DEL_DATA.getValue()){// 删除本地数据
			bData = new byte[4];
				header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_DEL_DATA.getValue();

		}else if (commandtype == BluetoothCmd.HERE_READ_DATA.getValue()){// 读取数据
			bData = new byte[4];
			header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_READ_DATA.getValue();
		}
		else if (commandtype == BluetoothCmd.TURN_OFF.getValue()){// 关机
			bData = new byte[4];
			header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.TURN_OFF.getValue();
		}
		else if (commandtype == BluetoothCmd.MWS_CTR.getValue()){// 服务器数据开关
			// The MWS_CTR frame is 5 bytes, with the Integer under "weibo_switch" narrowed to one
			// byte at index 4.
			bData = new byte[5];
			header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.MWS_CTR.getValue();
			int s = (Integer) str.get("weibo_switch");
			bData[4] = (byte) s;

		}else if (commandtype == BluetoothCmd.HERE_PIC_DOWNLOAD.getValue()){// 自定义图片下载
			byte[] picData=null;
			picData= (byte[]) str.get("picData");
			// This 77-byte frame has 0 at byte 4 and the picture bytes from index 5. Shorter data
			// leaves trailing zeros, and a null picData throws NullPointerException when the loop
			// reads its length.
			bData = new byte[77];
			header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_PIC_DOWNLOAD.getValue();
			bData[4] = (byte) 0x00;

			// Picture bytes start at index 5; picData longer than 72 bytes overflows the frame.
			for (int i = 5; i < picData.length + 5; i++) {
				bData[i] = picData[i-5];
			}
		} else  if (commandtype == BluetoothCmd.HERE_PIC_PREVIEW.getValue()){// 自定义图片预览
			bData = new byte[5];
			header.setLength(bData.length);
			bData[0] = (byte) header.getHeader()[0];
			bData[1] = (byte) header.getHeader()[1];
			bData[2] = (byte) header.getLength();
			bData[3] = BluetoothCmd.HERE_PIC_PREVIEW.getValue();
			int s = (Integer) str.get("preview");
			bData[4] = (byte) s;
			}else if (commandtype == BluetoothCmd.HERE_PIC_STORE.getValue()){//存储图片
				// PIC_STORE has a one-byte payload of 0, so its length byte is 5, not 4.
				bData = new byte[5];
				header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_PIC_STORE.getValue();
				//内容为空
				bData[4] = (byte) 0x00;
			}else if (commandtype == BluetoothCmd.HERE_PIC_ORDER.getValue()){//定义图片显示顺序
				// PIC_ORDER sends a fixed payload and does not read the map: byte 4 is 0 and all
				// 72 bytes from 5 to 76 are 'a'.
				bData = new byte[77];
				header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_PIC_ORDER.getValue();
				
				bData[4] = (byte) 0x00;
				for (int i = 5; i < 77; i++) {
					bData[i] = (byte) 'a';
				}
			}else if (commandtype == BluetoothCmd.HERE_PIC_CHOOSE.getValue()){//选择要显示的图片
				// index is narrowed to one byte, so only 0..255 keep their bit pattern.
				int index = (Integer) str.get("index");
				bData = new byte[5];
				header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_PIC_CHOOSE.getValue();
				bData[4] = (byte) index;
			}else  if (commandtype == BluetoothCmd.HERE_WIFI_SET.getValue()){//wifi设置
				// The WIFI_SET frame is 196 bytes: the SSID length in 2 bytes at 4..5, the
				// password length in 2 bytes at 6..7, then the SSID and password characters back
				// to back from index 8. The length byte is (byte)196 = -60, so readers must treat
				// it as unsigned. For example, a 4-character SSID and an 8-character password give
				// lengths 4 and 8 and text at 8..19.
				bData = new byte[196];
				header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_WIFI_SET.getValue();
				
				String wifiName=(String) str.get("wifiName");
				String wifiPwd=(String) str.get("pwd");
				
				// The lengths are String.length() values, counted in UTF-16 chars, and each char
				// is later narrowed to one byte, so only characters below 256 arrive unchanged.
				header.setComm(wifiName.length(), 2);
				bData[4] =(byte)header.getComm()[0];//ssid长度
				bData[5] =(byte)header.getComm()[1];//ssid长度
				
				header.setComm(wifiPwd.length(), 2);
				bData[6] =(byte)header.getComm()[0];//pwd长度
				bData[7] =(byte)header.getComm()[1];//pwd长度
				
				String wifiString=wifiName+wifiPwd;
				header.setName(wifiString);
				// SSID plus password can take up to 188 characters, from index 8 through 195; the
				// rest of the frame stays 0.
				for (int i = 8; i < wifiString.length()+8; i++) {
					bData[i] = (byte) header.getName()[i-8];
				}
			}else if (commandtype == BluetoothCmd.HERE_WIFI_SET_ADV.getValue()){//wifi高级设置
				// The WIFI_SET_ADV frame is 24 bytes: the mode byte at 4, zeros at 5..7, then the
				// IPv4 address, netmask and gateway, four bytes each at 8..11, 12..15 and 16..19.
				// Bytes 20..23 stay 0.
				bData = new byte[24];
				header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_WIFI_SET_ADV.getValue();
				int ipMode=(Integer) str.get("ipMode");
				/*
				 * ipMode:
				 * 配置ip地址方式
				 * 0:DHCP(自动配置IP地址)
				 * 1:STATIC (手动配置IP地址)
				 */
				ipMode=1;
				bData[4] = (byte)ipMode;

				bData[5] = (byte)0x00;
				bData[6] = (byte)0x00;
				bData[7] = (byte)0x00; 
				//ip地址(ipAddr)：
				String add=(String) str.get("ipAddr");
				// Each value is four comma-separated decimal numbers. A part such as "200" narrows
				// to (byte)-56, whose bit pattern 0xC8 is what is sent. Fewer than four parts
				// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
				// NumberFormatException.
				String[] adds=add.split(",");
				bData[8] = (byte)Integer.parseInt(adds[0]);
				bData[9] = (byte)Integer.parseInt(adds[1]);
				bData[10] = (byte)Integer.parseInt(adds[2]);
				bData[11] = (byte)Integer.parseInt(adds[3]);
				
				//子网掩码(netmask)
				String mask=(String) str.get("mask");
				String[] masks=mask.split(",");
				bData[12] = (byte)Integer.parseInt(masks[0]);
				bData[13] = (byte)Integer.parseInt(masks[1]);
				bData[14] = (byte)Integer.parseInt(masks[2]);
				bData[15] = (byte)Integer.parseInt(masks[3]);
				
				//网关(gateway)：
				String gate=(String) str.get("gate");
				String[] gates=gate.split(",");
				
				bData[16] = (byte)Integer.parseInt(gates[0]);
				bData[17] = (byte)Integer.parseInt(gates[1]);
				bData[18] = (byte)Integer.parseInt(gates[2]);
				bData[19] = (byte)Integer.parseInt(gates[3]);
			}else if (commandtype == BluetoothCmd.HERE_HTTP_SET.getValue()){// 设置HTTP的服务器
				// HTTP_SET sends 204 bytes of fixed filler, 100 'a' then 100 'b' from index 4, and
				// does not read the map. Its length byte is (byte)204 = -52.
				bData = new byte[204];
				header.setLength(bData.length);
				//头部
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_HTTP_SET.getValue();
				//urlLogin  长度是100个字节
				for (int i = 4; i < 104; i++) {
					bData[i] = (byte) 'a';
				}
				//urlWeight  长度是100个字节
				for (int i = 104; i < 204; i++) {
					bData[i] = (byte) 'b';
				}
			}else if (commandtype == BluetoothCmd.HERE_SET_ENV.getValue()){//设置环境参数
				// SET_ENV sends the Integer under "env" as 4 bytes at 4..7 via toByteArray;
				// analysisData decodes the reply with byte2Int4Bit.
				int env=(Integer) str.get("env");
				bData = new byte[8];
				header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_SET_ENV.getValue();
				header.setComm(env, 4);
				bData[4] = (byte) header.getComm()[0];
				bData[5] = (byte) header.getComm()[1];
				bData[6] = (byte) header.getComm()[2];
				bData[7] = (byte) header.getComm()[3];
			}else if (commandtype == BluetoothCmd.HERE_WIFI_UPGRADE.getValue()){//启动WIFI固件升级
				bData = new byte[4];
					header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_WIFI_UPGRADE.getValue();
			}else if (commandtype == BluetoothCmd.HERE_GET_LAST_WEIGHT.getValue()){//获取最新体重
				// This frame is the 4 header bytes alone, so its length is 4.
				header.setLength(4);
				bData = new byte[]{(byte)header.getHeader()[0],(byte)header.getHeader()[1],(byte)header.getLength(),BluetoothCmd.HERE_GET_LAST_WEIGHT.getValue()};
				System.out.println("获取体重");
				
			}else if (commandtype == BluetoothCmd.HERE_BLE_SW_STATUS_GET.getValue()){//获取微博开关状态
				header.setLength(4);
				bData = new byte[]{(byte)header.getHeader()[0],(byte)header.getHeader()[1],(byte)header.getLength(),BluetoothCmd.HERE_BLE_SW_STATUS_GET.getValue()};
				
			}else if (commandtype == BluetoothCmd.HERE_BLE_MWS_SET.getValue()){//微博开关设置
				// BLE_MWS_SET sends start and end as 2-byte values at 4..5 and 6..7, read through
				// the commed field directly, which holds the same bytes getComm returns. The
				// BLE_SW_STATUS_GET reply brings them back at the same offsets.
				bData = new byte[8];
				header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_BLE_MWS_SET.getValue();
				int start=(Integer) str.get("start");
				header.setComm(start, 2);
				bData[4] = header.commed[0];
				bData[5] = header.commed[1];
				int end=(Integer) str.get("end");
				header.setComm(end, 2);
				bData[6] = header.commed[0];
				bData[7] = header.commed[1];
			}else if (commandtype== BluetoothCmd.HERE_BLE_BONG_SET.getValue()){//连接动感配置
				// BONG_SET sends one switch byte at index 4, taken from the Integer under
				// "bongSwitch".
				bData = new byte[5];
				header.setLength(bData.length);
				bData[0] = (byte) header.getHeader()[0];
				bData[1] = (byte) header.getHeader()[1];
				bData[2] = (byte) header.getLength();
				bData[3] = BluetoothCmd.HERE_BLE_BONG_SET.getValue();
				int  bongSwitch=(Integer) str.get("bongSwitch");
				bData[4] = (byte) bongSwitch;
			}
			else if (commandtype == BluetoothCmd.HERE_RESET.getValue()){
				System.out.println("?!!@#@#!@#!@#@#!#");
				header.setLength(4);
				bData = new byte[]{(byte)header.getHeader()[0],(byte)header.getHeader()[1],(byte)header.getLength(),BluetoothCmd.HERE_RESET.getValue()};
				
			}
			

		else
			bData = super.getData(commandtype, str);
		// For the codes matched above, the frame is always built here; any other code gets
		// whatever BaseDevice.getData returns.
		return bData;
	}

	@Override
	public Packet analysisData(byte[] temp) {
		// Each call makes a fresh Packet. Branches that only print, and frames that match no
		// branch, return it with neither a map nor a result type set.
		Packet packet = new Packet();
		// Every branch first requires bytes 0 and 1 to be 68 and 65, ASCII 'D' and 'A', the same
		// head getData writes, and then dispatches on the code at index 3. Any exception while
		// decoding, such as reading past the end of a short frame, is caught below and the partly
		// filled packet is returned.
		try {
			//湿度传感器数据
			if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_GET_HUMIDITY
							.getValue()) {
				// Humidity frames are recognized, but no values are decoded, so the map is empty.
				HashMap<String, Object> res = new HashMap<String, Object>();

				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_WS.getValue());
			}
			//大体重设置   
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_SET_USER_INF
							.getValue()) {
				// Acknowledgement replies carry one status byte at index 4, stored under "state"
				// as a signed int; most set commands below follow the same pattern.
				int state=temp[4];
			
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_WRITE_INFO.getValue());
			}
			//大体重读取
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_READ_USER_INF
							.getValue()) {
				// The length byte is unsigned on the wire, so a negative Java byte gets 256 added;
				// for example, -60 becomes 196.
				int dataleghth=temp[2];
				
				if(dataleghth<0){
					dataleghth=256+dataleghth;
				}
				JSONArray datas = new JSONArray();//返回服务器数据
				// Each user record is 20 bytes: uid 4, weight 2, then height, bir, sex and offset
				// at 1 byte each, and a 10-byte name. Records are read while i < temp.length - 1,
				// so a 24-byte frame yields one record (i goes from 4 to 24) and a 44-byte frame
				// yields two.
				int groupTemp=0;
				// i 在循环体内按每条记录的字节数前移
				for (int i = 4; i < temp.length-1; ) {
						groupTemp++;
				
					byte[] idBytes=new byte[4];
						for( int k=0;k<idBytes.length;k++){
							idBytes[k]=temp[k+i];
						}
						i=i+4;
		
						int uid=HereByteUtil.byte2Int4Bit(idBytes);
						
						byte[] weightBytes=new byte[2];
						for(int l=0;l<weightBytes.length;l++){
							weightBytes[l]=temp[l+i];
						}
						
						i=i+2;
						
						// Weight is the 2-byte value divided by 10, so 655 reads as 65.5. The
						// height byte after it is masked with 0xFF, so 180 sent as -76 reads as
						// 180, while bir, sex and offset stay signed; offset is divided by 10, so
						// 20 reads as 2.0.
						float weight=(float)HereByteUtil.byte2Int2Bit(weightBytes)/10;//体重值为该数值除以10
						//身高
					
						
						float height = temp[i] & 0xFF;
						i++;
						//出生月份
					
						
						int dateofbir = temp[i];
						i++;
						//性别
					
			
						int sex = temp[i];//返回值为1时 为男 返回值为2时 为女
						i++;
						//舒适度
					
						float os=(float)temp[i]/10;
						i++;
						//姓名
						byte[] nameBytes=new byte[10];
						// Only the name read is bounds-checked, so name bytes past the frame's end
						// stay 0. A record cut short before its name throws, and the outer handler
						// then returns a packet with no map.
						for(int j=i;j<i+10;j++){
							if(j<temp.length){
								nameBytes[j-i]=temp[j];
							}
						}
						i=i+10;
						String name=HereByteUtil.bytesToStr(nameBytes);
						JSONObject resJsonObject = new JSONObject();
						resJsonObject.put("uid",uid);
						resJsonObject.put("weight",weight);
						resJsonObject.put("height",height);
						resJsonObject.put("bir",dateofbir);
						resJsonObject.put("sex",sex);
						resJsonObject.put("offset",os);
						resJsonObject.put("name",name);
						datas.put(resJsonObject);
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				// All records go out as one JSON array string under "user", using the same keys
				// that getData's SET_USER_INF branch reads.
				res.put("user", datas.toString());
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_READ_INFO.getValue());
				return packet;
			}
			//设置时间
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_SET_DATE_TIME
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_SET_TIME.getValue());
			}
			//读取时间
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_READ_DATE_TIME
							.getValue()) {
				byte  timeTag=temp[2];
				// The whole frame is passed to Time2String, which picks out the time fields
				// itself; the result goes under "time".
				String time=HereByteUtil.Time2String(temp);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("time",time);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_READ_TIME.getValue());
			}
			//设置位置
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_SET_CITY_INFO
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_SET_CITY.getValue());
			}
			//读取位置
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_READ_CITY_INFO
							.getValue()) {
				//纬度
				byte[] latitudeByte=new byte[4];
				// The READ_CITY_INFO reply has latitude at 4..7, longitude at 8..11, a third float
				// at 12..15 and a 10-byte city name at 16..25, so the frame must hold at least 26
				// bytes.
				for(int i=0;i<latitudeByte.length;i++){
					latitudeByte[i]=temp[4+i];
				}
				//经度
				byte[] longitudeByte=new byte[4];
				for(int i=0;i<longitudeByte.length;i++){
					longitudeByte[i]=temp[8+i];
				}
				//海拔
				byte[] haibaByte=new byte[4];
				for(int i=0;i<haibaByte.length;i++){
					haibaByte[i]=temp[12+i];
				}
				//城市名称
				byte[] cityCode=new byte[10];
				int k=0;
				// i runs from 12 to 21 but reads temp[i + 4], which copies bytes 16..25 into
				// cityCode[0..9].
				for(int i=12;i<22;i++){
					cityCode[k]=temp[i+4];
					k++;
				}
				// Each float is decoded from offset 0 of its own 4-byte copy.
				float lat=HereByteUtil.byte2float(latitudeByte, 0);
				float lng=HereByteUtil.byte2float(longitudeByte, 0);
				float hb=HereByteUtil.byte2float(haibaByte, 0);
				String city=HereByteUtil.bytesToStr(cityCode);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("lat",lat);
				res.put("lng",lng);
				res.put("hb",hb);
				res.put("city",city);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_READ_CITY.getValue());
				return packet;
			}
			//设置蓝牙SN号
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_SET_BLE_SN
							.getValue()) {
		
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_SET_BLE_SN.getValue());
			}
			//读取蓝牙SN号
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_READ_BLE_SN
							.getValue()) {

				// Here the length byte is used signed. A 16-byte frame gives a 12-byte serial at
				// 4..15. A length below 4 makes the array size negative and throws, which the
				// outer catch absorbs.
				int dataleghth=temp[2];
				byte[] snByte=new byte[dataleghth-4];
				for(int i=0;i<snByte.length;i++){
					snByte[i]=temp[4+i];
				}
				String deviceSn=HereByteUtil.bytesToStr(snByte);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("sn",deviceSn);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_READ_BLE_SN.getValue());
				return packet;
			}
			//删除本地数据
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_DEL_DATA
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_DEL_DATA.getValue());
				
			}
			//读取数据
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_READ_DATA
							.getValue()) {
				// READ_DATA results span several frames, and a frame whose length byte is exactly
				// 4, a bare head, marks the end of the transfer.
				int dataleghth=temp[2];
				
				if(dataleghth-4==0){//表示已经达到最后一条数据了
					isFrist=true;
					JSONArray jsonArray=new JSONArray();
					byte[] idBytes=null;
					byte[] weightBytes=null;
					byte[]  dateBytes=null;
					byte[]  timeBytes=null;
					byte[] jiliuBytes=null;
					// hereDataTemp is read as 12-byte records: uid 4, weight 2, day 2, time 2,
					// resistance 2. The body advances i by 12, praseing returns i - 1, and the
					// loop's i++ restores it, so each pass starts 12 bytes after the last. With 24
					// bytes, passes start at 0 and 12, and then i = 24 fails i < 23.
					for(int i=0;i<hereDataTemp.size()-1;i++){
						idBytes=new byte[4];
						for( int j=0;j<idBytes.length;j++){
							idBytes[j]=hereDataTemp.get(j+i);
						}
						i+=4;
		
						 weightBytes=new byte[2];
						for(int l=0;l<weightBytes.length;l++){
							weightBytes[l]=hereDataTemp.get(l+i);
						}
						
						i+=2;
						
						 dateBytes=new byte[2];
						for(int l=0;l<dateBytes.length;l++){
							dateBytes[l]=hereDataTemp.get(l+i);
						}
						
						i+=2;
						timeBytes=new byte[2];
						for(int l=0;l<timeBytes.length;l++){
							timeBytes[l]=hereDataTemp.get(l+i);
						}
						
						i+=2;
						jiliuBytes=new byte[2];
						for(int l=0;l<jiliuBytes.length;l++){
							jiliuBytes[l]=hereDataTemp.get(l+i);
						}

						i+=2;
						i=praseing(jsonArray,i,idBytes,weightBytes,dateBytes,timeBytes,jiliuBytes);

					}
					// The buffer is cleared only after every record has been parsed. If a tail
					// shorter than 12 bytes makes get throw, the outer catch returns a packet
					// without data, and the buffer keeps its bytes for the next transfer to append
					// to.
					hereDataTemp.clear();
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("data", jsonArray.toString());
					packet.setMap(res);
					packet.setResultType(BluetoothCmdRed.MSG_HERE_READ_DATA.getValue());
					return packet;
				}
				
				// Every other frame appends its bytes from index 4 up to the length byte
				// (exclusive) to hereDataTemp. It returns result type -1, so callers see nothing
				// until the terminating frame. The buffer lives on this instance across calls, so
				// frames of two transfers must not interleave.
				for(int i=4;i<dataleghth;i++){
					hereDataTemp.add(temp[i]);
				}
			
				packet.setResultType(-1);
				return packet;
			
				
			}
			//关机
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.TURN_OFF
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_TRUN_OFF.getValue());
				
			}
			//服务器数据控制
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.MWS_CTR
							.getValue()) {
					
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_MWS_CTR.getValue());
			}
			//自定义图片下载
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_PIC_DOWNLOAD
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_CHOOSE_DOWNLOAD.getValue());
			}
			//自定义图片预览
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_PIC_PREVIEW
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_PIC_PREVIEW.getValue());
			}
			//存储自定义图片
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_PIC_STORE
							.getValue()) {
				// Completion is only printed, so the packet returns with no map or result type, as
				// in the other print-only branches.
				System.out.println("存储自定义图片完成");
			}
			//定义显示顺序
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_PIC_ORDER
							.getValue()) {
				System.out.println("定义显示顺序完成");
			}
			//定义当前图片状态
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_PIC_CHOOSE
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_CHOOSE_PIC.getValue());
				
			}
			//wifi设置
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_WIFI_SET
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_SET_WIFI.getValue());
				
			}
			//WIFI高级设置
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_WIFI_SET_ADV
							.getValue()) {
				System.out.println("WIFI高级设置成功");
			}
			//http服务器设置
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_HTTP_SET
							.getValue()) {
				System.out.println("http服务器设置成功");
			}
			//web环境参数
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_SET_ENV
							.getValue()) {
				// Bytes from index 4 to the end of the frame fill envByte, so an 8-byte reply
				// fills it exactly. A shorter frame leaves trailing zeros, and a longer one throws
				// ArrayIndexOutOfBoundsException, which is caught below.
				int lenght = temp.length;
				byte[] envByte=new byte[4];
				int k=0;
				for (int i = 4; i < lenght; i++) {
					envByte[k]=temp[i];
					k++;
				}
				int env=HereByteUtil.byte2Int4Bit(envByte);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("env",env);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_SET_ENV.getValue());
				
				return packet;
			}
			//wifi固件升级
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_WIFI_UPGRADE
							.getValue()) {
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_WIFI_UPGRADE.getValue());
				
			}
			//获取体重
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_GET_LAST_WEIGHT.getValue()) {
				
				// The latest weight is the 2-byte value at 4..5 divided by 10, and it is stored
				// under the key "state", which callers must read.
				byte[] weightByte=new byte[]{temp[4],temp[5]};
				float weight=(float)HereByteUtil.byte2Int2Bit(weightByte)/10;
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",weight);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_GET_LAST_WEIGHT.getValue());
			}
			//获取开关消息
			else if (temp[0] == 68
					&& temp[1] == 65  
					&& temp[3] == BluetoothCmd.HERE_BLE_SW_STATUS_GET.getValue()) {
				// This reply uses the same offsets as the BLE_MWS_SET frame: start at 4..5 and end
				// at 6..7, plus a signed bongSwitch byte at 8, so the reply needs at least 9
				// bytes.
				byte[] startByte=new byte[2];
				startByte[0]=temp[4];
				startByte[1]=temp[5];
				int start=HereByteUtil.byte2Int2Bit(startByte);
								
				
				byte[] endByte=new byte[2];
				endByte[0]=temp[6];
				endByte[1]=temp[7];
				int end=HereByteUtil.byte2Int2Bit(endByte);
				
				int bongSwitch=temp[8];
			
				
				
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("start",start);
				res.put("end",end);
				res.put("bongSwitch",bongSwitch);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_GET_INFO.getValue());
				
			}
			//微博开关设置
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_BLE_MWS_SET.getValue()) {
			
				int state=temp[4];
				
				
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_WB_TURN.getValue());
			}
			//连接动感配置
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_BLE_BONG_SET.getValue()) {
				
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_BONG_TURN.getValue());
			}//重启设备
			else if (temp[0] == 68
					&& temp[1] == 65
					&& temp[3] == BluetoothCmd.HERE_RESET.getValue()) {
				
				int state=temp[4];
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("state",state);
				packet.setMap(res);
				packet.setResultType(BluetoothCmdRed.MSG_HERE_RESET_TURN.getValue());
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packet;

	}

	/**
	 * 解析实际数据
	 * @param jsonArray
	 * @param i
	 */
	public int praseing(
			 JSONArray jsonArray, int i,
			byte[] idBytes, byte[] weightBytes,
			byte[] dateBytes, byte[] timeBytes, byte[] jiliuBytes)
			throws JSONException {
		
		// Decodes one 12-byte record into a JSON object appended to jsonArray, and returns i - 1
		// so the caller's loop increment lands on the next record's first byte. The id, weight and
		// day values stay 0 when their arrays are null or empty; the time and resistance arrays
		// are not checked, so a null there throws NullPointerException.
		int uid = 0;
		float weight = 0;
		int hourperday = 0;
		if (idBytes != null && idBytes.length > 0) {
			uid = HereByteUtil.byte2Int4Bit(idBytes);
		}
		if (weightBytes != null && weightBytes.length > 0) {
			// Weight is the raw 2-byte value divided by 10, so 700 becomes 70.0.
			weight = HereByteUtil.byte2Int2Bit(weightBytes);
			weight = weight / 10;
		}
		if (dateBytes != null && dateBytes.length > 0) {
			hourperday = HereByteUtil.byte2Int2Bit(dateBytes);
		}
		int  tiner=HereByteUtil.byte2Int2Bit(timeBytes);//具体时间点
		
		int jiliu=HereByteUtil.byte2Int2Bit(jiliuBytes);//阻抗
		
		// DateUtil turns the 2-byte day value into a date string, and parseTime combines it with
		// the time value. On ParseException the time stays empty while the date is still stored.
		String day=DateUtil.parseDaysToDateByHere(hourperday);
		String time = "";
		try {
			time = DateUtil.parseTime(tiner, day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		JSONObject object = new JSONObject();
		object.put("uid", uid);
		object.put("weight", weight);
		object.put("date", day);
		object.put("time", time);
		// The key is spelled "resitance", and readers of the JSON must use that exact spelling.
		object.put("resitance", jiliu);
		jsonArray.put(object);
		 return i - 1;
	}

	@Override
	public UUID getDeviceService(byte commandtype) {
		// Every command, whatever its code, goes to this one service, and the parameter is not
		// read.
		return HRP_SERVICE;
	}

	@Override
	public UUID getDeviceCharacteristic(byte commandtype) {

		// Every command code uses this single characteristic.
		return HEART_RATE_MEASUREMENT_CHARAC;
	}
}
