// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The connection to the health service. The stand-in's service lives in this process: a connect
 * goes straight through the service connection (t) with the result that setConnectionResult chose.
 */
public class HealthDataStore {
	private static int connectionResult = -1;

	static String g;
	static long h;

	HealthResultHolder<HealthResultHolder.BaseResult> a;
	final ConnectionListener c;
	IHealth d;
	final Context e;
	final Handler f;

	public HealthDataStore(Context context, ConnectionListener listener) {
		e = context;
		c = listener;
		f = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Messages with data ask for the user's password screen, which the stand-in
				// does not have; every other message is a connection error code.
				if (c != null && msg.peekData() == null) {
					c.onConnectionFailed(new HealthConnectionErrorResult(msg.what));
				}
			}
		};
	}

	/**
	 * What the next connectService gets: -1 (the default) connects; a positive code makes the
	 * connection fail with that HealthConnectionErrorResult code.
	 */
	public static void setConnectionResult(int result) {
		connectionResult = result;
	}

	public void connectService() {
		new t(this).onServiceConnected(null, new IHealth.Stub() {
			@Override
			public Bundle getConnectionResult(String packageName, int sdkVersion) {
				Bundle bundle = new Bundle();
				bundle.putInt("result", connectionResult);
				return bundle;
			}
		});
	}

	public void disconnectService() {
		d = null;
	}

	/**
	 * Waits for a busy service. The stand-in's service is ready at once, so the wait ends with
	 * success without using the timeout.
	 */
	void b(long timeout) {
		a = new HealthResultHolder<HealthResultHolder.BaseResult>(new HealthResultHolder.BaseResult(
				HealthResultHolder.BaseResult.STATUS_SUCCESSFUL));
		a.setResultListener(new s(this));
	}

	public interface ConnectionListener {
		void onConnected();

		void onConnectionFailed(HealthConnectionErrorResult error);

		void onDisconnected();
	}
}
