/*
 * Collects a device nickname and a weight, then drives the Bluetooth device named by the launching
 * intent through a chain of commands before registering it with the server. save checks the input
 * and sends the time; each successful reply in onReceive sends the next command: user info, then
 * city, then uploadHardware. uploadHardware asks HardHttp to remove an existing registration first
 * when CheckDeviceUtils reports one, and onSuccess continues with the bind. A successful bind
 * stores the hardware locally and opens HereSetWifiInfoActivity. progressDialog stays up across
 * the whole chain, and the hard field carries the device between the upload step and the server
 * replies.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class HereSetWifiActivity extends BaseActivity implements OnClickListener {

	private TextView set_here_info_insts;
	private RelativeLayout mMain_rellayout_title;
	private RelativeLayout mSet_user_birthday_layout_back;
	private TextView mMain_title;
	// name, address and type come from the launching intent and are copied into hard when
	// uploading.
	private String name;
	private String address;
	private String type;
	private Button save;
	private boolean isWifi;

	private TextView set_here_info_get_weight;
	private EditText mDevice_name;
	private TextView mName_length;
	private User user;
	private CheckBox wifi_check;
	private EditText mWeight;
	private boolean isWifiOpen;
	private TextView weight;

	private ProgressDialog progressDialog;
	private int weightSpan = 3;
	// 返回
	private TextView back;
	private String ssid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_here_info);
		bindViews();
		initProgressDialog();
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		address = intent.getStringExtra("address");
		type = intent.getStringExtra("type");
		user = User.getUserInfo(this, "HereSetWifiActivity");
		HttpOpt.setUserListener(this);
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);// 实例化
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the dialog stays up until a step in onReceive or onSuccess dismisses
		// it.
		progressDialog.setCancelable(false);
	}

	private void bindViews() {
		set_here_info_insts = (TextView) findViewById(R.id.set_here_info_insts);
		set_here_info_insts.setOnClickListener(this);
		mMain_rellayout_title = (RelativeLayout) findViewById(R.id.main_rellayout_title);
		mSet_user_birthday_layout_back = (RelativeLayout) findViewById(R.id.set_user_birthday_layout_back);
		mMain_title = (TextView) findViewById(R.id.main_title);

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(this);

		set_here_info_get_weight = (TextView) findViewById(R.id.set_here_info_get_weight);
		set_here_info_get_weight.setOnClickListener(this);

		mDevice_name = (EditText) findViewById(R.id.device_name);
		mName_length = (TextView) findViewById(R.id.name_length);

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mWeight = (EditText) findViewById(R.id.weight);
		weight = (TextView) findViewById(R.id.weight);
		mDevice_name.setOnClickListener(this);
		// Caps the nickname at 5 characters and keeps the name_length counter up to date.
		mDevice_name.addTextChangedListener(new MaxLengthWatcher(mDevice_name,
				5));
		// Keeps the weight to one decimal place and at most 150.
		mWeight.addTextChangedListener(new TextWatcher() {
			String nums = null;
			// numSmall and numBig are never reassigned, so the -1 checks below always pass.
			int numSmall = 0;// 小值
			int numBig = 150;// 大值

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: "72.35" has two digits after the last dot, so the text is cut to
				// "72.3". setText calls this watcher again, and it stops there because only one
				// decimal is left.
				String temp = s.toString();
				if (temp.lastIndexOf(".") > -1) {
					String one = temp.substring(temp.lastIndexOf(".") + 1,
							temp.length());

					if (one.length() > 1) {
						String two = temp.substring(0,
								temp.lastIndexOf(".") + 2);
						mWeight.setText(two);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (start > 1 && numSmall != -1 && numBig != -1) {
					if (Double.parseDouble(s.toString()) > 150) {

					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.equals("") && numSmall != -1
						&& numBig != -1) {
					// Text that does not parse, such as ".", leaves num at 0, so nothing is
					// clamped.
					double num = 0;
					try {
						num = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
					}
					// Example: typing "180" replaces the text with "150".
					if (num > 150) {
						mWeight.setText("150");
					}
					// setText moves the cursor to the start, so it is put back at the end.
					Selection.setSelection(mWeight.getText(),
							mWeight.getText().length());
				}
			}
		});

		// 隐藏“使用说明”入口
		UiCommon.hideView(this, set_here_info_insts);
	}

	public class NumWatcher implements TextWatcher {

		private EditText editText = null;

		public NumWatcher(EditText sEditText) {

			editText = sEditText;

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editable = editText.getText();
			String numtext = editable.toString().trim();
			float num = 0f;

			if (!numtext.equals("")) {
				num = Float.parseFloat(numtext);
			}
			if (num > 0 && num < 150) {
				String nums = num + "";
				editText.setText(nums.trim());
			}

		}

	}

	public class MaxLengthWatcher implements TextWatcher {

		private int maxLen = 0;
		private EditText editText = null;

		public MaxLengthWatcher(EditText sEditText, int sMaxLen) {
			editText = sEditText;
			maxLen = sMaxLen;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Editable editable = editText.getText();
			int len = editable.length();

			// Example: "abcdef" with the cursor at 6 becomes "abcde" with the cursor clamped to 5.
			if (len > maxLen) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				editText.setText(newStr);
				editable = editText.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);

			}
			// 根据转换之后的editable得到字符串长度，赋给len
			if (editText.getId() == R.id.device_name) {
				// Reads the length after any trimming, so the counter never shows more than "5/5".
				len = editable.length();
				mName_length.setText(new StringBuilder(String.valueOf(len))
						.append("/5").toString());
			}

		}
	}

	public void clearText(View v) {
		mDevice_name.getText().clear();

	}

	public void save(View v) {
		// Both fields are required. Otherwise only a toast is shown and nothing is sent.
		if (mDevice_name.getText().toString().equals("")
				|| mWeight.getText().toString().equals("")) {
			UiCommon.theToast(this, getString(R.string.input_user_info));
		} else {
			progressDialog.setMessage(getString(R.string.is_binding));
			progressDialog.show();
			// Sending the time starts the chain. The next step runs from onReceive when
			// MSG_HERE_SET_TIME arrives.
			setCurrentTime();

		}
	}

	// 设置Here App的用户信息
	public void setUserInfo() {
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy");
		String year = sdFormatter.format(new Date());
		// bir is the current four-digit year minus 1900. Height and sex come from the stored user,
		// not from this screen.
		int bir = Integer.parseInt(year) - 1900;
		float hereWeight = Float.parseFloat(mWeight.getText().toString().trim());
		int offset = 3;
		String name = mDevice_name.getText().toString().trim();

		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("uid", user.uid);
		map.put("weight", hereWeight);
		map.put("height", user.uheight);
		map.put("bir", bir);
		map.put("sex", user.usex);
		map.put("offset", offset);
		map.put("name", name);

		packet.setCommandtype(BluetoothCmd.HERE_SET_USER_INF.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);
	}

	// 设置Here App的时间
	public void setCurrentTime() {

		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Seconds since the epoch, cast to int.
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		map.put("time", timestamp);

		packet.setCommandtype(BluetoothCmd.HERE_SET_DATE_TIME.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);

	}

	// 设置Here App的城市信息
	public void setCurrentCity() {

		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// 城市经纬度
		double latitude = 22.4574;
		double longitude = 113.8654;
		map.put("latitude", latitude);
		map.put("longitude", longitude);

		packet.setCommandtype(BluetoothCmd.HERE_SET_CITY_INFO.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);
		System.out.println("设置城市信息");

	}

	// 获取Here最近一次的体重
	public void getLastWeight() {

		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();

		// The map is sent empty. The reading comes back as MSG_HERE_GET_LAST_WEIGHT and is shown
		// in weight.
		packet.setCommandtype(BluetoothCmd.HERE_GET_LAST_WEIGHT.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);  
	}

	public void back(View view) {
		// Closes Bluetooth before leaving. The R.id.back branch of onClick only finishes.
		bluetoothClose();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReceive(int event, Packet packet) {
		super.onReceive(event, packet);
		// Each branch checks for a null or empty map, and replies without one are ignored.
		HashMap<String, Object> hashMap = packet.getMap();

		if (event == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()) {
			// 连接状态变化不做处理
		} else if (event == BluetoothCmdRed.MSG_DISCONNECT.getValue()) {

		} else if (event == BluetoothCmdRed.MSG_HERE_SET_TIME.getValue()) {
			if (hashMap != null && hashMap.size() != 0) {
				int state = (Integer) hashMap.get("state");

				// A state of 0 means the device accepted the command. The dialog text is changed
				// before the next command is sent.
				if (state == 0) {
					progressDialog.setMessage(getString(R.string.set_user_infoto_here));  
					setUserInfo();
				} else {
					// A failed time setting only closes the dialog. The two later steps also show
					// a failure toast.
					progressDialog.dismiss();
				}
			}
		} else if (event == BluetoothCmdRed.MSG_HERE_WRITE_INFO.getValue()) {
			if (hashMap != null && hashMap.size() != 0) {
				int state = (Integer) hashMap.get("state");

				if (state == 0) {
					progressDialog.setMessage(getString(R.string.set_city_to_here)); 
					setCurrentCity();
				} else {
					progressDialog.dismiss();
					UiCommon.theToast(this,
							getString(R.string.set_user_infoto_here_fail)); 
				}
			}
		} else if (event == BluetoothCmdRed.MSG_HERE_SET_CITY.getValue()) {
			if (hashMap != null && hashMap.size() != 0) {
				int state = (Integer) hashMap.get("state");

				if (state == 0) {
					progressDialog.setMessage(getString(R.string.is_binding));  
					uploadHardware();
				} else {
					progressDialog.dismiss();
					UiCommon.theToast(this,
							getString(R.string.set_city_to_here_fail));  
				}
			}
		} else if (event == BluetoothCmdRed.MSG_HERE_GET_LAST_WEIGHT
				.getValue()) {
			if (hashMap != null && hashMap.size() != 0) {
				// This reply carries a Float under "state". It is passed through
				// CtUtils.bigDecimals with 1 before display.
				float state = (Float) hashMap.get("state");
				weight.setText(new StringBuilder(String.valueOf(CtUtils
						.bigDecimals(state, 1))).toString());
			}

		}

	}

	// 绑定设备：已登记的设备先解绑，再重新绑定
	public void uploadHardware() {
		// An empty address skips both server calls.
		if (!address.equals("")) {
			hard = new Hardware();
			hard.name = name;
			hard.address = address;
			hard.type = type;

			boolean judgeHardAddress = CheckDeviceUtils.judgeHardAddress(hard);
			// When true, the device is removed first, and the BINDS_REMOVE_HARD reply in onSuccess
			// continues with the bind. When false, the bind is sent directly.
			if (judgeHardAddress) {
				HardHttp.removeDevice(HereSetWifiActivity.this, user, hard);
			} else {
				changeNameAddressUpload();
			}
		}
	}

	// Set in uploadHardware and read by changeNameAddressUpload and by the bind reply in
	// onSuccess. It must therefore be assigned before any of those run.
	Hardware hard;

	private void changeNameAddressUpload() {
		hard.name = address;
		hard.address = name;
		// The server reply arrives in onSuccess with id BINDS_BIND_HARD.
		HardHttp.bindDevice(HereSetWifiActivity.this, user, hard);
	}

	@Override
	public void onSuccess(JSONObject response, int id) {
		// Replies with any other id are ignored.
		switch (id) {
		default:
			break;
		case HttpOpt.BINDS_REMOVE_HARD:
			changeNameAddressUpload();
			break;
		case HttpOpt.BINDS_BIND_HARD:
			try {
				String msg = response.getString("msg");
				// Only this exact message counts as success. Any other bind reply closes the
				// dialog and shows that the binding failed.
				if (msg.equals("bind-sucess")) {
					progressDialog.dismiss();
					// Deleting before saving replaces any stored copy of this hardware for the
					// user instead of adding a second one.
					HardwareDao.delAHardware(this, hard, user.uid);
					HardwareDao.saveHardware(this, hard, user.uid);
					CtUtils.registerListEnd();
					Intent intent = new Intent(this,
							HereSetWifiInfoActivity.class);
					// A state of 0 makes the next screen close Bluetooth when its timer ends.
					intent.putExtra("state", 0);
					startActivity(intent);
					// Reports RESULT_OK to whichever activity started this one for a result.
					this.setResult(Activity.RESULT_OK);
					this.finish();

				} else {
					progressDialog.dismiss();
					UiCommon.theToast(this, getString(R.string.binding_fail));
				}
			} catch (JSONException e) {
				// A reply without "msg" is only logged.
				e.printStackTrace();
			}
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.set_here_info_insts:  
			// Opens the instructions page in SharedWeb. bindViews passes this entry to
			// UiCommon.hideView.
			Intent intent = new Intent(this, SharedWeb.class);
			intent.putExtra("title", getString(R.string.instructions));  
			intent.putExtra("url", "http://m.vendor.example/help/here/");
			startActivity(intent);
			break;
		case R.id.set_here_info_get_weight:
			// No dialog is shown here. The reading is displayed when onReceive handles the reply.
			getLastWeight();
			break;
		case R.id.save:
			save(v);
			break;
		}

	}
}
