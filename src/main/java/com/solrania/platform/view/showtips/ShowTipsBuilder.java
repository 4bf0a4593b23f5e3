/*
 * Collects the target and delay for a tip view created in the constructor and hands that same view
 * back from build. Every setter returns the builder so calls can be chained.
 */
package com.solrania.platform.view.showtips;

import android.app.Activity;
import android.view.View;

/**
 * Builds a ShowTipsView for an activity. Example:
 * new ShowTipsBuilder(activity).setTarget(view).build().show(activity)
 */
public class ShowTipsBuilder {

	private ShowTipsView showtipsView;

	public ShowTipsBuilder(Activity activity) {
		// The view is created at once, so build returns the same instance every time.
		showtipsView = new ShowTipsView(activity);
	}

	/** The view that the tip frames and explains. */
	public ShowTipsBuilder setTarget(View view) {
		showtipsView.setTarget(view);
		return this;
	}

	/** How long show waits, in ms, before the tip appears. */
	public ShowTipsBuilder setDelay(int delay) {
		showtipsView.setDelay(delay);
		return this;
	}

	public ShowTipsView build() {
		return showtipsView;
	}
}
