// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * The health service's side of a connection. The stand-in's service runs in this process, so a
 * Stub is handed over as the binder itself.
 */
interface IHealth {

	/**
	 * The bundle holds "result": -1 when connected, otherwise a connection error code.
	 */
	Bundle getConnectionResult(String packageName, int sdkVersion) throws RemoteException;

	abstract class Stub extends Binder implements IHealth {

		/**
		 * A plain cast, with no proxy for a remote binder as AIDL gives.
		 */
		static IHealth asInterface(IBinder service) {
			return (IHealth) service;
		}
	}
}
