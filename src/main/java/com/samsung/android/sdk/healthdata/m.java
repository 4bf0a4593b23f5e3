/*
 * Parcelable creator for HealthDataResolver.AggregateResult, rebuilding each result through its
 * parcel constructor.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class m implements Parcelable.Creator {
   m() {
   }

   @Override
   public Object createFromParcel(Parcel parcel) {
      return this.a(parcel);
   }

   public HealthDataResolver.AggregateResult a(Parcel parcel) {
      return new HealthDataResolver.AggregateResult(parcel);
   }

   public HealthDataResolver.AggregateResult[] a(int size) {
      return new HealthDataResolver.AggregateResult[size];
   }

   /**
    * The array returned here has every slot null, and no results are built by this call.
    */
   @Override
   public Object[] newArray(int size) {
      return this.a(size);
   }
}
