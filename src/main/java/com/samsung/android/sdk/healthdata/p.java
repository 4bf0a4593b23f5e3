/*
 * Parcelable creator for HealthDataResolver.ReadResult, delegating each read to the ReadResult
 * parcel constructor and allocating plain typed arrays for newArray.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class p implements Parcelable.Creator {
   p() {
   }

   @Override
   public Object createFromParcel(Parcel parcel) {
      return this.a(parcel);
   }

   public HealthDataResolver.ReadResult a(Parcel parcel) {
      return new HealthDataResolver.ReadResult(parcel);
   }

   public HealthDataResolver.ReadResult[] a(int size) {
      return new HealthDataResolver.ReadResult[size];
   }

   @Override
   public Object[] newArray(int size) {
      return this.a(size);
   }
}
