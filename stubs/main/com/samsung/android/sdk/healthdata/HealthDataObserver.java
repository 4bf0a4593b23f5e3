// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Message;

/**
 * Told when data of a type changes. With a handler, the change is delivered on that handler's
 * looper; without one, on the thread that reports it.
 */
public abstract class HealthDataObserver {
	final Handler a;

	public HealthDataObserver(Handler handler) {
		if (handler == null) {
			a = null;
		} else {
			a = new Handler(handler.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onChange((String) msg.obj);
				}
			};
		}
	}

	public abstract void onChange(String dataTypeName);
}
