/*
 * Has no screen of its own: onCreate calls finish right after super, so launching it only brings
 * its task forward.
 */
package com.solrania.platform.bluetooth.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a tap on DfuService's notification. While the app runs, the upgrade screen is the top
 * of its task, so finishing at once brings that screen forward. When this activity is the root of
 * its task the app is no longer running and there is nothing to show, so it just finishes too.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
