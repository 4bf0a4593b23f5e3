/*
 * Builds a yes/no power-off confirmation AlertDialog once from the stored activity, with a fixed
 * default message. The confirm button calls the listener's onCofirm when one has been set; cancel
 * has an empty handler and only closes the dialog.
 */
package com.solrania.platform.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solrania.platform.R;
import com.solrania.platform.activity.version3.listener.ShutDownCofirmListener;

/**
 * 确认关机的对话框
 */
public class ShutdownDialog {

    private AlertDialog dialog;
    /**
     * Read at click time, not at build time, so setListener can be called after the dialog exists;
     * if it is never set, confirm only closes the dialog.
     */
    private ShutDownCofirmListener listener;
    private Activity act;

    public ShutdownDialog(Activity act) {
        this.act = act;
        init();
    }

    public void setListener(ShutDownCofirmListener listener) {
        this.listener = listener;
    }

    private void init() {
        AlertDialog.Builder build = new AlertDialog.Builder(act);
        build.setTitle(act.getString(R.string.prompt));

        // Default text; setMessage below replaces it with a string resource.
        build.setMessage("您是否确定关机？关机会导致硬件重置。");
        build.setPositiveButton(act.getString(R.string.enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCofirm();
                }
            }
        });
        build.setNegativeButton(act.getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = build.create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Takes a string resource id and resolves it through the stored activity before handing it to
     * the dialog.
     */
    public void setMessage(int messageId) {
        dialog.setMessage(act.getString(messageId));
    }


}
