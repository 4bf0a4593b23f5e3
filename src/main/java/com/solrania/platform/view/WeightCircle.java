/*
 * Draws a dashed ring: a faint full-circle track, a white dashed highlight spreading from the top
 * in both directions by currentAngle, and a faint filled inner disc. The angle is either set with
 * setAngle or swept by a background thread from startAnima, one degree every 10 ms between 0 and
 * 180 and back, until endAnima clears the running flag. Dimension resources are loaded before the
 * paints are built.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.R;

@SuppressLint("DrawAllocation")
public class WeightCircle extends View {
    private Paint halfWhiteCircle;
    private Paint grayCircle;
    private Paint centerCircle;
    //文字画笔
    private Paint textPaint;
    private Paint textPaint2;
    private float calTextSize;
    private float calTextSize2;
    private float textOffset;
    private float arcOffset;
    private float dp;
    /**
     * Sweep limit for each side; 180 on both sides closes the whole ring.
     */
    private int angle = 180;
    private int currentAngle = 0;
    /**
     * Direction of the sweep: true counts up, false counts down.
     */
    private boolean isAdd;
    private boolean isStartAnim;
    private Paint paint_bg;
    private float offset;
    private boolean isUp;
    private RectF rectF;
    private RectF rectF2;

    public WeightCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WeightCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeightCircle(Context context) {
        super(context);
        init();
    }

    public void initResources() {
        dp = getResources().getDimension(R.dimen.tb);
        calTextSize = getResources().getDimension(R.dimen.cal_text_size);
        calTextSize2 = getResources().getDimension(R.dimen.cal_text_size2);
        textOffset = dp * 3.5F;
        arcOffset = getResources().getDimension(R.dimen.arcOffset);

        offset = getResources().getDimension(R.dimen.offset);
    }

    private void init() {
        // Must come first; the dash lengths and stroke widths below use dp.
        initResources();
        // Dash pattern in fractions of dp, shared by the track and highlight paints.
        PathEffect effect = new DashPathEffect(new float[]{dp * 0.09f, dp * 0.3f, dp * 0.09f, dp * 0.3f}, 1f);
        halfWhiteCircle = new Paint();
        halfWhiteCircle.setColor(Color.WHITE);
        halfWhiteCircle.setAntiAlias(true);
        halfWhiteCircle.setDither(true);
        halfWhiteCircle.setStyle(Paint.Style.STROKE); //设置空心
        halfWhiteCircle.setStrokeWidth(dp);
        halfWhiteCircle.setPathEffect(effect);

        grayCircle = new Paint();
        // Track paint: white at alpha 0x50, drawn as the full circle behind the highlight.
        grayCircle.setColor(0x50ffffff);
        grayCircle.setAntiAlias(true);
        grayCircle.setDither(true);
        grayCircle.setStyle(Paint.Style.STROKE);
        grayCircle.setStrokeCap(Paint.Cap.BUTT);
        grayCircle.setStrokeJoin(Paint.Join.ROUND);
        grayCircle.setStrokeWidth(dp);
        grayCircle.setPathEffect(effect);

        centerCircle = new Paint();
        centerCircle.setAlpha(100);
        centerCircle.setARGB(100, 255, 130, 120);
        centerCircle.setAntiAlias(true);
        centerCircle.setDither(true);
        PathEffect effects3 = new CornerPathEffect(10);
        centerCircle.setPathEffect(effects3);
        centerCircle.setStyle(Paint.Style.FILL);
        centerCircle.setStrokeCap(Paint.Cap.ROUND);
        centerCircle.setStrokeWidth((int) (0.2 * dp));

        //设置文字画笔
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(calTextSize);
        textPaint.setStrokeWidth((int) (0.2 * dp));
        textPaint2 = new Paint(textPaint);
        textPaint2.setTextSize(calTextSize2);

        paint_bg = new Paint();
        paint_bg.setAntiAlias(true);
        paint_bg.setColor(0x40ffffff);
        paint_bg.setTextSize(dp * 6);
        paint_bg.setStrokeWidth(dp * 0.2f);
        paint_bg.setTextAlign(Align.CENTER);
        paint_bg.setStyle(Paint.Style.FILL);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        rectF = new RectF(arcOffset, arcOffset, getWidth() - arcOffset, getHeight() - arcOffset);
        rectF2 = new RectF(offset, offset, getWidth() - offset, getHeight() - offset);
        canvas.drawArc(rectF, -90f, 360f, false, grayCircle);
        // Two sweeps from the top, clockwise and counterclockwise: currentAngle 90 lights the
        // upper half, from the right side round to the left.
        canvas.drawArc(rectF, -90f, currentAngle, false, halfWhiteCircle);
        canvas.drawArc(rectF, -90f, -currentAngle, false, halfWhiteCircle);
        // Inner disc inset 2.1 dp, drawn after the rings with the translucent fill paint.
        rectF = new RectF(dp * 2.1F, dp * 2.1F, getWidth() - dp * 2.1F, getHeight() - dp * 2.1F);
        canvas.drawArc(rectF, 0f, 360f, false, paint_bg);
    }

    /**
     * Sets the angle directly; postInvalidate lets this run from any thread.
     */
    public void setAngle(int angle, boolean isUp) {
        this.currentAngle = angle;
        this.isUp = isUp;
        postInvalidate();
    }

    /**
     * Starts counting up from the current angle on a new thread.
     */
    public void startAnima() {
        isAdd = true;
        isStartAnim = true;
        new CircleThread();
    }

    /**
     * The thread exits at its next check of the flag; currentAngle stays where it stopped.
     */
    public void endAnima() {
        isStartAnim = false;
    }

    private class CircleThread implements Runnable {
        public CircleThread() {
            Thread thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            // Bounces between 0 and angle: counting up, 179 becomes 180, which flips isAdd so the
            // next pass gives 179; reaching 0 flips it back.
            while (isStartAnim) {
                if (isAdd)
                    currentAngle++;
                else {
                    currentAngle--;
                }
                if (currentAngle == angle) {
                    isAdd = false;
                } else {
                    if (currentAngle == 0) {
                        isAdd = true;
                    }
                }
                // postInvalidate because this loop runs off the UI thread.
                postInvalidate();

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
