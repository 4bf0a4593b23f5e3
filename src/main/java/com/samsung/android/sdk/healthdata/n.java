/*
 * Parcelable creator for HealthDataResolver.Filter that peeks at the ParcelType written at the
 * front of the parcel, rewinds, and passes the type with the parcel to Filter.b.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class n implements Parcelable.Creator {
   n() {
   }

   @Override
   public Object createFromParcel(Parcel parcel) {
      return this.a(parcel);
   }

   public HealthDataResolver.Filter a(Parcel parcel) {
      int dataPosition = parcel.dataPosition();
      HealthDataResolver.Filter.ParcelType type = (HealthDataResolver.Filter.ParcelType)parcel.readParcelable(HealthDataResolver.Filter.ParcelType.class.getClassLoader());
      // rewind so the filter reads its type again
      parcel.setDataPosition(dataPosition);
      // Filter.b gets the parcel positioned at the type again, so the type is read twice in total.
      return HealthDataResolver.Filter.b(type, parcel);
   }

   public HealthDataResolver.Filter[] a(int size) {
      return new HealthDataResolver.Filter[size];
   }

   @Override
   public Object[] newArray(int size) {
      return this.a(size);
   }
}
