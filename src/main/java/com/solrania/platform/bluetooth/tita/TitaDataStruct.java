/*
 * Describes the device's Bluetooth frames as mutable structs that pack and unpack themselves
 * through the byteops pair. A BleTranfer_t frame is 20 bytes, a 4-byte type followed by a 16-byte
 * body. Its data_t body chooses which nested struct to fill or emit by reading the frame's type.
 * subArray and byteCopy zero-pad short or null input, so each nested struct gets the fixed length
 * it reads.
 */
package com.solrania.platform.bluetooth.tita;

import com.solrania.platform.bluetooth.cuptime2.Cuptime2Util;

public class TitaDataStruct {
	public interface byteops{
		public byte[] genByteArray();
		public void recoveryFromByteArray(byte[] b);
	}
	
	// Time packed into the device's 4-byte bit layout
	public static class m_time_t implements TitaDataStruct.byteops{
		public int year = 0;
		public int mon = 0;
		public int day = 0;
		public int hour = 0;
		public int min = 0;
		public m_time_t(){
		}
		/**
		 * Stage one packs year (12 bits), month (4), day (5), hour (5) and minute (6) into
		 * in_1..in_4. Stage two reorders the bits for the wire: byte 0 holds the low year bits,
		 * byte 1 the month over year bits 11–8, byte 2 hour bit 2, hour bits 1–0 and the day, and
		 * byte 3 the minute over hour bits 4–3. A value wider than its field spills into its
		 * neighbour. Example: 2024-05-20 13:45 gives E8 57 B4 B5.
		 */
		public byte[] genByteArray(){
			byte in_1 = (byte) (year >> 4);
			byte in_2 = (byte) ((year & 0xf) << 4 | mon);
			byte in_3 = (byte) ( day << 3 | (hour >> 2));
			byte in_4 = (byte) ((hour & 0x03) << 6 | min);
			
			byte ou_1 = (byte)((((in_1 << 4 ) & 0xf0)) | (((in_2 >> 4 ) & 0xf)));
			byte ou_2 = (byte)((((in_2 << 4 ) & 0xf0)) | (((in_1 >> 4 ) & 0xf)));
			byte ou_3 = (byte) ( (in_3 << 7 & 0x80 ) | (in_4 & 0xc0) >>1 | (in_3 >> 3 & 0x1f));
			byte ou_4 = (byte) ( (in_4 & 0x3f) << 2 | (in_3 >> 1 & 0x03 ) );
			byte [] out = {ou_1,ou_2,ou_3,ou_4};
			return out;
		}
		/**
		 * Reverses genByteArray, and the masks after each shift strip sign extension from the byte
		 * operands. An array of fewer than 4 bytes leaves every field unchanged.
		 */
		public void recoveryFromByteArray(byte[] ou){
			if( ou.length >= 4){
				byte ou_1 = ou[0];
				byte ou_2 = ou[1];
				byte ou_3 = ou[2];
				byte ou_4 = ou[3];
				
				int in_1 = ((ou_2 << 4 ) & 0xf0) | (ou_1 >> 4 ) & 0xf;
				int in_2 = ((ou_1 << 4 ) & 0xf0) | (ou_2 >> 4 ) & 0xf;
				int in_3 = ((ou_3 << 3 ) & 0xf8) | ((ou_4 << 1) & 0x06) | ((ou_3 >> 7 ) & 0x01) ;
				int in_4 = ((ou_3 << 1 ) & 0xc0 ) | ((ou_4 >> 2 ) & 0x3f) ;
				year = in_1 << 4 | (in_2  >> 4);
			    mon = (in_2  & 0xf);
			    day = (in_3 >> 3);
			    hour = ((in_3 << 2)&0x1C) | (in_4 >> 6);
			    min = (in_4 & 0x3f);
			}
	    } 
	}
	
	public static class lemai_tita_record implements TitaDataStruct.byteops{
		public lemai_tita_record(){
		}
		/**
		 * The low nibble of byte 0 is the type, and its high nibble gives the low 4 bits of a
		 * 12-bit ml whose top 8 bits come from byte 1 (0x35, 0x12 gives type 5, ml 291). Bytes 2–3
		 * hold the number and bytes 4–7 a packed time.
		 */
		public void recoveryFromByteArray(byte[] b){
			fliter_type = (b[0] & 0xf);
			ml = (((b[1] & 0xff) << 4) | (b[0] >> 4)& 0xf);
			fliter_no = (Integer) Cuptime2Util.praseingData(2, 2,4, "int", b);
			time.recoveryFromByteArray(subArray(b, 4, 4));
		}
		public int fliter_type = 0;
		public int ml = 0;
		public int fliter_no = 0;
		public m_time_t time = new m_time_t();
		
		@Override
		public byte[] genByteArray() {
			return null;
		}
	};
	
	public static class record_trans_t  implements TitaDataStruct.byteops{
		public record_trans_t(){
			
		}
		public lemai_tita_record []rec = new lemai_tita_record[2];
		@Override
		public byte[] genByteArray() {
			return null;
		}

		@Override
		public void recoveryFromByteArray(byte[] b) {
			// Fresh records are made each time, so values never carry over between frames.
			rec[0] = new lemai_tita_record();
			rec[1] = new lemai_tita_record();
			rec[0].recoveryFromByteArray(subArray(b,0,8));
			rec[1].recoveryFromByteArray(subArray(b,8,8));
			
		}
	}
	
	
	public static class filter_t  implements TitaDataStruct.byteops{
		public filter_t(){
		}
	
		public int filter_capacity = 0;
		public int filted_vol = 0;
		public m_time_t replaced_time = new m_time_t();
		public int fliter_change_times = 0;
		public int filter_type = 0;
		public int filter_left_percent = 0;
		@Override
		public byte[] genByteArray() {
			return null;
		}
		@Override
		public void recoveryFromByteArray(byte[] b) {
			// Offsets: capacity 0–3, filtered volume 4–7, replacement time 8–11, change count
			// 12–13, type 14, remaining percent 15.
			filter_capacity = (Integer) Cuptime2Util.praseingData(4, 0,4, "int", b);
			filted_vol = (Integer) Cuptime2Util.praseingData(4, 4,8, "int", b);
			replaced_time.recoveryFromByteArray(subArray(b, 8, 4));
			fliter_change_times = (Integer) Cuptime2Util.praseingData(2, 12,14, "int", b);
			filter_type = (Integer) Cuptime2Util.praseingData(1, 14,15, "int", b);
			filter_left_percent = (Integer) Cuptime2Util.praseingData(1, 15,16, "int", b);
		}
	}
	
	public static class kettle_status_t  implements TitaDataStruct.byteops{
		public kettle_status_t(){
		}
		public m_time_t time = new m_time_t();
		public int status = 0;
		@Override
		public byte[] genByteArray() {
			return null;
		}
		@Override
		public void recoveryFromByteArray(byte[] b) {
			time.recoveryFromByteArray(subArray(b, 0, 4));
			status = (Integer) Cuptime2Util.praseingData(4, 4,8, "int", b);
		}
	}
	
	public static class data_t implements TitaDataStruct.byteops{
		/**
		 * Both methods branch on the owning frame's type, so that type must be set before either
		 * is called.
		 */
		public data_t(TitaDataStruct.BleTranfer_t blestr){
			this.blestr = blestr;
		}
		private BleTranfer_t blestr;
		public m_time_t machine_time = new m_time_t();
		public filter_t filter = new filter_t();
		public kettle_status_t kettle_status = new kettle_status_t();
		public record_trans_t record = new record_trans_t();
		public byte[] sn = new byte[12];
		public final byte[] buff = new byte[16]; 
		/**
		 * Types 0xA6, 0xD7 and 0xD8 carry machine_time. Other types return null, which byteCopy
		 * turns into a zero body.
		 */
		public byte[] genByteArray(){
			byte[] send = null; 
			if( blestr.type ==  0xA6 || blestr.type ==  0xD7|| blestr.type ==  0xD8){
				send = machine_time.genByteArray();
			}
			return send;
		}
		public void recoveryFromByteArray(byte[] b){
			if( blestr.type == 0xB0){
				filter.recoveryFromByteArray(b);
			}else if( blestr.type == 0xB1){
				kettle_status.recoveryFromByteArray(b);
			}else if( blestr.type == 0xD7 || blestr.type ==  0xD8 ||blestr.type == 0xD9 ){
				record.recoveryFromByteArray(b);
			}else if(blestr.type == 0xB3){
				sn = b;
			}
		}
	}
	public static class BleTranfer_t implements TitaDataStruct.byteops{
		public int type = 0;
		public data_t data = new data_t(this);
		public BleTranfer_t(){
		}
		public byte[] genByteArray(){
			byte[] send = new byte[20]; 
			byte[] t = Cuptime2Util.int2Byte4bit((int)type);
			byteCopy(send, 0, 4, t);
			byteCopy(send, 4, 16, data.genByteArray());
			return send;
		}
		public void recoveryFromByteArray(byte[] b){
			// The type is decoded before the body because data_t dispatches on it.
			type = (Integer) Cuptime2Util.praseingData(4, 0,4, "int", b);
			data.recoveryFromByteArray(subArray(b, 4, 16));
		}
	}
	/**
	 * Always returns a new array of exactly len bytes, with zeros wherever b is null or too short.
	 */
	public static byte[] subArray(byte[] b, int offset, int len){
		byte[] ss = new byte[len];
		for(int i = 0; i < len; i ++){
			if(b != null && (offset+i) < b.length){
				ss[i] = b[offset+i];
			}else{
				ss[i] = 0;
			}
		}
		return ss;
	}
	/**
	 * b must have room for offset + len or the array access throws, and missing source bytes
	 * become 0.
	 */
	public static void byteCopy(byte[] b, int offset, int len, byte[] s){
		for(int i = 0; i < len; i ++){
			if(s != null && i < s.length ){
				b[offset+i] = s[i] ;
			}else{
				b[offset+i] = 0 ;
			}
		}
	}

}
