/*
 * String constants naming broadcast events: exiting the app, switching account, changing the
 * slogan, and updates to band information and drinking records.
 */
package com.solrania.platform.common;

public class BroadcastVie {
	/**
	 * 推出程序
	 */
	public static final String EXIT = "exit";
	/**
	 * 改变用户id
	 */
	public static final String CHANGE_ACCOUNT = "changeAccount";
	/**
	 * 改变口号
	 */
	public static final String CHANGE_TIPS = "changeTips";
	/**
	 * 手环信息改变 
	 */
	public static final String DEVICE_UPDATE = "device_update";
	/**
	 * 喝水记录改变
	 */
	public static final String DRINKING_UPDATE = "drinking_update";
}
