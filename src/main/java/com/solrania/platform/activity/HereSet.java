/*
 * Settings screen for a connected band. It reads the device's switch status, edits the time
 * window, sends shut-down and factory-reset commands, and removes the device from the server after
 * a reset. Commands go out as packets through SetTaskStatus, and replies arrive in onReceive keyed
 * by BluetoothCmdRed message ids. A successful reset chains three steps: the device reply triggers
 * HardHttp.removeDevice, and that call's response in onSuccess deletes the local record,
 * broadcasts removeHere and closes the screen.
 */
package com.solrania.platform.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.version3.listener.ShutDownCofirmListener;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dialog.ShutdownDialog;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.DateUtil;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.ShSwitchView;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HereSet extends BaseActivity implements View.OnClickListener,ShSwitchView.OnSwitchStateChangeListener,ShutDownCofirmListener{


	public static final int IS_CLOSE_BLE_TRUE = 0;
	public static final int IS_CLOSE_BLE_FLASE = 1;
	private int isSwitch;
	private RelativeLayout here_set_layout_back;
	private Button bt_reset,bt_turn_off,bt_set_pic;//恢复出厂设置//关机
	private Button bt_set_time;
	private ShSwitchView weiSwitch;
	private TextView wb_time;
	private int bongSwitch;
	private User user;
	private String address;

	private int OFF = 0;
	private int ON = 1;
	private ShutdownDialog sdDialog;
	/**
	 * Used here only to delay the first status request; it handles no messages of its own.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}; 
	};

	private String name = "wbSwitch";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_here_set_new);
		user = User.getUserInfo(this, "HereSet");
		Bundle b = this.getIntent().getBundleExtra("bundle");
		if(null != b){
			// The address is needed only when the device is removed after a reset.
			address=b.getString("address");
		}
		initView();
		
		// Requests the band's status 100 ms after creation rather than at once; the reply fills in
		// the switch and the time label in onReceive.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				hereInfo();
			}
		},100);
		sdDialog = new ShutdownDialog(this);
		sdDialog.setListener(this);
	}

	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registers this screen with HttpOpt each time it starts, so that server replies such as
		// the device removal reach onSuccess.
		HttpOpt.setUserListener(this);
	}




	public void initView(){
		//返回键
		here_set_layout_back = (RelativeLayout) findViewById(R.id.here_set_layout_back);
		here_set_layout_back.setOnClickListener(this);
		//关机
		bt_turn_off = (Button) findViewById(R.id.bt_turn_off);
		//超久时间
		bt_set_time = (Button) findViewById(R.id.bt_set_time);
		//选择提示模式
		bt_set_pic = (Button) findViewById(R.id.bt_set_pic);
		//围栏开关
		weiSwitch = (ShSwitchView) findViewById(R.id.time_swich);
		//围栏时间
		wb_time = (TextView) findViewById(R.id.wb_time);
		//恢复出厂设置
		bt_reset = (Button) findViewById(R.id.bt_reset_here);

		//开放的按钮
		bt_turn_off.setOnClickListener(this);
		bt_set_time.setOnClickListener(this);
		bt_set_pic.setOnClickListener(this);
		weiSwitch.setOnSwitchStateChangeListener(this);
		bt_reset.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.here_set_layout_back://返回
			finish();
			break;
		case R.id.bt_set_time:// 设置微博时间
			toSetTime();
			break;
		case R.id.bt_set_pic://选择图片
			startActivity(new Intent(HereSet.this, HereSetPattern.class));
			break;
		case R.id.bt_reset_here:
			dialogReset();
			break;
		case R.id.bt_turn_off:
			// Shutdown needs confirmation: the dialog calls onCofirm, which sends the command.
			sdDialog.show();
			break;
		}
	}
	
	
	/**
	 * Asks before a factory reset. Only the first button goes on to reset(); both buttons close
	 * the dialog.
	 */
	public void dialogReset(){
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_reset, null);
		Button bt1,bt2;
		bt1 = (Button) view.findViewById(R.id.dialog_userinfo_bt1);
		bt2 = (Button) view.findViewById(R.id.dialog_userinfo_bt2);
		
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				reset();
				
			}
		});
		
		bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * Sends the same value, 540, as both start and end. Because onReceive reads the window as on
	 * only when start < end, the next status read shows the switch off.
	 */
	private void weibo_switch() {
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("start", 9 * 60);
		map.put("end", 9 * 60);
		packet.setCommandtype(BluetoothCmd.HERE_BLE_MWS_SET.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);
	}

	//关机
	public void trunOff() {
		// Sends TURN_OFF with an empty map; the outcome comes back as MSG_HERE_TRUN_OFF in
		// onReceive.
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		packet.setCommandtype(BluetoothCmd.TURN_OFF.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);
	}
	
	/*
	 * 提供手环信息
	 * */
	public void hereInfo() {
		// Asks for the switch status with an empty map. It is called after creation and again
		// after the time screen returns RESULT_OK.
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		packet.setCommandtype(BluetoothCmd.HERE_BLE_SW_STATUS_GET.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);
	}
	//恢复出厂设置
	public void reset(){
		//显示连接dialog
		HttpOpt.dialogShow(this);
		// The progress dialog shown just before stays up until the reset reply arrives in
		// onReceive.
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		packet.setCommandtype(BluetoothCmd.HERE_RESET.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the Bluetooth link whenever this screen is destroyed.
		bluetoothClose();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();

	}


	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	public void onReceive(int what, Packet packet) {
		super.onReceive(what, packet);
		if (what == BluetoothCmdRed.MSG_HERE_TRUN_OFF.getValue()) { //关机
			HashMap<String, Object> map = packet.getMap();
			int state = (Integer) map.get("state");
			// State 0 means the band accepted the shutdown, and the screen then closes; any other
			// state only shows the failure toast.
			if (state == 0x00) {
				UiCommon.theToast(this, this.getString(R.string.here_trun_off_succus));
				finish();
			} else {
				UiCommon.theToast(this, this.getString(R.string.here_trun_off_fail));
			}
		} else if (what == BluetoothCmdRed.MSG_HERE_GET_INFO.getValue()) { // 提供手环信息
			HashMap<String, Object> map = packet.getMap();
			int start = (Integer) map.get("start");
			int end = (Integer) map.get("end");
			bongSwitch=(Integer) map.get("bongSwitch");
			// The window counts as switched on only when start is strictly below end; equal or
			// reversed values uncheck the switch and disable the time button.
			if (start < end) {
				// 开
				isSwitch = ON;
				bt_set_time.setEnabled(true);
				weiSwitch.setChecked(true);
			} else {
				// 关
				isSwitch = OFF;
				bt_set_time.setEnabled(false);
				weiSwitch.setChecked(false);
			}
			try {
				// If either bound is 65535, the label falls back to 07:00 - 23:00 instead of
				// formatting both values against today's date.
				if (start != 65535 && end != 65535) {
					String wbTime = DateUtil.parseTime(start, CtUtils.getDateToday());
					String wbTime2 = DateUtil.parseTime(end, CtUtils.getDateToday());
					wb_time.setText(wbTime + " - " + wbTime2);
				} else {
					wb_time.setText("07:00 - 23:00");
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (what == BluetoothCmdRed.MSG_HERE_WB_TURN.getValue()) { // 围栏开关成功
		} else if (what == BluetoothCmdRed.MSG_HERE_RESET_TURN.getValue()) { // 恢复出厂状态
			// Closes the progress dialog whatever the result; only state 0 goes on to ask the
			// server to remove the device by its address.
			HttpOpt.dialogCancel();
			int state  =(Integer) packet.getMap().get("state");
			
			if (state == 0x00) {
				//请求服务器
				Hardware removehard=new Hardware();
				removehard.address=address;
				HardHttp.removeDevice(this, User.getUserInfo(this, "HereSet"), removehard);
			}
			
		} 
	}

	//switch点击事件监听
	@Override
	public void onSwitchStateChange(int id, boolean isOn) {
		// Turning the switch on opens the time picker, whose RESULT_OK later refreshes the status.
		// Turning it off resets the label to the default and sends equal bounds to the band.
		if(isOn){
			bt_set_time.setEnabled(true);
			toSetTime();
		}else{
			bt_set_time.setEnabled(false);
			wb_time.setText("07:00 - 23:00");
			weibo_switch();
		}
	}





	public void toSetTime(){
		Intent t = new Intent(this, HereSetWeiboTime.class);
		// Passes the current label so the picker can start from it, and tags the request with type
		// here.
		t.putExtra("wb_time", wb_time.getText().toString().trim());
		t.putExtra("type", "here");
		startActivityForResult(t,0);
	}
	//回到此界面手动去刷新数据 设置为wb_time
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK; any other result leaves the shown values as they are.
		if(resultCode==-1){
			hereInfo();
		}
	}
	
	
	

	/**
	 * Action of the local broadcast sent once the device has been removed after a reset.
	 */
	public static final  String removeHere="removeHere";
	@Override
	public void onSuccess(JSONObject res, int flag) {
		switch(flag){
		case HttpOpt.BINDS_REMOVE_HARD:
			try {
				String status=res.getString("msg");
				HttpOpt.dialogCancel();
				// Only this exact msg value counts as success. For any other value the dialog is
				// closed, but the device record and the screen stay.
				if(status.equals("remove-follow-sucess")){
					//本地删除
					Hardware removehard=new Hardware();
					removehard.address=address;
					// Deletes the local hardware record matched by address for the current user.
					HardwareDao.delAHardware(this, removehard, user.uid);
					//退出activity
					UiCommon.theToast(this, this.getString(R.string.here_reset_tips));
					Intent intent=new Intent(removeHere);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
					finish();				
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			break;			

		}	


	}


	@Override
	public void onCofirm() {
		trunOff();
	}
}
