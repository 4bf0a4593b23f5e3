/*
 * Sets or cancels a filter reminder alarm for a Tita device and sends commands to it.
 * setTitaRemind keeps the last filter day per user and serial number in preferences. It sets an
 * alarm three days before that day, or cancels the alarm and clears the stored day. sendCmd fills
 * a BleTranfer_t, optionally with a time. It puts the struct under "data" in a Packet from the
 * activity and hands it to the activity as task 18. readData and readFilterData are sendCmd with
 * fixed command bytes.
 */
package com.solrania.platform.util;

import com.solrania.platform.bluetooth.tita.TitaDataStruct;
import com.solrania.platform.bluetooth.tita.TitaUtil;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.entity.User;
import com.solrania.platform.service.ReportReceiver;

import java.util.Calendar;
import java.util.HashMap;

public class TitaBleUntil {
	private User user;
	private BaseActivity activity;

	public TitaBleUntil(User user,BaseActivity activity) {
		this.user=user;
		this.activity = activity;
	}
	
	/**
	 * Tita 滤心提醒
	 */
	public void setTitaRemind(boolean isUnbind,String lastDay,String sn){
		// An empty lastDay leaves both the alarm and the stored day untouched.
		if(!lastDay.equals("")){
		 String spDate = getTitaRemindTime(sn);
		 // 3*86400000 is 259,200,000 ms, three days, and still fits in an int before the
		 // subtraction.
		 long remindTime = CtUtils.getTimeByDate(lastDay)-(3*86400000);
		 // True sets the alarm; false cancels it.
		 if(isUnbind){
			// No stored day, so this serial number gets its first alarm.
			if(spDate.equals("")){
	         saveTitaRemindTime(lastDay, sn);
	         ReportReceiver.setTitaReminAlarm(activity, remindTime);
	        }else{ // 判断是否更新
	        	Calendar oldCa = Calendar.getInstance();
	        	oldCa.setTimeInMillis(CtUtils.getTimeByDate(spDate));
	        	Calendar newCa = Calendar.getInstance();
	        	newCa.setTimeInMillis(CtUtils.getTimeByDate(lastDay));
	        	// Compared to the millisecond, so the alarm is rescheduled only when the filter
	        	// day changes.
	        	int compare = oldCa.compareTo(newCa);
	        	if(compare != 0){
	        	 saveTitaRemindTime(lastDay, sn);
	             ReportReceiver.setTitaReminAlarm(activity, remindTime);	        		
	        	}
	        }
		 }else{
       	  ReportReceiver.cancleTitaReminAlarm(activity, remindTime);
		  // Clearing the stored day makes the next set call take the first-alarm path.
		  saveTitaRemindTime("", sn);    	 
		 }
		}
	}
	
	private void cancleAllRemindTime(){
	}
	
	private void saveTitaRemindTime(String remindDay,String sn){
		// The key joins uid, "remindDay" and sn; for example, uid "7" and sn "A1" give
		// "7remindDayA1".
		CtUtils.saveString(activity, user.uid+"remindDay"+sn, remindDay);
	}
	
	/**
	 * 获取提醒时间
	 * @return
	 */
	private String getTitaRemindTime(String sn){
		return CtUtils.getString(activity, user.uid+"remindDay"+sn, "");
	}
	
	// 写数据到Tita 
	public void sendCmd(int CMD,boolean sendTime,long wrTime){
		TitaDataStruct.BleTranfer_t trans = new TitaDataStruct.BleTranfer_t();
		trans.type = CMD;
		if(sendTime){
			// A zero time is replaced by 100 before it is converted to date fields.
			if(wrTime==0)//time not set;
				wrTime=100;
			TitaDataStruct.m_time_t time = TitaUtil.collectTimeFromUI(wrTime);
			trans.data.machine_time.year = time.year;
			trans.data.machine_time.mon =time.mon;
			trans.data.machine_time.day = time.day;
			trans.data.machine_time.hour = time.hour;
			trans.data.machine_time.min = time.min;
		}
		
		Packet packet = activity.ObtainPacket();
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("data",trans);
		packet.setMap(map);
		// Commands above 0x7f become negative bytes; for example, 0xd7 becomes -41 with the same
		// bit pattern.
		packet.setCommandtype((byte) CMD); 
		activity.SetTaskStatus(18, packet);	
	}
	
	/**
	 * 读取Tita数据
	 */
	public void readData(){
		sendCmd(0xd7,true,0);
	}
	
	// 读取滤心
	public void readFilterData(){
		sendCmd(0xb0,false,0);
	}	
	
	
}
