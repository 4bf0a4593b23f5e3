/*
 * Constants shared by the screens and the service: device type names, and integer codes for packet
 * send types and UI updates.
 */
package com.solrania.platform.common;

public class PlatOpt {
	// 设备类型

	public static final String DEVICE_ALL = "AllDevice";
	public static final String DEVICE_LM1 = "lemon";
	public static final String DEVICE_LM2 = "lemon2";
	public static final String DEVICE_BONG = "Bong";
	public static final String DEVICE_IKAIR = "Ikair";
	public static final String DEVICE_CUP = "Cuptime";
	public static final String DEVICE_CUP2 = "Cuptime2";
	public static final String DEVICE_Seed = "Seed";
	public static final String DEVICE_HERE = "here";
	public static final String DEVICE_TITA = "Tita";
	/**
	 * The SEND_* codes reach the service as the packet send type through
	 * BaseActivity.SetTaskStatus, so each value must stay distinct from the others.
	 */
	public static final int SEND_STEP = 0x1;

	/**
	 * Only bit 28 is set, which keeps this code far above the small send and update codes in this
	 * class.
	 */
	public static final int BACK_GETSTEP = 0x1 << 28;

	// 连接
	public static final int SEND_BLUE_CONT = 0x11;
	// 执行命令
	public static final int SEND_BLUE_MSG = 0x12;
	// 扫描
	public static final int SEND_BLUE_SCAN = 0x10;
	// 关闭扫描
	public static final int SEND_BLUE_SCAN_CLOSE = 0x9;
	// 关闭蓝牙
	public static final int SEND_BLUE_CLOSE = 0x13;
	// 更新圆弧栏目
	public static final int UPDATE_SPORT_CIRCLE = 0x25;
	// 更新历史数据
	public static final int UPDATE_SPORT_LIST = 0x23;
	// 更新圆弧上的数据
	public static final int UPDATE_SPORT_UI = 0x24;
}
