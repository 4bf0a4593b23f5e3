/*
 * A HorizontalScrollView with a listener hook. Only the two-argument constructor exists, so it is
 * created from a layout, and the listener is set afterwards.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that passes every scroll change on to its MyScrollListener.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private MyScrollListener myScrollListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyScrollListener(MyScrollListener myScrollListener) {
		this.myScrollListener = myScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// When no listener is set there is no callback, and scrolling itself is unaffected.
		if (myScrollListener != null) {
			myScrollListener.onMyScorllChange(l, t, oldl, oldt);
		}
	}
}
