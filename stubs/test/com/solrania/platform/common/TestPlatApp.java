package com.solrania.platform.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.solrania.platform.service.PlatformService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the Android host's part in starting the app under Robolectric, which does not
 * create the services that an app binds: it creates PlatformService and hands its binder to
 * PlatApp's bindService, as Android does, and lets the media player play every sound of the
 * app (the games' res/raw) as a short clip. Named in robolectric.properties.
 */
public class TestPlatApp extends PlatApp {

	@Override
	public void onCreate() {
		Intent intent = new Intent(this, PlatformService.class);
		PlatformService service = Robolectric.buildService(PlatformService.class, intent).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlatformService.class),
				service.onBind(intent));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		super.onCreate();
	}
}
