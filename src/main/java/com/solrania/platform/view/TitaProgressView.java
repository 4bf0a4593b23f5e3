/*
 * Draws a fixed-size horizontal progress bar: a blue base, a lighter fill as wide as the progress
 * fraction with a round cap at its edge, or once full a solid bar with the tips bitmap near its
 * right end, and the progress bitmap drawn over all of it. Nothing draws until setBackground
 * supplies the bitmaps; setProgress sets the fraction and redraws.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.platform.R;

@SuppressLint("DrawAllocation")
public class TitaProgressView extends View {
    float dp;
    float r;
    private Bitmap progress;
    private Bitmap tips;
    private Paint paint;
    private Rect rect;
    private RectF rect2;
    private float currentProgress;
    private int sW, sH;

    public TitaProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TitaProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitaProgressView(Context context) {
        super(context);
        init();
    }

    public void setBackground(Bitmap progress, Bitmap tips) {
        this.progress = progress;
        this.tips = tips;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        //设置画笔为实心
        paint.setStyle(Paint.Style.FILL);
        dp = getResources().getDimension(R.dimen.default_dp);
        // The bar is 250 by 26.67 default_dp; with default_dp 2 that truncates to 500 by 53
        // pixels.
        sW = (int) (dp * 250);
        sH = (int) (dp * 26.666666f);
        rect = new Rect(0, 0, sW, sH);
        r = dp * 10;
        setLayoutParams(new ViewGroup.LayoutParams(sW + 35, sH));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress != null) {
            //进度条底色
            paint.setColor(Color.parseColor("#42c7ed"));
            canvas.drawRect(rect, paint);

            // Progress is a fraction: 0.4 fills 40 percent of sW, the round cap is drawn from 0.01
            // on, and 1 or more takes the full-bar branch.
            if (currentProgress < 1f) {
                paint.setColor(Color.parseColor("#20E3F2"));
                rect2 = new RectF(0, 0, sW * currentProgress, sH);
                //浅蓝色进度条
                canvas.drawRect(rect2, paint);
                //进度大于1%开始画圆
                if (currentProgress >= 0.01f)
                    canvas.drawCircle(sW * currentProgress, sH / 2, r, paint);
            } else {
                //粉色进度条
                rect2 = new RectF(0, 0, sW, sH);
                paint.setColor(Color.rgb(161, 98, 118));
                canvas.drawRect(rect2, paint);
                // Right-aligned 10 dp inside the bar end and centered vertically; tips must be set
                // once progress reaches 1.
                canvas.drawBitmap(tips, sW - tips.getWidth() - 10 * dp, sH / 2 - tips.getHeight() / 2, paint);
            }
            // Drawn last so the progress bitmap overlays the colored bars.
            canvas.drawBitmap(progress, 0, 0, paint);
            //最上面的一层图片
        }
    }

    /**
     * Expects a fraction, not a percent; because it calls invalidate, it must run on the UI
     * thread.
     */
    public void setProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }
}
