package com.solrania.platform.wheelview;

/**
 *
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * get max item length
     * @return max item length
     */
    int getMaximumLength();

    /**
     * get item count
     * @return item count
     */
    int getItemsCount();

    /**
     * Gets a wheel item by its index.
     * @param index index of the item
     * @return item
     */
    String getItem(int index);
}
