/*
 * Builds the dialog once in the constructor from the activity's strings, and every show call shows
 * that same instance. The positive button has no listener, so tapping it only dismisses the
 * dialog.
 */
package com.solrania.platform.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.solrania.platform.R;

/**
 * Tells the user that the stored device has no usable Bluetooth address, so it is not connected
 */
public class DeviceErrorDialog {

    private AlertDialog errorDialog;

    public DeviceErrorDialog(Activity act) {
        AlertDialog.Builder build = new AlertDialog.Builder(act);
        build.setTitle(act.getString(R.string.prompt));
        build.setMessage(act.getString(R.string.device_erro));
        build.setPositiveButton(act.getString(R.string.enter), null);
        errorDialog = build.create();
    }

    public void show() {
        errorDialog.show();
    }
}
