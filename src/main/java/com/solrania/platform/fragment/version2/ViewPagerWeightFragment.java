/*
 * Shows the user's latest weight and BMI, either for today from stored Physical records or for one
 * past date taken from the fragment arguments, and syncs readings from bound "here" and "lemon2"
 * bluetooth scales. onStart runs getData, which loads the user, picks the record and looks up
 * bound hardware, then setData, which writes the views. A tap on the action layout calls
 * getDeviceData, which starts the animation and a 25 s timeout, then scans or connects. Bluetooth
 * messages passed to bleRecevicer connect on discovery, request records once connected, store the
 * results through PhysicalDao and then refresh the display. Live scale readings are shown, and
 * stable or locked values are saved.
 */
package com.solrania.platform.fragment.version2;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.HistoryWeightActivity;
import com.solrania.platform.activity.Main;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.Lm2Weight;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.WeightHttp;
import com.solrania.platform.util.BleConnectionAnimation;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.UiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerWeightFragment extends Fragment implements View.OnClickListener {

	private TextView weightCount, main_fragment_sport_bmi, yesterday_weight;

	/**
	 * weight is the value currently shown; weightTemp holds the previous weight so
	 * handleLemonScale can tell whether a new reading repeats it.
	 */
	private float weight, bmi, weightTemp;

	private Activity activity;
	/**
	 * An empty address means no device is chosen yet; bleRecevicer then fills address and
	 * connectDevice from the first discovered device that matches bound hardware.
	 */
	private String address = "", date, connectDevice;
	private BaseActivity bActivity;
	private Main mActivity;
	/**
	 * isLock becomes true once a lemon2 locked weight is saved, and is cleared by a temporary
	 * reading or a lemon2 discovery, so each weighing saves only one locked value.
	 */
	private boolean isLoading = false, isLock = false;
	private LinearLayout go_back_today;
	private RelativeLayout weightBleConection;
	private List<Hardware> hardwares;
	private User user;
	private MainFragment fragment;
	/**
	 * Message codes handled by weightHandler.
	 */
	private static final int REFASH_LEMON_LOCK = 1, CLOSE_BLE = 2;
	public static final int REFASH_NETWORK_DATA = 3;// 依据网络更新数据
	private ImageView weightCircle;// 动画控件
	private AnimatorSet set;

	@Override
	public void onAttach(Activity activity) {// 获得FragmentActivity 对象，也就是你相关的Activity
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mActivity stays null when the host is not Main, and several bluetooth calls below check
		// for that before using it.
		if (getActivity() instanceof Main) {
			mActivity = (Main) getActivity();
		}
		// The cast throws if the parent fragment exists but is not a MainFragment.
		fragment = (MainFragment) getParentFragment();
		return inflater.inflate(R.layout.version2_fragment_viewpager_weight,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Lets handleLemonScale save a stable first-generation reading until it locks itself for
		// 10 s.
		lemonScaleLock = true;// 初始化柠檬表称重锁
	}

	@Override
	public void onStart() {
		super.onStart();
		// getData must run first because setData only displays the weight and bmi fields that
		// getData computes.
		getData();
		setData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*********************************************
	 * 获取数据
	 */
	private void getData() {
		user = User.getUserInfo(getActivity());
		Bundle bundle = getArguments();
		if (bundle != null) {
			date = bundle.getString("date");
			boolean isHistory = bundle.getBoolean("isHistory");
			// The history record is used only when a date is present and isHistory is true; every
			// other case shows the latest record.
			if (date != null && isHistory) {
				setHistroyWeight();
			} else {
				setWeight();
			}
		} else {
			setWeight();
		}
		if (mActivity != null) {
			// Both device types are merged into one list; with exactly one bound device its
			// address is used directly, otherwise the address stays empty and a scan picks the
			// device.
			hardwares = HardwareDao.queryHardwareInfo(mActivity, user.uid,
					"here");
			hardwares.addAll(HardwareDao.queryHardwareInfo(mActivity, user.uid,
					"lemon2"));
			if (hardwares != null && hardwares.size() == 1) {
				address = hardwares.get(0).address;
				connectDevice = hardwares.get(0).type;
			}
		}
	}

	/*********************************************
	 * 获取体重数据和BMI数据
	 */
	private void setWeight() {
		// Takes the weight of the last record returned, or the profile weight when there are none;
		// for example, no records and uweight 60 gives weight 60 and the BMI for 60 at the user's
		// height.
		if (user.uid != null) {
			List<Physical> list = PhysicalDao.queryAll(mActivity, user.uid);
			weight = (list.size() > 0) ? list.get(list.size() - 1).weight
					: user.uweight;
			bmi = CtUtils.calculateBmi(weight, user.uheight);
			weightBleConection.setVisibility(View.VISIBLE);
			go_back_today.setVisibility(View.GONE);

		}
	}

	/**
	 * Same lookup limited to one date; the connect control is hidden and the back-to-today control
	 * shown, since syncing applies only to today.
	 */
	private void setHistroyWeight() {
		if (user.uid != null) {
			List<Physical> list = PhysicalDao.queryPhysicalByDate(getActivity(),
					user.uid, date);
			weight = (list.size() > 0) ? list.get(list.size() - 1).weight
					: user.uweight;
			bmi = CtUtils.calculateBmi(weight, user.uheight);
			weightBleConection.setVisibility(View.GONE);
			go_back_today.setVisibility(View.VISIBLE);

		}
	}

	/*********************************************
	 * 更新控件内容
	 * 
	 * @param updateWeight
	 */
	private void updateUi(float updateWeight) {
		// BMI is recomputed for every reading, so the field tracks live values rather than the
		// stored weight.
		weightCount.setText(updateWeight + "");
		bmi = CtUtils.calculateBmi(updateWeight, user.uheight);
		main_fragment_sport_bmi.setText(getString(R.string.main_fragment_sport_bmi,
				bmi));
	}

	private void setData() {
		weightCount.setText(weight + "");
		// activity is set in onAttach; the guard avoids formatting the string when it is still
		// unset.
		if (activity != null) {
			main_fragment_sport_bmi.setText(activity.getString(R.string.main_fragment_sport_bmi,
					bmi));
		}
	}

	private void initView(View view) {
		weightCount = (TextView) view.findViewById(R.id.weight_count);
		main_fragment_sport_bmi = (TextView) view
				.findViewById(R.id.main_fragment_sport_bmi);
		go_back_today = (LinearLayout) view.findViewById(R.id.go_back_today);
		weightBleConection = (RelativeLayout) view
				.findViewById(R.id.weight_action_layout);
		weightCircle = (ImageView) view.findViewById(R.id.weight_action_circle);
		weightBleConection.setOnClickListener(this);
		go_back_today.setOnClickListener(this);
		CtUtils.setTypeFace(getActivity(), weightCount);
		CtUtils.setTypeFace(getActivity(), main_fragment_sport_bmi);
	}

	// 处理蓝牙回调消息
	public void bleRecevicer(int what, Packet packet) {
		// The checks below are independent ifs, so one message code can match more than one
		// branch.
		if (packet != null) {
			if (what == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue()
					&& (packet.getDeviceType().equals("lemon2") || packet
							.getDeviceType().equals("here"))) {
				HashMap<String, Object> map = packet.getMap();
				// Only when no device is chosen yet: the first bound hardware whose address equals
				// the found device's address is selected and connected at once.
				if (address.equals("")) {
					BluetoothDevice device = (BluetoothDevice) map.get("device");
					for (int i = 0; i < hardwares.size(); i++) {
						Hardware hardware = hardwares.get(i);
						if (hardware.address.equals(device.getAddress())) {
							address = device.getAddress();
							connectDevice = hardware.type;
							bleConnect();
							break;
						}
					}
				}
			}
			// 柠檬连接成功后有差别，需要判断
			if (what == BluetoothCmdRed.MSG_LM1_WEIGHT_DATA.getValue()) { // 处理柠檬成秤
				handleLemonScale(packet);
			}
			// 柠檬表体重未锁定时蓝牙终端给过来的临时体重数值
			if (what == BluetoothCmdRed.MSG_LM2_TEMP_WEIGHT.getValue()) {
				// The temporary weight is read from the string form of the map value, and clearing
				// isLock lets the next locked value be saved.
				float weightTemp = Float.parseFloat(packet.getMap().get(
						"ln2_resultTemp")
						+ "");
				isLock = false;
				updateUi(weightTemp);
			}
			if (what == BluetoothCmdRed.MSG_LM2_LOCK_WEIGHT.getValue()) { // 处理柠檬成秤
				handleLemon2Scale(packet);
			}
			if (what == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue()
					&& packet.getDeviceType().equals("lemon2")) {
				isLock = false;
			}

			if (what == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()) { // 成功连接设备
				// connectDevice decides which read command is sent once the link is up.
				if (connectDevice.equalsIgnoreCase("lemon2")) {// 柠檬
					readLemonData();
				} else if (connectDevice.equalsIgnoreCase("here")) {// 艾薇
					readHereData();
				}
			}
			if (what == BluetoothCmdRed.MSG_LM2_GET_ALL_RECORD_FINISH
					.getValue()) {// 处理柠檬表信息
				// Removing the timeout first keeps CLOSE_BLE from firing and showing a timeout
				// toast after a successful sync.
				weightHandler.removeCallbacks(runnable);
				handleLemon2Data(packet);

				mActivity.bluetoothClose();
				animationEnd();
			} else if (what == BluetoothCmdRed.MSG_HERE_READ_DATA.getValue()) {// 处理数据
				// 获取信息返回
				weightHandler.removeCallbacks(runnable);
				HashMap<String, Object> map = packet.getMap();

				handleHereData(map);

				animationEnd();
				if (mActivity != null) {
					mActivity.bluetoothClose();
				}
			} else if (what == BluetoothCmdRed.MSG_HERE_DEL_DATA.getValue()) {// 删除数据
				int state = (Integer) packet.getMap().get("state");
			}
		}
	}

	/****************************************
	 * 同步数据结束后更新UI
	 */
	public void refashUi() {
		// Reloads the latest stored weight, redraws it, and sends message 1 to the parent
		// MainFragment's handler.
		setWeight();
		setData();
		if (getParentFragment() instanceof MainFragment) {
			((MainFragment) getParentFragment()).handler
					.sendEmptyMessage(1);
		}
	}

	/*********************************************
	 * 解析体重数据
	 * 
	 * @param physicals
	 */
	public void parsingWeight(List<Physical> physicals) {
		// Keeps one record per date, comparing each record only with the one just before it. For
		// example, A(d1, 08:00), B(d1, 09:00), C(d2, 07:00) gives d1→A, then d1→B because "08:00"
		// sorts before "09:00", then d2→C. An empty list throws at get(0), so callers pass at
		// least one record.
		Map<String, Physical> maps = new HashMap<String, Physical>();
		if (physicals.size() > 1) {
			maps.put(physicals.get(0).date, physicals.get(0));
			for (int i = 1; i < physicals.size(); i++) {
				String date1 = physicals.get(i - 1).date;
				String date2 = physicals.get(i).date;
				String time = physicals.get(i - 1).time;
				String time2 = physicals.get(i).time;
				/* 比较第一条数据和第二条数据 */
				if (date1.equals(date2)) {// 如果时间重复计算时间
					// Times compare as strings, so later only means lexicographically greater.
					if (time.compareTo(time2) < 0) {
						maps.put(date1, physicals.get(i));
					}
				} else {// 否则直接存到map里
					maps.put(date2, physicals.get(i));
				}
			}
		} else {
			maps.put(physicals.get(0).date, physicals.get(0));
		}
		Iterator<String> Iterator = maps.keySet().iterator();
		while (Iterator.hasNext()) {
			String key = (String) Iterator.next();
			Physical physical = maps.get(key);
			// Each kept record is flagged with isUpdate = 1 before it is inserted.
			physical.isUpdate = 1;
			PhysicalDao.insert(getActivity(), physical, user);
		}
	}

	/*********************************************
	 * 处理柠檬表数据
	 * 
	 * @param packet
	 */
	private void handleLemon2Data(Packet packet) {
		// Every record in the device's weight array is inserted with BMI from the profile height,
		// and the stored weight date is updated once after the loop.
		String str = packet.getMap().get("lm2_weightArray").toString();
		List<Lm2Weight> list = JsonGenerator.jsonToWeight(str);
		for (int i = 0; i < list.size(); i++) {
			Physical physical = new Physical();
			float temp = Float.parseFloat(list.get(i).resultWeightStr);
			String date = list.get(i).dateStr;
			String time = list.get(i).hmsTime;
			physical.weight = temp;
			physical.bmi = CtUtils.calculateBmi(physical.weight, user.uheight);
			physical.date = date;
			physical.time = time;
			physical.isUpdate = 1;
			PhysicalDao.insert(getActivity(), physical, user);
		}
		try {
			PhysicalDao.updateWeightDate(getActivity(), user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		refashUi();
	}

	/*********************************************
	 * 处理柠檬表2代锁定的体重
	 * 
	 * @param packet
	 */
	private void handleLemon2Scale(Packet packet) {
		// The guard stops repeated lock messages for one weighing from saving duplicates.
		if (!isLock) {
			isLock = true;
			float weightTemp = Float.parseFloat(packet.getMap().get(
					"ln2_resultLock")
					+ "");
			weight = weightTemp;
			updateUi(weight);
			Physical physical = new Physical();
			physical.weight = weight;
			physical.bmi = CtUtils.calculateBmi(physical.weight, user.uheight);
			// Date and time come from the phone clock at the moment of locking, not from the
			// scale.
			physical.date = CtUtils.getToday(System.currentTimeMillis());
			physical.time = CtUtils.getTodayTime(System.currentTimeMillis());
			physical.isUpdate = 1;
			saveWeight(physical);
			refashUi();
		}
	}

	/*********************************************
	 * 保存数据
	 * 
	 * @param physical
	 */
	private void saveWeight(Physical physical) {
		PhysicalDao.insert(getActivity(), physical, user);
		try {
			PhysicalDao.updateWeightDate(getActivity(), user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * w_count counts consecutive first-generation readings equal to the one before them.
	 */
	private int w_count;
	private boolean lemonScaleLock;

	/*********************************************
	 * 处理柠檬表一代数据
	 * 
	 * @param packet
	 */
	private void handleLemonScale(Packet packet) {
		int weightLn1 = Integer.parseInt(packet.getMap().get("ln1_weight")
				+ "");
		// The raw value is in tenths, so 652 becomes 65.2.
		float weightF1 = (weightLn1) / 10f;
		weightTemp = weight;
		weight = weightF1;
		updateUi(weight);
		// A repeat increments the count and any change resets it to 0. For readings 65.0, 65.2,
		// 65.2, 65.2, 65.2 the count goes 1, 2, 3 and the fourth 65.2 is saved.
		if (weightTemp == weight) {// 如果是柠檬到了自动上锁的值
			if (lemonScaleLock) {
				w_count++;
				if (w_count >= 3) {
					Message message = new Message();
					message.what = REFASH_LEMON_LOCK;
					// Saving is blocked for 10000 ms, after which REFASH_LEMON_LOCK sets
					// lemonScaleLock back to true.
					weightHandler.sendMessageDelayed(message, 10000);
					lemonScaleLock = false;
					w_count = 0;

					Physical physical = new Physical();
					physical.weight = weight;
					physical.bmi = CtUtils.calculateBmi(physical.weight,
							user.uheight);
					physical.date = CtUtils.getToday(System.currentTimeMillis());
					physical.time = CtUtils
							.getTodayTime(System.currentTimeMillis());
					physical.isUpdate = 1;
					// 保存数据
					weightCount.setText(weight + "");
					main_fragment_sport_bmi.setText(getString(
							R.string.main_fragment_sport_bmi,
							physical.bmi));
					saveWeight(physical);
					refashUi();
				}
			}
		} else
			w_count = 0;
	}

	@SuppressLint("HandlerLeak")
	Handler weightHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFASH_LEMON_LOCK:// 柠檬表锁恢复，可以继续称重
				lemonScaleLock = true;
				break;
			// Reached 25 s after getDeviceData unless a finished read removed the runnable first:
			// it stops the animation, closes bluetooth and shows a timeout toast.
			case CLOSE_BLE:
				animationEnd();
				mActivity.bluetoothClose();
				UiCommon.theToast(mActivity, getString(R.string.bluetooth_connection_timeout));
				break;
			// Stops the animation and redraws from stored records.
			case REFASH_NETWORK_DATA:
				animationEnd();
				refashUi();
				break;
			}
		};
	};

	/*********************************************
	 * 启用或禁用饮水页的蓝牙连接
	 * 
	 * @param isEnable
	 */
	private void enableDrinkBleConnection(boolean isEnable) {
		// Turns the drink page's connect control off or on together with this page's, so both
		// pages cannot run a connection at the same time.
		if (getParentFragment() instanceof MainFragment) {
			if (((MainFragment) getParentFragment()).drink != null) {
				((MainFragment) getParentFragment()).drink
						.enableBleConnection(isEnable);
			}
		}

	}

	/*********************************************
	 * 获取蓝牙同步数据
	 */
	public void getDeviceData() {
		// Only a non-null, empty list shows the toast; a null list falls through to the scan
		// branch.
		if (hardwares != null && hardwares.size() == 0) {// 未绑定设备给出提示
			UiCommon.theToast(getActivity(), getString(R.string.you_don_it_have_any_physical_binding));
		} else if (!isLoading) {
			animationStart();
			// Arms the timeout that posts CLOSE_BLE if the sync does not finish.
			weightHandler.postDelayed(runnable, 25000);
			if (address.equals("")) {
				// Stopping and then starting the scan restarts discovery, so bleRecevicer can
				// match a bound device.
				mActivity.bluetoothScan(false);// 关闭扫描
				mActivity.bluetoothScan(true);// 除去扫描，重新开始扫描
			} else {
				bleConnect();
			}
		}
	}

	/*********************************************
	 * 连接，同步数据
	 */
	private void bleConnect() {
		// Bluetooth is opened before the connection request is made.
		mActivity.bluetoothOpen();
		mActivity.bleConnection(address, connectDevice);
	}

	/*********************************************
	 * 艾薇就只有读数据方法
	 */
	public void readHereData() {
		if (mActivity != null) {
			// Builds a read command with an empty map and passes it to the host activity.
			Packet packet = mActivity.ObtainPacket();
			HashMap<String, Object> map = new HashMap<String, Object>();
			packet.setCommandtype(BluetoothCmd.HERE_READ_DATA.getValue());
			packet.setMap(map);
			mActivity.SetTaskStatus(18, packet);
		}
	}

	/*********************************************
	 * 读取柠檬表全部记录
	 */
	private void readLemonData() {

		if (mActivity != null) {
			Packet sendpacket = mActivity.ObtainPacket();
			sendpacket.setCommandtype(BluetoothCmd.COMM_GET_ALL_RECORD
					.getValue());
			mActivity.SetTaskStatus(18, sendpacket);
		}
	}

	/*********************************************
	 * 处理艾薇表数据
	 * 
	 * @param map
	 */
	private void handleHereData(HashMap<String, Object> map) {
		List<Physical> physicals = new ArrayList<Physical>();
		// Keeps only entries whose uid matches the current user. A JSON error stops the loop, but
		// entries already collected are still stored.
		String data = (String) map.get("data");
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				int uid = object.getInt("uid");
				if (user.uid.equals(uid + "")) {
					// 新增数据
					Physical physical = new Physical();
					double iweight = object.getDouble("weight");
					int resistance = object.getInt("resitance");
					physical.weight = (float) iweight;
					physical.resistance = resistance;
					String date = object.getString("date");
					physical.date = date;
					String time = object.getString("time");
					physical.time = time;
					physical.bmi = CtUtils.calculateBmi(physical.weight,
							user.uheight);
					// Only resistance values strictly between 200 and 900 are copied to
					// CardCommon.resistance; the last matching entry wins.
					if (physical.resistance > 200
							&& physical.resistance < 900) {
						CardCommon.resistance = physical.resistance;
					}
					physicals.add(physical);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// parsingWeight requires a non-empty list, and the weight date update and refresh run even
		// when nothing matched.
		if (physicals.size() > 0) {
			parsingWeight(physicals);
		}
		try {
			PhysicalDao.updateWeightDate(getActivity(), user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		refashUi();
	}

	/**
	 * Posted by getDeviceData with a 25 s delay; it only forwards CLOSE_BLE to weightHandler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			weightHandler.sendEmptyMessage(CLOSE_BLE);
		}
	};

	/*********************************************
	 * 删除HERE表数据
	 */
	public void delData() {
		if (mActivity != null) {
			Packet packet = mActivity.ObtainPacket();
			HashMap<String, Object> map = new HashMap<String, Object>();
			packet.setCommandtype(BluetoothCmd.HERE_DEL_DATA.getValue());
			packet.setMap(map);
			mActivity.SetTaskStatus(18, packet);
		}
	}

	/**
	 * Starts the connection animation and disables both connect controls until animationEnd runs.
	 */
	private void animationStart() {
		BleConnectionAnimation.actionConncetion(weightCircle);
		weightBleConection.setEnabled(false);
		enableDrinkBleConnection(false);
	}

	private void animationEnd() {
		// The null check skips the work when the views were never created.
		if (weightBleConection != null) {
			BleConnectionAnimation.actionDisConncetion();
			weightBleConection.setEnabled(true);
			enableDrinkBleConnection(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (set != null) {
			set.cancel();
		}
		// Closes bluetooth and drops any pending timeout, so CLOSE_BLE cannot run after the
		// fragment is destroyed.
		if (mActivity != null) {
			mActivity.bluetoothClose();
		}
		weightHandler.removeCallbacks(runnable);
	}

	/*********************************************
	 * 网络连接请求
	 */
	public void getWeight() {
		// The network fetch applies only when the chosen device is a "here" scale.
		if (connectDevice != null && connectDevice.equalsIgnoreCase("here")) {
			WeightHttp.getWeight(getActivity(), user);
		}
	}

	public void enableBleConnection(boolean isEnalbe) {
		if (weightBleConection != null)
			weightBleConection.setEnabled(isEnalbe);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_today:
			// Only inside HistoryWeightActivity: the activity closes and broadcasts
			// CHANGE_MAIN_VIEWPAGE_UI with state 1.
			if (getActivity() instanceof HistoryWeightActivity) {
				getActivity().finish();
				sendReciver(1, "CHANGE_MAIN_VIEWPAGE_UI");
			}
			break;
		case R.id.weight_action_layout:
			getDeviceData();
			break;

		}
	}

	/*********************************************
	 * 发送广播
	 * 
	 * @param state
	 * @param action
	 */
	public void sendReciver(int state, String action) {
		// Sends a broadcast carrying the given action and the int extra "state".
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("state", state);
		getActivity().sendBroadcast(intent);
	}
}
