/*
 * Adapts the Tita device to BaseDevice: it matches devices by type name or scan record, builds
 * 20-byte requests in getData and turns responses into Packets in analysisData. Record history
 * spans several responses, so filters persists between calls. A MSG_RD_DATA_START response resets
 * it, continue responses append to it, and the end response appends its last records and publishes
 * the list under "filterdata".
 */
package com.solrania.platform.bluetooth.tita;

import android.bluetooth.BluetoothDevice;

import com.solrania.platform.bluetooth.BaseDevice;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.Packet;
import com.solrania.platform.entity.drink.TitaFilter;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TitaDevice extends BaseDevice {

	public static final int MSG_WR_MACHINETIME = 0xA6;
	public static final int MSG_RD_FILTER_INF = 0xB0;
	public static final int MSG_RD_SYS_INF = 0xB1;
	public static final int MSG_WR_SN = 0xA3;
	public static final int MSG_RD_SN = 0xB3;
	public static final int MSG_RD_DATA_START = 0xD7;
	public static final int MSG_RD_DATA_CONTINUE = 0xD8;
	public static final int MSG_RD_DATA_END = 0xD9;
	
	/**
	 * These result codes are set on the returned Packet and are separate from the wire types
	 * above.
	 */
	public static final int MSG_WR_MACHINETIME_OK = 1;
	public static final int MSG_RD_DATA_START_OK = 2;
	public static final int MSG_RD_DATA_CONTINUE_OK = 3;
	public static final int MSG_RD_DATA_END_OK = 4;
	public static final int MSG_RD_FILTER_INF_OK = 5;
	
	public static final UUID devserviceUUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
	public static final UUID writeCharUUID = UUID.fromString("00008888-0000-1000-8000-00805f9b34fb");
	public static final UUID readCharUUID = UUID.fromString("00008889-0000-1000-8000-00805f9b34fb");
	
	private List<TitaFilter> filters;
	private List<TitaFilter> temps;
	private static final int TEST=1;
	
	@Override
	public boolean isfitByType(String device_type) {
		return device_type.equalsIgnoreCase("Tita");
	}

	@Override
	public boolean isfitBroadcast(byte[] scanRecord) {
		// Matches two fixed bytes at indices 27 and 28, so scanRecord needs at least 29 bytes or
		// the access throws.
		return scanRecord[27] == 0x53 && scanRecord[28] == 0x48;
	}

	@Override
	public Packet analysisScanData(byte[] scanRecord, BluetoothDevice device) {
		Packet packet = new Packet();
		packet.setResultType(BluetoothCmdRed.MSG_DEVICE_FOUND.getValue());
		packet.setDeviceType("Tita");
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("device",device);
		map.put("here_address", device.getAddress());
		map.put("name", device.getName());
		packet.setMap(map);
		return packet;
	}

	@Override
	public byte[] getData(byte messageType, HashMap<String, Object> map) {
		byte[] bs=null;
		switch(messageType){
		// Machine-time write: the caller supplies a prepared frame under "data", and without one
		// the result is null.
		case (byte) 0xA6:
			TitaDataStruct.BleTranfer_t blebw = (TitaDataStruct.BleTranfer_t) map.get("data");
			if(blebw!=null){
				bs = blebw.genByteArray();
			}
			break;
		case (byte) 0xB0:  //读数据
			TitaDataStruct.BleTranfer_t b = new TitaDataStruct.BleTranfer_t();
			b.type = MSG_RD_FILTER_INF;
			bs = b.genByteArray();
			break;
		case (byte) 0xD7: //读取数据接口；
			TitaDataStruct.BleTranfer_t data=(TitaDataStruct.BleTranfer_t) map.get("data");
			if(data!=null){
				bs=data.genByteArray();
				break;
			}
			// without a prepared request, ask for the next block instead
		case (byte) 0xD8:
			// The continue frame's body is machine_time at its default zeros, which encodes to
			// zero bytes, so the whole body is zero. Message types without a case return null.
			TitaDataStruct.BleTranfer_t c = new TitaDataStruct.BleTranfer_t();
			c.type = MSG_RD_DATA_CONTINUE;
			bs = c.genByteArray();
			break;
		}
		return bs;
	}

	@Override
	public Packet analysisData(byte[] response) {
		Packet packet = new Packet();
		TitaDataStruct.BleTranfer_t recdata = new TitaDataStruct.BleTranfer_t();
		recdata.recoveryFromByteArray(response);
		// Types without a case, such as MSG_RD_SYS_INF and MSG_RD_SN, return a Packet with no
		// result type or map set here.
		switch(recdata.type){
		case MSG_WR_MACHINETIME:
			packet.setResultType(MSG_WR_MACHINETIME_OK);
			break;
		case MSG_RD_DATA_START: 
			if(filters==null)
				filters=new ArrayList<TitaFilter>();
			else
				filters.clear();
			addDatas(recdata);
			packet.setResultType(MSG_RD_DATA_START_OK);
			break;
		case MSG_RD_DATA_CONTINUE: 
			addDatas(recdata);
			packet.setResultType(MSG_RD_DATA_CONTINUE_OK);
			break;
		case MSG_RD_DATA_END: 
			temps = parseFilter(recdata);
			if (temps.size()>0) {
				filters.addAll(parseFilter(recdata));
			}
			HashMap<String,Object> map = new HashMap<String,Object>();
			// The map holds the live list itself, so the next MSG_RD_DATA_START response clears
			// what was published here.
			map.put("filterdata", filters);
			packet.setMap(map);
			packet.setResultType(MSG_RD_DATA_END_OK);
			break;
		case MSG_RD_FILTER_INF:
			TitaFilter titaFilter = new TitaFilter();
			// Current filter state: the change count becomes order, the filtered volume becomes
			// useage and the capacity becomes max.
			titaFilter.order = String.valueOf(recdata.data.filter.fliter_change_times);
			titaFilter.useage =recdata.data.filter.filted_vol*1;
			titaFilter.max = recdata.data.filter.filter_capacity;
			HashMap<String,Object> map1 = new HashMap<String,Object>();
			map1.put("filterdata", titaFilter);
			packet.setMap(map1);
			packet.setResultType(MSG_RD_FILTER_INF_OK);
			break;
		}
		return packet;
	}
	
	/**
	 * filters must already exist, and only a MSG_RD_DATA_START response creates it.
	 */
	private void addDatas(TitaDataStruct.BleTranfer_t recdata){
		temps=parseFilter(recdata);
		if (temps.size()>0) {
			filters.addAll(temps);
		}
	}

	public List<TitaFilter> parseFilter(TitaDataStruct.BleTranfer_t recdata) {
		List<TitaFilter> temp = new ArrayList<TitaFilter>();
		// The rec slots are only filled when a 0xD7–0xD9 frame is decoded; for other frames they
		// stay null and reading ml would throw.
		if (recdata.data.record.rec.length!=0) {
			int num=2;
			for (int i=0;i<num;i++) {
				// A slot with ml of 0 is skipped, so a zero-padded half of the body yields no
				// record.
				if(recdata.data.record.rec[i].ml>0){
					TitaFilter titaFilter = new TitaFilter();
					titaFilter.order = String.valueOf(recdata.data.record.rec[i].fliter_no);
					// max comes from the record's type code (2 gives 500000, any other code gives
					// 300000), and et is the value CtUtils returns divided by 1000.
					titaFilter.max = TitaUtil.getTitaMax(recdata.data.record.rec[i].fliter_type);
					titaFilter.useage =recdata.data.record.rec[i].ml*1;
					titaFilter.et=CtUtils.getTimeByDateTita(printm_time_t(recdata.data.record.rec[i].time))/1000L;
					temp.add(titaFilter);
				}
			}
		}
		return temp;
	}
	
	String printm_time_t(TitaDataStruct.m_time_t time){
		// No zero padding and two spaces between date and time, so 2024-05-20 13:05 becomes
		// "2024-5-20  13:5".
		return  time.year+"-"+time.mon+"-"+time.day+"  "+time.hour+":"+time.min;
	}

	@Override
	public UUID getDeviceService(byte messageType) {
		return devserviceUUID;
	}

	@Override
	public UUID getDeviceCharacteristic(byte messageType) {
		// Message type 0 selects the read characteristic, and every other type selects the write
		// characteristic.
		return messageType==0?readCharUUID:writeCharUUID;
	}

}
