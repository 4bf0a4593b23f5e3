/*
 * Parcelable creator for Filter.ParcelType, which is stored as a single int ordinal and mapped
 * back through values().
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class o implements Parcelable.Creator {
   o() {
   }

   @Override
   public Object createFromParcel(Parcel parcel) {
      return this.a(parcel);
   }

   public HealthDataResolver.Filter.ParcelType a(Parcel parcel) {
      int ordinal = parcel.readInt();
      // An ordinal outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException, and
      // ordinal 0 yields the first declared constant.
      return HealthDataResolver.Filter.ParcelType.values()[ordinal];
   }

   public HealthDataResolver.Filter.ParcelType[] a(int size) {
      return new HealthDataResolver.Filter.ParcelType[size];
   }

   @Override
   public Object[] newArray(int size) {
      return this.a(size);
   }
}
