/*
 * Builds command packets for the cup device and hands each one to the activity held by this
 * object. Every method follows the same path: get a Packet, set a one-byte command type,
 * optionally attach a HashMap of named parameters, then call activity.SetTaskStatus with status
 * 18. writeSystemInfoCuptime2 and sendClearRmd get their packet from activity.ObtainPacket(); the
 * other methods build one with new Packet(). Each call only queues one packet and returns, and no
 * reply is read here. The user given to the constructor is read only by writeUserInfo.
 */
package com.solrania.platform.util;

import com.solrania.platform.bluetooth.cuptime2.UserPrefer;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.entity.User;

import java.util.Calendar;
import java.util.HashMap;

/**
 * cuptime2へ送るコマンドのパケットを作成し、activityのSetTaskStatus(int, Packet)に渡します。
 */
public class Cuptime2BleUntil {
	/**
	 * Supplies height and weight to writeUserInfo; a null user makes that method throw
	 * NullPointerException.
	 */
	private User user;
	/**
	 * Receives every packet through SetTaskStatus, and in two methods also supplies the packet.
	 */
	private BaseActivity activity;

	public Cuptime2BleUntil(User user, BaseActivity activity) {
		this.user = user;
		this.activity = activity;
	}

	/**
	* システム時間を書き込む、時間を返す
	* @return int 書き込んだ時間（秒）
	*/
	public int writeSystemInfoCuptime2() {
		// Seconds since the Unix epoch, truncated to int; the same value is sent as "system_time"
		// and returned so the caller can match later records against it.
		int times = (int) (System.currentTimeMillis() / 1000);
		HashMap<String, Object> map = new HashMap<String, Object>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		/*
		 * 设备需要分钟作为自己的标准时
		 */
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		map.put("system_time", times);
		// Local time of day in minutes since midnight, e.g. 14:30 gives 14*60+30 = 870.
		map.put("minute", hour * 60 + minute);

		Packet packet = activity.ObtainPacket();
		packet.setCommandtype((byte) 0xA1);
		packet.setMap(map);
		activity.SetTaskStatus(18, packet);
		return times;
	}

	/**
	 * 装置hardinfoを読み出します。
	 * 
	 */
	public void readHardNo() {
		Packet packet = new Packet();
		packet.setCommandtype((byte) 0xCA);
		activity.SetTaskStatus(18, packet);
	}

	/**
	 * cup dataを読み出します。
	 * 
	 */
	public void readCupInfo() {

		Packet packet = new Packet();
		packet.setCommandtype((byte) 0xB1);
		activity.SetTaskStatus(18, packet);
	}

	/**
	 * 各消費記録読み取ります。
	 * 
	 */
	public void readUserRecord(int time) {
		Packet packet = new Packet();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("time", time);
		packet.setMap(map);
		packet.setCommandtype((byte) 0xB5);
		activity.SetTaskStatus(18, packet);
	}

	/*
	 * cupをシャットダウンします。
	 */
	public void shutdownCuptime2() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Packet packet = new Packet();
		// An empty parameter map is attached, while the read commands carry no map at all.
		packet.setMap(map);
		packet.setCommandtype((byte) 0xBC);
		activity.SetTaskStatus(18, packet);
	}

	/**
	 * リマインダ時間を書き込みます。
	 * 
	 * @param tempS
	 *            開始時間
	 * @param tempE
	 *            終了時間
	 */
	public void writeRmdTime(int tempS, int tempE) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Both values are passed on as given; no ordering between start and end is checked here.
		map.put("startTime", tempS);
		map.put("endTime", tempE);
		Packet packet = new Packet();
		packet.setMap(map);
		packet.setCommandtype((byte) 0x16);
		activity.SetTaskStatus(18, packet);
	}

	/*
	 * 設定したユーザーの情報を書き込み
	 * 
	 * @param uperfer 定義するUserPrefer実例
	 * 
	 * @param happenVIB 振動リマインダ
	 * 
	 * @param happenBELL 音リマインダ
	 * 
	 * @param drinkTarget 飲水目標
	 */
	public void writUserPerfer(UserPrefer uperfer, boolean happenVIB, boolean happenBELL, int drinkTarget) {
		// A null preference object is replaced by a fresh one, so the packet carries a UserPrefer
		// in every case.
		if (uperfer == null) {
			uperfer = new UserPrefer();
		}
		// Vibration sets bit 0x01 and sound sets bit 0x02, so both together give 0x03 and neither
		// gives 0x00.
		int Mode = 0;
		if (happenVIB && happenBELL) {
			Mode = 0x03;
		} else if (!happenVIB && !happenBELL) {
			Mode = 0x00;
		} else if (happenVIB && !happenBELL) {
			Mode = 0x01;
		} else if (!happenVIB && happenBELL) {
			Mode = 0x02;
		}

		// These setters change the caller's own object, so after the call the caller sees the new
		// goal and mode on it.
		uperfer.setDrinkGoal(drinkTarget);
		uperfer.setRmdMode(Mode);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userPrefer", uperfer);
		Packet packet = new Packet();
		packet.setMap(map);
		packet.setCommandtype((byte) 0xA8);
		activity.SetTaskStatus(18, packet);
	}

	/**
	 * ユーザーの情報を読み出します。
	 * 
	 */
	public void readUserPerfer() {
		Packet packet = new Packet();
		packet.setCommandtype((byte) 0xB8);
		activity.SetTaskStatus(18, packet);
	}

	/**
	 * cupReminder　Timeを取ります。
	 * 
	 */
	public void readRmdTime() {
		Packet packet = new Packet();
		packet.setCommandtype((byte) 0x17);
		activity.SetTaskStatus(18, packet);

	}

	/**
	 * cup Reminderをクリアします。
	 * 
	 */
	public void sendClearRmd() {
		Packet sendpacket = activity.ObtainPacket();
		sendpacket.setCommandtype((byte) 0xB7);
		activity.SetTaskStatus(18, sendpacket);
	}

	/**
	 * ユーザーの情報を書き込み
	 */
	public void writeUserInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Packet packet = new Packet();
		packet.setCommandtype((byte) 0xA2);
		// Height and weight are cast to int before being sent, so any fractional part is dropped.
		map.put("height", (int) user.uheight);
		map.put("weight", (int) user.uweight);
		map.put("birthday", Math.abs(66));
		map.put("gendor", 0);
		packet.setMap(map);
		activity.SetTaskStatus(18, packet);
	}
}
