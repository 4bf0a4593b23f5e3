/*
 * Common parent activity that keeps the application as a PlatApp in plat and locks every subclass
 * screen to portrait orientation.
 */
package com.solrania.platform.common;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseCommonActivity extends FragmentActivity {

	protected PlatApp plat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		plat = (PlatApp) this.getApplication();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}

}
