/*
 * Draws a bar chart with one rounded column per Score entry and three empty outlined slots after
 * them. init copies each entry's drink value and sets the view width to hold all columns plus
 * those slots. onDraw scales the columns so the largest value fills the height minus tb * 6, draws
 * a translucent full-height track behind each white bar, and then draws a date label under each
 * column.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.platform.R;
import com.solrania.platform.entity.Score;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class HistoryColumn extends View {

	public Context context;
	Paint  shadowpanint, framPanint, paintDateBg, paint_text;
	public int white = Color.WHITE;
	/**
	 * Colour of each column's background track and of the outline of the empty slots.
	 */
	public int translucent = 0x32ffffff;
	RectF rf;
	private float sp, tb;
	/**
	 * Holds each entry's drink value, copied in init; drawColumn takes its maximum for scaling.
	 */
	private List<Integer> max = new ArrayList<Integer>();
	public List<Score> list;
	public float columnButtomOffset;//柱离灰条的距离
	public float  interval_left_right;//左右之间的间隔
	public int columnWidth;//柱子的宽度
	public int selected = 0;//选中的item
	
	public HistoryColumn(Context context, List<Score> list) {
		super(context);
		this.context = context;
		this.list = list;
		init();
	}
	
	public void init() {
		Resources res = getResources();
		// sp and tb read the same dimension.
		sp = res.getDimension(R.dimen.historyscore_tb);
		tb = res.getDimension(R.dimen.historyscore_tb);
		interval_left_right = tb * 4.8f;
		// The cast truncates; with tb 10 the spacing is 48 and the column width is 24.
		columnWidth = (int)(interval_left_right / 2);
		columnButtomOffset = tb * 4f;
		// With an empty list this is -1.
		selected = list.size() - 1;

		shadowpanint = new Paint();
		shadowpanint.setAntiAlias(true);
		shadowpanint.setStrokeWidth(2);
		
		framPanint = new Paint();
		framPanint.setAntiAlias(true);
		framPanint.setStrokeWidth(2);
		framPanint.setStrokeCap(Paint.Cap.ROUND);//设置圆角
	
		paintDateBg = new Paint();
		paintDateBg.setColor(0xaa909598);
		
		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(white);
		paint_text.setTextSize(tb * 0.9f);
		paint_text.setStrokeWidth(tb * 0.15f);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.FILL);

		rf = new RectF();
		
		for(int i = 0; i < list.size(); i++){
			max.add(list.get(i).drink);
		}
		
		// Width covers the entries plus three empty slots; 7 entries at spacing 48 give (7 + 3) *
		// 48 = 480.
		setLayoutParams(new ViewGroup.LayoutParams((int)((list.size() + 3)*interval_left_right), ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawColumn(canvas);
		drawText(canvas);
	}

	public void drawColumn(Canvas canvas) {
		// An empty list counts as a maximum of 0. A
		// maximum of 0 becomes 1 so base never divides by zero.
		int maxNumber = max.isEmpty() ? 0 : Collections.max(max);
		if(maxNumber == 0){
			maxNumber = 1;
		}
		// With height 300, tb 10 and a maximum of 2000, base is (300 - 60) / 2000 = 0.12, so a
		// value of 1000 draws a 120 px bar.
		float base = (getHeight() - tb * 6f)/(float)maxNumber;
		for(int i = 0; i < list.size() + 3; i++){
			if(i < list.size()) {
				framPanint.setStyle(Paint.Style.FILL);
				framPanint.setColor(translucent);
				// The track is maxNumber * base tall, which is always the full height minus tb *
				// 6, whatever the values.
				rf.set(interval_left_right * i, getHeight() - maxNumber * base - columnButtomOffset, columnWidth + interval_left_right * i, getHeight() - columnButtomOffset);
				canvas.drawRoundRect(rf, tb * 1.2f, tb * 1.2f, framPanint);
				framPanint.setColor(white);
				// The threshold is in pixels; with tb 10 any bar of 16 px or less shows only the
				// track.
				if(list.get(i).drink * base > tb * 1.6f){//柱子太矮时不画白色部分
					int drink = list.get(i).drink;
					if(drink >= maxNumber){
						drink = maxNumber;
					}
					rf.set(interval_left_right * i, getHeight() - drink * base - columnButtomOffset, columnWidth + interval_left_right * i, getHeight() - columnButtomOffset);
					canvas.drawRoundRect(rf, tb * 1.2f, tb * 1.2f, framPanint);
				}
			} else {
				// The three extra slots are outlines only, at full track height.
				framPanint.setStyle(Paint.Style.STROKE);
				framPanint.setColor(translucent);
				rf.set(interval_left_right * i, getHeight() - maxNumber * base - columnButtomOffset, columnWidth + interval_left_right * i, getHeight() - columnButtomOffset);
				canvas.drawRoundRect(rf, tb * 1.2f, tb * 1.2f, framPanint);
			}
		}
	}
	
	public void drawText(Canvas canvas) {
		for(int i = 0; i < list.size(); i++){
			String date = list.get(i).date;
			// A missing or empty date stops the loop, so no later entry gets a label either.
			if(date == null || date.equals("")) {
				break;
			}
			String weelText;
			// Dates longer than seven characters are treated as year-month-day and shown as
			// month-day; shorter ones are treated as year-month.
			if(date.length() > 7) {
				String month = date.substring(date.indexOf("-") + 1, date.lastIndexOf("-"));
				String day = date.substring(date.lastIndexOf("-") + 1, date.length());
				weelText = month + "-" + day;//2014-03-25 --> 03-25
				// An entry whose date equals CtUtils.getDateToday() is labelled with the
				// card_today string instead.
				if(CtUtils.getDateToday().equals(date)) {
					weelText = context.getString(R.string.card_today);
				}
			} else {
				// Drops the first two characters of the date.
				weelText = date.substring(2, date.length());//2014-03 --> 14-03
			}
			canvas.drawText(weelText, i * interval_left_right + tb * 1.1f, getHeight() - tb * 1f, paint_text);
		}
	}
}
