/*
 * Lets the user send Wi-Fi credentials to the device over Bluetooth. onCreate prefills the network
 * name from the phone's current Wi-Fi connection, and NetworkConnectChangedReceiver keeps it in
 * step while the screen is open. The receiver is registered in onCreate and unregistered in
 * onDestroy. wifiSet sends the name and password, then a 7000 ms timer on wifiHandler closes the
 * wait dialog and the screen. The state extra decides whether Bluetooth is also closed at that
 * point.
 */
package com.solrania.platform.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.UiCommon;

import java.util.HashMap;

public class HereSetWifiInfoActivity extends BaseActivity implements
		OnClickListener {
	private TextView ignore;
	private EditText mWifi_name;
	private EditText mWifi_pwd;
	private boolean isWifiOpen;
	private CheckBox wifi_check;
	private TextView back;
	private Button save;
	private String ssid;
	NetworkConnectChangedReceiver mConnectionReceiver;
	// 表示进入此页面时的状态
	private int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_here_wifi);
		bindView();
		registerConnectionReceiver();
		Intent intent = getIntent();
		// HereSetWifiActivity passes 0. A missing extra also gives 0, so Bluetooth is closed when
		// the timer ends.
		state = intent.getIntExtra("state", 0);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		// getSSID returns the name in double quotes, which substring strips: "\"HomeNet\"" becomes
		// HomeNet. The "unknown" check rejects the placeholder Android reports when no network is
		// connected.
		if (ssid != null && !ssid.contains("unknown") && !ssid.equals("")) {
			mWifi_name.setText(ssid.substring(1, ssid.length() - 1));
			mWifi_name.setHint("");
			isWifiOpen = true;
		} else {
			mWifi_name.setHint(R.string.wifi_err);
			mWifi_name.setText("");
			isWifiOpen = false;
		}

	}

	private void bindView() {
		ignore = (TextView) findViewById(R.id.ignore);
		mWifi_name = (EditText) findViewById(R.id.wifi_name);
		mWifi_pwd = (EditText) findViewById(R.id.wifi_pwd);
		back = (TextView) findViewById(R.id.back);
		save = (Button) findViewById(R.id.saveWifi);
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		ignore.setOnClickListener(this);

	}

	private void registerConnectionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // 网络状态变化的action
		mConnectionReceiver = new NetworkConnectChangedReceiver();
		// Must stay paired with the unregister in onDestroy. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(mConnectionReceiver, filter);
	}

	private void unregisterConnectionReceiver() {
		unregisterReceiver(mConnectionReceiver);
	}

	public class NetworkConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						0);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_ENABLED:
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				}

			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					// On every connect the field is overwritten with the current SSID, replacing
					// anything typed. Any other network state, or an unknown SSID, clears it.
					if (isConnected) {
						WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						ssid = wifiInfo.getSSID();
					}
					if (isConnected && ssid != null && !ssid.contains("unknown") && !ssid.equals("")) {
						mWifi_name.setText(ssid.substring(1, ssid.length() - 1));
						mWifi_name.setHint("");
						isWifiOpen = true;
					} else {
						mWifi_name.setText("");
						mWifi_name.setHint(R.string.wifi_err);
						isWifiOpen = false;
					}
				}
			}

		}
	}

	public void wifiSet() {
		// Both values are trimmed, so fields holding only spaces count as empty.
		if (mWifi_name.getText().toString().trim().equals("")
				|| mWifi_pwd.getText().toString().trim().equals("")) {
			UiCommon.theToast(this, getString(R.string.input_user_info));
		} else {
			// This wait dialog is closed by HttpOpt.dialogCancel in wifiHandler, not by a device
			// reply.
			HttpOpt.dialogShow(this);
			Packet packet = ObtainPacket();
			HashMap<String, Object> map = new HashMap<String, Object>();

			map.put("wifiName", mWifi_name.getText().toString().trim());
			map.put("pwd", mWifi_pwd.getText().toString().trim());
			packet.setCommandtype(BluetoothCmd.HERE_WIFI_SET.getValue());
			packet.setMap(map);
			// No reply to this command is handled here. Leaving the screen depends only on the
			// timer below.
			SetTaskStatus(18, packet);
			// 7秒后关闭等待框并退出页面
			wifiHandler.postDelayed(runnable, 7000);

		}
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Hands off to wifiHandler as message 2, which does the cleanup.
			wifiHandler.sendEmptyMessage(2);
		}
	};
	Handler wifiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 2:
				HttpOpt.dialogCancel();
				finish();
				// Closes Bluetooth only when this screen was opened with state 0.
				if (state == 0) {
					bluetoothClose();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes registerConnectionReceiver from onCreate.
		unregisterConnectionReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.ignore:
			finish();
			// Back and ignore always close Bluetooth, whatever the state, unlike the timer path.
			bluetoothClose();
			break;
		case R.id.saveWifi:
			wifiSet();
			break;
		}

	}
}
