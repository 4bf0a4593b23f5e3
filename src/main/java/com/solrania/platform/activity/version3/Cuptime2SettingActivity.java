/*
 * Reads and writes the reminder settings of a Bluetooth device through Cuptime2BleUntil, and
 * offers a firmware upgrade and a shutdown. Reading is a chain: 500 ms after create the handler
 * asks for the user preferences, and each reply in onReceive triggers the next read, from
 * preferences to reminder times to hardware number. Saving is a second chain: preferences are
 * written, their acknowledgement stores them locally and writes the no-disturb window, and that
 * acknowledgement closes the screen with a "drinking_update" local broadcast. A "bind" extra marks
 * a binding flow that hides the base settings, blocks back and skips the upgrade check.
 */
package com.solrania.platform.activity.version3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.HereSetWeiboTime;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.version3.listener.ShutDownCofirmListener;
import com.solrania.platform.bluetooth.cuptime2.UserPrefer;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dialog.ShutdownDialog;
import com.solrania.platform.entity.Cuptime2DeviceNo;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.Cuptime2BleUntil;
import com.solrania.platform.util.DateUtil;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.ShSwitchView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

public class Cuptime2SettingActivity extends BaseActivity implements MainActivity.ReceiveListener,View.OnClickListener,
		ShSwitchView.OnSwitchStateChangeListener, ShutDownCofirmListener {
	
	private User user;
	private LinearLayout base_setting;
	private EditText target;
	private TextView back, main_title, cup2_unit, cuptime2_setting_upgrade_text;
	private TextView save, no_disturbing_time_befor;
	private ImageView tips_icon;
	private String tag,downloadUrl;
	private ShSwitchView vibrationSwitch, soundSwitch, no_disturbing_time_switch;
	private Button no_disturbing_time_setting_befor, update,cuptime2_setting_sound,shutdown;
	/**
	 * These are the bounds of the no-disturb window, as read from the device or returned by the
	 * time picker. setUi treats equal values as the window being off.
	 */
	int startTime, endTime;
	private Calendar calendar;
	private Cuptime2Setting cuptimeSetting;
	private Cuptime2BleUntil cuptime2BleUntil;
	private UserPrefer userPrefer;
	private int goal;
	/**
	 * sound and vibration mirror the switches and are what writUserPerfer sends. haveNewVersion is
	 * set only by the firmware check in onReceive and gates the upgrade button.
	 */
	private boolean sound, vibration,haveNewVersion=false;
	private Hardware currentDevice;
	private AlertDialog dialog;
	/**
	 * Firmware number last reported by the device, passed on to the upgrade screen.
	 */
	private int currentNo;
	private ShutdownDialog sdDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_activity_cuptime2_setting);

		Intent intent = getIntent();

		// initView reads currentDevice.type, so the caller must supply the "hard" extra.
		currentDevice = (Hardware) intent.getSerializableExtra("hard");
		tag = intent.getStringExtra("bind");
		user = User.getUserInfo(this, "");
		cuptimeSetting = new Cuptime2Setting();
		cuptimeSetting.getValue(this, user.uid);
		initView();
		initDialog();
		sdDialog=new ShutdownDialog(this);
		sdDialog.setListener(this);
		cuptime2BleUntil = new Cuptime2BleUntil(user,this);
		// Starts the read chain half a second later through case 0 of mHandler; the remaining
		// reads follow from replies in onReceive.
		mHandler.sendEmptyMessageDelayed(0, 500);//延迟读取

	}

	private void initView() {
		// 初始化控件
		back = (TextView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.cuptime2_save);
		no_disturbing_time_befor = (TextView) findViewById(R.id.no_disturbing_time_befor);
		main_title = (TextView) findViewById(R.id.main_title);
		cup2_unit = (TextView) findViewById(R.id.cup2_unit);
		cuptime2_setting_upgrade_text = (TextView) findViewById(R.id.cuptime2_setting_upgrade_text);

		target = (EditText) findViewById(R.id.cuptime2_target);
		vibrationSwitch = (ShSwitchView) findViewById(R.id.cuptime2_setting_vibration_switch);
		soundSwitch = (ShSwitchView) findViewById(R.id.cuptime2_setting_sound_switch);
		no_disturbing_time_switch = (ShSwitchView) findViewById(R.id.no_disturbing_time_switch);
		cuptime2_setting_sound=(Button) findViewById(R.id.cuptime2_setting_sound);
		update=(Button) findViewById(R.id.cuptime2_setting_upgrade);
		shutdown=(Button) findViewById(R.id.cuptime2_shutdown);
		no_disturbing_time_setting_befor = (Button) findViewById(R.id.no_disturbing_time_setting_befor);
		base_setting=(LinearLayout) findViewById(R.id.base_setting);
		tips_icon=(ImageView) findViewById(R.id.tips_icon);

		// Only the exact tag "bind" hides the base settings and the back button; null, empty or
		// any other tag shows them.
		if(tag!=null&&!tag.equals(""))
		{
			if(tag.equals("bind"))
			{
				base_setting.setVisibility(View.GONE);
				back.setVisibility(View.GONE);
			}
			else
			{
				base_setting.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
			}
			
		}
		else
		{
			base_setting.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
		}
		if(currentDevice.type.equalsIgnoreCase("Cuptime2"))
		{
			main_title.setText(getString(R.string.cuptime2_setting));
			cuptime2_setting_sound.setText(getString(R.string.cuptime2_setting_sound_tips));
		}

		else
		{
			main_title.setText(getString(R.string.seed_setting_title));
			cuptime2_setting_sound.setText(getString(R.string.seed_setting_sound_tips));
		}

		cup2_unit.setText(CtUtils.mlToOZUnit(this));
		CtUtils.setTypeFace(this, target);
		
		back.setOnClickListener(this);
		shutdown.setOnClickListener(this);
		save.setOnClickListener(this);
		update.setOnClickListener(this);
		no_disturbing_time_setting_befor.setOnClickListener(this);

		vibrationSwitch.setOnSwitchStateChangeListener(this);
		soundSwitch.setOnSwitchStateChangeListener(this);
		no_disturbing_time_switch.setOnSwitchStateChangeListener(this);
	}
	
	private void writUserPerfer()
	{
		HttpOpt.dialogShow(this);
		// The text box shows the goal converted by mlToOZ, so it is converted back with
		// ozToMlByGoal before being written with the current vibration and sound flags.
		int drinkTarget = Integer.parseInt(target.getText().toString().trim());
		drinkTarget=CtUtils.ozToMlByGoal(this, drinkTarget);
		cuptime2BleUntil.writUserPerfer(userPrefer, vibration, sound, drinkTarget);
	}
	
	private void writeRmdTime()
	{
		cuptimeSetting.setTime(this,startTime,endTime,user.uid);
		int tempS=startTime;
		int tempE=endTime;
		// With the switch off, 100 is sent for both ends, and because the two are equal a later
		// read makes setUi show the window as off. The real times are stored locally first, so
		// they come back when the switch is turned on.
		if(!no_disturbing_time_switch.getChecked())
		{
			tempS=100;
			tempE=100;
		}
		cuptime2BleUntil.writeRmdTime(tempS, tempE);
	}
	
	private void shutdownCuptime2()
	{
		HttpOpt.dialogShow(this);
		cuptime2BleUntil.shutdownCuptime2();
	}

	@Override
	public void onReceive(int what, Packet packet) 
	{
		super.onReceive(what, packet);
		HashMap<String, Object> map = packet.getMap();
		switch (what) 
		{
			case -125: // 读取用户偏好完成
				userPrefer = (UserPrefer) map.get("userPrefer");
				// The read replies are chained: the preference reply starts the reminder-time
				// read, and that reply starts the hardware-number read.
				cuptime2BleUntil.readRmdTime();
				break;
			case -110: // 读取提醒时间完成
				startTime = (Integer) map.get("startTime");
				endTime = (Integer) map.get("endTime");
				try {
					setUi();
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
				cuptime2BleUntil.readHardNo();
				break;
			case -124:
				System.out.println("---------MSG_WR_USERPREFER_OK");
				// This is the reply to the preference write. The goal and the switch states are
				// saved locally and then the window write follows; only that write's reply (-111)
				// closes the screen.
				int goal = Integer.parseInt(target.getText().toString().trim());
				goal=CtUtils.ozToMlByGoal(this, goal);
				boolean v = vibrationSwitch.getChecked();
				boolean s = soundSwitch.getChecked();
				cuptimeSetting.setValue(this, goal, v, s, user.uid);
				writeRmdTime();
				break;
			case -111:
				System.out.println("---------MSG_WR_RMD_TIME_OK");
				saveFinish();
				break;
			case -109://固件
				System.out.println("---------MSG_TEST_HARDWARE_MODEL_OK");
				currentNo=(Integer) map.get("hardNo");
				// The displayed version is the hardware number divided by 10000, plus 1, passed to
				// CtUtils.bigDecimals with 2. For example, 2500 becomes 1.25.
				float displayNo=currentNo/10000f+1;
				System.out.println("固件版本号："+currentNo);
				cuptime2_setting_upgrade_text.setText(getString(R.string.cupitme2_setting_upgrade)+"(version:"+CtUtils.bigDecimals(displayNo, 2)+")");
				String currentAddress=CheckDeviceUtils.checkAddress(currentDevice);
				// Stored under a key built from the device address, so each device keeps its own
				// entry.
				CtUtils.saveInteger(this, "cuptime2Upgrade"+currentAddress, currentNo);
				downloadUrl="";
				if(tag!=null&&!tag.equals(""))
				{
					// 绑定流程中不检查升级
				}
				else
				{
					
					// Only entries of type "ct2" are checked. The first one with a higher version
					// sets the flag, the icon and the download URL and stops the loop; an older or
					// equal one clears them and the loop goes on.
					for (Cuptime2DeviceNo no : MainActivity.deviceVersion) {
						if (no.type.equals("ct2")) {
							if (currentNo < no.version) {
								haveNewVersion= true;
								tips_icon.setVisibility(View.VISIBLE);
								downloadUrl=no.url;
								break;
							} else {
								haveNewVersion= false;
								tips_icon.setVisibility(View.GONE);
							}
						}
					}
				}
			break;
		}
	}
	
	private void saveFinish()
	{
		HttpOpt.dialogCancel();
		UiCommon.theToast(this,
				getString(R.string.Save_successfully));
		// Tells local listeners of "drinking_update" that the settings changed, before the result
		// is set and the screen closes.
		Intent intent=new Intent("drinking_update");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		setResult(RESULT_OK);
		finish();
	}

	private void setUi() throws ParseException {
		// rmdMode encodes the two switches: 1 is vibration only, 2 is sound only, 3 is both and 0
		// is neither. Any other value leaves the switches and flags as they were.
		if (userPrefer.getRmdMode() == 0) {
			vibrationSwitch.setChecked(false);
			soundSwitch.setChecked(false);
			vibration = false;
			sound = false;
		} else if (userPrefer.getRmdMode() == 2) {
			vibrationSwitch.setChecked(false);
			soundSwitch.setChecked(true);
			vibration = false;
			sound = true;
		} else if (userPrefer.getRmdMode() == 1) {
			vibrationSwitch.setChecked(true);
			soundSwitch.setChecked(false);
			vibration = true;
			sound = false;
		} else if (userPrefer.getRmdMode() == 3) {
			vibrationSwitch.setChecked(true);
			soundSwitch.setChecked(true);
			vibration = true;
			sound = true;
		}
		
		// A zero goal is replaced here, before it is shown and before it is stored locally at the
		// end of this method.
		if(userPrefer.getDrinkGoal()==0)
		{
			userPrefer.setDrinkGoal(CardCommon.targetDrink);
		}
		
		target.setText(userPrefer.getDrinkGoal() + "");
		target.setSelection(target.getText().length());

		// Equal times mean the window is off, so the last locally stored times are shown instead
		// and the time button is disabled. Differing times turn the switch on and are stored.
		if (startTime == endTime) {
			cuptimeSetting.getTime(this, user.uid);
			startTime = cuptimeSetting.startTime;
			endTime = cuptimeSetting.endTime;
			no_disturbing_time_switch.setChecked(false);
			no_disturbing_time_setting_befor.setEnabled(false);
		} else {
			no_disturbing_time_switch.setChecked(true);
			no_disturbing_time_setting_befor.setEnabled(true);
			cuptimeSetting.setTime(this,startTime,endTime,user.uid);
		}

		String startTemp = DateUtil.parseTime(startTime,
				CtUtils.getDateToday());
		String endTemp = DateUtil.parseTime(endTime, CtUtils.getDateToday());
		no_disturbing_time_befor.setText(startTemp + " - " + endTemp);
		// This second setText is the one that stays. The millilitre goal is converted with mlToOZ
		// and truncated to an int, so a converted "16.9" shows as 16.
		target.setText((int) (Float.parseFloat(CtUtils.mlToOZ(this, userPrefer.getDrinkGoal())))+ "");
		target.setSelection(target.getText().length());
		cuptimeSetting.setValue(this, userPrefer.getDrinkGoal(), vibrationSwitch.getChecked(), soundSwitch.getChecked(), user.uid);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.cuptime2_save:
				String string = target.getText().toString().trim();
				// An empty goal only shows a toast, and nothing is written to the device.
				if (string == null || string.equals("")) {
					UiCommon.theToast(this,getString(R.string.no_target));
				} else
					writUserPerfer();
				break;
			case R.id.no_disturbing_time_setting_befor:
				toSetTime();
				break;
			case R.id.cuptime2_setting_upgrade:
				if (haveNewVersion) {
					Intent toUpdate = new Intent(this,Cuptime2UpgradActivity.class);
					toUpdate.putExtra("hard", currentDevice);
					toUpdate.putExtra("currentNo", currentNo);
					toUpdate.putExtra("downUrl", downloadUrl);
					// Request code 34 is matched in onActivityResult, where a successful upgrade
					// closes this screen too.
					startActivityForResult(toUpdate, 34);
				} else {
					UiCommon.theToast(this,getString(R.string.no_upgrade));
				}
				break;
			case R.id.cuptime2_shutdown:
				sdDialog.show();
				break;
		}
	}
	
	/**
	 * Closes Bluetooth and the screen after a toast; onDestroy calls bluetoothClose again when
	 * finish completes.
	 */
	private void shutdownOk()
	{
		HttpOpt.dialogCancel();
		UiCommon.theToast(this,getString(R.string.here_trun_off_succus));
		bluetoothClose();
		finish();
	}

	public void toSetTime() {
		Intent intent = new Intent(this, HereSetWeiboTime.class);
		intent.putExtra("type", "Cuptime2");
		intent.putExtra("wb_time", no_disturbing_time_befor.getText()
				.toString().trim());
		// Request code 0 falls into the default branch of onActivityResult, which reads the chosen
		// start and end from the "bundle" extra.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bluetoothClose();
	}

	@Override
	public void onSwitchStateChange(int id, boolean isOn) {
		switch (id) {
		case R.id.cuptime2_setting_vibration_switch:
			vibration = isOn;
			break;
		case R.id.cuptime2_setting_sound_switch:
			sound = isOn;
			break;
		case R.id.no_disturbing_time_switch:
			// Turning the window off asks for confirmation first. The dialog's buttons in
			// initDialog either keep it off and disable the time button, or switch it back on.
			if(!isOn)
			{
				dialog.show();
			}
			else
			{
				no_disturbing_time_setting_befor.setEnabled(true);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			// In the binding flow the back key is reported as unhandled and super is not called,
			// so it does not close the screen.
			if(tag !=null && tag.equals("bind"))
			{
				return false;
			} 
			else
			{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 34:
				finish();
				break;
			default:
				// Any other request, such as the time picker's 0, rereads the window through
				// setUi, which also stores differing times locally.
				if (data != null) {
					Bundle bundle = data.getBundleExtra("bundle");
					startTime = bundle.getInt("start");
					endTime = bundle.getInt("end");
					try {
						setUi();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	private void initDialog() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.close_remind_zone_tips));
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				no_disturbing_time_switch.setChecked(false);
				no_disturbing_time_setting_befor.setEnabled(false);
			}
		});
		builder.setNegativeButton(getString(R.string.cancle),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						no_disturbing_time_switch.setChecked(true);
						no_disturbing_time_setting_befor.setEnabled(true);
					}
				});
		dialog = builder.create();
	}

	/**
	 * Created on the thread that builds the activity. Message 0 starts the read chain and message
	 * 1 finishes the shutdown.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				cuptime2BleUntil.readUserPerfer();
				break;
			case 1:
				shutdownOk();
				break;
			}
		}
	};
	
	/**
	 * Sends the shutdown command and schedules shutdownOk one second later, whether or not the
	 * device replies.
	 */
	@Override
	public void onCofirm() {
		shutdownCuptime2();
		mHandler.sendEmptyMessageDelayed(1,1000);
	}
}
