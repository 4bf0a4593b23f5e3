/*
 * Scans for nearby Bluetooth devices, lists them, and binds the one the user taps to the user's
 * account. Row 0 of the adapter list is a status row; found devices are appended after it, and
 * index remembers the tapped row for every later step. After a connection, deviceType selects a
 * device-specific chain of Bluetooth commands and replies in onReceive, or hands off to a setup
 * screen for "here" and "Tita". The chain ends in an HTTP remove-then-bind or a direct bind, whose
 * reply in onSuccess stores the device locally and closes the page.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.activity.version3.Cuptime2SettingActivity;
import com.solrania.platform.activity.version3.TitaSettingActivity;
import com.solrania.platform.adapter.AddHardwareListAdapter;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.entity.DeviceEntity;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.Cuptime2BleUntil;
import com.solrania.platform.util.TimeOutUtil;
import com.solrania.platform.util.UiCommon;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面的添加智能硬件页面，分两步，第一步为蓝牙扫描，第二步为非界面绑定 流程：判断蓝牙是否打开蓝牙打开后，直接开始扫描 扫描后，返回的周围信息 硬件类型，MAC，NAME
 * 
 */
public class SetHardwareAdd extends BaseActivity implements View.OnClickListener {

	// UI
	private RelativeLayout set_add_hardware_layout_back;
	private ListView set_add_hardware_listView;
	// 数据
	private AddHardwareListAdapter adapter;
	// 蓝牙
	private HashMap<String, Object> scanMap;
	private User user;

	// 当前记录点击条目
	private int index;
	/**
	 * Empty until connect runs, so the type-based branches in onReceive match nothing before a
	 * device is chosen.
	 */
	private String deviceType = "";
	private TimeOutUtil timeOut;
	private Cuptime2BleUntil cuptime2BleUntil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_add_hardware);
		timeOut = new TimeOutUtil(this);
		// initView must come before initDate, because initDate starts the scan and found devices
		// go into the adapter created here; cuptime2BleUntil comes last because it is given the
		// user that initDate loads.
		initView();
		initDate();
		cuptime2BleUntil = new Cuptime2BleUntil(user, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers this activity for HTTP replies on each start, so onSuccess receives the remove
		// and bind results.
		HttpOpt.setUserListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bluetoothScan(false);
	}

	public void initView() {
		bluetoothOpen();
		set_add_hardware_layout_back = (RelativeLayout) findViewById(R.id.set_add_hardware_layout_back);
		set_add_hardware_layout_back.setOnClickListener(this);
		// 添加数据
		adapter = new AddHardwareListAdapter(this);
		// Placeholder status row at position 0, with progressState "0" and the scanning text;
		// setResponseText later replaces it.
		Hardware hardware = new Hardware();
		hardware.progressState = "0";
		hardware.responseType = getString(R.string.is_canning);
		adapter.list.add(hardware);
		set_add_hardware_listView = (ListView) findViewById(R.id.set_add_hardware_listView);
		set_add_hardware_listView.setAdapter(adapter);
		set_add_hardware_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						connect(position);
					}
				});
		Message msg = new Message();
		msg.what = 1;
		TimeoutHandler.sendMessageDelayed(msg, BLETIMEOUT);
	}

	/**
	 * 扫描超时后若仍未发现设备，则更新提示
	 */
	private final long BLETIMEOUT = 6000;
	@SuppressLint("HandlerLeak")
	Handler TimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A size of 1 means only the status row exists, so no device was found within the
			// timeout; if a device arrived earlier, the row already says detected and is left
			// alone.
			if (adapter.list.size() <= 1) {
				setResponseText(0);
				adapter.notifyDataSetChanged();
			}
		}
	};

	public void initDate() {
		scanMap = new HashMap<String, Object>();
		bluetoothScan(true);
		user = User.getUserInfo(this, "SetHardwareAdd");
	}

	/**
	 * 设置列表首项的扫描提示文本
	 */
	public void setResponseText(int state) {
		// Both states set progressState "1"; state 0 picks the not-detected text and any other
		// value the detected text. The caller refreshes the adapter afterwards.
		Hardware hardware = new Hardware();
		if (state == 0) {
			hardware.progressState = "1";
			hardware.responseType = getString(R.string.not_near_the_intelligent_hardware_is_detected);
		} else {
			hardware.progressState = "1";
			hardware.responseType = getString(R.string.near_the_intelligent_hardware_is_detected);
		}
		adapter.list.set(0, hardware);
	}

	/**
	 * 点击连接条目 1、首先记录下当前点击的条目position
	 * 2、屏幕显示等待，然后开始连接
	 * 
	 * @param num
	 *            点击的条目
	 */
	public void connect(int num) {
		// Scanning stops before the position check, so tapping the status row at position 0 also
		// ends the scan, without connecting.
		bluetoothClose();
		if (num != 0) {
			HttpOpt.dialogShow(SetHardwareAdd.this);
			timeOut.bleTimeOut();
			// Every later step rereads this row, and rows are only appended after row 0, so the
			// position stays valid for the whole flow.
			index = num;
			String address = CheckDeviceUtils
					.checkAddress(adapter.list.get(num));
			deviceType = adapter.list.get(num).type;
			bleConnection(address, deviceType);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onReceive(int commandType, Packet packet) {
		super.onReceive(commandType, packet);
		if (null != packet) {
			if (commandType == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue()) {
				HashMap<String, Object> map = packet.getMap();
				BluetoothDevice device = (BluetoothDevice) map.get("device");
				String name = (String) map.get("name");
				String type = packet.getDeviceType();

				// Duplicates are dropped by keying scanMap on the device's string form, which for
				// BluetoothDevice is its hardware address, so repeated reports of one device add a
				// single row.
				if (!scanMap.containsKey("" + device)) {// 如果map中没有包含此key值
					DeviceEntity de = new DeviceEntity();
					de.setDevice(device);
					scanMap.put("" + device, de);
					setResponseText(1);
					Hardware hardware = new Hardware();
					hardware.name = name;
					hardware.address = device.getAddress();
					hardware.type = type;
					adapter.list.add(hardware);
					adapter.notifyDataSetChanged();
				}
			} else if (commandType == BluetoothCmdRed.MSG_CONNECT_SUCCAAD
					.getValue()) {
				// Cancels the connect timeout. "here" and "Tita" move to another screen; the other
				// types send a first command through SetTaskStatus with code 18.
				timeOut.removeTimeOut();
				if (deviceType.equals("here")) {
					HttpOpt.dialogCancel();
					Intent intent = new Intent(SetHardwareAdd.this,
							HereSetWifiActivity.class);
					CtUtils.registerList.add(SetHardwareAdd.this);
					intent.putExtra("name", adapter.list.get(index).name);
					intent.putExtra("address", adapter.list.get(index).address);
					intent.putExtra("type", adapter.list.get(index).type);
					startActivityForResult(intent, 0);
				} else if (deviceType.equalsIgnoreCase("Tita")) {
					HttpOpt.dialogCancel();
					Intent intent = new Intent(SetHardwareAdd.this,
							TitaSettingActivity.class);
					intent.putExtra("address", adapter.list.get(index));
					startActivityForResult(intent, 2000);
				} else {
					Packet packet2 = ObtainPacket();

					if (deviceType.equals("Cuptime")) {
						packet2.setCommandtype(BluetoothCmd.CUP_BASIC_INFO_WRITE
								.getValue());
					} else if (deviceType.equals("lemon2")) {
						packet2.setCommandtype(BluetoothCmd.COMM_TIME_SYNC_CONFIRM
								.getValue());
					} else if (deviceType.equalsIgnoreCase("Cuptime2")
							|| deviceType.equalsIgnoreCase("Seed")) {
						// For Cuptime2 and Seed the first write goes through cuptime2BleUntil;
						// packet2 gets no command type in this branch.
						cuptime2BleUntil.writeSystemInfoCuptime2();
					}
					SetTaskStatus(18, packet2);

				}
			} else if (commandType == -127) {
				cuptime2BleUntil.writeUserInfo();
			} else if (commandType == -126) {
				cuptime2BleUntil.sendClearRmd();
			} else if (commandType == -112) {
				uploadHardwareNoCloseBle();
			} else if (deviceType.equals("Cuptime")) {
				if (commandType == BluetoothCmdRed.MSG_CUP_SET_BASIC_INFO_SUCCESS
						.getValue()) {
					// 基本信息写入成功后，发送清空命令
					Packet packet2 = ObtainPacket();
					packet2.setCommandtype(BluetoothCmd.CUP_DELETE.getValue());
					SetTaskStatus(18, packet2);
				}
				if (commandType == BluetoothCmdRed.MSG_CUP_DELETE_SUCCESS
						.getValue()) {
					uploadHardware();
				}
			} else if (deviceType.equals("lemon2")) {
				if (commandType == BluetoothCmdRed.MSG_LM2_TIME_SYNC_CONFIRM_RESP_OK
						.getValue()) {
					uploadHardware();
				}
			}
		}
	}

	/**
	 * Device record shared by the upload, swap, bind and endReturn steps; each upload rebuilds it
	 * from the tapped row.
	 */
	Hardware uploadHardWare;

	/** 关闭蓝牙后上传 */
	public void uploadHardware() {
		bluetoothClose();
		uploadHardwareNoCloseBle();
	}

	private void uploadHardwareNoCloseBle() {
		uploadHardWare = new Hardware();
		uploadHardWare.name = adapter.list.get(index).name;
		uploadHardWare.address = adapter.list.get(index).address;
		uploadHardWare.type = adapter.list.get(index).type;
		// When judgeHardAddress accepts the record, a remove request goes first and its reply in
		// onSuccess continues with changeNameAddressUpload; otherwise the bind starts at once.
		// Either way the device is bound with name and address swapped.
		if (CheckDeviceUtils.judgeHardAddress(uploadHardWare)) {
			HardHttp.removeDevice(this, user, uploadHardWare);
		} else {
			changeNameAddressUpload();
		}
	}

	/** 将名字和地址进行交换 */
	private void changeNameAddressUpload() {
		// Both fields are read from the tapped row, not from uploadHardWare: a row with name N and
		// address A is bound as name A and address N.
		uploadHardWare.name = adapter.list.get(index).address;
		uploadHardWare.address = adapter.list.get(index).name;
		uploadRMD();
	}

	/** 绑定设备 */
	private void uploadRMD() {
		System.out.println("\u4e0a\u4f20");
		HardHttp.bindDevice(this, user, uploadHardWare);
	}

	/** 绑定成功 */
	public void endReturn() {

		HttpOpt.dialogCancel();
		UiCommon.theToast(this, getString(R.string.binding_success));
		// 先删除本地旧记录再保存
		HardwareDao.delAHardware(this, uploadHardWare, user.uid);
		HardwareDao.saveHardware(this, uploadHardWare, user.uid);
		// Cuptime2 and Seed also open a settings screen with the row and a "bind" extra; every
		// type then returns RESULT_OK and closes.
		if (uploadHardWare.type.equalsIgnoreCase("Cuptime2")||uploadHardWare.type.equalsIgnoreCase("Seed")) {
			Intent intent = new Intent(SetHardwareAdd.this,
					Cuptime2SettingActivity.class);
			intent.putExtra("hard", adapter.list.get(index));
			intent.putExtra("bind", "bind");
			startActivity(intent);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_add_hardware_layout_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onSuccess(JSONObject result, int requestCode) {
		switch (requestCode) {
		// Request 6 is the bind reply. Only msg "bind-sucess" finishes; any other value closes
		// the dialog and shows that the binding failed.
		case HttpOpt.BINDS_BIND_HARD:
			System.out.println("" + result);
			try {
				if (result.getString("msg").equals("bind-sucess")) {
					endReturn();
				} else {
					HttpOpt.dialogCancel();
					UiCommon.theToast(this, getString(R.string.binding_fail));
				}
			} catch (JSONException e) {
				// A reply without a string msg throws here, and the exception is only printed, so
				// the wait dialog stays up.
				e.printStackTrace();
			}
			break;
		case HttpOpt.BINDS_REMOVE_HARD:
			// The remove reply always leads on to the bind, whatever its content.
			changeNameAddressUpload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(JSONArray result, int requestCode) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Tita setup screen, started with request 2000, closes this page on return.
		if (requestCode == 2000 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
