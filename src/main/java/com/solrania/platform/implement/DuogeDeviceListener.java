/*
 * Callback interface declaring one no-argument method, onCofrim, that returns nothing.
 */
package com.solrania.platform.implement;

public interface DuogeDeviceListener {
	public void onCofrim();
}
