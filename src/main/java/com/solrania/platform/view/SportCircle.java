/*
 * Draws a circular progress gauge for steps, calories or distance: a translucent filled disc, a
 * full pink ring, a white arc from the top that sweeps current/target of a turn, the value and its
 * unit at the center, and a pointer bitmap rotated to the arc's end when one is set. Dimension
 * resources are read before any paint is built. setTarget stores the numbers and mode and redraws;
 * resetChangeArc zeroes what is shown. An inner runnable can step the arc and text upward on its
 * own thread, posting a redraw every 2 ms.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.util.CtUtils;

public class SportCircle extends View {
    /**
     * Mode codes for setTarget's state; onDraw picks the unit string and the number format from
     * them, treating any other value like DISTANCE.
     */
    public final static int STEP = 0;
    public final static int CAL = 1;
    public final static int DISTANCE = 2;
    private float arcOffset = 11;
    private float offset;
    private float target;//目标
    private float current;//当前
    private float currentOffset;
    private float changeArc = 0f, offsetArc = 0f;
    private float discStart = 0f;
    /**
     * Degrees the pointer is turned beyond the progress angle.
     */
    private float discOffset = 8.5f;
    private float upText;
    private int state = 0;
    private Paint circlePaint;
    private Paint circlePaint2;
    private Paint centerCircle;
    private float dp;
    private float defaultDp;
    private Paint bitmapRefreshPaint;
    private Paint textPaint;
    private Paint textPaint2;
    private Bitmap mBitmap;
    private float calTextSize;
    private float calTextSize2;
    private float textOffset;
    private RectF rectF;
    private RectF rectF2;

    public SportCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SportCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SportCircle(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Must run first: the paints below size their strokes and text from dp and the text sizes
        // it loads.
        initResources();
        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        PathEffect effects = new CornerPathEffect(10);
        circlePaint.setPathEffect(effects);
        circlePaint.setStyle(Paint.Style.STROKE); //设置空心
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(0.1F * dp);

        circlePaint2 = new Paint();
        circlePaint2.setARGB(255, 248, 122, 133);
        circlePaint2.setAntiAlias(true);
        circlePaint2.setDither(true);
        PathEffect effects2 = new CornerPathEffect(10);
        circlePaint2.setPathEffect(effects2);
        circlePaint2.setStyle(Paint.Style.STROKE); //设置空心
        circlePaint2.setStrokeCap(Paint.Cap.ROUND);
        circlePaint2.setStrokeWidth(0.1F * dp);

        centerCircle = new Paint();
        centerCircle.setAlpha(100);
        centerCircle.setARGB(100, 255, 130, 120);
        centerCircle.setAntiAlias(true);
        centerCircle.setDither(true);
        PathEffect effects3 = new CornerPathEffect(10);
        centerCircle.setPathEffect(effects3);
        centerCircle.setStyle(Paint.Style.FILL);
        centerCircle.setStrokeCap(Paint.Cap.ROUND);
        centerCircle.setStrokeWidth(0.2F * dp);

        bitmapRefreshPaint = new Paint();
        bitmapRefreshPaint.setAntiAlias(true);
        //抗抖动
        bitmapRefreshPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(calTextSize);
        textPaint.setStrokeWidth(0.2f * dp);
        textPaint2 = new Paint(textPaint);
        textPaint2.setTextSize(calTextSize2);

    }

    public void initResources() {
        dp = getResources().getDimension(R.dimen.tb);
        calTextSize = getResources().getDimension(R.dimen.cal_text_size);
        defaultDp = getResources().getDimension(R.dimen.default_dp);
        offset = dp * 1.8F;
        arcOffset = getResources().getDimension(R.dimen.arcOffset);
        calTextSize2 = getResources().getDimension(R.dimen.cal_text_size2);
        textOffset = dp * 3.5F;
    }

    public void setTarget(float target, float current, int state) {
        this.target = target;
        this.current = current;
        // E.g. target 10000 and current 2500 give 0.25, so offsetArc is 90 degrees, a quarter
        // ring. With target 0 the float division yields infinity or NaN rather than throwing.
        float frist = current / target;
        offsetArc = 360f * frist;
        // Per-degree increment the thread adds to the shown value, passed through
        // CtUtils.bigDecimals.
        currentOffset = current / 360f;
        currentOffset = CtUtils.bigDecimals(currentOffset, 1);
        this.state = state;
        this.upText = current;
        invalidate();
    }

    /**
     * Zeroes the shown values and arcs but keeps target, current and state, so the ring draws
     * empty until setTarget runs again.
     */
    public void resetChangeArc() {
        currentOffset = 0f;
        upText = 0f;
        changeArc = 0f;
        offsetArc = 0f;
        discStart = 0f;
        invalidate();
    }

    public void drawPointer(Canvas c) {
        // The transforms apply in this order: shift the bitmap so its point (view width/2 −
        // defaultDp, view height/2 − defaultDp) sits at the origin, rotate, scale by 0.945, then
        // move to the view center, so the bitmap pivots about that center.
        Matrix m = new Matrix();
        float scaleOffset = getScaleOffset();
        m.postScale(scaleOffset, scaleOffset);
        // Beyond a full turn the pointer falls back to discOffset alone: offsetArc 355 plus 8.5
        // exceeds 360, so it turns 8.5 degrees.
        if (offsetArc + discOffset > 360) {
            m.preRotate(discOffset);
        } else {
            m.preRotate(offsetArc + discOffset);
        }
        m.preTranslate((float) -getWidth() / 2 + defaultDp, (float) -getHeight() / 2 + defaultDp);
        m.postTranslate((getWidth() / 2), (getHeight() / 2));
        if (mBitmap != null)
            c.drawBitmap(mBitmap, m, bitmapRefreshPaint);
    }

    private float getScaleOffset() {
        return 0.945F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // rectF is the ring inset by arcOffset; rectF2 is the disc inset by offset, 1.8 dp.
        rectF = new RectF(arcOffset, arcOffset, getWidth() - arcOffset, getHeight() - arcOffset);

        rectF2 = new RectF(offset, offset, getWidth() - offset, getHeight() - offset);
        canvas.drawArc(rectF2, 0f, 360f, true, centerCircle);//画中间
        canvas.drawArc(rectF, 0f, 360f, true, circlePaint2);//画环
        // Starts at -90 degrees, the top, and sweeps clockwise by offsetArc over the pink ring.
        canvas.drawArc(rectF, -90f, offsetArc, false, circlePaint);

        String unit;
        if (state == CAL) {
            //设置体力消耗的单位
            unit = getContext().getString(R.string.cal);
            // Steps and calories are truncated to whole numbers; the value is drawn dp below
            // center and the unit textOffset, 3.5 dp, below.
            canvas.drawText((int) upText+"", getWidth() / 2, getHeight() / 2 + dp, textPaint);
        } else if (state == STEP) {
            //设置步伐的单位
            unit = getContext().getString(R.string.step);
            canvas.drawText((int) upText+"", getWidth() / 2, getHeight() / 2 + dp, textPaint);
        } else {
            unit = getContext().getString(R.string.km);
            // Distance is passed through CtUtils.bigDecimals and written back into upText; a zero
            // value skips the call.
            if (upText != 0)
                upText = CtUtils.bigDecimals(upText, 1);
            canvas.drawText(upText+"", getWidth() / 2, getHeight() / 2 + dp, textPaint);
        }
        canvas.drawText(unit, getWidth() / 2, getHeight() / 2 + textOffset, textPaint2);
        drawPointer(canvas);
    }

    private class CircleThread implements Runnable {
        public CircleThread() {
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            // Advances one degree per pass until the drawn arc reaches offsetArc; below target the
            // value grows by currentOffset per degree, otherwise it shows current directly.
            while (changeArc < offsetArc) {
                changeArc++;
                if (current < target) {
                    discStart++;//指针
                    upText += currentOffset;
                } else
                    upText = current;
                // postInvalidate because this loop runs off the UI thread.
                postInvalidate();
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Snaps the value to current once the loop ends, so the per-degree steps leave no
            // leftover.
            upText = current;
            postInvalidate();
        }

    }
}
