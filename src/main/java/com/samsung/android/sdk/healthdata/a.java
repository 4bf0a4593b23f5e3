/*
 * Parcelable creator for HealthData: createFromParcel hands the parcel to the HealthData parcel
 * constructor, and newArray allocates a typed array of the requested size.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class a implements Parcelable.Creator {
   a() {
   }

   @Override
   public Object createFromParcel(Parcel parcel) {
      return this.a(parcel);
   }

   public HealthData a(Parcel parcel) {
      return new HealthData(parcel);
   }

   public HealthData[] a(int size) {
      return new HealthData[size];
   }

   @Override
   public Object[] newArray(int size) {
      return this.a(size);
   }
}
