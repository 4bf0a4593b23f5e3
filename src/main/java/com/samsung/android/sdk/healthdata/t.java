/*
 * ServiceConnection for HealthDataStore: on binding it keeps the IHealth proxy in d, asks it for a
 * connection result bundle, and saves the bundle's socket key and user id in the static fields g
 * and h. The result code picks the outcome: -1 and 7 call c.onConnected, -3 and -2 call b(60000L),
 * and other codes disconnect and post the code through f. Disconnection clears d and calls
 * onDisconnected.
 */
package com.samsung.android.sdk.healthdata;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

class t implements ServiceConnection {
   final HealthDataStore a;

   t(HealthDataStore store) {
      this.a = store;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder service) {
      Log.d("HealthDataStore", "Service for HealthDataStore is connected");
      this.a.d = IHealth.Stub.asInterface(service);
      // This stays 0 if the call throws or returns null, which leads to the default branch:
      // disconnectService runs and empty message 0 is posted.
      int result = 0;
      Bundle bundle = null;

      try {
         bundle = this.a.d.getConnectionResult(this.a.e.getPackageName(), 1001001);
      } catch (RemoteException e) {
         e.printStackTrace();
      }

      if(bundle != null) {
         result = bundle.getInt("result", 0);
         HealthDataStore.g = bundle.getString("socketKey");
         HealthDataStore.h = bundle.getLong("myUserId", 0L);
      }

      // Codes -3 and 7 first post the whole bundle as a message whose what is the code, then fall
      // into the -2 and -1 actions.
      switch(result) {
      case -3:
         Log.d("HealthDataStore", "User password popup is required");
         Message popupMessage = new Message();
         popupMessage.what = result;
         popupMessage.setData(bundle);
         this.a.f.sendMessageDelayed(popupMessage, 2L);
         // falls through
      case -2:
         this.a.b(60000L);
         break;
      case 7:
         Log.d("HealthDataStore", "User password is needed");
         Message passwordMessage = new Message();
         passwordMessage.what = result;
         passwordMessage.setData(bundle);
         this.a.f.sendMessageDelayed(passwordMessage, 2L);
         // falls through
      case -1:
         if(this.a.c != null) {
            this.a.c.onConnected();
         }
         break;
      default:
         Log.d("HealthDataStore", "HealthConnectionErrorResult code : " + result);
         this.a.disconnectService();
         this.a.f.sendEmptyMessageDelayed(result, 2L);
         break;
      }

   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      Log.d("HealthDataStore", "Service for HealthDataStore is disconnected");
      this.a.d = null;
      if(this.a.c != null) {
         this.a.c.onDisconnected();
      }

   }
}
