/*
 * Recognizes a weighing device from two marker bytes in its scan record and reads the weight
 * directly from the advertisement. Data received over a connection is not decoded.
 */
package com.solrania.platform.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.solrania.platform.common.Packet;

import java.util.HashMap;
import java.util.UUID;

public class Lemon1Device extends BaseDevice{

	@Override
	public boolean isfitBroadcast(byte[] scanRecord) {
		// A record matches only when bytes 7 and 8 are 0x12 and 0x01.
		if ((scanRecord[7] == 0x12)&&(scanRecord[8] == 0x01)) {
			return true;
		}else {
			return false;
		}
	}
	@Override
	public Packet analysisScanData(byte[] scanRecord, BluetoothDevice device) {
		if ((scanRecord[7] == 0x12)&&(scanRecord[8] == 0x01)) {
			// Six bytes from offset 7 are copied, and the four at offsets 9–12 go to
			// decodeLemonWeight as chars. Bytes above 0x7F are sign-extended when cast to char.
			char [] data = new char[6];
			byte [] byData = new byte[6];
			for(int i=0;i<6;i++){
				data[i] = (char) scanRecord[i+7];
				byData[i] = scanRecord[i+7];
			}
			char [] data1 = new char[4];
			byte [] byData1 = new byte[4];
			for(int i=0;i<4;i++){
				data1[i] = (char) data[i+2];
				byData1[i] = (byte)data[i+2];
			}
			int weight = LemonByteUtil.decodeLemonWeight(data1);
		
			//返回测量数据
			Packet p = new Packet();
			p.setResultType(BluetoothCmdRed.MSG_LM1_WEIGHT_DATA.getValue());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ln1_weight", weight);
			p.setMap(map);
			return p;
		}else {
			// Returns null for records that fail the same marker test used by isfitBroadcast.
			return null;
		}
	}

	@Override
	public boolean isfitByType(String type) {
		if (type.equals("lemon")) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public Packet analysisData(byte[] data) {
		return null;
	}

	public UUID getDeviceService() {
		return null;
	}

	public UUID getDeviceCharacteristic() {
		return null;
	}

}
