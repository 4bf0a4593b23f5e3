// Stand-in for the health-data SDK, which no registry serves.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes records. The stand-in keeps what is inserted in memory, per data type, for a
 * run to read back with getInserted.
 */
public class HealthDataResolver {
	private static final Map<String, List<HealthData>> inserted = new HashMap<String, List<HealthData>>();

	/**
	 * Results are delivered at once, so the handler is not needed.
	 */
	public HealthDataResolver(HealthDataStore store, Handler handler) {
	}

	/**
	 * The records inserted so far of this data type, oldest first (the live list, which a run
	 * may clear).
	 */
	public static List<HealthData> getInserted(String dataType) {
		List<HealthData> list = inserted.get(dataType);
		if (list == null) {
			list = new ArrayList<HealthData>();
			inserted.put(dataType, list);
		}
		return list;
	}

	/**
	 * Keeps the request's records, unless permissions are refused (HealthPermissionManager.setGranted).
	 */
	public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request) {
		if (!HealthPermissionManager.isGranted()) {
			return new HealthResultHolder<HealthResultHolder.BaseResult>(new HealthResultHolder.BaseResult(
					HealthResultHolder.BaseResult.STATUS_FAILED));
		}
		getInserted(request.dataType).addAll(request.data);
		return new HealthResultHolder<HealthResultHolder.BaseResult>(new HealthResultHolder.BaseResult(
				HealthResultHolder.BaseResult.STATUS_SUCCESSFUL));
	}

	public static class InsertRequest {
		private final String dataType;
		private final List<HealthData> data = new ArrayList<HealthData>();

		InsertRequest(String dataType) {
			this.dataType = dataType;
		}

		public void addHealthData(List<HealthData> dataList) {
			data.addAll(dataList);
		}

		public static class Builder {
			private String dataType;

			public Builder() {
			}

			public Builder setDataType(String dataType) {
				this.dataType = dataType;
				return this;
			}

			public InsertRequest build() {
				return new InsertRequest(dataType);
			}
		}
	}

	public static class ReadResult extends HealthResultHolder.BaseResult {
		@SuppressWarnings("unchecked")
		public static final Parcelable.Creator<ReadResult> CREATOR = new p();

		ReadResult(Parcel in) {
			super(in);
		}
	}

	public static class AggregateResult extends HealthResultHolder.BaseResult {
		@SuppressWarnings("unchecked")
		public static final Parcelable.Creator<AggregateResult> CREATOR = new m();

		AggregateResult(Parcel in) {
			super(in);
		}
	}

	/**
	 * A condition on records; it is parcelled as its type first, then its own fields.
	 */
	public static class Filter implements Parcelable {
		@SuppressWarnings("unchecked")
		public static final Parcelable.Creator<Filter> CREATOR = new n();

		private final ParcelType type;

		Filter(Parcel in) {
			type = in.readParcelable(ParcelType.class.getClassLoader());
		}

		/**
		 * Reads a filter of the given type; the parcel starts at the filter's own type.
		 */
		static Filter b(ParcelType type, Parcel in) {
			return new Filter(in);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(type, flags);
		}

		public enum ParcelType implements Parcelable {
			COMPARISON;

			@SuppressWarnings("unchecked")
			public static final Parcelable.Creator<ParcelType> CREATOR = new o();

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeInt(ordinal());
			}
		}
	}
}
