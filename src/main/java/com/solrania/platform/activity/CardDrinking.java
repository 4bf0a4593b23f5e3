/*
 * Shows one day's water intake as an arc of progress toward a daily target, plus a line chart of
 * that day's drinks, and lets today's card sync them from a bound cup over Bluetooth. initData
 * resolves the cup address from stored hardware, reads the date extras and calls updateView, which
 * reads the day's Water row. Tapping the arc scans or connects, and onReceive then runs a fixed
 * sequence: request records, save, redraw and upload them, delete them on the cup, close the link.
 * Live advertised totals are also saved, deduplicated through drinkMap.
 */
package com.solrania.platform.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.httprequest.WaterHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.DrinkingArc;
import com.solrania.platform.view.DrinkingLine;
import com.solrania.platform.view.Rotateanin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardDrinking extends BaseActivity implements View.OnClickListener {
	private Button drinking_bt_back;
	private Button drinking_bt_water;
	private TextView drinking_text_water_advice_value;
	private TextView drinking_text_title;
	private TextView drinking_view_rotating;
	private HorizontalScrollView drinkingLine_Scroll;
	/**
	 * Day key from the "date" extra; it selects the Water row and is compared with
	 * CtUtils.getDateToday() so only today's card accepts Bluetooth totals.
	 */
	private String date;
	private DrinkingArc dk;
	private DrinkingLine dl;
	private RelativeLayout arc;// 弧形
	private RelativeLayout linear;// 折线
	private Rotateanin rn;
	/**
	 * Stays empty until a single bound cup is found in the database or a scanned device matches a
	 * bound address; while empty, getCupWaterData scans instead of connecting.
	 */
	private String address = "";
	private ArrayList<Hardware> dbList;
	/**
	 * Keys are the total as text; the map is cleared in getWaterDrinkEnd, so after a full read the
	 * same totals are written again.
	 */
	private HashMap<String, Object> drinkMap;// 存放返回的值，有则不写入数据库
	/**
	 * Initialised while the activity is constructed, before onCreate; every query here filters by
	 * its uid.
	 */
	User user = User.getUserInfo(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_drinking);
		initView();
		initData();
	}

	/**
	 * 初始控件
	 */
	public void initView() {
		rn = new Rotateanin();
		drinking_view_rotating = (TextView) findViewById(R.id.drinking_view_rotating);
		drinking_text_title = (TextView) findViewById(R.id.drinking_text_title);
		drinking_bt_back = (Button) findViewById(R.id.drinking_bt_back);
		drinking_bt_back.setOnClickListener(this);
		drinking_bt_water = (Button) findViewById(R.id.drinking_bt_water);
		drinking_bt_water.setOnClickListener(this);
		drinking_text_water_advice_value = (TextView) findViewById(R.id.drinking_text_water_advice_value);
		drinkingLine_Scroll = (HorizontalScrollView) findViewById(R.id.drinkingLine_Scroll);
		drinkingLine_Scroll.setHorizontalFadingEdgeEnabled(false);
		arc = (RelativeLayout) findViewById(R.id.arc);
		linear = (RelativeLayout) findViewById(R.id.linear);
	}

	public void initData() {
		drinkMap = new HashMap<String, Object>();
		// Scanning starts before the address is resolved so advertisements reach onReceive, which
		// connects once a bound address appears.
		bluetoothScan(true);
		// 查询数据库中的杯子地址
		dbList = HardwareDao.queryHardwareInfo(CardDrinking.this,
				user.uid, "Cuptime");

		// With two or more bound cups no address is picked here, so the first scanned device
		// matching any bound address is used.
		if (dbList.size() == 1) {
			address = dbList.get(0).address;
		}
		// 接受跳转的日期
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		String dateText = intent.getStringExtra("dateText");
		String title = getString(R.string.card_text_water);

		drinking_text_title.setText(dateText + " " + title);// 日期+title

		// Only today's card shows the target button and makes the arc clickable, so past days
		// never start a sync.
		if (dateText.equals(getString(R.string.card_today))) {
			drinking_bt_water.setVisibility(View.VISIBLE);
			arc.setOnClickListener(this);
		}
		updateView(true);
	}

	/**
	 * 获取喝水目标为线条提供数据
	 **/
	public int getWaterTarget() {
		int water = 0;
		// A stored target of 0 means none was set; the fallback is derived from the user's weight.
		water = CtUtils.getInteger(CardDrinking.this, "water", 0);
		// 如果取出来的是0,重新设置一个默认值
		if (water == 0) {
			// 计算默认值
			water = UserDao.getUserDefaultPlanValue(user.uweight);

		}

		return water;

	}

	/**
	 * isbool false redraws only the arc, as done for live Bluetooth totals; true also refreshes
	 * the target text and the line chart built from the stored drink list.
	 */
	public void updateView(boolean isbool) {
		// 移除之前的绘制
		arc.removeAllViews();
		// 查询当前的喝水量
		Water water = WaterDao.queryWater(CardDrinking.this, date, user.uid);
		// The second argument is intake as a percentage of the target with integer division: a
		// target of 2000 gives 20, so a sum of 1000 gives 50.
		dk = new DrinkingArc(this, water.sum / (getWaterTarget() / 100));

		// 关闭硬件加速，以启用弧形的渐变色、虚线
		dk.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		dk.setScoreText(water.sum + "");

		arc.addView(dk);

		if (isbool) {
			drinking_text_water_advice_value.setText(getWaterTarget() + "");

			// 移除之前的绘制
			linear.removeAllViews();
			dl = new DrinkingLine(this, JsonGenerator.jsonToWaterDrink(water.waterdrink));
			linear.addView(dl);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 0 is the target screen started from onClick; on OK the target may have
			// changed, so the arc and advice are redrawn.
			case 0:
				updateView(true);
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onReceive(int what, Packet packet) {
		super.onReceive(what, packet);

		if (packet != null) {
			if (what == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue()) {
				if (packet.getDeviceType().equals("Cuptime")) {
					// 只有是今天才有蓝牙数据
					if (date.equals(CtUtils.getDateToday())) {

						HashMap<String, Object> map = packet.getMap();
						// While no address is known, a scanned cup is connected only if its
						// address matches one of the user's bound cups.
						if (address.equals("")) {
							BluetoothDevice device = (BluetoothDevice) map.get("device");// 获取数据
							// 检测是不是自己的设备
							for (int i = 0; i < dbList.size(); i++) {
								Hardware hardware = dbList.get(i);

								if (hardware.address.equals(device.getAddress())) {
									address = device.getAddress();
									bleConnection(address, "Cuptime");
									break;
								}
							}
						}
					
						// Appending "" turns a missing value into the text "null", which the next
						// check rejects.
						String drink = (String) map.get("cp_currentDrink") + "";
						String name = (String) map.get("name") + "";
						if (drink != null && !drink.equals("null") && dbList.size()>0) {
							Hardware hard = dbList.get(0);
							// The advertised total is saved only when the device name matches the
							// first bound cup's name.
							if(hard.name.equals(name)){
								int tempDrink = Integer.parseInt(drink);
								// 放入hashmap中,有了就不执行写入数据库方法
								if (!drinkMap.containsKey("" + tempDrink)) {
									drinkMap.put(tempDrink + "", tempDrink);
									// 写入数据库
									Water water2 = new Water();
									water2.date = CtUtils.getDateToday();
									water2.sum = tempDrink;
									WaterDao.saveWaterSum(CardDrinking.this, water2,
											user.uid);
									// 动态更新算法
									updateView(false);
								}
							}
								
						} 
					}
				}
			}

			// 链接成功后读取杯子数据
			if (what == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()) {
				// Connecting leads here: asking the cup for its stored records produces the
				// read-end message handled below.
				Packet sendpacket = ObtainPacket();
				sendpacket.setCommandtype(BluetoothCmd.CUP_CHECK_RECORD
						.getValue());
				SetTaskStatus(18, sendpacket);
			}

			// 读取杯子数据完成
			if (what == BluetoothCmdRed.MSG_CUP_READ_DATA_END.getValue()) {

				// 更新UI显示
				getWaterDrinkEnd(packet.getMap().get("cp_jsonArray").toString());

				Packet sendpacket = ObtainPacket();
				sendpacket.setCommandtype(BluetoothCmd.CUP_DELETE.getValue());
				SetTaskStatus(18, sendpacket);
			}

			// 清除杯子数据完成
			if (what == BluetoothCmdRed.MSG_CUP_DELETE_SUCCESS.getValue()) {
				// 关闭BLE链接
				bluetoothClose();

			}
		}
	}

	/**
	 * 读取杯子数据后，更新视图，保存服务器
	 */
	public void getWaterDrinkEnd(String json) {
		// Stops the spinner started by getCupWaterData.
		drinking_view_rotating.clearAnimation();
		drinking_view_rotating.setVisibility(View.GONE);
		System.out.println(json);

		List<Water> list = JsonGenerator.jsonToWater(json

		) ;

		// 写入数据库
		for (int i = 0; i < list.size(); i++) {
			WaterDao.saveWater(CardDrinking.this, list.get(i),
					user.uid);
		}
		// Full redraw, because the stored drink list for the day changed.
		updateView(true);

		// 上传到后台
		WaterHttp.uploadWater(CardDrinking.this, user, WaterDao
				.getJSONArray(CardDrinking.this, date,
						user.uid).toString());

		// 每次关闭都要清空map,不然之前读取存在的数据下次将不会写入
		drinkMap.clear();

	}

	public void getCupWaterData() {
		// 检测是否有此设备
		if (dbList != null && dbList.size() == 0) {
			UiCommon.theToast(CardDrinking.this,
					getString(R.string.you_don_it_have_any_cuptime_binding));
		} else {
			// A state of -1 is taken as no spin running, so taps during a sync don't start a
			// second scan or connection.
			if (rn.getAnimationState() == -1) {
				rn.rotating(drinking_view_rotating);
				// 设备未绑定
				if (address.equals("")) {
					bluetoothScan(true);// 不主动断开蓝牙
				} else {
					bleConnection(address, "Cuptime");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drinking_bt_back:
			finish();
			break;
		case R.id.drinking_bt_water:
			Intent intent = new Intent(CardDrinking.this,
					CardDrinkingTarget.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.arc:
			getCupWaterData();
			break;
		}
	}
}
