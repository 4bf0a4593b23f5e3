/*
 * Shows the user's drinking page: a two-page pager with a cup intake arc and a Tita filter arc,
 * plus a summary area and a list of today's drinks that switch with the page. Stored figures come
 * from the local DAOs, and fresh figures come over Bluetooth. A button tap picks a device and
 * connects through MainActivity, then onReceive steps through that device's read sequence by
 * message code and hands results to uiHandler, which refreshes the views and stops the arc
 * animation. The fields address, name and connectDevice hold the current target device and are
 * shared by the scan, connect, save and upgrade-check steps.
 */
package com.solrania.platform.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.DrinkingAddWaterIntake;
import com.solrania.platform.activity.DrinkingHistory;
import com.solrania.platform.activity.DrinkingTitaHistory;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.adapter.DrinkListAdapter;
import com.solrania.platform.adapter.DrinkTitaPwdAdapter;
import com.solrania.platform.adapter.DrinkingPagerAdapter;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.bluetooth.cuptime2.UserPrefer;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.dao.water.TitaDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.dialog.DeviceErrorDialog;
import com.solrania.platform.dialog.DuogeDeivceDialog;
import com.solrania.platform.entity.Cuptime2DeviceNo;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.entity.drink.Tita;
import com.solrania.platform.entity.drink.TitaFilter;
import com.solrania.platform.httprequest.TitaHttp;
import com.solrania.platform.httprequest.WaterHttp;
import com.solrania.platform.implement.DuogeDeviceListener;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.Cuptime2BleUntil;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.SamSungHealthHelper;
import com.solrania.platform.util.TitaBleUntil;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.DrinkingArc;
import com.solrania.platform.view.DrinkingNetArc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler, the page listener, the Bluetooth receive listener registered with
 * MainActivity in onViewCreated, and the listener of the multi-device dialog.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })  @SuppressWarnings("deprecation") 
public class Drinking extends Fragment implements View.OnClickListener,MainActivity.ReceiveListener,ViewPager.OnPageChangeListener,DuogeDeviceListener{
	// Shares the value 2 with BLE_TIME_OUT. bluetoothTimeOut posts it after 15 seconds, and the
	// connect-success branch, setCurrentView and stopAllBle cancel it.
	private static final int CLOSE_BLE = 0X002;//Bluetooth connection timeout
	public static final int REFASH_NETWORK_DATA = 0X003;
	private final int MSG_RD_FILTER_INF_OK=0;
	// Codes 2 to 5 are uiHandler message codes. In onReceive the same numbers also arrive as
	// Bluetooth message codes: 2 and 3 there trigger a Tita command, and 4 and 5 carry Tita data.
	private final int BLE_TIME_OUT = 2;
	private final int ANIMATION_END = 3;
	private final int UPDATE_CUPTIME2_UI = 4;
	private final int UPDATE_TITA_UI_FROM_BLE = 5;
	
	DrinkingArc da;
	DrinkingNetArc dnc;
	
	MainActivity act;
	
	Hardware hTita;
	
	RelativeLayout health_rel_left, health_rel_right;	
	LinearLayout nodata,drinking_layout_tita,drinking_layout_cplist,drinking_layout_target,drinking_layout_residue;
	LinearLayout drink_layout,drink_layout_point;
	TextView drinking_goal,drinking_complete,drink_tita_text_advice,drink_tita_text_advice1,drinking_text_residue_title;
	ListView health_listview;	
	DrinkListAdapter adapter;
	
	TextView drinking_text_residue,drink_tita_text_yet,drink_tita_text_date,drink_tita_text_today
	,drink_tita_text_average,drink_tita_text_sum,drink_tita_text_economy
	,drink_text_title
	,no_drink_data;	
	Button drinknet_button_name;
	TextView drink_bt_drinking_left;
	
	private ImageView[] dots;
	// Daily goal read in updateDrinkView, and also passed when cup records are saved.
	private int sqlGoal;
	private Button goto_bind;
	
	// Index of the page whose dot is disabled. The history button and the animation start and end
	// methods act on this page's arc.
	private int currentIndex;
	ViewPager mPager;
	private List<View> views;

	private TitaBleUntil titaConnectUntil;
	private Tita circleTita;

	private List<Tita> titas;

	private Cuptime2Setting setting;
	
	float dp;

	private ListView lv_group;

	private List<Hardware> groups;
	
	SamSungHealthHelper healthHelper;
	private User user;
	/**
	 * Cuptime2 drink records read from the cup
	 */
	List<Data> list;
	private Typeface typeface;

	private DeviceErrorDialog deviceErrorDialog;
	// MAC address of the target device. Empty means no single device is chosen yet, which makes
	// getDeviceData scan and lets onReceive accept a found device.
	private String address = "";
	// Hardware type of the target, compared after connecting to pick the read sequence.
	private String connectDevice;
	private String  deviceName;
	// Built from the filter-info packet (code 5) and needed by the code-4 data branch. If either
	// is still null there, the Tita page is only refreshed.
	private Tita titaFromBLE;
	private TitaFilter filterFromBLE;
	String name = "";
	// Maps a bound hardware name to the Tita device name. loadTitaNames fills it and the device
	// picker shows it.
	private HashMap<String, String> titaNames = new HashMap<>();
	private Cuptime2BleUntil cuptime2BleUntil;
	// Value passed to readUserRecord and stored per user and address. writeSystemInfoCuptime2
	// returns the next value, which UPDATE_CUPTIME2_UI persists.
	private int time;
	private AlertDialog upgradeDialog;
	private List<Hardware> hardwares;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	// getDevice and the Tita query run before the layout exists because initView reads
    	// hardwares and groups to choose the starting page.
    	act = (MainActivity)this.getActivity();
    	dp = this.getResources().getDimension(R.dimen.historyscore_tb);
    	user = User.getUserInfo(act, "");
    	//get local device
    	getDevice();
    	groups = HardwareDao.queryHardwareInfo(act, user.uid,"Tita");
    	typeface=CtUtils.getTypeFace(act, "DINCOND-MEDIUM.OTF");
		View view = inflater.inflate(R.layout.fragment_drinking, container, false);
		 
		return view;
	}
	
	private BroadcastReceiver drinkReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroyView, so the two calls must
		// stay paired in these callbacks.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(act);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("drinking_update");//update all data in drinking page
		intentFilter.addAction("device_update");//update binding hardware data in drinking page
		drinkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
	    		if(intent.getAction().equals("drinking_update")){
	    			updateDrinkView();
	    		}else if(intent.getAction().equals("device_update")){
					// device_update carries isUnbingTita, which is passed on to updateTitaView.
					// Names are reloaded because the set of bound Titas may have changed.
					boolean isUnbing = false;
					if(intent!=null){
						isUnbing = intent.getBooleanExtra("isUnbingTita", false);
					}
	    			user = User.getUserInfo(act, "");
	    			//update local binded device
	    			groups = HardwareDao.queryHardwareInfo(act, user.uid,"Tita");
	    			updateTitaView(isUnbing,true);
	    		}
			}
		};
		broadcastManager.registerReceiver(drinkReceiver, intentFilter);

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run before updateDrinkView and updateTitaView, which write into the views
		// it finds.
		initView(view);
		deviceErrorDialog = new DeviceErrorDialog(act);
		duogeDeivceDialog = new DuogeDeivceDialog(act, this);
		initUpgradeDilalog();
		// From here on MainActivity delivers Bluetooth events to onReceive.
		act.setReceiveListener(this);
		titaConnectUntil = new TitaBleUntil(user,act);
		cuptime2BleUntil = new Cuptime2BleUntil(user, act);
		//init health data helper
		healthHelper = new SamSungHealthHelper(act, null);
		healthHelper.connect();
		if(act != null){
			updateDrinkView();
			updateTitaView(true,true);
		}
		// hardwares is replaced by an empty list after initView has used it. getDeviceData reloads
		// it through getDevice before any scan or connect.
		hardwares = new ArrayList<>();
		checkNewVersion();
	}

	/**
	 * check current device upgrade in every five days
	 */
	private void checkNewVersion() {
		// A stored time of 0 shows the check at once. Otherwise the check repeats when the stored
		// time is at or before now minus five days. A time stored 6 days ago gives compareTo 1 and
		// shows the dialog; one stored 2 days ago gives -1 and shows nothing. The time is saved
		// only when the user confirms the dialog.
		long checkTime = CtUtils.getLong(act, user.uid+"checkVersionTime");
		if(checkTime==0){
			showCheckVerisonDialog();
		}else{
			long cuerrentCheckTime = System.currentTimeMillis();
			Calendar checkCa = Calendar.getInstance();
			checkCa.setTimeInMillis(cuerrentCheckTime);
			checkCa.add(Calendar.DAY_OF_YEAR, -5);
			Calendar newCa = Calendar.getInstance();
			newCa.setTimeInMillis(checkTime);
			if((checkCa.compareTo(newCa)==1)||(checkCa.compareTo(newCa)==0)){
				showCheckVerisonDialog();
			}
		}
		
	}

	private void showCheckVerisonDialog() {
		// Runs only once MainActivity.deviceVersion holds entries. For each bound Cuptime2, the
		// hardware number saved by the -109 branch of onReceive is compared with every entry of
		// type ct2. A value of -1 means the number was never read, and that device is skipped.
		// Example: stored 3 against a ct2 version of 5 adds that device's serial number and a
		// comma.
		if(MainActivity.deviceVersion.size()>0){
			List<Hardware> checkVersion = new ArrayList<>();
			checkVersion.addAll(HardwareDao.queryHardwareInfo(act, user.uid,"Cuptime2"));
			StringBuilder sb = new StringBuilder();
			for (Hardware hardware : checkVersion) {
				String checkAddress = CheckDeviceUtils.checkAddress(hardware);
				int currentNo = CtUtils.getInteger(act, "cuptime2Upgrade"+checkAddress, -1);
				for (Cuptime2DeviceNo no : MainActivity.deviceVersion) {
					if(no.type.equals("ct2")){
						String sn = CheckDeviceUtils.checkSn(hardware);
						if(currentNo!=-1){
							if(currentNo<no.version){
								sb.append(sn+",");
							}
						}
					}
				}
			}
			// The dialog appears only if at least one device is behind.
			if(sb.length()>0)
				setUpgradeMessage(sb.toString().trim());
		}
	}

	private void initUpgradeDilalog() {
		AlertDialog.Builder build = new AlertDialog.Builder(act);
		build.setTitle(getString(R.string.prompt));
		// The dialog cannot be cancelled, so the only way out is the button, which records the
		// check time and starts the five-day wait.
		build.setCancelable(false);
		build.setPositiveButton(getString(R.string.enter), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CtUtils.saveLong(act, user.uid+"checkVersionTime", System.currentTimeMillis());
			}
		});
		upgradeDialog = build.create();
		
	}

	private void setUpgradeMessage(String names){
		// The placeholder in the message string is filled with the collected serial numbers.
		upgradeDialog.setMessage(getActivity().getApplicationContext().getString(R.string.have_new_version,names));
		upgradeDialog.show();
	}

	public void initView(View view) {
		views = new ArrayList<View>();
		mPager = (ViewPager) view.findViewById(R.id.vPager);	
		drink_text_title=(TextView) view.findViewById(R.id.drink_text_title);
		drinking_layout_cplist=(LinearLayout) view.findViewById(R.id.drinking_layout_cplist);
		drinking_layout_tita=(LinearLayout) view.findViewById(R.id.drinking_layout_tita);
		nodata=(LinearLayout) view.findViewById(R.id.drinking_layout_tita_nodata);
		drinknet_button_name=(Button) view.findViewById(R.id.drinknet_button_name);
		drink_layout_point=(LinearLayout) view.findViewById(R.id.drink_layout_point);
		
		//Cuptime2 data initialization
		setting = new Cuptime2Setting();
		
		//Left button of data interface and summary of drinking information
		health_rel_left=(RelativeLayout) view.findViewById(R.id.health_rel_left);
		health_rel_right=(RelativeLayout) view.findViewById(R.id.health_rel_right);		
		drinking_goal=(TextView) view.findViewById(R.id.drinking_goal);
		drinking_complete=(TextView) view.findViewById(R.id.drinking_complete);
		no_drink_data=(TextView) view.findViewById(R.id.no_drink_data);
		drink_layout=(LinearLayout) view.findViewById(R.id.drink_layout);
		drinking_layout_target=(LinearLayout) view.findViewById(R.id.drinking_layout_target);
		drinking_layout_residue=(LinearLayout) view.findViewById(R.id.drinking_layout_residue);
		drinking_text_residue=(TextView) view.findViewById(R.id.drinking_text_residue);
		drink_tita_text_yet=(TextView) view.findViewById(R.id.drink_tita_text_yet);
		drink_tita_text_date=(TextView) view.findViewById(R.id.drink_tita_text_date);
		drink_tita_text_today=(TextView) view.findViewById(R.id.drink_tita_text_today);
		drink_tita_text_average=(TextView) view.findViewById(R.id.drink_tita_text_average);
		drink_tita_text_sum=(TextView) view.findViewById(R.id.drink_tita_text_sum);
		drink_tita_text_economy=(TextView) view.findViewById(R.id.drink_tita_text_economy);
		drinking_text_residue_title=(TextView)view.findViewById(R.id.drinking_text_residue_title);
		drink_tita_text_advice=(TextView)view.findViewById(R.id.drink_tita_text_advice);
		drink_tita_text_advice1=(TextView)view.findViewById(R.id.drink_tita_text_advice1);
		drink_bt_drinking_left=(TextView)view.findViewById(R.id.drink_bt_drinking_left);
		
		//no device banding picture
		goto_bind=(Button) view.findViewById(R.id.goto_bind);
		
		setTypeface();//set typeface
		
		health_rel_left.setOnClickListener(this);
		health_rel_right.setOnClickListener(this);
		drinknet_button_name.setOnClickListener(this);
		goto_bind.setOnClickListener(this);
		
		// Page 0 holds the cup arc and its sync button, and page 1 holds the Tita arc and its
		// connect button. The order of views.add fixes the page indices used by currentIndex and
		// setCurrentView.
		LayoutInflater lif = act.getLayoutInflater();
		View drinkArc = lif
				.inflate(R.layout.viewpager_item_drinking, null);
		da = (DrinkingArc) drinkArc.findViewById(R.id.viewpager_item_drinking_arc);
		Button drinkArcBt = (Button) drinkArc.findViewById(R.id.viewpager_item_drinking_button);
		drinkArcBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDeviceData();
			}
		});

		View titaArc = lif.inflate(R.layout.viewpager_item_tita, null);
		dnc = (DrinkingNetArc) titaArc.findViewById(R.id.viewpager_item_tita_arc);
		Button titaArcBt = (Button) titaArc.findViewById(R.id.viewpager_item_tita_button);
		titaArcBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titaConnect();
			}
		});
		
		views.add(drinkArc);
		views.add(titaArc);
		
		// Add tip point
		initDots();

		mPager.setAdapter(new DrinkingPagerAdapter(views));
		mPager.setCurrentItem(0);
		
		// With no cup bound but at least one Tita, the page opens on Tita. The dot (currentIndex,
		// which the history button and the arcs follow) and the view are set by hand because the
		// page listener is attached only afterwards, so setCurrentItem fires nothing here.
		if(hardwares.size()==0 && groups.size()>0){
			mPager.setCurrentItem(1);
			setCurrentDot(1);
			setCurrentView(1);
		}

		mPager.setOnPageChangeListener(this);
		//cup data
		adapter = new DrinkListAdapter(act,typeface);
		health_listview = (ListView)view.findViewById(R.id.health_listview);
		health_listview.setAdapter(adapter);  
	}

	private void setTypeface() {
		drinking_goal.setTypeface(typeface);
		drinking_complete.setTypeface(typeface);
		drink_tita_text_yet.setTypeface(typeface);
		drink_tita_text_date.setTypeface(typeface);
		drink_tita_text_today.setTypeface(typeface);
		drink_tita_text_average.setTypeface(typeface);
		drink_tita_text_sum.setTypeface(typeface);
		drink_tita_text_economy.setTypeface(typeface);
		drink_tita_text_yet.setTypeface(typeface);
		drink_tita_text_date.setTypeface(typeface);
		drink_tita_text_today.setTypeface(typeface);
		drink_tita_text_average.setTypeface(typeface);
		drink_tita_text_sum.setTypeface(typeface);
		drink_tita_text_economy.setTypeface(typeface);
		drinking_text_residue.setTypeface(typeface);
	}
	
	
	
	public void geTitaUIData(boolean isReloadNames){
	}
	
	//update Tita UI
	private void updateTitaView(boolean isUnbind,boolean isReloadNames) {
		try {
			// Every figure starts at zero and deviceName at Tita, so a bound Tita with no matching
			// stored record shows zeros and the default name. Any exception is printed, and the
			// remaining view updates are skipped.
			int userDay = 0;
			int useage =0;
			int max=0;
			int shengyu = 0;
			int todayUse = 0;
			int totalUser = 0;
			int avgUser = 0;
			String lastDay = "";
			int jieyueshui = 0;
			hTita = null;
			String sn = "";
			deviceName = "Tita";
			ViewGroup.LayoutParams layoutParams = drinknet_button_name.getLayoutParams();
			if(groups.size()>0){
				layoutParams.width=(int) (12*dp);
				drinknet_button_name.setLayoutParams(layoutParams);
				drinknet_button_name.setEnabled(true);
				drinking_layout_tita.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				// TitaId is the picker position saved by showPopWindows. It falls back to 0 when
				// the list has shrunk, for example a saved 2 with only two Titas bound.
				int id = CtUtils.getInteger(act, "TitaId", 0);
				if(id>=groups.size()){
					id=0;
				}
				hTita = groups.get(id);
				
				// The stored filter record holds a JSON array of Tita entries. A missing record or
				// an empty array leaves the page at its defaults.
				circleTita = FilterDao.findFilter(act,user.uid);
				if(circleTita!=null){
					JSONArray array = new JSONArray(circleTita.json);
					if(array.length()>0){//The device has valid data
						titas=circleTita.parseTita(array);
						if(isReloadNames)
						loadTitaNames();
						for (Tita tita : titas) {
							// sn is filled on the first pass, so it is non-empty whenever the
							// array has entries, whether or not one matches. Matching compares
							// serial numbers without regard to case.
							sn = CheckDeviceUtils.checkSn(hTita);
							if(tita.sn.equalsIgnoreCase(sn)){
								deviceName = tita.deviceName;
								userDay = TitaDao.findUseDay(act,user.uid,tita.order,sn);
								useage = tita.useage;
								max = tita.max;
								// Remaining filter capacity, clamped at 0 once usage passes the
								// maximum.
								shengyu = tita.max - tita.useage;
								if(shengyu<0){
									shengyu = 0;
								}
								
								todayUse = TitaDao.findTodayUse(act,user.uid);
								totalUser = TitaDao.findTotalUse(act,user.uid);
								//get average data
								List<Integer> list = TitaDao.finalAvgUse(act, user.uid);
								if(list.size()>0){
									int amount = 0;
									for (Integer integer : list) {
										amount = amount + integer;
									}
									// Integer mean of the daily usages from finalAvgUse. For
									// example, 1400, 1600 and 1500 give 1500.
									avgUser = amount/list.size();
								}
								// Days left is the remaining capacity divided by the daily
								// average, for example 60000 / 1500 = 40. With no average the
								// estimate is 90, and any estimate of 90 or more becomes 90 minus
								// the days already used, for example 90 - 30 = 60.
								int lastTime = 0;
								if(avgUser!=0){
									lastTime = shengyu / avgUser;
								}else{
									lastTime = 90;
								}
								
								if(lastTime>=90){
									lastTime = 90- userDay;//tita expire
								}
								// Adds the days, converted to seconds, to the current epoch
								// seconds and formats the result as a date.
								lastDay = CtUtils.getDateforSeconds(String.valueOf((System.currentTimeMillis()/1000)+ (lastTime)*24*60*60), "yyyy-MM-dd");
								// Dividing by 1000 and then by 0.5 equals total / 500, truncated,
								// so 12300 gives 24.
								jieyueshui = (int) (totalUser/1000.0f/0.5f);
								dnc.updateView(useage, max);
								if(useage<max){
									drinking_text_residue_title.setText(getString(R.string.The_remaining_can_be_clean_water));
									drinking_text_residue.setText(CtUtils.mlToLOrOZShow(getActivity(), shengyu));
									drink_tita_text_advice.setText(getString(R.string.replace_the_filter_may_be_next_time));
									drink_tita_text_advice1.setText(getString(R.string.refer_to_the_average_daily_water_consumption_over_the_past_30_days));
									drink_tita_text_date.setText(lastDay);
								}else{
									lastDay = CtUtils.getDateToday();
									drinking_text_residue_title.setText(getString(R.string.Purify_more_than));
									drinking_text_residue.setText(CtUtils.mlToLOrOZShow(getActivity(), Math.abs(max-useage)));
									drink_tita_text_advice.setText(getString(R.string.as_soon_as_possible_to_replace));
									drink_tita_text_advice1.setText(getString(R.string.expired_filter));
									drink_tita_text_date.setText("");
								}
								
								break;
							}
						}
					}
				}
				drinknet_button_name.setText(deviceName);
				drink_tita_text_yet.setText(userDay+"");
				drink_tita_text_today.setText(CtUtils.mlToLOrOZShow(getActivity(), todayUse));
				drink_tita_text_sum.setText(CtUtils.mlToLOrOZShow(getActivity(), totalUser));
				drink_tita_text_average.setText(CtUtils.mlToLOrOZShow(getActivity(), avgUser));
				drink_tita_text_economy.setText(jieyueshui+"");
				//set device reminder data
				if(!sn.equals("")){
					titaConnectUntil.setTitaRemind(isUnbind,lastDay, sn);
				}
			}else{
				nodata.setVisibility(View.VISIBLE);
				drinking_layout_tita.setVisibility(View.GONE);
				drinknet_button_name.setText(getString(R.string.drink_tita_no_bind));
				drinknet_button_name.setEnabled(false);
				
				layoutParams.width=(int) (13*dp);
				drinknet_button_name.setLayoutParams(layoutParams);
				dnc.updateView(0f, 0);
				drinking_text_residue.setText(CtUtils.mlToLOrOZShow(getActivity(), 0f));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * bottomview dot chanage color
	 */
	private void initDots() {
		
		// Uses the first views.size() children of the dot layout, which must hold at least that
		// many ImageViews. The disabled dot marks the current page.
		dots = new ImageView[views.size()];
		
		// According to the page of ImageView cycle
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) drink_layout_point.getChildAt(i);
			dots[i].setEnabled(true);
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	private void setCurrentDot(int position) {
		// Out-of-range or unchanged positions are ignored, which keeps exactly one dot disabled.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}

		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}
	
	//switch the UI to the selected page
	private void setCurrentView(int positon){
		// Switching pages cancels the pending timeout and closes Bluetooth, ending any session
		// started on the other page. The other page's arc animation is stopped as well.
		uiHandler.removeMessages(CLOSE_BLE);
		act.bluetoothClose();
		switch (positon) {
		case 0://update cuptime UI
			health_rel_right.setVisibility(View.VISIBLE);
			drink_text_title.setVisibility(View.VISIBLE);
			drinknet_button_name.setVisibility(View.GONE);
			drinking_layout_target.setVisibility(View.VISIBLE);
			drinking_layout_residue.setVisibility(View.GONE);
			drinking_layout_cplist.setVisibility(View.VISIBLE);
			drinking_layout_tita.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
			drink_layout.setBackgroundColor(0xff0BA1E7);
			dnc.rotatingEnd();
			drink_bt_drinking_left.setBackgroundResource(R.drawable.bt_drinking_left);
			break;
		case 1://update tita UI
			health_rel_right.setVisibility(View.GONE);
			drink_text_title.setVisibility(View.GONE);
			drinknet_button_name.setVisibility(View.VISIBLE);
			drinking_layout_target.setVisibility(View.GONE);
			drinking_layout_residue.setVisibility(View.VISIBLE);
			drinking_layout_cplist.setVisibility(View.GONE);
			// Page 1 shows either the Tita summary or the no-device panel, depending on whether
			// any Tita is bound.
			if(groups!=null && groups.size()>0){
				drinking_layout_tita.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
			}else{
				drinking_layout_tita.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}
			drink_layout.setBackgroundColor(0xff10B8E8);
			drink_bt_drinking_left.setBackgroundResource(R.drawable.bt_drinking_left1);
			da.rotatingEnd();
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// nothing to do.
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		setCurrentDot(arg0);
		setCurrentView(arg0);
	}
	
	/**
	 * get Cup
	 */
	private List<Hardware> unUseDevice = new ArrayList<Hardware>();
	private DuogeDeivceDialog duogeDeivceDialog;
	private void getDevice() {
		// Resets the target, then loads every bound Cuptime, Cuptime2 and Seed. A device whose
		// stored address contains no colon goes into unUseDevice. Only when exactly one device is
		// bound does it become the target; with two or more, address stays empty and getDeviceData
		// falls back to scanning.
		address = "";
		connectDevice="";
		unUseDevice.clear();
		hardwares =	HardwareDao.queryHardwareInfo(act, user.uid,"Cuptime");
		hardwares.addAll(HardwareDao.queryHardwareInfo(act, user.uid,"Cuptime2"));
		hardwares.addAll(HardwareDao.queryHardwareInfo(act, user.uid,"Seed"));

		for (Hardware checkHardware : hardwares) {
			if(CheckDeviceUtils.checkAddress(checkHardware).indexOf(":")==-1){
					unUseDevice.add(checkHardware);
			}
		}
		if(hardwares!=null && hardwares.size()==1){
			address =  CheckDeviceUtils.checkAddress(hardwares.get(0));
			name = CheckDeviceUtils.checkSn(hardwares.get(0));
			connectDevice = hardwares.get(0).type;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		updateDrinkView();
	}

	//update cuptime UI data 
	public void updateDrinkView() {
		// Any pending local records are uploaded first.
		user = User.getUserInfo(act, "");
		
		//upload local water records
		JSONArray array = WaterDao.getJSONArray(act, user.uid);
		if(array.length()>0){
			WaterHttp.uploadWater(act, user, array.toString(),healthHelper);
		}
		//get goal
		setting.getValue(act, user.uid);
		sqlGoal = setting.goal;
		Water water = WaterDao.queryWater(act, CtUtils.getDateToday(), user.uid);
		// Percent of goal: 1500 of 2000 gives 75, and values over 100 are capped. With a goal of
		// 0, the float division gives infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE (then capped to 100) or 0.
		int ratio = (int)(((float)water.sum / (float)sqlGoal) * 100);
		if(ratio > 100) {
			ratio = 100;
			da.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		}
		da.updateView(water.sum, sqlGoal);
		String goalStr = " " + CtUtils.mlToOZ(act,sqlGoal) + CtUtils.mlToOZUnit(act);
		drinking_goal.setText(goalStr);
		drinking_complete.setText(" " + ratio +"%");
		// update ui in drink listview
		try {
			adapter.list.clear();			
			List<Data> data = new ArrayList<Data>() ;
			// Stored drinks are either an object holding a data array, or a bare array that
			// conversionFormat first rewrites with the record date. Both end up as Data items.
			if(water.waterdrink != null && !water.waterdrink.equals("")){
				if(water.waterdrink.contains("data")){
					data = WaterDao.transitionFormat(new JSONObject(water.waterdrink).getJSONArray("data"));
				}else{
					JSONArray jsn = WaterDao.conversionFormat(water.date,new JSONArray(water.waterdrink).toString());
					data = WaterDao.transitionFormat(jsn);
				}
			}
			// An empty result hides the list and shows the no-data text instead.
			if(data.size() == 0){
				health_listview.setVisibility(View.GONE);
				no_drink_data.setVisibility(View.VISIBLE);
			}else{
				health_listview.setVisibility(View.VISIBLE);
				no_drink_data.setVisibility(View.GONE);
				adapter.list.addAll(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a JSON error the list stays cleared, and this call still runs, so the cleared list
		// is shown.
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
    	switch (v.getId()) {
    	case R.id.health_rel_left:
    		// The left button opens the history for the page shown. For Tita it passes the
    		// selected serial number, or an empty string if none is selected.
    		switch (currentIndex) {
			case 0:
				intent.setClass(act, DrinkingHistory.class);
				startActivity(intent);
				break;
			case 1:
				String sn = "";
				if(hTita!=null){
					sn = CheckDeviceUtils.checkSn(hTita);
				}
				intent.setClass(act, DrinkingTitaHistory.class);
				intent.putExtra("tita_sn", sn);
				startActivity(intent);
				break;
			default:
				break;
			}
			break;
    	case R.id.drinknet_button_name:
    		showPopWindows();
    		break;
		case R.id.health_rel_right:
			intent.setClass(act, DrinkingAddWaterIntake.class);
    		// The intake screen is started for a result. The page is refreshed on return by
    		// onStart.
    		startActivityForResult(intent,0);
			break;
		case R.id.goto_bind:
			intent.setClass(act, SetHardwareAdd.class);
			startActivity(intent);
			break;
		default:
			break;
		}
			    	
	}
	/**
	 * show pop windows
	 */
	private void showPopWindows() {
		final PopupWindow pop = new PopupWindow(getActivity());
		View view = View.inflate(act, R.layout.popupwindow_drink_tita, null);

		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		pop.setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.transparent));
		lv_group = (ListView) view.findViewById(R.id.lvGroup);
		// create adapter
		DrinkTitaPwdAdapter groupAdapter = new DrinkTitaPwdAdapter(act,groups,titaNames);
		lv_group.setAdapter(groupAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A Tita sync in progress is stopped before the selection changes. The position is
				// saved as TitaId, which updateTitaView reads back without reloading names.
				if(dnc.getRotatBool()){
					animationEnd();
					act.bluetoothClose();
				}
				CtUtils.saveInteger(act, "TitaId", position);
				updateTitaView(true,false);
				pop.dismiss();
			}
		});
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		pop.showAsDropDown(drinknet_button_name, 0, (int) (dp*0.4f));
		// it only can be close when you click the window
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});

		pop.update();
	}
	
	private void loadTitaNames() {
		// Does nothing until both lists exist. Entries are only added or overwritten, so names of
		// Titas that were unbound stay in the map.
		if(titas==null || groups==null){
			return;
		}
		for (Tita tita : titas) {
			for (Hardware hardware : groups)  {
				String checkSn = CheckDeviceUtils.checkSn(hardware);
				if(checkSn.equalsIgnoreCase(tita.sn)){
					titaNames.put(hardware.name, tita.deviceName);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();	
	}
	
    private void animationStart(){
		// Starts the rotation of the arc on the current page only. animationEnd mirrors this, so a
		// page switch in between leaves the first arc to setCurrentView.
		switch(currentIndex){
		case 0:
			da.rotatingStart();
			break;
		case 1:
			dnc.rotatingStart();
			break;
		}
    }
    /**
     *  animation end;
     */
    public void animationEnd(){
    	switch(currentIndex){
		case 0:
			da.rotatingEnd();
			break;
		case 1:
			dnc.rotatingEnd();
			break;
		}
    }
    
	
	
	/**
	 * get new data
	 */
    public void getDeviceData(){
    	try {
			getDevice();
			//no device binded
			if(hardwares!=null && hardwares.size()==0){
				UiCommon.theToast(act, getString(R.string.you_don_it_have_any_drink_binding));
			}else{
				// A running cup animation means a sync is in progress, so repeated taps do
				// nothing.
				if(!da.getRotatBool()){
					act.bluetoothClose();
					if(address.equals("")){
						// Empty address here means several devices are bound. If any lacks a colon
						// address, the user is warned with their serial numbers, and confirming
						// runs onCofrim, which scans anyway.
						if(unUseDevice.size()>0){
							StringBuilder sb = new StringBuilder("\n");
							for (Hardware unuse : unUseDevice) {
								String unUseSn = CheckDeviceUtils.checkSn(unuse);
								sb.append(unUseSn+"\n");
							}
							duogeDeivceDialog.setMessage(getString(R.string.duoge_device_tips,sb.toString()));
							duogeDeivceDialog.show();
						}else{
							animationStart();
							bluetoothTimeOut();
							act.bluetoothScan(true);
						}
					}else{
						// The connect is attempted only when isShowDeviceErrorDialog returns true
						// for the single device.
						if(CheckDeviceUtils.isShowDeviceErrorDialog(name, address, deviceErrorDialog)){
							animationStart();
							bluetoothTimeOut();
							connectCuptime2();
						}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onCofrim() {
    	 // Same start as the scan branch of getDeviceData: the animation, a 15-second timeout, and
    	 // a scan whose results arrive at the device-found branch of onReceive.
    	 animationStart();
		 bluetoothTimeOut();
		 act.bluetoothScan(true);
	}

	private void connectCuptime2(){
		// The default of 100 applies when no value was saved for this user and address.
		time = CtUtils.getInteger(act, user.uid+"time"+address, 100);
		act.bleConnection(address, connectDevice);
	}
	
    
	@Override
	public void onReceive(int what, Packet packet) {
		// A null packet is ignored. The branches form three chains: cups go record read, then
		// delete; Cuptime2 and Seed read user records, hardware number and user preferences; Tita
		// gets filter info, then filter data. The last step of each chain stops the animation, and
		// the Cuptime2 and cup chains close Bluetooth there.
		if(packet!=null){
			if(what==BluetoothCmdRed.MSG_DEVICE_FOUND.getValue()){
				// Found devices count only while scanning (address empty), and only if their
				// address matches a bound cup. The first match becomes the target, stops the scan
				// and connects.
				if(((packet.getDeviceType().equals("Cuptime"))||(packet.getDeviceType().equals("Cuptime2"))||packet.getDeviceType().equals("Seed"))
						&&address.equals("")){
					BluetoothDevice device = (BluetoothDevice) packet.getMap().get("device");
					//decide device
					for(int i=0;i<hardwares.size();i++){
						Hardware hardware = hardwares.get(i);
						String scanAddress = CheckDeviceUtils.checkAddress(hardware);
						if (scanAddress.equals(device.getAddress())) {
							address =device.getAddress();
							connectDevice = hardware.type;
							act.bluetoothScan(false);
							connectCuptime2();
							break;
						}
					}
				}
			}else if(what==BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()){
				// The connection is made, so the 15-second timeout is cancelled. connectDevice
				// then chooses the read sequence.
				uiHandler.removeMessages(CLOSE_BLE);
				if(connectDevice!=null){
					if (connectDevice.equalsIgnoreCase("Cuptime")) {		//cup
						Packet sendpacket=act.ObtainPacket();
						sendpacket.setCommandtype(BluetoothCmd.CUP_CHECK_RECORD.getValue());
						act.SetTaskStatus(18, sendpacket);
					}else if(connectDevice.equalsIgnoreCase("Cuptime2")||connectDevice.equalsIgnoreCase("Seed")){
						cuptime2BleUntil.readCupInfo();
					}else if(connectDevice.equalsIgnoreCase("Tita")){	//tita
						TitaConnectOK();
					}
				}
				
			}else if(what==BluetoothCmdRed.MSG_CUP_READ_DATA_END.getValue()){
				 // The records are saved and shown first, then a delete command is sent. Its
				 // success message ends the sync.
				 getWaterDrinkEnd(packet.getMap().get("cp_jsonArray").toString());
				Packet sendpacket=act.ObtainPacket();
				sendpacket.setCommandtype(BluetoothCmd.CUP_DELETE.getValue());
				act.SetTaskStatus(18, sendpacket);
			}else if(what==BluetoothCmdRed.MSG_CUP_DELETE_SUCCESS.getValue()){
				animationEnd();
				act.bluetoothClose();
			}else if(what==-120){
				// Both -120 and -122 lead to reading user records with the stored time.
				cuptime2BleUntil.readUserRecord(time);
			}else if(what==-122){
				cuptime2BleUntil.readUserRecord(time);
			}else if(what==-121){
				list = (ArrayList<Data>) packet.getMap().get("data");

				// With no new records, system info is written at once and its return value is not
				// kept. Otherwise saving and writing run on a background thread, and the returned
				// time is kept for UPDATE_CUPTIME2_UI.
				if (list.size() == 0) {
					cuptime2BleUntil.writeSystemInfoCuptime2();
				}else{
					
					new Thread(){
						@Override
						public void run() {
							super.run();
							if(list!=null){
								WaterDao.saveDrinkData(act, user.uid, list, sqlGoal);//save drink data
								time = cuptime2BleUntil.writeSystemInfoCuptime2();
							}
						}
					}.start();
					
						
				}
			}else if(what==-127){
				cuptime2BleUntil.readHardNo();
			}else if(what==-109){
				// The hardware number is saved per address under the key that
				// showCheckVerisonDialog reads.
				int currentNo = (Integer)packet.getMap().get("hardNo");
				CtUtils.saveInteger(act, "cuptime2Upgrade"+address, currentNo);
				cuptime2BleUntil.readUserPerfer();
			}else if(what==-125){
				UserPrefer userPrefer = (UserPrefer) packet.getMap().get("userPrefer");
				// The cup's goal replaces the local one. The handler then saves time and redraws.
				setting.setGoal(act, userPrefer.getDrinkGoal(), user.uid);
				uiHandler.sendEmptyMessage(UPDATE_CUPTIME2_UI);
				animationEnd();
				act.bluetoothClose();
			}else if(what==BLE_TIME_OUT||what==ANIMATION_END){
				titaConnectUntil.sendCmd(216, false, 0L);
			}else if(what==4){
				System.out.println("MSG_RD_DATA_END_OK");
				act.bluetoothClose();
				// Bluetooth is closed before the data is processed. A non-empty list is handled on
				// a background thread that posts UPDATE_TITA_UI_FROM_BLE. An empty or missing list
				// only ends the animation through ANIMATION_END.
				final List<TitaFilter> list = (List<TitaFilter>) packet.getMap().get("filterdata");
				if(list!=null && list.size()>0){
					new Thread(){
						public void run() {
							super.run();
							if(titaFromBLE!=null && filterFromBLE!=null){
								//update filter full volume data
								String data = titaFromBLE.updateFilters(getActivity(),user.uid,titaFromBLE.sn,filterFromBLE);
								FilterDao.saveFilterData(act, data, user.uid,1);//synchronous filter data
								//update data
								parseTitaData(list);
								uiHandler.sendEmptyMessage(UPDATE_TITA_UI_FROM_BLE);
							}else{
								uiHandler.sendEmptyMessage(UPDATE_TITA_UI_FROM_BLE);
							}
						};
					}.start();
				}else{
					uiHandler.sendEmptyMessage(ANIMATION_END);
				}
			}else if(what==5){
				// Filter info arrives first. It is kept together with a new Tita built from the
				// current name and address, then message 0 asks uiHandler to read the data.
				filterFromBLE = (TitaFilter) packet.getMap().get("filterdata");
				filterFromBLE.deviceName = deviceName;
				titaFromBLE = new Tita();
				titaFromBLE.sn =CheckDeviceUtils.checkSn(name,address);
				titaFromBLE.deviceName = deviceName;
				uiHandler.sendEmptyMessage(0);
				System.out.println("MSG_RD_FILTER_INF_OK");
			}
		}
		
	}
	private void parseTitaData(final List<TitaFilter> list) {
		// Runs on the worker thread. Records are sorted by time before saving. Uploads run only
		// when the DAO holds data, filter data first, then the daily Tita data. Any failure posts
		// ANIMATION_END; on success the caller posts the UI refresh.
		List<TitaFilter> list1 = TitaFilter.sortByEtTime(list);
		try {
			TitaDao.saveEveryDataTest(act,user.uid,name,list1);
			//update every filter full volume
			Tita tita = new Tita();
			tita.sn = CheckDeviceUtils.checkSn(name,address);
			tita.filters = list1;
			tita.deviceName = deviceName;
			tita.filterSameCup(act,user.uid);
			//upload filter data
			String filter = FilterDao.getJSONArray(act, user.uid);
			if(filter.length()>0){
				TitaHttp.uploadTitaFilter(act, user.uid, filter);
			}
			//upload tita data
			JSONArray titaData = TitaDao.getJSONArray(act, user.uid);
			if(titaData.length()>0){
				TitaHttp.uploadTitaBy24H(act, user.uid, titaData.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			uiHandler.sendEmptyMessage(ANIMATION_END);
		}
	}
	
	/**
	 * get drink data and save local database;
	 * @param json
	 */
	public void getWaterDrinkEnd(String json) {
		// Converts the cup's JSON into Water records, saves them with the current goal, then
		// redraws the cup page.
		List<Water> lst = JsonGenerator.jsonToWater(json);
		WaterDao.saveCupData(act, user.uid, lst, sqlGoal);
		updateDrinkView();
	}
	
	@Override
	public void onDestroyView() {
		// Matches the registration in onActivityCreated.
		LocalBroadcastManager.getInstance(act).unregisterReceiver(drinkReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Matches the connect in onViewCreated.
		healthHelper.disconnect();		
		super.onDestroy();
	}
    
	Handler weightHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	@SuppressWarnings("deprecation")
	private void titaConnect() {
		// Acts only when the Tita arc is idle and a Tita is selected. It copies the selected
		// Tita's address, serial number and type into the shared target fields, which the
		// connect-success branch and parseTitaData read, then connects directly without scanning.
		if((!dnc.getRotatBool())&&hTita!=null){
			if(CheckDeviceUtils.isShowDeviceErrorDialog(hTita.name, hTita.address, deviceErrorDialog)){
				address = new StringBuilder(String.valueOf(CheckDeviceUtils.checkAddress(hTita))).toString();
				name = new StringBuilder(String.valueOf(CheckDeviceUtils.checkSn(hTita))).toString();
				connectDevice = new StringBuilder(String.valueOf(hTita.type)).toString();
				act.bluetoothClose();
				animationStart();
				bluetoothTimeOut();
				act.bleConnection(address, connectDevice);
			}
		}
	}
	
	private void bluetoothTimeOut(){
		// Fires after 15 seconds unless a successful connection, a page switch or stopAllBle
		// cancels it first. When it fires, uiHandler case 2 ends the animation, closes Bluetooth
		// and shows the timeout toast.
		uiHandler.sendEmptyMessageDelayed(CLOSE_BLE, 1000*15);
	}
	
	// Built with the no-argument constructor, so it runs on the looper of the thread that created
	// the fragment. The worker threads in onReceive post here instead of touching views.
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				//read data
				titaConnectUntil.readData();
				break;
			case 2:
				animationEnd();
				act.bluetoothClose();
				UiCommon.theToast(act, getString(R.string.bluetooth_connection_timeout));
				break;
			case 3:
				animationEnd();
				break;
			case UPDATE_CUPTIME2_UI:
				// The saved time is what the next connectCuptime2 loads for readUserRecord.
				CtUtils.saveInteger(act, user.uid+"time"+address, time);
				updateDrinkView();
				break;
			case UPDATE_TITA_UI_FROM_BLE:
				System.out.println("UPDATE_TITA_UI_FROM_BLE");
				updateTitaView(true,false);
				animationEnd();
				break;
			}
		}
	};
	
	private void TitaConnectOK() {
		// Starts the Tita chain; the reply arrives as code 5 in onReceive.
		titaConnectUntil.readFilterData();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 *  closed bluettoth  
	 */
	public void stopAllBle(){
		// Closes Bluetooth, stops the current arc and cancels the pending timeout, so no timeout
		// toast follows.
		act.bluetoothClose();
		animationEnd();
		uiHandler.removeMessages(CLOSE_BLE);
	}

}
