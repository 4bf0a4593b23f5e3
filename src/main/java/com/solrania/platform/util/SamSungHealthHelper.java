/*
 * Connects the app to the Samsung Health data store and writes water-intake records to it. The
 * constructor builds a set holding one write permission for water intake, initializes the Samsung
 * health service and creates the store with the connection listener below. After connect(), the
 * connection result arrives on that listener: success creates the WaterIntakeReporter, and a
 * disconnect clears it. Both insert methods do nothing while no reporter exists. bind shows the
 * permission request for the key set and reports the answer to the caller's listener.
 */
package com.solrania.platform.util;

import android.app.Activity;
import android.util.Log;

import com.solrania.platform.activity.MeAccountBinding;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.HashSet;
import java.util.Set;

public class SamSungHealthHelper {
	private static SamSungHealthHelper helper = null;
	public HealthConnectionErrorResult mConnError;
	private Set<HealthPermissionManager.PermissionKey> mKeySet;
	private HealthDataStore mStore;
	private WaterIntakeReporter mReporter;
	private Activity activity;
	private MeAccountBinding.ConnectSamSungErro samSungErro;
	private String SamSung_Log="SamSung Log";
	

	public SamSungHealthHelper(Activity activity,MeAccountBinding.ConnectSamSungErro samSungErro) {
		this.activity=activity;
		this.samSungErro=samSungErro;
		// Permission key to write water intake
		mKeySet = new HashSet<HealthPermissionManager.PermissionKey>();
		// The only key in the set, so bind asks for water-intake write access and nothing else.
		mKeySet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.water_intake",HealthPermissionManager.PermissionType.WRITE));
		
		// Initialize the health data service
		HealthDataService healthDataService = new HealthDataService();
		// A failed initialize is only printed; the store is still created and connect can still be
		// called.
		try {
			healthDataService.initialize(activity);
		} catch (Exception e) {
		
			e.printStackTrace();
		
		}
		// Create a HealthDataStore instance and set its listener
		mStore = new HealthDataStore(activity, mConnectionListener);
	}

	public void disconnect(){
		if(mStore!=null){
			mStore.disconnectService();
		}
	}
	
	public void connect(){
		if(mStore!=null){
			// The outcome arrives later on mConnectionListener, not as a return value.
			mStore.connectService();
		}
	}
	
	public void bind(HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mPermissionListener){
		HealthPermissionManager pmsManager = new HealthPermissionManager(mStore);
		try {
			// Show user permission UI for allowing user to change options
			pmsManager.requestPermissions(mKeySet).setResultListener(mPermissionListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 注册listener
	 */
	private final HealthDataStore.ConnectionListener mConnectionListener = new HealthDataStore.ConnectionListener() {

		@Override
		public void onConnected() {
			// The only place a reporter is made, so inserts before a successful connection are
			// dropped.
			mReporter = new WaterIntakeReporter(mStore); 
			if(samSungErro!=null){
				samSungErro.connectSuccess();
			}
		}
		
		@Override
		public void onConnectionFailed(HealthConnectionErrorResult error) {
			if(samSungErro!=null){
				samSungErro.connectErro(error);
			}
		}
		
		@Override
		public void onDisconnected() {
			Log.d(SamSung_Log, "Health data service is disconnected.");
			// Inserts made after this point are dropped until the store reconnects.
			mReporter = null;
		}
	};
	
	/**
	 * 写入喝水记录到三星,并且记录 【已经同步到三星】的水量
	 * @param count
	 * @param amount
	 * @param time
	 * @param uid
	 */
	public void insertWaterToSamSung(int count,int amount,long time,String uid){
		if(mReporter!=null){
			mReporter.insertWaterIntake(count, time);
			// One value per user per day; a later call on the same day overwrites the amount
			// rather than adding to it.
			CtUtils.saveInteger(activity, "SamSung_uploaded_"+uid+"_"+CtUtils.getDateToday(), amount);
		}
	}
	
	
	/**
	 * Same insert, but it records no synced amount.
	 */
	public void insertWaterToSamSung(int count,long time){
		if(mReporter!=null){
			mReporter.insertWaterIntake(count, time);
		}
	}
	
}
