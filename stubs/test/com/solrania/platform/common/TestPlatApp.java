package com.solrania.platform.common;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.solrania.platform.dao.DBHelper;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.service.PlatformService;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the Android host's part in starting the app under Robolectric, which does not
 * create the services that an app binds: it creates PlatformService after the application and
 * hands its binder to PlatApp's bindService, as Android does, gives the phone Bluetooth LE and an
 * accelerometer, and lets the media player play every sound of the app (the games' res/raw) as a
 * ten-minute clip: Robolectric's media player schedules the next end of a looping clip twice at
 * each end, so a short looping clip (the games' music) would flood the main looper. Named in
 * robolectric.properties.
 * <p>
 * Each test is a new start of the app, which on Android is a new process: the database helper
 * that DBHelper keeps in a static field and the process's LocalBroadcastManager are dropped, as a
 * new process would not have them.
 * <p>
 * android-async-http 1.4.4 holds each reply's handler only weakly until the main looper runs it.
 * A device's looper runs it at once; Robolectric's waits until the test idles it, long enough
 * for a garbage collection to drop the reply. The host's client keeps the handlers instead, and
 * cancels at each start the requests of the start before, whose late replies would otherwise
 * reach the new one.
 * <p>
 * The main looper is the one thing that Robolectric carries from one test to the next, while the
 * threads that the app started (a reply, a countdown, a timer, a parsing thread) go on after their
 * test has ended: each thread takes the number of the start it began in, and what it sends to the
 * main looper after that start's end is dropped (EndedStartHandler, named in
 * robolectric.properties), as the thread would have died with its process. The app's requests and
 * AsyncTasks run on pools of the start, whose threads take its number too.
 */
public class TestPlatApp extends PlatApp {

	/** The start that a thread began in; a pool's worker takes none, as it may serve later starts. */
	private static final InheritableThreadLocal<Integer> startOf = new InheritableThreadLocal<Integer>() {
		@Override
		protected Integer childValue(Integer start) {
			// a pool makes its threads in ThreadPoolExecutor.addWorker
			for (StackTraceElement call : new Throwable().getStackTrace()) {
				if (call.getMethodName().equals("addWorker")) {
					return null;
				}
			}
			return start;
		}
	};
	private static int starts;
	private static volatile int ended;

	@Override
	public void onCreate() {
		startOf.set(++starts);
		SQLiteOpenHelper previous = DBHelper.dbHelper;
		if (previous != null) {
			previous.close();
			DBHelper.dbHelper = null;
		}
		try {
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(this, PlatformService.class);
		ServiceController<PlatformService> service = Robolectric.buildService(PlatformService.class, intent);
		// The binder comes from onBind of a service not yet created (service.create() runs at the
		// end of onCreate), while Android creates a service before it calls onBind.
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PlatformService.class),
				service.get().onBind(intent));
		// Every data source, whatever its file, reports 600000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// A phone with Bluetooth LE, which the screens check before they scan.
		shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// and an accelerometer, which the service counts steps from
		shadowOf((SensorManager) getSystemService(SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		HostHttpClient.cancelPrevious();
		HttpOpt.client = new HostHttpClient();
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(startThreads()));
		super.onCreate();
		// As on Android, the service is created after the application, whose handler its
		// Bluetooth messages go to.
		service.create();
	}

	@Override
	public void onTerminate() {
		// Robolectric calls onTerminate at each test's end, while Android never calls it on a
		// device, so the end of a start can be marked only here.
		ended = starts;
		startOf.remove();
		super.onTerminate();
	}

	/** Whether the server has answered each request that the app has sent in this start. */
	public static boolean requestsAnswered() {
		synchronized (HostHttpClient.requests) {
			for (RequestHandle request : HostHttpClient.requests) {
				if (!request.isFinished()) {
					return false;
				}
			}
			return true;
		}
	}

	/** Makes the threads of a pool of this start, which take its number. */
	private static ThreadFactory startThreads() {
		final Integer start = startOf.get();
		return task -> new Thread(() -> {
			startOf.set(start);
			task.run();
		});
	}

	@Implements(Handler.class)
	public static class EndedStartHandler {
		@RealObject
		private Handler handler;

		@Implementation
		protected boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			Integer start = startOf.get();
			// The message is dropped and false returned, which Android's Handler does only when
			// its looper is quitting.
			if (start != null && start <= ended && handler.getLooper() == Looper.getMainLooper()) {
				return false;
			}
			return reflector(Sender.class, handler).sendMessageAtTime(msg, uptimeMillis);
		}

		@ForType(Handler.class)
		interface Sender {
			@Direct
			boolean sendMessageAtTime(Message msg, long uptimeMillis);
		}
	}

	private static class HostHttpClient extends AsyncHttpClient {
		/** The requests of the app's earlier start, which a new process would not have in flight. */
		private static final List<RequestHandle> requests = new ArrayList<RequestHandle>();
		private final List<ResponseHandlerInterface> handlers = new ArrayList<ResponseHandlerInterface>();

		HostHttpClient() {
			setThreadPool((ThreadPoolExecutor) Executors.newCachedThreadPool(startThreads()));
		}

		static void cancelPrevious() {
			synchronized (requests) {
				for (RequestHandle request : requests) {
					request.cancel(true);
				}
				requests.clear();
			}
		}

		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, android.content.Context context) {
			synchronized (handlers) {
				handlers.add(responseHandler);
			}
			// Each request keeps its own connection in a context of its own, over the client's (cookies).
			RequestHandle request = super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
			synchronized (requests) {
				requests.add(request);
			}
			return request;
		}
	}
}
