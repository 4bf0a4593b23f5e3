/*
 * Callback that takes a MyHScrollView with its new and old x and y scroll positions.
 */
package com.solrania.platform.implement;

import com.solrania.platform.view.MyHScrollView;

public interface HScrollViewListener {
	void onScrollChanged(MyHScrollView scrollView, int x, int y, int oldx,
			int oldy);

}
