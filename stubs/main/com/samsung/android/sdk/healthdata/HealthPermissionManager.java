// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Asks the user for access to data types. The stand-in has no user to ask: every requested key
 * is granted or refused as setGranted chose.
 */
public class HealthPermissionManager {
	private static boolean granted = true;

	/**
	 * The store is ignored here: no call of this manager depends on a connection.
	 */
	public HealthPermissionManager(HealthDataStore store) {
	}

	/**
	 * Whether requested permissions are granted (the default) or refused; a refused write also
	 * makes HealthDataResolver.insert fail.
	 */
	public static void setGranted(boolean grant) {
		granted = grant;
	}

	static boolean isGranted() {
		return granted;
	}

	/**
	 * Takes no Activity and shows nothing, unlike the SDK's requestPermissions(keys, activity),
	 * which asks the user; every key gets the current static flag, shared by all managers.
	 */
	public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys) {
		Map<PermissionKey, Boolean> resultMap = new HashMap<PermissionKey, Boolean>();
		for (PermissionKey key : keys) {
			resultMap.put(key, granted);
		}
		return new HealthResultHolder<PermissionResult>(new PermissionResult(resultMap));
	}

	/**
	 * Only WRITE here, where the SDK also has READ.
	 */
	public enum PermissionType {
		WRITE
	}

	public static class PermissionKey {
		private final String dataType;
		private final PermissionType permissionType;

		public PermissionKey(String dataType, PermissionType permissionType) {
			this.dataType = dataType;
			this.permissionType = permissionType;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PermissionKey)) {
				return false;
			}
			PermissionKey other = (PermissionKey) o;
			return dataType.equals(other.dataType) && permissionType == other.permissionType;
		}

		@Override
		public int hashCode() {
			return dataType.hashCode() * 31 + permissionType.hashCode();
		}
	}

	public static class PermissionResult extends HealthResultHolder.BaseResult {
		@SuppressWarnings("unchecked")
		public static final Parcelable.Creator<PermissionResult> CREATOR = new v();

		private final Map<PermissionKey, Boolean> resultMap;

		PermissionResult(Map<PermissionKey, Boolean> resultMap) {
			super(STATUS_SUCCESSFUL);
			this.resultMap = resultMap;
		}

		PermissionResult(Parcel in) {
			super(in);
			resultMap = new HashMap<PermissionKey, Boolean>();
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				PermissionKey key = new PermissionKey(in.readString(), PermissionType.values()[in.readInt()]);
				resultMap.put(key, in.readInt() != 0);
			}
		}

		/**
		 * Each requested key with true when it was granted.
		 */
		public Map<PermissionKey, Boolean> getResultMap() {
			return resultMap;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(resultMap.size());
			for (Map.Entry<PermissionKey, Boolean> entry : resultMap.entrySet()) {
				dest.writeString(entry.getKey().dataType);
				dest.writeInt(entry.getKey().permissionType.ordinal());
				dest.writeInt(entry.getValue() ? 1 : 0);
			}
		}
	}
}
