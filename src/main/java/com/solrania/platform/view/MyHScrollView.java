/*
 * Adds a listener hook to HorizontalScrollView so that other code can follow its scroll position,
 * for example to keep another view in step. The listener is set after construction and may stay
 * null, in which case scrolling behaves as in the parent.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.solrania.platform.implement.HScrollViewListener;

/**
 * HorizontalScrollView that passes every scroll change on to its HScrollViewListener.
 */
public class MyHScrollView extends HorizontalScrollView {

	private HScrollViewListener scrollViewListener = null;

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(HScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The parent's handling runs first, so the listener sees the position already applied; it
		// also receives this view, which lets it tell scroll sources apart.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
