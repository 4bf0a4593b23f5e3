/*
 * Callbacks a device row fires when its unbind or settings button is tapped.
 */
package com.solrania.platform.activity.version3.listener;

import com.solrania.platform.entity.Hardware;

public interface DeviceBtClickListener {
	//点击设备解除绑定按钮
	public void clickUnbind(Hardware data);

	//点击设备设置按钮
	public void clickSetting(Hardware data);
}
