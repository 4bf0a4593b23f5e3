/*
 * Parcelable creator for HealthResultHolder.BaseResult: createFromParcel passes the parcel to the
 * BaseResult parcel constructor, and newArray allocates a null-filled array of the given size.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class w implements Parcelable.Creator {
   w() {
   }

   @Override
   public Object createFromParcel(Parcel parcel) {
      return this.a(parcel);
   }

   public HealthResultHolder.BaseResult a(Parcel parcel) {
      return new HealthResultHolder.BaseResult(parcel);
   }

   public HealthResultHolder.BaseResult[] a(int size) {
      return new HealthResultHolder.BaseResult[size];
   }

   @Override
   public Object[] newArray(int size) {
      return this.a(size);
   }
}
