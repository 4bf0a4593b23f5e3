/*
 * Lists nearby devices reported by the host activity's Bluetooth scan, lets the user pick one,
 * then drives a step-by-step setup through the activity and records the binding on the server and
 * locally. Scanning starts in onCreateView, initView puts a status row at position 0 and arms a
 * 6-second check, and onReceive appends each newly found device. A row click sends task 17 through
 * the activity; onReceive answers the connect message with task 18 and chains on each success
 * message until uploadHardware sends the bind request. The reply reaches onSuccess, and endReturn
 * saves the device and switches to MenuMyHardware; the "here" type instead opens
 * HereSetWifiActivity and switches in onActivityResult.
 */
package com.solrania.platform.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.activity.HereSetWifiActivity;
import com.solrania.platform.activity.Main;
import com.solrania.platform.adapter.AddHardwareListAdapter;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.entity.DeviceEntity;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.UiCommon;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能硬件添加界面
 */
public class MenuAddHardware extends Fragment implements View.OnClickListener,
		Main.ReceiveListener, HttpOpt.RequestListener {
	private RelativeLayout set_add_hardware_layout_back;
	// 蓝牙扫描结果ListView
	private ListView set_add_hardware_listView;
	/**
	 * Set from getActivity in initDate with an unchecked cast, so every call through it assumes
	 * the host is Main.
	 */
	private Main act;
	private User user;
	/**
	 * Position of the selected row in adapter.list, written by updateTime and read by the later
	 * callbacks onReceive, uploadHardware and endReturn to name the same device.
	 */
	private int index;
	/**
	 * Keys are the string form of each found BluetoothDevice; they only let onReceive skip devices
	 * already listed.
	 */
	private HashMap<String, Object> scanMap;
	// 蓝牙扫描结果ListView数据接口
	private AddHardwareListAdapter adapter;
	// 点击ListView时判断是什么类型的硬件
	private String deviceType = "";

	/**
	 * 布局填充
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before inflation so act and user exist before initView builds the adapter with act;
		// it also starts the scan.
		initDate();
		View view = inflater.inflate(R.layout.activity_set_add_hardware,
				container, false);
		return view;
	}

	/**
	 * 布局填充成功后执行
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	/**
	 * 绑定布局中的控件、初始化蓝牙扫描结果ListView、启动查找附近智能硬件是否存在的计时器逻辑
	 */
	public void initView(View view) {
		// 悬浮窗口返回按钮
		set_add_hardware_layout_back = (RelativeLayout) view
				.findViewById(R.id.set_add_hardware_layout_back);
		set_add_hardware_layout_back.setOnClickListener(this);
		// 初始化蓝牙扫描结果ListView
		adapter = new AddHardwareListAdapter(act);
		// 默认第一个item用于提示用户
		Hardware hardware = new Hardware();
		// Row 0 is never a device: it holds the scanning text until setResponseText replaces it.
		hardware.progressState = "0";
		hardware.responseType = getString(R.string.is_canning);
		adapter.list.add(hardware);
		// 绑定扫描结果中的ListView
		set_add_hardware_listView = (ListView) view
				.findViewById(R.id.set_add_hardware_listView);
		set_add_hardware_listView.setAdapter(adapter);
		set_add_hardware_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is passed through too; updateTime still stops the scan for it but
				// sends nothing.
				updateTime(position);
			}
		});
		// 启动计时器
		Message message = new Message();
		// The handler does not read what, so any message delivered to it runs the check.
		message.what = 1;
		// After BLETIMEOUT (6000 ms) the handler looks at whether anything beyond the status row
		// was added.
		TimeoutHandler.sendMessageDelayed(message, BLETIMEOUT);
	}

	/**
	 * 初始化数据、打开蓝牙扫描
	 */
	public void initDate() {
		act = (Main) getActivity();
		scanMap = new HashMap<String, Object>();
		act.bluetoothScan(true);
		user = User.getUserInfo(act);
	}

	/**
	 * 设置蓝牙扫描事件监听
	 */
	@Override
	public void onStart() {
		super.onStart();
		act.setReceiveListener(this);
		HttpOpt.setUserListener(this);
	}

	/**
	 * 蓝牙扫描事件计时器标记
	 */
	private final long BLETIMEOUT = 6 * 1000;
	/**
	 * Set true in onDestroy; once true, setResponseText leaves the adapter untouched.
	 */
	private boolean out = false;

	/**
	 * 蓝牙扫描事件的计时器处理逻辑。
	 * 当一段时间内没有没有扫描到智能硬件时（即除了"is canninghardware..."这一条提示，并没有得到其他硬件），会在第一条数据里显示"附近没有检测到智能硬件"
	 */
	@SuppressLint("HandlerLeak")
	Handler TimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A size of 1 means only the status row exists, so no device was found within the 6
			// seconds.
			if (adapter.list.size() <= 1) {
				setResponseText(0);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 设置提示信息显示在第一条
	 */
	public void setResponseText(int state) {
		if (!out) {
			Hardware hardware = new Hardware();
			// State 0 gives the not-detected text and any other value the detected text; both use
			// progressState "1".
			if (state == 0) {
				hardware.progressState = "1";
				hardware.responseType = getString(R.string.not_near_the_intelligent_hardware_is_detected);
			} else {
				hardware.progressState = "1";
				hardware.responseType = getString(R.string.near_the_intelligent_hardware_is_detected);
			}
			// Row 0 is replaced rather than inserted, so device rows keep positions 1 and up and
			// index stays valid.
			adapter.list.set(0, hardware);
		}
	}

	/**
	 * 连接列表中选中的硬件 ,index:索引（0为提示条目，不处理）
	 */
	public void updateTime(int index) {
		// Scanning stops on any click and is not restarted in this class.
		act.bluetoothClose();
		if (index != 0) {
			HttpOpt.dialogShow(act);
			this.index = index;
			String address = adapter.list.get(index).address;
			deviceType = adapter.list.get(index).type;
			Packet packet = act.ObtainPacket();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// deviceType is copied into the map only for these three values; other types send the
			// address alone.
			if ("Cuptime".equals(deviceType)) {
				map.put("deviceType", "Cuptime");
			}
			if ("lemon2".equals(deviceType)) {
				map.put("deviceType", "lemon2");
			}
			if ("here".equals(deviceType)) {
				map.put("deviceType", "here");
			}
			map.put("address", address);
			packet.setMap(map);
			// The packet goes to the activity as task 17; progress comes back as messages to
			// onReceive, starting with MSG_CONNECT_SUCCAAD.
			act.SetTaskStatus(17, packet);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 蓝牙扫描事件处理
	 * 当为扫描事件时:将每次扫描到的硬件添加到蓝牙扫描结果的ListView中
	 * 当为硬件连接成功时：如果连接的是here，则跳转到手机连接wifi界面；如果连接的是Cuptime则写入基本信息，lemon2则同步时间
	 * Cuptime基本信息写入成功后执行删除命令，删除成功后上传绑定信息；lemon2时间同步成功后上传绑定信息
	 */
	@Override
	public void onReceive(int what, Packet packet) {
		// A null packet is ignored for every message type.
		if (packet != null) {
			if (what == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue()) {
				HashMap<String, Object> map = packet.getMap();
				BluetoothDevice device = (BluetoothDevice) map.get("device");
				String name = (String) map.get("name");
				String type = packet.getDeviceType();
				// BluetoothDevice.toString gives the hardware address, so repeated scan reports
				// for one device add a single row.
				if (!scanMap.containsKey("" + device)) {
					DeviceEntity de = new DeviceEntity();
					de.setDevice(device);
					scanMap.put("" + device, de);
					// The first new device turns row 0 into the detected text; later devices set
					// the same text again.
					setResponseText(1);
					Hardware hardware = new Hardware();
					hardware.name = name;
					hardware.address = device.getAddress();
					hardware.type = type;
					adapter.list.add(hardware);
					adapter.notifyDataSetChanged();
				}
			}
			// deviceType was set on the click, so this branch acts on the device the user chose.
			if (what == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()) {
				if (deviceType.equals("here")) {
					Intent intent = new Intent(act, HereSetWifiActivity.class);
					intent.putExtra("name", adapter.list.get(index).name);
					intent.putExtra("address", adapter.list.get(index).address);
					intent.putExtra("type", adapter.list.get(index).type);
					// 跳转到wifi连接界面
					startActivityForResult(intent, 0);
					HttpOpt.dialogCancel();
				} else {
					Packet sendpacket = act.ObtainPacket();
					if (deviceType.equals("Cuptime")) {
						sendpacket.setCommandtype(BluetoothCmd.CUP_BASIC_INFO_WRITE
								.getValue());
					}
					if (deviceType.equals("lemon2")) {
						sendpacket
								.setCommandtype(BluetoothCmd.COMM_TIME_SYNC_CONFIRM.getValue());
					}
					act.SetTaskStatus(18, sendpacket);
				}
			}

			// Cuptime runs three steps, each started by the success of the one before: connect,
			// then basic info write, then delete, then upload.
			if (deviceType.equals("Cuptime")) {
				if (what == BluetoothCmdRed.MSG_CUP_SET_BASIC_INFO_SUCCESS.getValue()) {
					Packet sendpacket = act.ObtainPacket();
					sendpacket.setCommandtype(BluetoothCmd.CUP_DELETE.getValue());
					act.SetTaskStatus(18, sendpacket);
				}

				if (what == BluetoothCmdRed.MSG_CUP_DELETE_SUCCESS.getValue()) {
					uploadHardware();
				}
			}

			// lemon2 needs one confirmed time sync after connecting before the upload.
			if (deviceType.equals("lemon2")) {
				if (what == BluetoothCmdRed.MSG_LM2_TIME_SYNC_CONFIRM_RESP_OK.getValue()) {
					uploadHardware();
				}
			}
		}
	}

	/**
	 * 上传硬件绑定信息到后台
	 */
	public void uploadHardware() {
		// The reply to bindDevice arrives in onSuccess with id BINDS_BIND_HARD.
		act.bluetoothClose();
		System.out.println("上传");
		Hardware hard = new Hardware();
		// Fields come from the row at index; this relies on the list only growing after the click.
		hard.name = adapter.list.get(index).name;
		hard.address = adapter.list.get(index).address;
		hard.type = adapter.list.get(index).type;
		HardHttp.bindDevice(act, user, hard);
	}

	/**
	 * 上传成功后做的事情 存储本地 跳转到“我的设备”界面
	 */
	public void endReturn() {// 上传成功后做的事情 存储本地
		// Closes the wait dialog opened in updateTime.
		HttpOpt.dialogCancel();
		UiCommon.theToast(act, getString(R.string.binding_success));
		Hardware hardware = new Hardware();
		hardware.type = adapter.list.get(index).type;
		hardware.name = adapter.list.get(index).name;
		hardware.address = adapter.list.get(index).address;
		// Stored under the current user's uid.
		HardwareDao.saveHardware(act, hardware, user.uid);
		// 跳转到我的设备
		Fragment newContent = new MenuMyHardware();
		if (newContent != null) {
			switchFragment(newContent);
		}

	}

	/**
	 * 窗口内切换fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Returns when the fragment is detached, so nothing switches.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof Main) {
			Main fca = (Main) getActivity();
			fca.switchContent(fragment);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the scan started in initDate.
		act.bluetoothScan(false);
		out = true;
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮点击：开启滑动窗口
		case R.id.set_add_hardware_layout_back:
			act.getSlidingMenu().toggle();
			break;
		default:
			break;
		}
	}

	/**
	 * HTTP请求成功事件监听，根据请求类型作出对应的事件处理
	 */
	@Override
	public void onSuccess(JSONObject response, int id) {
		switch (id) {
		// 硬件绑定请求返回
		case HttpOpt.BINDS_BIND_HARD:
			System.out.println("" + response);
			try {
				// Only the exact text "bind-sucess" counts as bound; a missing "msg" key throws
				// and is handled as a failure below.
				if (response.getString("msg").equals("bind-sucess")) {
					endReturn();
				} else {
					HttpOpt.dialogCancel();
					UiCommon.theToast(act, act.getString(R.string.binding_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				HttpOpt.dialogCancel();
				UiCommon.theToast(act, act.getString(R.string.binding_fail));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(JSONArray result, int id) {
	}

	/**
	 * here设置wifi的activity结束后，结果在这里处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the wifi screen; resultCode is not checked, so a cancelled screen
		// also switches to MenuMyHardware.
		if (requestCode == 0) {
			Fragment newContent = new MenuMyHardware();
			if (newContent != null) {
				switchFragment(newContent);
			}
		}
	}

	@Override
	public void onFailure(int responseType) {
		// HttpOpt has closed the waiting dialog and told the user already.
	}
}
