/*
 * Adapts a drinking-cup device to the BaseDevice interface: it matches and parses scan records,
 * builds outgoing command frames, and decodes response frames into Packet results. Frames from
 * getData put a length byte first and the command code second, and analysisData chooses its branch
 * from the command echoed in data[1]. Reading history is a stateful exchange: a CUP_CHECK_RECORD
 * response builds the list of days that have data and asks for the first one. Each
 * CUP_DATA_RECORD_START, CONTINUE and END response fills cupBytes, and each END turns the buffer
 * into one JSON day object, then either requests the next day or returns the collected array.
 */
package com.solrania.platform.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.solrania.platform.common.Packet;
import com.solrania.platform.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CuptimeDevice extends BaseDevice{
	//是否有OAD服务
	public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451"
			+ "-4000-b000-000000000000");
	public static final UUID CC_SERVICE_UUID = UUID.fromString("f000ccc0-0451-"
			+ "4000-b000-000000000000");
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("" +
			"00002902-0000-1000-8000-00805f9b34fb");
	
	private List<BluetoothGattService> ServiceList=null;
	private List<UUID> uuid=null;
	/**
	 * Set by setCharListOad from the first characteristic of the list it is given.
	 */
	BluetoothGattCharacteristic tranCharacteristic = null;
	BluetoothGattCharacteristic OadCharacteristic = null;
	//USR Service Characteristic
    public final static String HRP_SERVICE_STR = "0000FFE0-0000-1000-8000-00805f9b34fb";
    public final static String HEART_RATE_MEASUREMENT_CHARAC_STR = "0000FFE1-0000-1000-8000-00805f9b34fb";
	
    public final static String CCC_STR="00002902-0000-1000-8000-00805f9b34fb";
    public final static UUID CCC = UUID.fromString(CCC_STR);
    
    /**
     * Keys of each per-day object built by parseCurrentData; these day objects are collected in
     * jsonCup.
     */
    public static final String JSON_KEY_DATE = "date";
    public static final String JSON_KEY_SCORE = "score";
    public static final String JSON_KEY_WATER_DRINK = "water_drink";
    public static final String JSON_KEY_SCORE_AVERAGE = "score_average";
    public static final String JSON_KEY_WATER_DRINK_SUM = "water_drink_sum";
    /**
     * Day offsets (0 to 6) that the check-record bitmap marks as having data, in ascending order;
     * rebuilt on each CUP_CHECK_RECORD response.
     */
    private ArrayList<Byte> daysHasValueList;
    /**
     * Collects one JSON object per finished day and is serialized into the packet that ends the
     * history read.
     */
    private JSONArray jsonCup;
    /**
     * Position in daysHasValueList of the next day to request; advanced each time a
     * READ_DATA_BEGIN packet is returned.
     */
    private int daysIndex=0;
    private final static UUID HRP_SERVICE = UUID.fromString(HRP_SERVICE_STR);
    private final static UUID HEART_RATE_MEASUREMENT_CHARAC =  UUID.fromString(HEART_RATE_MEASUREMENT_CHARAC_STR);
	/**
	 * Write cursor into cupBytes; after an END frame it is also the count of valid bytes that
	 * parseCurrentData reads up to.
	 */
	public int index=0;
	/**
	 * Allocated with 1024 bytes on each CUP_DATA_RECORD_START response; the payloads of START,
	 * CONTINUE and END frames are appended in arrival order.
	 */
	public byte [] cupBytes = null;
	public CuptimeDevice() {
		super();
	}
	@Override
	public boolean isfitBroadcast(byte[] scanRecord) {
		if ((scanRecord[29] == 0x43)&&(scanRecord[30] == 0x54)) {
				return true;
		}else if((scanRecord[52] == 0x43)&&(scanRecord[53] == 0x54)) {
			return true;
		}else {
			return false;
		}
	}
	@Override
	public Packet analysisScanData(byte[] scanRecord, BluetoothDevice device) {
		// Bytes 25–26 are passed as a pair to byte2Int2BitSmall for the drink value, and byte 27
		// gives the score.
		byte [] dByte = new byte[2];
		dByte[0] = scanRecord[25];
		dByte[1] = scanRecord[26];
		int currentDrink = CuptimeByteUtil.byte2Int2BitSmall(dByte);
		int currentScore = CuptimeByteUtil.byte2Int1Bit(scanRecord[27]);
		
		// The name is taken from the whole scan record by byte2StringUtf_8.
		String nameStr = CuptimeByteUtil.byte2StringUtf_8(scanRecord);
		String cp_currentDrink = currentDrink +"";
		String cp_currentScore = currentScore +"";
		Packet p = new Packet();
		p.setResultType(BluetoothCmdRed.MSG_DEVICE_FOUND.getValue());
		p.setDeviceType("Cuptime");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", nameStr);
		map.put("device", device);
		//新版杯子的广播
		if (scanRecord[23] == 0x07) {
			map.put("cp_newcp", "newcp");
			map.put("cp_currentDrink", cp_currentDrink);
			map.put("cp_currentScore", cp_currentScore);
		}else {
			map.put("cp_oldcp", "oldcp");
		}
		p.setMap(map);
		return p;
	}

	@Override
	public boolean isfitByType(String type) {
		// Exact, case-sensitive match; a null type throws NullPointerException.
		if (type.equals("Cuptime")) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void setServiceList(List<BluetoothGattService> ServiceList) {
		this.ServiceList=ServiceList;
	}

	 @Override
    public void setCharListOad(List<BluetoothGattCharacteristic> mCharListOad) {
        // Only the first characteristic is kept; an empty list throws IndexOutOfBoundsException.
        tranCharacteristic = mCharListOad.get(0);
    }
	@Override
	public List<UUID> getUuid() {
		return this.uuid;
	}

	
	@Override
	public byte[] getData(byte commandtype, HashMap<String,Object> map) {
		// Command types not handled below return this enable-notification descriptor value
		// unchanged.
		byte [] data = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
		if (commandtype == BluetoothCmd.CUP_CODE_SEND.getValue()) {
			// Expects a char array under "code" that String2Hex turns into at least six bytes,
			// giving an 8-byte frame: length, command and six code bytes.
			char [] code = (char[])map.get("code");
			byte [] resultBy = CuptimeByteUtil.String2Hex(code, code.length);
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_8.getValue(),
					BluetoothCmd.CUP_CODE_SEND.getValue(),
					resultBy[0],
					resultBy[1],
					resultBy[2],
					resultBy[3],
					resultBy[4],
					resultBy[5],
					};
		}else if (commandtype == BluetoothCmd.CUP_BASIC_INFO_READ.getValue()) {
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_2.getValue(),
					BluetoothCmd.CUP_BASIC_INFO_READ.getValue()};
		}else if (commandtype == BluetoothCmd.CUP_BASIC_INFO_WRITE.getValue()) {
			// The current day count and minute of day are each split into two bytes by
			// int2Byte2Bit and placed at offsets 2–5; the remaining eight bytes of the 14-byte
			// frame are zero.
			int currentDays   = DateUtil.parseCurrentDateToDays();
			int currentMinute = DateUtil.parseCurrentTimeToMinutes();
			byte [] reminderTimeBytes = CuptimeByteUtil.int2Byte2Bit(currentMinute);
			byte [] daysBytes         = CuptimeByteUtil.int2Byte2Bit(currentDays);
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_14.getValue(),
					BluetoothCmd.CUP_BASIC_INFO_WRITE.getValue(),
					reminderTimeBytes[0],
					reminderTimeBytes[1],
					daysBytes[0],
					daysBytes[1],
					(byte)0,
					(byte)0,
					(byte)0,
					(byte)0,
					(byte)0,
					(byte)0,
					(byte)0,
					(byte)0,
			};
		}else if (commandtype == BluetoothCmd.CUP_BASIC_INFO_WRITE_RED.getValue()) {
			// Uses the same time and date layout in a 15-byte frame, with bytes 8 and 9 set to 1
			// and the caller's "remindByte" as the last byte. The map value must be a Byte or the
			// cast fails, and bytes that are never assigned stay 0.
			byte remindByte = (Byte)map.get("remindByte");
			int currentDays   = DateUtil.parseCurrentDateToDays();
			int currentMinute = DateUtil.parseCurrentTimeToMinutes();
			byte [] reminderTimeBytes = CuptimeByteUtil.int2Byte2Bit(currentMinute);
			byte [] daysBytes         = CuptimeByteUtil.int2Byte2Bit(currentDays);
			data = new byte[15];
			data[0] = BluetoothCmd.BYTE_LENGTH_15.getValue();
			data[1] = BluetoothCmd.CUP_BASIC_INFO_WRITE_RED.getValue();
			data[2] = reminderTimeBytes[0];
			data[3] = reminderTimeBytes[1];
			data[4] = daysBytes[0];
			data[5] = daysBytes[1];
			data[6] = (byte)0;
			data[7] = (byte)0;
			data[8] = (byte)1;
			data[9] = (byte)1;
			data[10] = (byte)0;
			data[11] = (byte)0;
			data[12] = (byte)0;
			data[14] = remindByte;
		}else if (commandtype == BluetoothCmd.CUP_SN_READ.getValue()) {
			// The first byte is the literal 18, and every byte after the command stays zero.
			data = new byte[18];
			data[0] = 18;
			data[1] = BluetoothCmd.CUP_SN_READ.getValue();
		}else if (commandtype == BluetoothCmd.CUP_SN_WRITE.getValue()) {
			// The serial is encoded with the platform default charset and copied from offset 2
			// into an 18-byte frame, so at most 16 bytes fit; a longer string throws
			// ArrayIndexOutOfBoundsException.
			String snStr = (String) map.get("snStr");
			byte [] snByte = snStr.getBytes();
			int length = snByte.length;
			data = new byte[18];
			data[0] = BluetoothCmd.BYTE_LENGTH_12.getValue();
			data[1] = BluetoothCmd.CUP_SN_WRITE.getValue();
			for(int i=0;i<length;i++){
				data[i+2] = snByte[i];
			}
		}else if (commandtype == BluetoothCmd.CUP_ALIAS_READ.getValue()) {
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_2.getValue(),
					BluetoothCmd.CUP_ALIAS_READ.getValue()};
		}else if (commandtype == BluetoothCmd.CUP_ALIAS_WRITE.getValue()) {
			String aliasStr;
			try {
				// The frame is sized to the UTF-8 byte count plus 2 (a 3-byte alias gives a 5-byte
				// frame starting with 5). If the encoding is unsupported, data keeps the
				// enable-notification default.
				aliasStr = (String)map.get("aliasStr");
				byte [] aliasBy = aliasStr.getBytes("utf-8");
				int length = aliasBy.length;
				data = new byte[length+2];
				data[0] = (byte)(length+2);
				data[1] = BluetoothCmd.CUP_ALIAS_WRITE.getValue();
				for(int i=0;i<length;i++){
					data[i+2] = aliasBy[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if (commandtype == BluetoothCmd.CUP_USER_INFO_READ.getValue()) {
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_2.getValue(),
					BluetoothCmd.CUP_USER_INFO_READ.getValue()};
		}else if (commandtype == BluetoothCmd.CUP_USER_INFO_WRITE.getValue()) {
			int [] result = (int[])map.get("");
			// Each of the four ints is cast to one byte, which keeps only its low 8 bits.
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_6.getValue(),
					BluetoothCmd.CUP_USER_INFO_WRITE.getValue(),
					(byte)result[0],
					(byte)result[1],
					(byte)result[2],
					(byte)result[3],
			};
		}else if (commandtype == BluetoothCmd.CUP_CHECK_RECORD.getValue()) {
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_2.getValue(),
					BluetoothCmd.CUP_CHECK_RECORD.getValue()};
		}else if (commandtype == BluetoothCmd.CUP_DATA_RECORD_START.getValue()) {
			// The "day" value must be a Byte; it matches the "day" entry that analysisData places
			// in READ_DATA_BEGIN packets.
			int day = ((Byte)map.get("day")).byteValue();
			data = new byte[]{
				BluetoothCmd.BYTE_LENGTH_3.getValue(),
				BluetoothCmd.CUP_DATA_RECORD_START.getValue(),
				(byte)day,
			};
		}else if (commandtype == BluetoothCmd.CUP_DATA_RECORD_CONTINUE.getValue()) {
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_2.getValue(),
					BluetoothCmd.CUP_DATA_RECORD_CONTINUE.getValue()};
		}else if (commandtype == BluetoothCmd.CUP_DELETE.getValue()) {
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_2.getValue(),
					BluetoothCmd.CUP_DELETE.getValue()};
		}else if (commandtype == BluetoothCmd.CUP_RESET.getValue()) {
			data = new byte[]{
					BluetoothCmd.BYTE_LENGTH_2.getValue(),
					BluetoothCmd.CUP_RESET.getValue()};
		}
		return data;
	}
	@Override
	public Packet analysisData(byte[] data) {
		// Any exception, such as a frame too short for its branch, is printed, and the Packet is
		// returned holding only what was set before the exception. An unrecognised command returns
		// an empty Packet.
		Packet p = new Packet();
		try {
			//验证码校验结果
			if (data[1] == BluetoothCmd.CUP_CODE_SEND.getValue()) {
				// Codes other than OK and ERR leave the result type unset.
				if (data[2] == BluetoothCmd.CUP_CODE_RESPONSE_OK.getValue()) {
					p.setResultType(BluetoothCmdRed.MSG_CUP_CODE_OK.getValue());
				}else if(data[2] == BluetoothCmd.CUP_CODE_RESPONSE_ERR.getValue()) {
					p.setResultType(BluetoothCmdRed.MSG_CUP_CODE_ERR.getValue());
				}
			}else if (data[1] == BluetoothCmd.CUP_BASIC_INFO_READ.getValue()) {
				//读取时间 日期 剩余水等
				int time = CuptimeByteUtil.byte2Int2BitTime(data);
				// Time, date, water left and water drunk come from the byte2Int2Bit helpers
				// applied to the whole frame. Single-byte fields follow at offset 10 and offsets
				// 12–16, and the next-remind byte is also formatted by parseMinToTime.
				int date = CuptimeByteUtil.byte2Int2BitDate(data);
				String dateStr = DateUtil.parseDaysToDate(date);
				int waterLeft = CuptimeByteUtil.byte2Int2BitWaterLeft(data);
				int waterDrink = CuptimeByteUtil.byte2Int2BitWaterDrink(data);
				int currentScore = CuptimeByteUtil.byte2Int1Bit(data[10]);
				int temperature = CuptimeByteUtil.byte2Int1Bit(data[12]);
				int power = CuptimeByteUtil.byte2Int1Bit(data[13]);
				int remind = CuptimeByteUtil.byte2Int1Bit(data[14]);
				int nextRemindTime = CuptimeByteUtil.byte2Int1Bit(data[15]);
				int hardWareVer = CuptimeByteUtil.byte2Int1Bit(data[16]);
				String nextRemindTimeStr = DateUtil.parseMinToTime(nextRemindTime);
				p.setResultType(BluetoothCmdRed.MSG_CUP_READ_BASIC_INFO.getValue());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cp_time", time);
				map.put("cp_dateStr", dateStr);
				map.put("cp_waterLeft", waterLeft);
				map.put("cp_waterDrink", waterDrink);
				map.put("cp_currentScore", currentScore);
				map.put("cp_temperature", temperature);
				map.put("cp_power", power);
				map.put("cp_remind", remind);
				map.put("cp_nextRemindTime", nextRemindTime);
				map.put("cp_nextRemindTimeStr", nextRemindTimeStr);
				map.put("cp_hardWareVer", hardWareVer);
				p.setMap(map);
			}else if (data[1] == BluetoothCmd.CUP_SN_READ.getValue()) {
				String snStr = CuptimeByteUtil.byte2String(data);
				p.setResultType(BluetoothCmdRed.MSG_CUP_READ_SN.getValue());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cp_sn", snStr);
				p.setMap(map);
			}else if (data[1] == BluetoothCmd.CUP_ALIAS_READ.getValue()) {
				String aliasStr = CuptimeByteUtil.byte2StringUtf8(data);
				p.setResultType(BluetoothCmdRed.MSG_CUP_READ_ALIAS.getValue());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cp_aliasStr", aliasStr);
				p.setMap(map);
			}else if (data[1] == BluetoothCmd.CUP_USER_INFO_READ.getValue()) {
				//身高、体重、生日、性别
				int height = CuptimeByteUtil.byte2Int1Bit(data[2]);
				int weight = CuptimeByteUtil.byte2Int1Bit(data[3]);
				int birthday = CuptimeByteUtil.byte2Int1Bit(data[4]);
				int gendor = CuptimeByteUtil.byte2Int1Bit(data[5]);
				p.setResultType(BluetoothCmdRed.MSG_CUP_READ_USER_INFO.getValue());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("cp_height", height);
				map.put("cp_weight", weight);
				map.put("cp_birthday", birthday);
				map.put("cp_gendor", gendor);
				p.setMap(map);
			}else if (data[1] == BluetoothCmd.CUP_DELETE.getValue()) {
				p.setResultType(BluetoothCmdRed.MSG_CUP_DELETE_SUCCESS.getValue());
			}else if (data[1] == BluetoothCmd.CUP_BASIC_INFO_WRITE.getValue()) {
				p.setResultType(BluetoothCmdRed.MSG_CUP_SET_BASIC_INFO_SUCCESS.getValue());
				
			}else if (data[1] == BluetoothCmd.CUP_ALIAS_WRITE.getValue()) {
				p.setResultType(BluetoothCmdRed.MSG_CUP_SET_ALIAS_SUCCESS.getValue());
			}else if (data[1] == BluetoothCmd.CUP_USER_INFO_WRITE.getValue()) {
				p.setResultType(BluetoothCmdRed.MSG_CUP_SET_USER_INFO_SUCCESS.getValue());
			}else if (data[1] == BluetoothCmd.CUP_CHECK_RECORD.getValue()) {
				// getCheck expands the bitmap byte into flags, and flag i equal to 1 means day
				// offset i has records. For example, flags 1,0,1,0,0,0,0 give the list [0, 2]: day
				// 0 is requested now and daysIndex becomes 1. Any earlier history state is
				// discarded, and if no day has data the result type stays unset.
				int [] daysIntArray = CuptimeByteUtil.getCheck(data[2]);
				jsonCup=new JSONArray();
				daysHasValueList = new ArrayList<Byte>();
				daysIndex=0;
				//获取有数据的天数到arraylist
				for(int i=0;i<7;i++){
					if (daysIntArray[i] == 1) {
						daysHasValueList.add((byte)i);
					}
				}
				if (!daysHasValueList.isEmpty()) {
					if (daysIndex<daysHasValueList.size()) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("day", daysHasValueList.get(daysIndex));
						p.setResultType(BluetoothCmdRed.MSG_CUP_READ_DATA_BEGIN.getValue());
						p.setMap(map);
						daysIndex++;
					}
				}
			}else if (data[1] == BluetoothCmd.CUP_DATA_RECORD_START.getValue()) {
				// A START frame begins a new day: the cursor is reset and a fresh buffer is
				// allocated before its payload is appended.
				index=0;
				cupBytes = null;
				cupBytes = new byte[1024];
				appendRecordBytes(data);
				p.setResultType(BluetoothCmdRed.MSG_CUP_READ_DATA_CONTINUE.getValue());
			}else if (data[1] == BluetoothCmd.CUP_DATA_RECORD_CONTINUE.getValue()) {
				appendRecordBytes(data);
				p.setResultType(BluetoothCmdRed.MSG_CUP_READ_DATA_CONTINUE.getValue());
			}else if (data[1] == BluetoothCmd.CUP_DATA_RECORD_END.getValue()) {
				// The END payload is appended first so that parseCurrentData sees the complete
				// record. This branch needs an earlier CHECK and START; without them the null
				// state throws, and the exception is caught and printed.
				appendRecordBytes(data);
			
				JSONObject jso = new JSONObject(parseCurrentData());
				jsonCup.put(jso);
				
				//继续读取数据
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Continuing the example with list [0, 2] and daysIndex 1, the first END requests
				// day 2 and moves daysIndex to 2. The second END finds no more days and returns
				// the array of two day objects.
				if (daysIndex<daysHasValueList.size()) {
					p.setResultType(BluetoothCmdRed.MSG_CUP_READ_DATA_BEGIN.getValue());
					map.put("day", daysHasValueList.get(daysIndex));
					p.setMap(map);
					daysIndex++;
				}else {
					p.setResultType(BluetoothCmdRed.MSG_CUP_READ_DATA_END.getValue());
					map.put("cp_jsonArray", jsonCup.toString());
					p.setMap(map);
				}
			}else if (data[1] == BluetoothCmd.CUP_RESET.getValue()) {
				p.setResultType(BluetoothCmdRed.MSG_CUP_RESET_SUCCESS.getValue());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * Copies the payload after the two header bytes, up to the smaller of data[0] minus 2 and the
	 * array length minus 2, and stops once the buffer is full. For example, data[0] = 20 on a
	 * 20-byte frame copies 18 bytes. Nothing is copied before START allocates the buffer, or when
	 * data[0] is below 3, including negative length bytes.
	 */
	private void appendRecordBytes(byte[] data) {
		if (cupBytes == null) {
			return;
		}
		int length = Math.min(data[0] - 2, data.length - 2);
		for (int i = 0; i < length && index < cupBytes.length; i++) {
			cupBytes[index++] = data[i + 2];
		}
	}

	@Override
	public UUID getDeviceService(byte commandtype) {
		// The same service is returned whatever the command type.
		return HRP_SERVICE;
	}
	@Override
	public UUID getDeviceCharacteristic(byte commandtype) {
		// The same characteristic is returned whatever the command type.
		return HEART_RATE_MEASUREMENT_CHARAC;
	}
	
    /**
     * Reads the assembled buffer: bytes 0–1 hold a day count converted by parseDaysToDate, bytes
     * 2–3 are copied into flagByte, and four-byte units follow from offset 4. Each unit holds two
     * score bytes and a two-byte amount decoded by byte2Int2BitBig.
     */
    private String parseCurrentData() {
    	JSONObject jso = new JSONObject();
		try {
    		JSONArray waterArray = new JSONArray();
    		JSONArray scoreArray = new JSONArray();
    		
    		byte [] dateByte = new byte[2];
    		byte [] flagByte = new byte[2];
    		for(int i=0;i<2;i++){
    			dateByte[i]=cupBytes[i];
    			flagByte[i]=cupBytes[i+2];
    		}
			int date = CuptimeByteUtil.byte2Int2BitBig(dateByte);
			String dateStr = DateUtil.parseDaysToDate(date);
			jso.put(JSON_KEY_DATE, dateStr);
    		
    		//跳过4字节头部，按4字节一组读取
    		for(int i=4;i<index && i+4<=cupBytes.length;i=i+4){
    			byte [] unitBytes = new byte[4];
    			for(int j=0;j<4;j++){
    				unitBytes[j]=cupBytes[i+j];
    			}
    			// Scores are signed bytes, so raw values above 0x7F become negative.
    			int preScore = unitBytes[0];
    			int afterScore= unitBytes[1];
        		scoreArray.put(preScore);
        		scoreArray.put(afterScore);
        			
    			byte [] disByte = new byte[2];
    			for(int j=0;j<2;j++){
    				disByte[j]=unitBytes[j+2];
    			}
				int distance = CuptimeByteUtil.byte2Int2BitBig(disByte);
				waterArray.put(distance);
    		}
    		
    		//计算当天累计的饮水量和平均分数
    		int waterDrinkSum = 0;
    		for(int i=0;i<waterArray.length();i++){
    			waterDrinkSum += waterArray.getInt(i);
    		}
    		int allScore = 0;
    		int scoreNum = 0;
    		for(int i=0;i<scoreArray.length();i++){
    			// Only scores above 60 count. For example, scores 70, 50 and 81 give (70+81)/2 =
    			// 75 with integer division.
    			if (scoreArray.getInt(i)>60) {
    				allScore += scoreArray.getInt(i);
					scoreNum ++ ;
				}
    		}
    		
    		// When no score exceeds 60, the average defaults to 60.
    		int scoreAverage = scoreNum==0 ? 60 : allScore/scoreNum;
    		jso.put(JSON_KEY_SCORE, scoreArray);
			jso.put(JSON_KEY_WATER_DRINK, waterArray);
			jso.put(JSON_KEY_SCORE_AVERAGE, scoreAverage);
			jso.put(JSON_KEY_WATER_DRINK_SUM, waterDrinkSum);
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    	// On a JSONException, the keys already put are still returned.
    	return jso.toString();
    }
}
