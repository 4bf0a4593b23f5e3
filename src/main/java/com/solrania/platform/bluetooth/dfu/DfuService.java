package com.solrania.platform.bluetooth.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs the Nordic DFU library's firmware update. Tapping its progress notification opens
 * NotificationActivity.
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
