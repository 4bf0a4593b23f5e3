/*
 * Sends device bind, unbind and list requests for a user, each posting the shared token and the
 * user's uid through HttpOpt.sendHttpRequest. Bind and remove replies also make HttpOpt send a
 * local "changeTips" broadcast when a listener is set, so screens registered for it can refresh.
 */
package com.solrania.platform.httprequest;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;

public class HardHttp {
	/**
	 * 连接设备
	 * <p>
	 * Title: bindDevice
	 * </p>
	 * 
	 * @param context
	 * @param user
	 * @param hard
	 */
	public static void bindDevice(Context context, User user, Hardware hard) {
		RequestParams params;
		String url;
		// hard.name goes out as byname, and hard.address goes out as hsn both here and in
		// removeDevice, so both requests name the device by the same value.
		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_HardwareBind;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("uid", user.uid);
		params.put("byname", hard.name);
		params.put("hsn", hard.address);
		params.put("hardtype", hard.type + "");
		HttpOpt.sendHttpRequest(context, params, url,
				HttpOpt.BINDS_BIND_HARD);
	}

	/**
	 * 删除设备
	 * @param context
	 * @param user
	 * @param hard
	 */
	public static void removeDevice(Context context, User user, Hardware hard) {
		RequestParams params;
		String url;
		String udid = null;
		if (hard.name.indexOf(":") != -1 || hard.address.indexOf(":") != -1) {
			udid = hard.address;
		} else {
			udid = hard.address;
		}

		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_HardwareRemove;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("uid", user.uid);
		params.put("hsn", udid);
		HttpOpt.sendHttpRequest(context, params, url,
				HttpOpt.BINDS_REMOVE_HARD);
	}

	/**
	 * 从网络上获取设备数据
	 * 
	 * @param context
	 * @param user
	 */
	public static void getDevice(Context context, User user) {
		RequestParams params;
		String url;
		// The device list arrives as BINDS_INFO_SHOW through the shared listener; nothing is
		// cached in this class.
		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_HardwareInfoshow;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("uid", user.uid);
		HttpOpt.sendHttpRequest(context, params, url,
				HttpOpt.BINDS_INFO_SHOW);
	}
}
