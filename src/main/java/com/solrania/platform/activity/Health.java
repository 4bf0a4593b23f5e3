/*
 * Shows the user's step count, distance, calories, weight and BMI, with step and weight trend
 * charts that switch between day and month data, and syncs weight records from bound "here" and
 * "lemon2" scales over Bluetooth. The sync button calls getDeviceData, which reloads the bound
 * hardware. With exactly one bound device it connects to it directly; otherwise a scan runs and
 * onReceive connects to the first found device whose address matches a bound one. After
 * connecting, a read command is sent for that device type, and the returned records are stored
 * through PhysicalDao and followed by PhysicalDao.updateWeightDate. A 15-second runnable on
 * weightHandler ends the sync if no data arrives, and the HttpOpt replies later refresh the screen
 * and upload steps.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.version3.PhysiqueDetailsActivity;
import com.solrania.platform.activity.version3.SportDetailsActivity;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dialog.DeviceErrorDialog;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.Lm2Weight;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.Score;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.WeightHttp;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.StepUpdateUtils;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.HealthBrokenLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Health extends BaseActivity implements View.OnClickListener,MainActivity.ReceiveListener,HttpOpt.RequestListener{

    /**
     * Message codes handled by weightHandler; CLOSE_BLE comes from the timeout runnable and
     * REFASH_LEMON_LOCK from the delayed message sent after a Lemon weight is saved.
     */
    private static final int CLOSE_BLE = 2;
    private static final int REFASH_WEIGHT_UI = 3;
    private static final int REFASH_LEMON_LOCK = 1;
    
	RelativeLayout here_set_layout_back;
	TextView health_text_step,health_text_weight,health_text_bmi;
	TextView health_text_cal,health_text_distance;
	LinearLayout history_tc_content,history_weight_content;
	Button tongbu;
	TextView main_title;
    /**
     * 0 selects per-day queries and 1 per-month queries for both charts, and is copied into each
     * Score.level.
     */
    private int dayOrMonth;
	TextView health_text_day,health_text_month;
	Button health_bt_day,health_bt_month;
	private TextView tongbu_line;
    /**
     * Number of consecutive equal readings from the Lemon scale; handleLemonScale saves a weight
     * when it reaches 3 and then resets it.
     */
    private int w_count;
    /**
     * Previous Lemon reading, compared with the new one to detect a steady weight.
     */
    private float weightTemp;
    HealthBrokenLine hblShep,hblWeight;
	RelativeLayout trend_rel_shep,trend_rel_weight;// 折线图
    float userWeight;
	float bmi;
	private User user;
    /**
     * Type of the hardware being connected ("here" or "lemon2"), or empty when no target is
     * chosen; the connect-success branch picks the read command from it.
     */
    private String connectDevice;
    private List<Hardware> hardwares;// 拥有的硬件
	
    /**
     * Empty means no device is chosen yet, which makes onReceive match scanned devices against the
     * bound hardware.
     */
    private String address = "";
    private String name = "";
    /**
     * getDeviceData starts a sync only while this is false.
     */
    private boolean isLoading = false;
    private DeviceErrorDialog dialog;
    private List<Physical> list;
    
    /**
     * When true, the Lemon scale may save a steady weight; it is cleared after a save and set back
     * by REFASH_LEMON_LOCK 10 seconds later.
     */
    private boolean lemonScaleLock;
    /**
     * Keeps a lemon2 locked weight from being saved more than once; a temporary weight or a new
     * lemon2 discovery clears it.
     */
    private boolean isLock = false;
    /**
     * Scanned devices are connected only while this is true; getDevice sets it and it is cleared
     * once data has been read.
     */
    private boolean isConnect = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drink);
        
        // Lets the first steady Lemon reading be saved.
        lemonScaleLock = true;

        initView();
        
        dialog = new DeviceErrorDialog(Health.this);
        // 蓝牙设置
        bluetoothOpen();
        bluetoothScan(true);
        
        // Must run after initView, which loads user; the list merges "here" and "lemon2" hardware
        // for this user.
        hardwares = HardwareDao.queryHardwareInfo(this, user.uid, "here");
        hardwares.addAll(HardwareDao.queryHardwareInfo(this, user.uid, "lemon2"));

	}
	
    /**
     * Resets the connection target and rebuilds the bound hardware list; a target address is
     * filled in only when exactly one device is bound, so with two or more the scan in onReceive
     * decides.
     */
    private void getDevice(){
        address = "";
        name = "";
        connectDevice = "";
        isConnect = true;
        hardwares.clear();
        hardwares = HardwareDao.queryHardwareInfo(this, user.uid, "here");
        hardwares.addAll(HardwareDao.queryHardwareInfo(this, user.uid, "lemon2"));
        
        if (hardwares != null && hardwares.size() == 1) {
            address = CheckDeviceUtils.checkAddress(hardwares.get(0));
            name = CheckDeviceUtils.checkSn(hardwares.get(0));
            connectDevice = hardwares.get(0).type;
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Charts and figures are rebuilt each time the screen becomes visible, and the activity
		// registers for HttpOpt replies so the onSuccess methods below receive them.
		updateLine();
		setData();
		HttpOpt.setUserListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    public void initView() {
		// Loaded first because the charts, queries and BMI all read user.uid, uheight and uweight.
		user = User.getUserInfo(this,"HereSetWifiActivity");
		here_set_layout_back = (RelativeLayout) findViewById(R.id.here_set_layout_back);
		
		health_text_step = (TextView) findViewById(R.id.health_text_step);
		health_text_weight = (TextView) findViewById(R.id.health_text_weight);
		health_text_bmi = (TextView) findViewById(R.id.health_text_bmi);
		health_text_cal = (TextView) findViewById(R.id.health_text_cal);
		health_text_distance = (TextView) findViewById(R.id.health_text_distance);
		// 历史记录
		history_tc_content = (LinearLayout) findViewById(R.id.history_tc_content);
		history_weight_content = (LinearLayout)
				findViewById(R.id.history_weight_content);
		// 同步按钮
		tongbu = (Button) findViewById(R.id.tongbu);
		// 切换按钮
		health_text_day = (TextView) findViewById(R.id.health_text_day);
		health_bt_day = (Button) findViewById(R.id.health_bt_day);
		health_bt_day.setOnClickListener(this);
		health_text_month = (TextView) findViewById(R.id.health_text_month);
		health_bt_month = (Button) findViewById(R.id.health_bt_month);
		health_bt_month.setOnClickListener(this);
		// 标题栏
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText(getString(R.string.health));
		here_set_layout_back.setOnClickListener(this);
		// 折线图
		trend_rel_shep = (RelativeLayout) findViewById(R.id.trend_rel_shep);
		trend_rel_weight = (RelativeLayout) findViewById(R.id.trend_rel_weight);
		
		tongbu_line = (TextView) findViewById(R.id.tongbu_line);

		// The sync button and its divider are shown only when CtUtils.isZh returns true.
		if (CtUtils.isZh(this)) {
			tongbu.setVisibility(View.VISIBLE);
			tongbu_line.setVisibility(View.VISIBLE);
		} else {
			tongbu.setVisibility(View.GONE);
			tongbu_line.setVisibility(View.GONE);
		}

		trend_rel_shep.setOnClickListener(this);
		trend_rel_weight.setOnClickListener(this);
		tongbu.setOnClickListener(this);

		CtUtils.setTypeFace(this, health_text_step);
		CtUtils.setTypeFace(this, health_text_weight);
		CtUtils.setTypeFace(this, health_text_cal);
		CtUtils.setTypeFace(this, health_text_distance);
		CtUtils.setTypeFace(this, health_text_bmi);
	}

	/**
	 * 更新折线
	 */
	public void updateLine() {
		refashSportLine();
		refashWeightLine();
	}

	/**
	 * Replaces the step chart with a new HealthBrokenLine built from day or month rows, carrying
	 * the step count in Score.drink.
	 */
	private void refashSportLine() {
		// 更新运动折线图
		trend_rel_shep.removeAllViews();
		List<Score> step = new ArrayList<Score>();
		List<Step> stepData = new ArrayList<Step>();
		if (dayOrMonth == 0) {// 天
			stepData = StepDao.queryAll(this, user);
		} else {// 月
			stepData = StepDao.queryMonth(this, user.uid);
		}
		for (int i = 0; i < stepData.size(); i++) {
			Score s = new Score();
			s.date = stepData.get(i).date;
			s.drink = stepData.get(i).step;
			s.level = dayOrMonth;
			step.add(s);
		}
		hblShep = new HealthBrokenLine(this, step);
		trend_rel_shep.addView(hblShep);
	}
	
	private void refashWeightLine() {
		// 更新体重折线图
		trend_rel_weight.removeAllViews();
		List<Score> weight = new ArrayList<Score>();
		ArrayList<Physical> weightData = new ArrayList<Physical>();
		if (dayOrMonth == 0) {// 天
			// 体重
			weightData = PhysicalDao.queryAll(this, user.uid);
		} else {// 月
			weightData = PhysicalDao.queryMonth(this, user.uid);
		}
		for (int i = 0; i < weightData.size(); i++) {
			Score s = new Score();
			s.date = weightData.get(i).date;
			// Chart values are ints, so the weight is truncated; 65.8 kg plots as 65.
			s.drink = (int) weightData.get(i).weight;
			s.level = dayOrMonth;
			weight.add(s);
		}
		hblWeight = new HealthBrokenLine(this, weight);
		trend_rel_weight.addView(hblWeight);
	}

    private void setData() {
        updateWeightUi();
        refashSportUi();
    }

	/**
	 * 更新体重ui
	 */
    private void updateWeightUi(){
        // 查询体重
        list = PhysicalDao.queryAll(this, user.uid);
        // The last row is taken as the newest weight; with no records the profile weight is shown
        // instead.
        userWeight = list.size() > 0 ? list.get(list.size() - 1).weight : user.uweight;
        refashWeightUi(userWeight);
    }
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.here_set_layout_back:
			finish();
			break;
		case R.id.health_bt_day:
			health_text_day.setVisibility(View.VISIBLE);
			health_text_month.setVisibility(View.GONE);
			// Changing dayOrMonth and calling updateLine makes both charts query again with the
			// new granularity.
			dayOrMonth = 0;
			updateLine();
			break;
		case R.id.health_bt_month:
			health_text_day.setVisibility(View.GONE);
			health_text_month.setVisibility(View.VISIBLE);
			dayOrMonth = 1;
			updateLine();
			break;
		case R.id.trend_rel_shep:
			Intent intent = new Intent(this, SportDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.trend_rel_weight:
		    intent = new Intent(this, PhysiqueDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.tongbu:
		    getDeviceData();
			break;
		}
	}

    
    
       
    /*****************************体重********************************/
    public void getDeviceData(){
        getDevice();
        // A zero count means no scale is bound, so only a toast is shown.
        if (hardwares != null && hardwares.size() == 0) {
            UiCommon.theToast(this, getString(R.string.you_don_it_have_any_physical_binding));
        } else if (!isLoading) {
            // If no record reply cancels it within 15 seconds, the runnable posts CLOSE_BLE, which
            // ends the dialog, closes Bluetooth and shows a timeout toast.
            weightHandler.postDelayed(runnable, 15 * 1000);
            // No single target is known, so the scan is restarted and onReceive chooses the
            // device.
            if (address.equals("")) {
                animationStart();
                bluetoothScan(false);
                bluetoothScan(true);
            } else if (CheckDeviceUtils.isShowDeviceErrorDialog(name, address, dialog)) {
                animationStart();
                bleConnect();
            }
        }
    }
    
    
    @Override
    public void onReceive(int what, Packet packet) {
        super.onReceive(what, packet);
        
        if (null != packet) {
            // 搜索到设备
            if (what == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue() && 
                    (packet.getDeviceType().equals("lemon2") || packet.getDeviceType().equals("here"))) {
                HashMap<String, Object> map = packet.getMap();
                // Only the first device found while no target is set is used; its address must
                // equal a bound hardware address and a sync must be running (isConnect).
                if (address.equals("")) {
                    BluetoothDevice device = (BluetoothDevice) map.get("device");
                    for (int i = 0; i < hardwares.size(); i++) {
                        Hardware hardware = hardwares.get(i);
                        String scanAddress = CheckDeviceUtils.checkAddress(hardware);
                        if (scanAddress.equals(device.getAddress()) && isConnect) {
                            address = device.getAddress();
                            connectDevice = hardware.type;
                            bleConnect();
                            break;
                        }
                    }
                }
            }
            // 莱蒙临时体重
            if (what == BluetoothCmdRed.MSG_LM1_WEIGHT_DATA.getValue()) {
                handleLemonScale(packet);
            }
            // 莱蒙2临时体重
            if (what == BluetoothCmdRed.MSG_LM2_TEMP_WEIGHT.getValue()) {
                // A temporary lemon2 reading is displayed but not saved, and clears isLock so the
                // next locked weight will be stored.
                float weightTemp = Float.parseFloat(packet.getMap().get("ln2_resultTemp") + "");
                isLock = false;
                refashWeightUi(weightTemp);

            }
            // 莱蒙2锁定体重
            if (what == BluetoothCmdRed.MSG_LM2_LOCK_WEIGHT.getValue()) {
                handleLemon2Scale(packet);
            }
            // 发现莱蒙2，重置锁定状态
            if (what == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue() && packet.getDeviceType().equals("lemon2")) {
                isLock = false;
            }
            // 连接成功
            if(what == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()){
                // The read command depends on the type chosen when the target was set.
                if(connectDevice.equalsIgnoreCase("lemon2")){
                    readLemonData();
                }else if (connectDevice.equalsIgnoreCase("here")) {
                    readHereData();
                }
            }
            // 莱蒙2所有历史记录
            if (what == BluetoothCmdRed.MSG_LM2_GET_ALL_RECORD_FINISH.getValue()) {
                weightHandler.removeCallbacks(runnable);
                handleLemon2Data(packet);
                bluetoothClose();
                animationEnd();
                isConnect = false;
            }else if (what == BluetoothCmdRed.MSG_HERE_READ_DATA.getValue()) {
                weightHandler.removeCallbacks(runnable);
                HashMap<String, Object> map = packet.getMap();
                handleHereData(map);
                isConnect = false;
            }else if (what == BluetoothCmdRed.MSG_HERE_DEL_DATA.getValue()) {
                int state = (Integer) packet.getMap().get("state");
            }
        }
        
    }
    
    @SuppressLint("HandlerLeak")
    Handler weightHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFASH_LEMON_LOCK:// 重新允许保存莱蒙体重
                lemonScaleLock = true;
                break;
            case REFASH_WEIGHT_UI:
                // Reloads the latest weight from the database, redraws the weight chart and ends
                // the sync.
                updateWeightUi();
                refashWeightLine();
                animationEnd();
                bluetoothClose();
                break;
            case CLOSE_BLE:
                animationEnd();
                bluetoothClose();
                UiCommon.theToast(Health.this, getString(R.string.bluetooth_connection_timeout));
                break;
            default:
                break;
            }
        };
    };
    /**
     * Posted by getDeviceData as the 15-second sync timeout and removed when records arrive.
     */
    Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
            weightHandler.sendEmptyMessage(CLOSE_BLE);
        }
    };
        
    
    private void bleConnect(){
        // Bluetooth is opened before connecting to the chosen address with its device type.
        bluetoothOpen();
        bleConnection(address,connectDevice);
    }
    
    /**
     * Lemon readings come in tenths of a kilogram, so 653 becomes 65.3. Each reading is compared,
     * at one decimal, with the one before it. For 65.0, 65.3, 65.3, 65.3, 65.3 the count goes 0,
     * 1, 2, 3 and the fourth 65.3 is saved, after which saving is blocked for 10 seconds.
     */
    private void handleLemonScale(Packet packet){
        int weightLn1 = Integer.parseInt(packet.getMap().get("ln1_weight")+"");
        float weightF1 = weightLn1 / 10f;
        weightTemp = userWeight;
        userWeight = weightF1;
        refashWeightUi(userWeight);
        // 连续三次相同体重才保存
        if (CtUtils.bigDecimals(weightTemp, 1) == CtUtils.bigDecimals(userWeight, 1)) {
            // While saving is blocked, equal readings do not raise the count.
            if (lemonScaleLock) {
                w_count++;
                if (w_count == 3) {
                    System.out.println("w_count>3");
                    Message message = new Message();
                    message.what = REFASH_LEMON_LOCK;
                    weightHandler.sendMessageDelayed(message,  10 * 1000);
                    lemonScaleLock = false;
                    w_count = 0;
                    // 保存数据
                    Physical physical = new Physical();
                    physical.weight = userWeight;
                    physical.bmi = CtUtils.calculateBmi(physical.weight,
                            user.uheight);
                    physical.date = CtUtils.getToday(System.currentTimeMillis());
                    physical.time = CtUtils.getTodayTime(System
                            .currentTimeMillis());
                    physical.isUpdate = 1;
                    // 保存
                    saveWeight(physical);
                    setData();
                }
            }
        } else {
            w_count = 0;
        }
    }
    
    private void handleLemon2Scale(Packet packet){
        // Only the first locked weight is displayed and saved until isLock is cleared.
        if (!isLock) {
            isLock = true;
            float weightTemp = Float.parseFloat(packet.getMap().get("ln2_resultLock") + "");
            userWeight = weightTemp;
            refashWeightUi(userWeight);
            // 保存数据
            Physical physical = new Physical();
            physical.weight = userWeight;
            physical.bmi = CtUtils.calculateBmi(physical.weight, user.uheight);
            physical.date = CtUtils.getToday(System.currentTimeMillis());
            physical.time = CtUtils.getTodayTime(System.currentTimeMillis());
            physical.isUpdate = 1;
            // 保存
            saveWeight(physical);
        }
    }

    
    /**
     * lm2_weightArray is a JSON string turned into Lm2Weight entries by JsonGenerator. Each entry
     * is inserted with its own date and time and a BMI from the profile height, then
     * updateWeightDate runs once and the weight figures are refreshed.
     */
    private void handleLemon2Data(Packet packet){
        String str = packet.getMap().get("lm2_weightArray")
                .toString();
        List<Lm2Weight> list = JsonGenerator.jsonToWeight(str);
        for (int i = 0; i < list.size(); i++) {
            Physical physical = new Physical();
            float temp = Float.parseFloat(list.get(i).resultWeightStr);
            String date = list.get(i).dateStr;
            String time = list.get(i).hmsTime;
            physical.weight = temp;
            physical.bmi = CtUtils.calculateBmi(physical.weight,
                    user.uheight);
            physical.date = date;
            physical.time = time;
            physical.isUpdate = 1;
            PhysicalDao.insert(this, physical, user);
        }
        try {
            PhysicalDao.updateWeightDate(this, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updateWeightUi();
    }
    
    /**
     * Keeps only the entries whose uid equals the current user.uid and reads weight, "resitance",
     * date and time from each. A resistance between 200 and 900, both excluded, is stored in
     * CardCommon.resistance, and the last such entry wins. A JSONException stops the parsing, but
     * the entries collected before it are still saved.
     */
    private void handleHereData(HashMap<String, Object> map){
        int resistance;
        String date;
        String time;
        List<Physical> physicals = new ArrayList<Physical>();
        String data = (String) map.get("data");
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                int id = object.getInt("uid");
                if (user.uid.equals(id + "")) {
                    Physical physical = new Physical();
                    physical.weight = (float) object.getDouble("weight");
                    resistance = object.getInt("resitance");
                    date = object.getString("date");
                    time = object.getString("time");
                    physical.resistance = resistance;
                    physical.date = date;
                    physical.time = time;
                    physical.bmi = CtUtils.calculateBmi(physical.weight, user.uheight);
                    if (physical.resistance > 200 && physical.resistance < 900) {
                        CardCommon.resistance = physical.resistance;
                    }
                    physicals.add(physical);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (physicals.size() > 0) {
            parsingWeight(physicals);
        }
        try {
            PhysicalDao.updateWeightDate(this, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * here保存数据
     * 
     * @param physicals
     */
    public void parsingWeight(List<Physical> physicals) {
        Map<String, Physical> maps = new HashMap<String, Physical>();
        if (physicals.size() > 1) {
            maps.put(physicals.get(0).date, physicals.get(0));
            for (int i = 1; i < physicals.size(); i++) {
                String currentDate = physicals.get(i - 1).date;
                String nextDate = physicals.get(i).date;
                String currentTime = physicals.get(i - 1).time;
                String nextTime = physicals.get(i).time;
                if (currentDate.equals(nextDate)) {// 如果两条key相同
                    if (currentTime.compareTo(nextTime) < 0) {// 比较当前的时间戳是否小于下一条时间戳小，如果小于 则取下一条
                        maps.put(currentDate, physicals.get(i));
                    }
                } else {// 如果两条key不相同
                    maps.put(nextDate, physicals.get(i));
                }
            }
        } else {
            maps.put(physicals.get(0).date, physicals.get(0));
        }
        for (String date : maps.keySet()) {
            Physical physical = maps.get(date);
            physical.isUpdate = 1;
            PhysicalDao.savePhysical(this, physical, user.uid);
        }
    }
    
    /**
     * lemon2读取数据
     */
    private void readLemonData() {
        Packet sendpacket = ObtainPacket();
        // onReceive stores the records that arrive as MSG_LM2_GET_ALL_RECORD_FINISH.
        sendpacket.setCommandtype(BluetoothCmd.COMM_GET_ALL_RECORD.getValue());
        SetTaskStatus(18, sendpacket);
    }
    
    /**
     * here读取数据
     */
    public void readHereData(){
        Packet packet = ObtainPacket();
        HashMap<String, Object> map = new HashMap<String, Object>();
        packet.setCommandtype(BluetoothCmd.HERE_READ_DATA.getValue());
        // The read command is sent with an empty map.
        packet.setMap(map);
        SetTaskStatus(18, packet);
    }
    
    /**
     * The local insert stays even if updateWeightDate throws; the JSONException is only printed.
     */
    private void saveWeight(Physical physical) {
        PhysicalDao.insert(this, physical, user);
        try {
            PhysicalDao.updateWeightDate(this, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新体重的UI
     * 
     * @param temp
     */
    private void refashWeightUi(float temp) {
        // BMI uses the profile height with the weight shown, which may be a temporary reading.
        bmi = CtUtils.calculateBmi(temp, user.uheight);
        health_text_weight.setText(temp + "");
        health_text_bmi.setText(bmi + "");
    }
    
    /**
     * 更新运动UI
     */
	private void refashSportUi(){
        // Steps come from CardCommon.step. For height 170 cm and 10000 steps the distance is 1.7 ×
        // 0.45 × 10000 = 7650 m, shown as 7.65 km rounded to one decimal. The calorie value uses
        // the profile weight and is divided by 1000 for display.
        float distance = sumDistance(user, CardCommon.step);
		int cal = (int)CtUtils.sumKCal(user.uweight, distance);
		health_text_step.setText(CardCommon.step+"");
		health_text_distance.setText(CtUtils.bigDecimals((float)distance / 1000,1)+"");
		health_text_cal.setText((int)cal / 1000 + "");
	}
	
    public static float sumDistance(User user, int step) {
        // The stride is taken as 0.45 times the height in metres, so the result is in metres.
        return user.uheight / (float) 100 * 0.45f * step;
    }
	

	private void animationStart() {
		// The HttpOpt progress dialog marks a running sync.
		HttpOpt.dialogShow(Health.this);
	}

	private void animationEnd() {
		HttpOpt.dialogCancel();
	}
	
    @Override
    public void onSuccess(JSONObject result, int id) {
        super.onSuccess(result, id);
        switch (id) {
        // After the weight upload reply, the weight records are fetched back from the server.
        case HttpOpt.WDATA_DATE_UP:
            WeightHttp.getWeight(Health.this, user);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onSuccess(JSONArray result, int id) {
        super.onSuccess(result, id);
        switch (id) {
        case HttpOpt.WDATA_DATE_SHOW:
            // The refresh goes through weightHandler, which also closes Bluetooth and ends the
            // dialog.
            weightHandler.sendEmptyMessage(REFASH_WEIGHT_UI);
            // Then the finished days of steps go up, as the earlier main screen did on this reply.
            try {
                new StepUpdateUtils(this).upLoadStep();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection and stops the scan that onCreate started.
        bluetoothClose();
        bluetoothScan(false);
    }
}
