/*
 * Declares one no-argument callback method for implementers.
 */
package com.solrania.platform.view.draglistview;

public interface PositionChangeListener {

	void OnPositionChangeListener();
}
