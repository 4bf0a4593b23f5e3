// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.os.Binder;
import android.os.RemoteException;

interface IHealthDataObserver {

	void onChange(String dataTypeName) throws RemoteException;

	/**
	 * With no onTransact here, a remote call never reaches onChange.
	 */
	abstract class Stub extends Binder implements IHealthDataObserver {
	}
}
