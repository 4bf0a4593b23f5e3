/*
 * Renames a Tita device and rebinds it on the server in a chain of callbacks. On save, a non-blank
 * name is kept in deviceName, a progress dialog is shown, and a Bluetooth command is sent.
 * onReceive code 1 starts a filter read. Code 5 carries filter data, which is stored locally and
 * uploaded. When the upload succeeds, the device is either removed and then bound, or bound at
 * once, with hardware.name and hardware.address swapped first. A successful bind ends in
 * endReturn, which stores the hardware, broadcasts the change and closes the screen.
 */
package com.solrania.platform.activity.version3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.dialog.ShutdownDialog;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Tita;
import com.solrania.platform.entity.drink.TitaFilter;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.TitaHttp;
import com.solrania.platform.util.CheckDeviceUtils;
import com.solrania.platform.util.TitaBleUntil;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.MyEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class TitaSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private ShutdownDialog sdDialog;
	private Hardware hardware;
	private TextView back;
	private TextView tita_save;
	private String deviceName;
	private MyEditText tita_name;
	private User user;
	private TitaBleUntil titaUntil;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_titasetting);
		user = User.getUserInfo(this, "");
		titaUntil = new TitaBleUntil(user,this);
		// This object is changed in place later, through the name/address swap, and then saved and
		// bound.
		hardware = (Hardware) getIntent().getSerializableExtra("address");
		back = (TextView) findViewById(R.id.back);
		tita_save = (TextView) findViewById(R.id.tita_save);
		tita_name = (MyEditText) findViewById(R.id.tita_name);
		back.setOnClickListener(this);
		tita_save.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers this activity with HttpOpt on every start so that request results come back to
		// onSuccess.
		HttpOpt.setUserListener(this);
	}
	@Override
	public void onReceive(int code, Packet packet) {
		super.onReceive(code, packet);
		switch (code) {
		case 1:
			//读取tita滤材信息
			readFilterInfo();
			break;
		case 5:
			//设备返回的滤材信息
			TitaFilter titaFilterWPa =(TitaFilter) packet.getMap().get("filterdata");
		     Tita mTita = new Tita();
			//记录tita蓝牙id
			mTita.sn = hardware.name;
			mTita.deviceName = deviceName;
			titaFilterWPa.deviceName = deviceName;
			// The returned sn is the key used for both the local save and the upload below.
			String sn = mTita.updateFilters(this,user.uid,mTita.sn, titaFilterWPa);
			FilterDao.saveFilterData(this, sn, user.uid,1);
			/** 上传滤材数据到服务器。 */
			TitaHttp.uploadTitaFilter(this,user.uid, sn);
			break;
		}
	}
	@Override
	public void onSuccess(JSONObject result, int id) {
		switch (id) {
		case HttpOpt.TITA_UPLOAD_SUSSCS:
			try {
				final String level = result.getString("msg");
				// Only this exact msg value moves the chain on to marking the upload and uploading
				// the hardware.
				if (level.equals("login-sucess")) {
					//更新滤材上传状态
					FilterDao.updateUploadState(this,user.uid);
					//上传硬件数据
					uploadHardware();
				}
			} catch (Exception e) {e.printStackTrace();}
			break;

		case HttpOpt.BINDS_BIND_HARD:
			try {
				// A successful bind finishes the flow; any other msg, or JSON that cannot be
				// parsed, only closes the progress dialog.
				if (result.getString("msg").equals("bind-sucess")) {
					endReturn();
				} else {
					HttpOpt.dialogCancel();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				HttpOpt.dialogCancel();
			}
			break;
		case HttpOpt.BINDS_REMOVE_HARD:
			// A successful remove continues exactly like the branch that skips removal: swap, then
			// bind.
			changeNameAddressUpload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tita_save:
			deviceName = tita_name.getText().toString().trim();
			if(!deviceName.equals("")){
				saveTita();
			}
			break;

		default:
			break;
		}
	}
	private void saveTita() {
		HttpOpt.dialogShow(this);
		// This only starts the chain; the progress dialog is closed in endReturn or when the bind
		// fails.
		titaUntil.sendCmd(166, true, System.currentTimeMillis());
	}

	private void readFilterInfo() {
		titaUntil.readFilterData();
	}
	private void uploadHardware(){
		// The result of judgeHardAddress decides whether the old record is removed before
		// rebinding.
		if(CheckDeviceUtils.judgeHardAddress(hardware))
			HardHttp.removeDevice(this,user, hardware);
		else 
			changeNameAddressUpload();
	}
	private void changeNameAddressUpload(){
		String name = hardware.name;
		String address = hardware.address;
		// Swaps the two fields in place, so name "A" and address "B" become name "B" and address
		// "A"; a second call would swap them back.
		hardware.name = address;
		hardware.address = name;
		uploadRMD();
	}
	private void uploadRMD(){
		System.out.println("上传");
		HardHttp.bindDevice(this,user, hardware);
	}
	/**
	 * 绑定成功后执行此操作
	 */
	public void endReturn() {
		HttpOpt.dialogCancel();
		UiCommon.theToast(this, getString(R.string.binding_success));
		// Deleting and then saving replaces the stored record for this uid with the swapped
		// hardware.
		HardwareDao.delAHardware(this, hardware , user.uid);
		HardwareDao.saveHardware(this, hardware , user.uid);
		String name = tita_name.getText().toString();
		Intent intent = new Intent("device_update");
		// Other screens that listen for device_update on the local broadcast manager receive
		// isUnbingTita set to true.
		intent.putExtra("isUnbingTita", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		// Tells the screen that started this one that the bind succeeded.
		setResult(RESULT_OK);
		finish();
		
	}
	@Override
	protected void onDestroy() {
		//关闭蓝牙连接
		bluetoothClose();
		super.onDestroy();
	}

}
