/*
 * Base screen that turns Bluetooth actions into Packets for the platform service. Each action
 * builds a Packet, stamps a PlatOpt send code on it through SetTaskStatus and hands it to
 * SendMsgToService, which reaches PlatformService through the PlatApp application. On resume the
 * activity registers itself as the application's callback, so service results arrive in onReceive,
 * which does nothing here and can be overridden by subclasses. Resume and pause also report page
 * and session timing to the analytics agent.
 */
package com.solrania.platform.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.solrania.platform.R;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.service.PlatformService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends BaseCommonActivity implements IplatCallback,HttpOpt.RequestListener {

	private final String mPageName = "BaseActivity";
	public BluetoothAdapter mBluetoothAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected void onStart(){
		super.onStart();
		// Reloads the stored goals into CardCommon's static fields each time the screen starts.
		CardCommon.initData(this);
	};

	protected void onResume() {
		super.onResume();
		// Registering on every resume replaces the previous callback, so the most recently resumed
		// screen receives the handler's packets.
		if (plat != null) {
			plat.setIplatCallback(this);
		}
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	public Packet ObtainPacket() {
		Packet pack = new Packet();
		return pack;
	}

	protected void SendMsgToService(Packet pack) {
		// Falls back to the application object when plat is unset; if the application is not a
		// PlatApp, plat stays null and the packet is dropped.
		if(null == plat) {
			Application app = this.getApplication();
			if (app instanceof PlatApp) {
				plat = (PlatApp) app;				
			}
		}
		if(null != plat && null != pack){
			PlatformService plse = plat.getPlSeprivate();
			// The service reference stays null until PlatApp's bind connects and again after a
			// disconnect; packets sent then are dropped without notice.
			if(null != plse) {
				plat.getPlSeprivate().getActMsg(pack);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 关闭蓝牙服务
	 */
	public void bluetoothClose() {
		Packet pt = ObtainPacket();
		SetTaskStatus(PlatOpt.SEND_BLUE_CLOSE, pt);
	}
	
	/**
	 * 打开蓝牙服务
	 */
	public void bluetoothOpen() {
		// Does nothing until the application reference is set.
		if(null == plat) {
			return;
		}
		opeBle();
	}
	
	public void opeBle() {
		// isSupportBLE also fills mBluetoothAdapter, so it has to run before the adapter is used
		// below.
		if (!isSupportBLE(BaseActivity.this)) {
			return;
		}
		// 打开本地蓝牙
		if(!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
	}
	
	/**
	 * 监测4.0蓝牙是否被支持
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public boolean isSupportBLE(Context context) {
		// Shows a toast and returns false when the device lacks BLE or has no adapter; otherwise
		// mBluetoothAdapter is left non-null.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, getResources().getString(R.string.does_not_support_bluetooth_4), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				Toast.makeText(context, getResources().getString(R.string.does_not_support_bluetooth), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 蓝牙连接
	 * 
	 * @param mbluetoothAddress
	 * @param mDeviceType
	 */
	public void bleConnection(String mbluetoothAddress, String mDeviceType) {
		// An empty address sends no connect request.
		if(mbluetoothAddress.equals("")) {
			return ;
		}
		Packet pt = ObtainPacket();
		HashMap<String, Object> mmap = new HashMap<String, Object>();
		mmap.put("deviceType", mDeviceType);
		mmap.put("address", mbluetoothAddress);
		pt.setMap(mmap);
		SetTaskStatus(PlatOpt.SEND_BLUE_CONT, pt);
	}
	
	/**
	 * 蓝牙扫描
	 * @param isbool 是否扫描	
	 */
	public void bluetoothScan(boolean isbool) {
		Packet mPacket = new Packet();
		// No request is sent when BLE is unsupported or the adapter is off; bluetoothOpen can
		// switch it on first.
		if(!isSupportBLE(BaseActivity.this)) {
			return ;
		}
		if(mBluetoothAdapter.isEnabled()) {
			// 扫描
			if(isbool) {
				SetTaskStatus(PlatOpt.SEND_BLUE_SCAN, mPacket);
			}else {
				SetTaskStatus(PlatOpt.SEND_BLUE_SCAN_CLOSE, mPacket);
			}
		}
	}

	/**
	 * Callers pass a PlatOpt SEND_* code as i, and the service receives it as the packet's send
	 * type.
	 */
	public void SetTaskStatus(int i, Packet mPacket) {
		mPacket.setSendType(i);
		SendMsgToService(mPacket);
	}
	
	/**
	 * Receives packets from PlatApp's handler while this screen is the registered callback.
	 */
	@Override
	public void onReceive(int what, Packet paket) {
		
	}
	
	/**
	 * The HTTP listener callbacks here are empty as well and can be overridden per screen.
	 */
	@Override
	public void onFailure(int arg0) {
		
	}

	@Override
	public void onSuccess(JSONObject arg0, int arg1) {
		
	}
	
	@Override
	public void onSuccess(JSONArray arg0, int arg1) {
		
	}

}
