// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the result of a request. The stand-in answers every request at once, so a listener gets
 * the result as soon as it is set.
 */
public class HealthResultHolder<T extends HealthResultHolder.BaseResult> {
	private final T result;

	HealthResultHolder(T result) {
		this.result = result;
	}

	/**
	 * The listener runs inside this call, on the caller's thread, before setResultListener
	 * returns.
	 */
	public void setResultListener(ResultListener<T> listener) {
		listener.onResult(result);
	}

	public interface ResultListener<T extends HealthResultHolder.BaseResult> {
		void onResult(T result);
	}

	public static class BaseResult implements Parcelable {
		public static final int STATUS_SUCCESSFUL = 1;
		public static final int STATUS_FAILED = 2;

		@SuppressWarnings("unchecked")
		public static final Parcelable.Creator<BaseResult> CREATOR = new w();

		private final int status;

		BaseResult(int status) {
			this.status = status;
		}

		BaseResult(Parcel in) {
			status = in.readInt();
		}

		public int getStatus() {
			return status;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(status);
		}
	}
}
