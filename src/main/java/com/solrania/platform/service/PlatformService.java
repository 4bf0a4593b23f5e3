/*
 * Background service that counts steps from the accelerometer and routes Bluetooth commands.
 * onCreate loads the user and builds the Bluetooth object with a MainHandler bound to the
 * application's handler. It then feeds accelerometer readings to a StepDetector whose listener
 * drives calculationSteps. Steps are tallied in CardCommon.step and saved through StepDao and
 * TempStepDao, while activities bound through ComBinder pass Bluetooth requests to getActMsg.
 */
package com.solrania.platform.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.solrania.platform.bluetooth.Bluetooth;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.common.Packet;
import com.solrania.platform.common.PlatApp;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.sport.TempStepDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.pedometer.StepDetector;
import com.solrania.platform.pedometer.StepListener;

import java.util.Date;
import java.util.HashMap;

@SuppressLint("NewApi")
public class PlatformService extends Service {
	static private final String TAG = "AccleratePersist";
    private PowerManager.WakeLock mWakeLock = null;  

    //activity与service信息交流的Binder
    private ComBinder mBinder = new ComBinder();
    private MainHandler mainHandler = null;
    
    private Bluetooth ble = null;
    
    private boolean isStop = false;
    
	public class ComBinder extends Binder
	{
		public PlatformService getService(){return PlatformService.this;}
		
        public IBinder onBind(Intent intent) {
			 
            return new ComBinder(); 
		}
	}
	
    private void registerScreenActionReceiver(){  
    }  
	
	public void reloadSettings() {

	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	private SensorManager sensorManager;
	private Sensor accelerSensor;
	
	private StepDetector stepDetector;

	/**
	 * Counts quick consecutive detections while in START; it resets whenever a gap reaches
	 * timeOut.
	 */
	private int countStep;
//	 保存上一个时间
	private long lastTime;
//	 保存当前时间
	private long tempTime;

	//周期规划
	public enum Model {
		/**
		 * START waits for a burst of steps before counting; STEP counts each step until a pause.
		 */
		START, STEP};
	
	private final long timeOut = 3000;
	private final int STARTSTEP = 10;

	private Model model = Model.START;

	private String packageName;
	public StepListener stepListener = new StepListener(){

		@Override
		public void onStep() {
			// Every detection runs the state machine first and then notifies the main thread
			// through mainHandler, which getBleAndHandler sets up in onCreate.
			calculationSteps();
			// 步数变化消息
			mainHandler.SendMessageToMainLooper(268435456, 0, 0, new Packet());
		} };
	User user;
	
	PendingIntent pi;
	AlarmManager am;
	@Override
	public void onCreate() {
		super.onCreate();
		user = User.getUserInfo(getApplicationContext(), "PlatformService");
		getBleAndHandler();
		// The accelerometer's readings go to the StepDetector, whose steps come to stepListener.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		stepDetector = new StepDetector();
		stepDetector.setStepListener(stepListener);
		sensorManager.registerListener(stepDetector, accelerSensor, StepDetector.SENSOR_DELAY_FASTEST);
	}
	
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	// 3 minutes without a counted step: a stop sample
        	TempStepDao.save(getApplicationContext(), 0, user);
        }
    };
    Handler mHandler 	= new Handler();
	public void calculationSteps() 
	{
		// tempTime starts at 0, so the first detection gives a huge interval and cannot count.
		long nowTime = new Date().getTime();
		lastTime = tempTime;
		tempTime = nowTime;
		//使用两次检测的时间间隔可以轻易判断用户是否已经停止不动了，比如当用户从走动到突然停止 不动了，    
		//由于加速度传感器算法问题还是会将最后一次走动识别为有效步伐，而有时候  
		//我们又不希望最后那次走动步伐被统计，而时间片段就很好的帮我们解决了这个问题。
		long interval = tempTime - lastTime;
        switch (model)
        {
        case START:
        	// Example: ten detections each under 3 s apart raise countStep to 10, while a gap of 3
        	// s or more starts it over from 0.
        	if (interval < timeOut) 
			{
			//如果两次检测的时间间隔小于3秒，就认为用户还在“走动”中，连续检测达到10次我们便认为用户产生了走动的行为  
        		countStep++;
			} 
			else 
			{
				countStep = 0;
			}
        	
			if (countStep == STARTSTEP) 
			{
				// The ten steps of the burst are credited at once, since they were not counted
				// while in START.
				CardCommon.step += 10;
				model = Model.STEP;
				countStep = 0;
				// counting starts: a move sample
				TempStepDao.save(getApplicationContext(), 1, user);
			}
			break;
        case STEP:
        	// A pause longer than 3 s drops back to START without counting that step, so counting
        	// resumes only after another burst.
        	if (interval > timeOut)
    		{
    			model = Model.START;
    		} 
    		else 
    		{
    			// Restarting the delayed save on each step means the stop sample is written only
    			// after 3 minutes with no step.
    			mHandler.removeCallbacks(runnable);
    		    mHandler.postDelayed(runnable, 3*60*1000);
	        	CardCommon.step ++;
	        	// Persists on every 50th step, for example at 50, 100 and 150.
	        	if(CardCommon.step != 0 && CardCommon.step % 50 ==0){
	        		StepDao.saveStep(getApplicationContext(), user);
	        	}
    		}
        	break;
        }
	}

	public Bluetooth getBleAndHandler() {
		// The first call wires MainHandler to the application's handler and initializes Bluetooth;
		// later calls reuse the same object.
		if (ble == null) {
			mainHandler = new MainHandler();
			PlatApp olp = (PlatApp) getApplication();
			mainHandler.setMainHandler(olp.getmHandler());
			ble = new Bluetooth(this);
			ble.setMainHandler(mainHandler);
			ble.initialize();
		}
		return ble;
	}
	
	public void getActMsg(Packet packet)
	{
		// Send types not listed are ignored; case 17 expects deviceType and address strings in the
		// packet map.
		switch (packet.getSendType()) {
			case 19:			//蓝牙断开连接
				getBleAndHandler().close();
				break;
			case 17:			//连接设备
				HashMap<String, Object> map = packet.getMap();
				getBleAndHandler().connect((String)map.get("deviceType"), (String) map.get("address"));
				break;
			case 16:	//开始扫描
				getBleAndHandler().scan(true);
				break;
			case 9:	//停止扫描
				getBleAndHandler().scan(false);
				break;
			case 18:			//写入数据
				getBleAndHandler().write(packet.getCommandtype(), packet.getMap());
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops sensor callbacks and any pending stop sample.
		sensorManager.unregisterListener(stepDetector);
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
    @Override  
    public boolean onUnbind(Intent intent)  
    {
        return super.onUnbind(intent);  
    } 

}
