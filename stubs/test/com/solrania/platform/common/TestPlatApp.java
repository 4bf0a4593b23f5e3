package com.solrania.platform.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solrania.platform.service.PlatformService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the Android host's part in starting the app under Robolectric, which does not
 * create the services that an app binds: it creates PlatformService after the application and
 * hands its binder to PlatApp's bindService, as Android does, gives the phone Bluetooth LE, and
 * lets the media player play every sound of the app (the games' res/raw) as a short clip. Named
 * in robolectric.properties.
 */
public class TestPlatApp extends PlatApp {

	@Override
	public void onCreate() {
		Intent intent = new Intent(this, PlatformService.class);
		ServiceController<PlatformService> service = Robolectric.buildService(PlatformService.class, intent);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlatformService.class),
				service.get().onBind(intent));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// A phone with Bluetooth LE, which the screens check before they scan.
		shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		super.onCreate();
		// As on Android, the service is created after the application, whose handler its
		// Bluetooth messages go to.
		service.create();
	}
}
