/*
 * Shows a static rocket assembled from chosen parts. `updateAll` passes the five parts, a size
 * flag and a `BitmapUtil` to a `RocketManager`, then invalidates so `onDraw` repaints through the
 * manager. The manager and utility objects are created in `init`, which every constructor calls.
 */
package com.solrania.platform.rocket.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.rocket.entity.RocketManager;
import com.solrania.platform.rocket.entity.rocketitem.Accelerator;
import com.solrania.platform.rocket.entity.rocketitem.Assistor;
import com.solrania.platform.rocket.entity.rocketitem.Control;
import com.solrania.platform.rocket.entity.rocketitem.Cowling;
import com.solrania.platform.rocket.entity.rocketitem.Engine;
import com.solrania.platform.rocket.until.BitmapUtil;

public class RocketView extends View {

    public Paint paint;
    private BitmapUtil bitmapUtil;
    private RocketManager rocketManager;
    private boolean isBig;

    public RocketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RocketView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {

        isBig = true;

        paint = new Paint();

        // Anti-aliasing smooths scaled part bitmaps when the manager draws them.
        paint.setAntiAlias(true);

        bitmapUtil = new BitmapUtil();
        rocketManager = new RocketManager();

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Draws nothing while the manager has no cowling image, so the view stays empty until a
        // rocket has been set.
        if (null == rocketManager || null == rocketManager.cowlingImage) {

            return;

        }
        rocketManager.draw(canvas, paint);
    }

    public void updateAll(boolean isbig, Cowling cowling, Control control,
                          Accelerator accelerator, Engine engine, Assistor assistor) {

        isBig = isbig;
        // The manager receives this view's `BitmapUtil`, so all part images are built with one
        // utility instance.
        rocketManager.updateAll(bitmapUtil, isBig, cowling, control,
                accelerator, engine, assistor);

        // Schedules `onDraw` so the new parts appear. `invalidate` must be called on the UI
        // thread.
        this.invalidate();
    }
}
