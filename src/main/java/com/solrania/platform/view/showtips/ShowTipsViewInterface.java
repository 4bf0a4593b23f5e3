package com.solrania.platform.view.showtips;

/**
 * Show tips view interface.
 */
public interface ShowTipsViewInterface {

    /**
     * Called when the "got it" action is clicked.
     */
    void gotItClicked();
}
