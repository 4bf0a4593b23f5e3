/*
 * Callback interface with one method, onMyScorllChange, taking four ints.
 */
package com.solrania.platform.view;

public interface MyScrollListener {

	void onMyScorllChange(int l, int t, int oldl, int oldt); 
	
}
