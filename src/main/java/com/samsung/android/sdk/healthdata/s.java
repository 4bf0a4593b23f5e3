/*
 * Result listener for a HealthDataStore request: status 1 notifies the store's listener c and
 * clears its field a, and any other status posts empty message 7 through f.
 */
package com.samsung.android.sdk.healthdata;

class s implements HealthResultHolder.ResultListener<HealthResultHolder.BaseResult> {
   final HealthDataStore a;

   s(HealthDataStore store) {
      this.a = store;
   }

   @Override
   public void onResult(HealthResultHolder.BaseResult result) {
      if(result.getStatus() == 1) {
         if(this.a.c != null) {
            this.a.c.onConnected();
            this.a.a = null;
         }
      } else {
         this.a.f.sendEmptyMessage(7);
      }

   }
}
