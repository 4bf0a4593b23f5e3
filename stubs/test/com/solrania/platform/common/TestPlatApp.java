package com.solrania.platform.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.service.PlatformService;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android host's part in starting the app under Robolectric, which does not
 * create the services that an app binds: it creates PlatformService and hands its binder to
 * PlatApp's bindService, as Android does, and lets the media player play every sound of the
 * app (the games' res/raw) as a ten-minute clip: Robolectric's media player schedules the next
 * end of a looping clip twice at each end, so a short looping clip (the games' music) would flood
 * the main looper within seconds of game time. Named in robolectric.properties.
 * <p>
 * android-async-http 1.4.4 holds each reply's handler only weakly until the main looper runs it.
 * A device's looper runs it at once; Robolectric's waits until the test idles it, long enough
 * for a garbage collection to drop the reply. The host's client keeps the handlers instead.
 */
public class TestPlatApp extends PlatApp {

	@Override
	public void onCreate() {
		Intent intent = new Intent(this, PlatformService.class);
		PlatformService service = Robolectric.buildService(PlatformService.class, intent).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlatformService.class),
				service.onBind(intent));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		HttpOpt.client = new HostHttpClient();
		super.onCreate();
	}

	private static class HostHttpClient extends AsyncHttpClient {
		private final List<ResponseHandlerInterface> handlers = new ArrayList<ResponseHandlerInterface>();

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, android.content.Context context) {
			synchronized (handlers) {
				handlers.add(responseHandler);
			}
			return super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
		}
	}
}
