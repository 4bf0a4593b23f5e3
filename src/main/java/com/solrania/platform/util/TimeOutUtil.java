/*
 * Runs a 10-second Bluetooth connection timeout. bleTimeOut schedules message 0 and removeTimeOut
 * cancels it. If the timeout fires, the handler closes the HTTP dialog, closes Bluetooth on the
 * activity and shows a timeout toast.
 */
package com.solrania.platform.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.httprequest.HttpOpt;

/**
 * 蓝牙连接超时
 *
 */
public class TimeOutUtil {
	Handler timeOut;

	public TimeOutUtil(final BaseActivity act) {
		// The no-argument Handler uses the looper of the thread that builds this object.
		timeOut = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpOpt.dialogCancel();
				act.bluetoothClose();
				Toast.makeText(act, act.getString(R.string.bluetooth_connection_timeout), Toast.LENGTH_SHORT).show();
			}
		};
	}

	public void bleTimeOut() {
		// Calling twice queues two messages; removeTimeOut clears all of them, since it removes
		// every message with what 0.
		timeOut.sendEmptyMessageDelayed(0, 10000);
	}

	public void removeTimeOut() {
		timeOut.removeMessages(0);
	}

}
