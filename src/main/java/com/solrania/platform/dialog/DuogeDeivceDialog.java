/*
 * Builds a two-button confirmation AlertDialog once, in the constructor, and exposes show and
 * setMessage on that one instance. Only the confirm button reaches the supplied listener, by
 * calling onCofrim; cancel has an empty handler and only closes the dialog.
 */
package com.solrania.platform.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solrania.platform.R;
import com.solrania.platform.implement.DuogeDeviceListener;

/**
 * 用户获取多哥设备确认提示框
 *
 */
public class DuogeDeivceDialog {

    private AlertDialog duogeDialog;

    public DuogeDeivceDialog(Activity act, final DuogeDeviceListener duogeDeviceListener) {
        initDilalog(act, duogeDeviceListener);
    }

    private void initDilalog(final Activity act, final DuogeDeviceListener duogeDeviceListener) {
        AlertDialog.Builder build = new AlertDialog.Builder(act);
        build.setTitle(act.getString(R.string.prompt));
        build.setNegativeButton(act.getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        build.setPositiveButton(act.getString(R.string.enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener is allowed; confirm then only closes the dialog.
                if (duogeDeviceListener != null) {
                    duogeDeviceListener.onCofrim();
                }
            }
        });
        // Because the dialog is created here, show and setMessage can be called right after
        // construction.
        duogeDialog = build.create();
    }

    public void show() {
        duogeDialog.show();
    }

    public void setMessage(String message) {
        duogeDialog.setMessage(message);
    }
}
