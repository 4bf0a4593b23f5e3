/*
 * A ListView that consumes every move event itself, so dragging never scrolls the list while taps
 * still pass through.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ReportScrollView extends ListView {

    public ReportScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReportScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true reports the move as handled without handing it to the list.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
