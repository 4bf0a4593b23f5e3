/*
 * One no-argument callback for the owner of a confirmation prompt to signal it was accepted.
 */
package com.solrania.platform.activity.version3.listener;

public interface ShutDownCofirmListener {
    public void onCofirm();
}
