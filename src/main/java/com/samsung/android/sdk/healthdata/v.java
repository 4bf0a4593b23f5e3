/*
 * Parcelable creator for HealthPermissionManager.PermissionResult, which rebuilds each result with
 * its parcel constructor, while newArray returns a typed array of the requested size with every
 * slot null.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Parcel;
import android.os.Parcelable;

final class v implements Parcelable.Creator {
   v() {
   }

   @Override
   public Object createFromParcel(Parcel parcel) {
      return this.a(parcel);
   }

   public HealthPermissionManager.PermissionResult a(Parcel parcel) {
      return new HealthPermissionManager.PermissionResult(parcel);
   }

   public HealthPermissionManager.PermissionResult[] a(int size) {
      return new HealthPermissionManager.PermissionResult[size];
   }

   @Override
   public Object[] newArray(int size) {
      return this.a(size);
   }
}
