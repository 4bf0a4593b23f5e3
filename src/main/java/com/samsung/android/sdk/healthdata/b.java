/*
 * Binder stub that forwards each data-type change to the wrapped HealthDataObserver, either posted
 * as message 0 with the type name through its field a, or by calling onChange directly when a is
 * null.
 */
package com.samsung.android.sdk.healthdata;

class b extends IHealthDataObserver.Stub {
   final HealthDataObserver a;

   b(HealthDataObserver observer) {
      this.a = observer;
   }

   @Override
   public void onChange(String dataTypeName) {
      if(this.a.a != null) {
         this.a.a.sendMessage(this.a.a.obtainMessage(0, dataTypeName));
      } else {
         this.a.onChange(dataTypeName);
      }

   }
}
