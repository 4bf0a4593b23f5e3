/*
 * Shows a body-composition card: an arc with an overall score, an advice line and an expandable
 * list of eight indicators, and lets today's card pull weighings from a bound scale over
 * Bluetooth. initPhysicalList computes the score and values through Physical.calculateScore, then
 * rebuilds the list rows and the arc. A server weight fetch reports to onSuccess, which posts to
 * mHandler for a rebuild. A sync runs scan or connect, read, store, rebuild, close and delete in
 * that order, driven by onReceive.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.PhysicalListAdapter;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.PhysicalDetails;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.DescriptionTable;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.WeightHttp;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.NoScrollListView;
import com.solrania.platform.view.PhysicalArc;
import com.solrania.platform.view.Rotateanin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler field is an anonymous inner class; the annotation silences the lint warning about it
 * holding the activity.
 */
@SuppressLint("HandlerLeak")
public class CardPhysical extends BaseActivity implements View.OnClickListener {
	TextView physical_text_title;
	TextView physical_view_rotating;
	TextView jianyi;
	private LinearLayout arc;// 弧形
	private NoScrollListView physical_list;
	private RelativeLayout physical_bt_check;
	private Button physical_bt_back;

	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and then
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<PhysicalDetails> distn = new ArrayList<PhysicalDetails>();// 物理指标：第一个是图标，第二个是指标名称，第三个是指标值，第四个是指标界定类型，第五个是文字描述，第六个是是否展开,第7、8参数最小最大值
	/**
	 * Indexed as in initPhysicalList, 0 weight through 7 BMI, filled from the computed Physical.
	 */
	private float[] value = new float[8];// 获取的是人体指标
	/**
	 * Same index order as value and the card_physical names; initPhysicalList indexes it up to
	 * name.length, so that array must not have more than eight entries.
	 */
	private int[] icon = { R.drawable.icon_py_weight, R.drawable.icon_py_fat,
			R.drawable.icon_py_muscle, R.drawable.inon_py_water,
			R.drawable.icon_py_bone, R.drawable.icon_py_visceral,
			R.drawable.icon_py_base, R.drawable.icon_py_bmi };

	private String name[];
	/**
	 * der, child, min and max are handed to Physical.calculateScore before each row reads its
	 * entry from them.
	 */
	private String der[] = new String[8];
	private String child[] = new String[8];
	private float min[] = new float[8];// 最小值
	private float max[] = new float[8];// 最大值

	private String address = "";

	private PhysicalListAdapter adapter;
	/**
	 * Bound scales of type here for the user; decides between a notice, a scan or a direct
	 * connect.
	 */
	List<Hardware> list;

	private int score;// 综合得分
	private Physical currentPhysical;// 最终的分数和最终的体重
	private PhysicalArc dk;
	private ScrollView physical_scroll;
	List<Physical> physicals;
	private User user = User.getUserInfo(CardPhysical.this);
	private String date;
	private Rotateanin rn;// 同步动画

	/**
	 * Static and public, so it is shared across instances and replaced each time initView runs.
	 */
	public static HashMap<String, String> descriptionMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_physical);
		currentPhysical = new Physical();
		initView();
		// Only a single bound scale fixes the address up front; otherwise the first matching
		// scanned device does.
		list = HardwareDao.queryHardwareInfo(CardPhysical.this,
				user.uid, "here");

		if (list.size() == 1) {
			address = list.get(0).address;
		}

	}

	/**
	 * 初始化一些控件
	 */
	public void initView() {
		rn = new Rotateanin();
		descriptionMap = DescriptionTable.queryDescription(CardPhysical.this);
		physical_text_title = (TextView) findViewById(R.id.physical_text_title);
		physical_view_rotating = (TextView) findViewById(R.id.physical_view_rotating);
		physical_bt_check = (RelativeLayout) findViewById(R.id.physical_bt_check);
		jianyi = (TextView) findViewById(R.id.jianyi);
		// 接受跳转的日期
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		String dateText = intent.getStringExtra("dateText");
		String title = getString(R.string.card_text_physical);

		physical_text_title.setText(dateText + " " + title);// 日期+title

		// Only today's card wires the check button, so past days cannot start a sync.
		if (dateText.equals(getString(R.string.card_today))) {
			physical_bt_check.setOnClickListener(this);
		}
		// The name array's length sets the row count in initPhysicalList, so it must be loaded
		// before that call.
		name = getResources().getStringArray(R.array.card_physical);

		// 初始化数据
		initPhysicalList();

		arc = (LinearLayout) findViewById(R.id.arc);
		// score was set by the initPhysicalList call just above.
		dk = new PhysicalArc(this, score);

		arc.addView(dk);

		physical_bt_back = (Button) findViewById(R.id.physical_bt_back);
		physical_bt_back.setOnClickListener(this);
		physical_list = (NoScrollListView) findViewById(R.id.physical_list);

		physical_list.setHorizontalFadingEdgeEnabled(false);

		adapter = new PhysicalListAdapter(CardPhysical.this, distn);

		physical_list.setAdapter(adapter);
		physical_list
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

						// Keeps at most one row open: expanding a row collapses every other one.
						for (int i = 0; i < distn.size(); i++) {
							if (groupPosition != i) {
								physical_list.collapseGroup(i);
							}
						}
						// Row 7 is the last one (BMI); after layout the scroll view is moved to
						// its bottom so the opened details are visible. The listener removes
						// itself so it runs for one draw only, and returning false skips that
						// frame.
						if (groupPosition == 7) {

							// 将ScrollView移动到最下方
							physical_scroll
									.getViewTreeObserver()
									.addOnPreDrawListener(
											new ViewTreeObserver.OnPreDrawListener() {

												@Override
												public boolean onPreDraw() {
													physical_scroll.scrollTo(0,
															physical_scroll
																	.getHeight());
													physical_scroll
															.getViewTreeObserver()
															.removeOnPreDrawListener(
																	this);
													return false;
												}
											});

						}

					}
				});

		// Assigned after the expand listener is set up; that listener reads the field only when a
		// row is expanded later.
		physical_scroll = (ScrollView) findViewById(R.id.physical_scroll);
		// 把ScrollView定位到顶部,不然会自动往下走一段
		physical_scroll.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						physical_scroll.scrollTo(0, 0);
						physical_scroll.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});

		// 获取服务器数据
		WeightHttp.getWeight(CardPhysical.this, user);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers this activity for HttpOpt callbacks, so the onSuccess overloads below receive
		// request results.
		HttpOpt.setUserListener(CardPhysical.this);
	}

	/**
	 * 初始化数据
	 */
	public void initPhysicalList() {
		// 每次更新都先清空列表
		distn.clear();
		// 算法计算出来的分数
		currentPhysical = physicalAlgorithm();
		// 0:体重，1;脂肪，2:肌肉，3:水分，4:骨量，5：内脏脂肪：6：基础代谢，7：BMI
		value[0] = currentPhysical.weight;
		value[1] = currentPhysical.fat;
		value[2] = currentPhysical.muscle;
		value[3] = currentPhysical.wet;
		value[4] = currentPhysical.bone;
		value[5] = currentPhysical.viscera;
		value[6] = currentPhysical.base;
		value[7] = currentPhysical.bmi;

		// 将得到的对象都放入里面
		for (int i = 0; i < name.length; i++) {
			PhysicalDetails pd = new PhysicalDetails();
			pd.icon = icon[i];
			pd.text = name[i];
			pd.number = value[i];

			pd.type = der[i];
			pd.textChild = child[i];
			pd.incd = false;
			pd.min = min[i];
			pd.max = max[i];
			distn.add(pd);
		}

		String s;

		// Thresholds are strict: a score of 81 or more reads as good condition, 71 to 80 as fair,
		// 70 or below as needing work.
		if (score > 80) {
			s = getString(R.string.health_in_good_condition);
		} else if (score > 70) {
			s = getString(R.string.physical_condition_is_good);
		} else {
			s = getString(R.string.physical_situation_need_to_strengthen);
		}
		jianyi.setText(s);
		// dk is null only on the first call from initView, before the arc exists; later calls
		// replace the old arc with one built from the new score.
		if (dk != null) {
			arc.removeView(dk);
			dk = new PhysicalArc(this, score);
			arc.addView(dk);
		}

	}

	// 是否展开
	public boolean getIncd() {
		// Returns true once any row is marked expanded; rows are created with incd false.
		boolean b = false;
		for (int i = 0; i < distn.size(); i++) {
			if (distn.get(i).incd) {
				b = true;
				break;
			}
		}
		return b;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.physical_bt_back:
			finish();
			break;
		case R.id.physical_bt_check:
			getHereData();

			break;
		}

	}

	/** 传入参数，返回值算法体重，综合得分 **/
	private Physical physicalAlgorithm() {
		// The returned score also becomes the score field read by the advice text and the arc.
		currentPhysical = Physical.calculateScore(CardPhysical.this, child,
				der, min, max, null, date, user, true);
		score = currentPhysical.score;
		return currentPhysical;

	}

	/**
	 * 获取here数据
	 **/
	public void getHereData() {
		// 判断有没有here设备
		if (list != null && list.size() == 0) {
			UiCommon.theToast(CardPhysical.this,
					getString(R.string.you_don_it_have_any_here_binding));
		} else {
			// A state of -1 is taken as no spin running, so repeated taps during a sync don't
			// start another scan or connection.
			if (rn.getAnimationState() == -1) {
				rn.rotating(physical_view_rotating);
				// 设备未绑定
				if (address.equals("")) {
					bluetoothScan(true);// 不主动断开蓝牙
				} else {
					bleConnection(address, "here");
				}
			}
		}

	}

	/**
	 * Sent after connection success; onReceive treats MSG_HERE_READ_DATA as the reply carrying the
	 * records.
	 */
	public void readData() {
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		packet.setCommandtype(BluetoothCmd.HERE_READ_DATA.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);

	}

	/**
	 * Sent last in a sync, after records are stored, so the scale is cleared only once they are in
	 * the local database.
	 */
	public void delData() {
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		packet.setCommandtype(BluetoothCmd.HERE_DEL_DATA.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);
	}

	@Override
	public void onReceive(int what, Packet packet) {
		super.onReceive(what, packet);
		// 链接成功后
		if (what == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()) {
			// 读取数据
			readData();

		}

		if (what == BluetoothCmdRed.MSG_HERE_FOUND.getValue()) {
			// While no address is known, a found scale is connected only if its address matches a
			// bound one.
			if (address.equals("")) {
				BluetoothDevice device = (BluetoothDevice) packet.getMap().get(
						"device");// 获取数据
				// 检测是不是自己的设备
				for (int i = 0; i < list.size(); i++) {
					Hardware hardware = list.get(i);

					if (hardware.address.equals(device.getAddress())) {
						address = device.getAddress();
						bleConnection(address, "here");
						break;
					}
				}
			}

		} else if (what == BluetoothCmdRed.MSG_HERE_READ_DATA.getValue()) {

			String data = (String) packet.getMap().get("data");
			physicals = new ArrayList<Physical>();

			try {

				// A parse failure is printed and keeps whatever records were collected before it,
				// possibly none.
				JSONArray array = new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject ob = array.getJSONObject(i);
					int uid = ob.getInt("uid");

					// Records for other users on the shared scale are skipped by comparing the uid
					// as text.
					if (user.uid.equals(uid + "")) {
						Physical physical = new Physical();
						physical.weight = (float) ob.getDouble("weight");
						physical.resistance = ob.getInt("resitance");
						physical.date = ob.getString("date");
						physical.time = ob.getString("time");

						// 阻抗数据过滤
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

			// 将物理指标即体重写入数据库，等待http上传
			if (physicals.size() > 0)
				parsingWeight();
			// 填充回控件，显示数值
			initPhysicalList();
			adapter.notifyDataSetChanged();
			// 关闭蓝牙
			bluetoothClose();

			// 更新本地时间
			try {
				// Runs after bluetoothClose; a JSON failure is only printed and the delete still
				// follows.
				PhysicalDao.updateWeightDate(getApplicationContext(), user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 删除数据
			delData();

		} else if (what == BluetoothCmdRed.MSG_HERE_DEL_DATA.getValue()) {

			int state = (Integer) packet.getMap().get("state");

			// State 0 marks success; the link is closed whatever the state.
			if (state == 0) {
				System.out.println(R.string.delete_success);
			}
			// 关闭蓝牙
			bluetoothClose();

		}
	}

	public void parsingWeight() {

		// Collapses runs of consecutive records with the same date to the later one: for dates A,
		// A, B the second A and B are stored. Only neighbours are compared, so a date seen again
		// after a different date adds a new entry.
		List<Physical> tempList = new ArrayList<Physical>();
		int tempIndex = 0;
		if (physicals.size() > 1) {

			tempList.add(physicals.get(0));
			for (int i = 1; i < physicals.size(); i++) {
				String currentDate = physicals.get(i - 1).date;
				String nextDate = physicals.get(i).date;

				String currentTime = physicals.get(i - 1).time;
				String nextTime = physicals.get(i).time;

				// Whatever the time order, tempIndex becomes i, so the current record replaces the
				// last kept one.
				if (currentDate.equals(nextDate)) {

					// 比较时间
					if (currentTime.compareTo(nextTime) > 0) {
						tempIndex = i;
					} else if (currentTime.compareTo(nextTime) < 0) {
						tempIndex = i;
					} else if (currentTime.compareTo(nextTime) == 0) {
						tempIndex = i;

					}

					tempList.set(tempList.size() - 1, physicals.get(tempIndex));// 添加进去

				} else {
					// 不是同一日期,全部添加

					tempList.add(physicals.get(i));// 添加进去
				}

			}

		} else {

			tempList.add(physicals.get(0));

		}

		// 将数据写入数据库
		for (Physical physical : tempList) {
			// isUpdate 1 marks the row for a later server upload.
			physical.isUpdate = 1;// 需要上传
			PhysicalDao.insert(getApplicationContext(), physical, user);
		}

	}

	@Override
	public void onSuccess(JSONObject result, int id) {

	}

	@Override
	public void onSuccess(JSONArray result, int id) {

		// mHandler is created with the activity, so the rebuild it triggers runs on the main
		// thread.
		Message msg = new Message();
		msg.what = 0;
		mHandler.sendMessage(msg);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Also closes the link when the activity ends mid-sync.
		bluetoothClose();

	}

	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 填充回控件，显示数值
				initPhysicalList();
				adapter.notifyDataSetChanged();
				System.out.println("读取成功");

				break;

			default:
				break;

			}

		}

	};
}
