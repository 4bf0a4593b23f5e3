/*
 * Draws a row of bars, one per Score, each as tall as its drink value relative to the largest,
 * with a date label beneath. The constructor keeps the list, copies the drink values for the
 * maximum lookup and sets the view width to one slot per entry. When drawing, the first entry's
 * level picks a single gradient color pair for every bar, and the entry matching today's date is
 * labelled with a localized word instead.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.platform.R;
import com.solrania.platform.entity.Score;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class TrendColumn extends View {
    /**
     * Set by drawColumn from the pairs below; each End color keeps the RGB but has alpha 0x88 in
     * place of 0xFF.
     */
    public int colorStara, colorEnd;
    Paint shadowpanint, framPanint, paint_text;
    private Context context;
    private List<Score> list;
    /**
     * Drink values copied once in init; drawColumn takes the maximum of this copy.
     */
    private List<Integer> max = new ArrayList<>();
    private float interval_left_right;
    private float tb;
    public int red = 0xFFFF2F20, redEnd = 0x88FF2F20,
            orange = 0xFFF76515, orangeEnd = 0x88F76515,
            blue = 0xFF1BA9D9, blueEnd = 0x881BA9D9;

    public TrendColumn(Context context, List<Score> list) {
        super(context);
        this.context = context;
        this.list = list;
        init();
    }

    public void init() {
        tb = getResources().getDimension(R.dimen.historyscore_tb);
        interval_left_right = tb * 5.5f;
        shadowpanint = new Paint();
        shadowpanint.setAntiAlias(true);
        shadowpanint.setStrokeWidth(2);
        framPanint = new Paint();
        framPanint.setAntiAlias(true);
        framPanint.setStrokeWidth(2);
        paint_text = new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setColor(0xAA909598);
        paint_text.setTextSize(tb * 1.4f);
        paint_text.setStrokeWidth(tb * 0.2f);
        paint_text.setTextAlign(Align.CENTER);
        paint_text.setStyle(Paint.Style.FILL);

        for (int i = 0; i < list.size(); i++) {
            max.add(list.get(i).drink);
        }
        // Width is entries × 5.5 tb: 7 scores with tb 3 give 115.5, truncated to 115 pixels;
        // height fills the parent.
        setLayoutParams(new ViewGroup.LayoutParams((int) (list.size() * interval_left_right), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColumn(canvas);
        drawText(canvas);
    }

    public void drawColumn(Canvas canvas) {
        // An empty list draws nothing. A level outside 0 to 2 keeps the previous colors, which
        // start as 0, fully transparent.
        if (list.size() != 0)
            switch ((int) (list.get(0).level)) {
                case 0:
                    colorStara = red;
                    colorEnd = redEnd;
                    break;
                case 1:
                    colorStara = orange;
                    colorEnd = orangeEnd;
                    break;
                case 2:
                    colorStara = blue;
                    colorEnd = blueEnd;
                    break;
            }
        else return;
        // Vertical gradient over the view height: translucent end color at the top, full color at
        // the bottom.
        Shader mShader = new LinearGradient(0, 0, 0, getHeight(),
                new int[]{colorEnd, colorStara},
                null, Shader.TileMode.CLAMP);
        framPanint.setShader(mShader);
        RectF rect = new RectF();
        // The tallest column is 20 tb high. For example, a max drink of 2000 with tb 3 gives a
        // scale of 0.03, so a drink of 1000 is 30 px tall. If every drink is 0, the scale is 0.
        int maxDrink = Collections.max(max);
        float scale = maxDrink == 0 ? 0 : 20 * tb / maxDrink;
        for (int i = 0; i < list.size(); i++) {
            // Each bar takes the left 3.3 tb of its 5.5 tb slot, with its base 5 tb above the
            // bottom, where the date text sits.
            rect.set(i * interval_left_right, getHeight() - list.get(i).drink * scale - tb * 5f, interval_left_right * i + tb * 3.3f, getHeight() - tb * 5f);
            canvas.drawRect(rect, framPanint);
        }
    }

    public void drawText(Canvas canvas) {
        for (int i = 0; i < list.size(); i++) {
            String date = list.get(i).date;
            // Keeps what follows the first hyphen, so YYYY-MM-DD becomes MM-DD; with no hyphen
            // indexOf gives -1 and the whole string stays.
            date = date.substring(date.indexOf("-") + 1, date.length());
            // Matches against the full stored date, so it must use the same format as
            // CtUtils.getDateToday.
            if (CtUtils.getDateToday().equals(list.get(i).date))
                date = context.getString(R.string.card_today);

            // An x of 1.7 tb centers the label on the 3.3 tb bar.
            canvas.drawText(date, interval_left_right * i + tb * 1.7f, getHeight() - tb * 2.6f, paint_text);
        }
    }
}
