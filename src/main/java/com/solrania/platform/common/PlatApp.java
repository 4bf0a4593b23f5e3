/*
 * Application object that starts and binds PlatformService at launch and relays service messages
 * to the active screen. onCreate reads the chosen server region into HttpOpt, configures the image
 * loader, creates the handler, starts and binds the service, loads the description table and
 * starts a seed style download. The service reference arrives later through the static connection
 * and is null until then. Messages posted to mHandler carry a Packet under the bundle key "packet"
 * and go to whichever IplatCallback was set last.
 */
package com.solrania.platform.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solrania.platform.entity.report.DescriptionTable;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.service.PlatformService;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.DownloadSeedStyleUtils;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.HashMap;
import java.util.Hashtable;

public class PlatApp extends Application {

	/**
	 * Static and shared: set when the connection reports the service and cleared when it
	 * disconnects.
	 */
	private static PlatformService plSeprivate;

	public static DescriptionTable descriptionTable;

	public static HashMap<String, String> descriptionMap;

	private Handler mHandler = null;

	private IplatCallback iplatCallback = null;

	private Hashtable<String, String> hashtable;

	public void onCreate() {
		super.onCreate();
		// The region chosen in ChangeIpActivity
		HttpOpt.SOLRANIA_URL = CtUtils.getInteger(this, HttpOpt.SOLRANIA_RECORD, HttpOpt.DEFULAT_URL);
		initImg();
		// The capacity of 9 is only a starting size; the table grows as setHashtable adds entries.
		hashtable = new Hashtable<String, String>(9);
		CreateHandler();
		// Starting the service as well as binding it keeps it running after the binding ends,
		// since a service that is only bound stops when unbound.
		startService(new Intent(PlatApp.this, PlatformService.class));

		Intent i = new Intent(getApplicationContext(), PlatformService.class);
		// BIND_AUTO_CREATE creates the service if needed, but plSeprivate is filled only later in
		// onServiceConnected, so getPlSeprivate calls made right after launch return null.
		bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
		descriptionTable = new DescriptionTable(PlatApp.this);
		descriptionMap = descriptionTable.getMap();
		DownloadSeedStyleUtils.downloadFile();
	}

	public void initImg() {
		// The memory cache is 2 MB, holds one size per image and caps decoded images at 240 by
		// 240. The disk cache allows 50 MB or 100 files named by hash code, and images load on
		// three threads in FIFO order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.memoryCacheExtraOptions(240, 240)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100) // 缓存一百张图片
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder())
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder s) {
			// The cast needs the service to return its ComBinder from onBind.
			plSeprivate = ((PlatformService.ComBinder) s).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			plSeprivate = null;
		}
	};

	@SuppressLint("HandlerLeak")
	private void CreateHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message is dropped when no callback is registered or when its bundle has no
				// packet.
				if (getIplatCallback() != null) {
					// 从Bundle中取出Packet
					Bundle b = msg.getData();
					Packet pt = null;
					if (b != null && b.containsKey("packet")) {
						pt = (Packet) b.get("packet");
						getIplatCallback().onReceive(msg.what, pt);
					}
				}
			}
		};
	}

	public IplatCallback getIplatCallback() {
		return iplatCallback;
	}

	public void setIplatCallback(IplatCallback ic) {
		// Only one callback is held, so each registration replaces the previous one.
		this.iplatCallback = ic;
	}

	public PlatformService getPlSeprivate() {
		return plSeprivate;
	}

	public void setPlSeprivate(PlatformService plSeprivate) {
		PlatApp.plSeprivate = plSeprivate;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public Hashtable<String, String> getHashtable() {
		return hashtable;
	}

	public void setHashtable(String userId, String any) {
		// Hashtable rejects null keys and values, so both arguments must be non-null.
		hashtable.put(userId, any);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

	}

}
