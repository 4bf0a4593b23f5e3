/*
 * Message object passed between screens and the platform service. It holds raw request and
 * response bytes plus the device type, band report command, page send type, result type and a map
 * of user data. Only the two byte arrays take part in Parcelable: writeToParcel and the Parcel
 * constructor handle them in the same order. Every other field comes back at its default after a
 * parcel round trip.
 */
package com.solrania.platform.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Packet implements Parcelable{
	private byte[] RequestData = null;
	private byte[] ResponseData = null;
	//连接的设备为
	String deviceType;
	//手环发送的上报类型
	byte commandtype;
	//表明页面发送的数据类型
	int sendType;
	//表明发送的数据回去调用方法类型
	int resultType;
	//传递的用户数据
	private HashMap<String, Object> map;
	
	
	public Packet() {
	}
	/**
	 * Reads the arrays in the order writeToParcel wrote them; changing the order on only one side
	 * would swap request and response.
	 */
	private Packet(Parcel in) {
		RequestData = in.createByteArray();
		ResponseData = in.createByteArray();
	}
	
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public byte getCommandtype() {
		return commandtype;
	}
	public void setCommandtype(byte commandtype) {
		this.commandtype = commandtype;
	}
	
	public int getSendType() {
		return sendType;
	}
	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
	
	public int getResultType() {
		return resultType;
	}
	public void setResultType(int resultType) {
		this.resultType = resultType;
	}
	
	public HashMap<String, Object> getMap() {
		return map;
	}
	/**
	 * Keeps the caller's map itself, so later changes to that map show through the packet.
	 */
	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
	public byte[] getRequestData() {
		return RequestData;
	}
	public void setRequestData(byte[] requestData) {
		RequestData = requestData;
	}
	public byte[] getResponseData() {
		return ResponseData;
	}
	public void setResponseData(byte[] responseData) {
		ResponseData = responseData;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(RequestData);
		dest.writeByteArray(ResponseData);
	}
	public static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>(){
		@Override
		public Packet createFromParcel(Parcel in) {
			return new Packet(in);
		}
		@Override
		public Packet[] newArray(int size) {
			return new Packet[size];
		}
	};
}
