package com.solrania.platform.bluetooth.dfu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs the Nordic DFU library's firmware update. Tapping its progress notification opens
 * NotificationActivity.
 * <p>
 * The library broadcasts progress, errors and log lines through androidx's LocalBroadcastManager,
 * while the upgrade screen listens on support-v4's; the service hands each of them on to the
 * latter.
 */
public class DfuService extends DfuBaseService {

	private final BroadcastReceiver relay = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(BROADCAST_PROGRESS);
		filter.addAction(BROADCAST_ERROR);
		filter.addAction(BROADCAST_LOG);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(relay, filter);
	}

	@Override
	public void onDestroy() {
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(relay);
		super.onDestroy();
	}

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return NotificationActivity.class;
	}
}
