package com.solrania.platform.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel view is scrolled</p>
 * <p>The onScrollingFinished() method is called when the wheel view is scrolled and stopped</p>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling is started.
     *
     * @param wheel wheel view whose scrolling is started
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling is finished.
     *
     * @param wheel wheel view whose scrolling is finished
     */
    void onScrollingFinished(WheelView wheel);
}
