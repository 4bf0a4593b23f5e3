/*
 * Draws a scrollable line chart of the drink values from a list of Score entries. init sets the
 * point spacing from the first entry's level, copies each entry's drink value, and sizes the
 * layout so every point fits at that spacing. onDraw draws the guide lines, then the line with a
 * gradient-filled area and point markers, then the average label and date labels below the points.
 * The copied drink values and the spacing are shared by the layout sizing and all three drawing
 * steps.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.platform.R;
import com.solrania.platform.cityfire.ImageUtil;
import com.solrania.platform.entity.Score;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class HealthBrokenLine extends View{

	Context context;
	private Path path;
	Paint paint_brokenLine, paintShortDottedLine, paint_Line, paint_text, framPanint;
	/**
	 * Filled once in init, while drawText still reads the Score list itself, so both must describe
	 * the same entries.
	 */
	private List<Integer> milliliter = new ArrayList<Integer>();
	public List<Score> list;
	Bitmap bitmap_point;
	ImageUtil iu;
	private float tb;
	int average;
	private int screenWidth;
	/**
	 * interval_left_right is the horizontal distance between points; interval_following is how far
	 * the chart's zero line sits above the bottom edge.
	 */
	private float interval_left_right, interval_following;
	private int number;//一屏里面多少个
	
	public HealthBrokenLine(Context context, List<Score> list) {
		super(context);
		init(context, list);
	}
	
	public void init(Context context, List<Score> list) {
		this.context = context;
		this.list = list;
		
		tb = getResources().getDimension(R.dimen.historyscore_tb);
		interval_left_right = tb * 1.5f;
		interval_following = tb * 6.5f;
		
		if(list.size() > 0){
			// The first entry's level decides the spacing for the whole chart: level 0 keeps tb *
			// 1.5, and any other level uses tb * 3.
			if(list.get(0).level == 0){
				interval_left_right = tb * 1.5f;
			} else {
				interval_left_right = tb * 3;
			}
		}
		
		framPanint = new Paint();
		framPanint.setAntiAlias(true);
		framPanint.setStrokeWidth(2);
		framPanint.setColor(Color.WHITE);
		
		paint_brokenLine = new Paint();
		paint_brokenLine.setStrokeWidth(tb * 0.1f);
		paint_brokenLine.setColor(Color.WHITE);
		paint_brokenLine.setAntiAlias(true);
		
		paintShortDottedLine = new Paint();
		paintShortDottedLine.setStyle(Paint.Style.STROKE);
		paintShortDottedLine.setColor(0x50ffffff);
		
		paint_Line = new Paint();
		paint_Line.setStrokeWidth(tb * 0.08f);
		paint_Line.setColor(0x50ffffff);
		
		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(tb * 1f);
		paint_text.setStrokeWidth(tb * 0.15f);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.FILL);
		
		path = new Path();
		
		iu = new ImageUtil();
		bitmap_point = BitmapFactory.decodeResource(getResources(), R.drawable.icon_point_white);
		// Scales the marker to a tb * 0.5 square so the point images stay small next to the line.
		bitmap_point = iu.zoomBitmap(bitmap_point, tb * 0.5f, tb * 0.5f);
		
		screenWidth = CtUtils.getScreenWidth(context);
		// The cast truncates the spacing first; with a screen width of 1080 and a spacing of 30,
		// 36 points fit.
		number = screenWidth / (int)interval_left_right;
		
		for(int i = 0; i < list.size(); i++){
			milliliter.add(list.get(i).drink);
		}
		
		// Charts with no points, or with no more points than fit, take the screen width. Longer
		// ones grow; 50 points at spacing 30 give a width of 1500, so the view can scroll.
		if(milliliter == null || milliliter.size() == 0){
			setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		} else if(milliliter.size() <= number){
			setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			setLayoutParams(new ViewGroup.LayoutParams((int)(milliliter.size()*interval_left_right), ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	//获取平均饮水量
	public int gatAverage(){
		// Integer arithmetic truncates; values 100, 200 and 250 give 550 / 3 = 183. An empty list
		// returns 0.
		int sum = 0;
		int count = 0;
		for(int i = 0; i < milliliter.size(); i++) {
			sum += milliliter.get(i);
			count++;
		}
		if(count != 0){
			sum = sum/count;
		} else {
			sum = 0;
		}
		return sum;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawLine(canvas);
		drawBrokenLine(canvas);
		drawText(canvas);
		
	}
	
	/**
	 * Draws three horizontal guides: a solid line at the top, a dashed line at tb * 7, and a solid
	 * line at tb * 14. The dash pattern uses equal dashes and gaps of tb * 0.3.
	 */
	public void drawLine(Canvas canvas) {
		//上面实线
		canvas.drawLine(0, 0, getWidth(), 0, paint_Line);
		//中间虚线
		float averageY = tb*7f;
		Path path = new Path();
		path.moveTo(0, averageY);
		path.lineTo(getWidth(), averageY);
		PathEffect effects = new DashPathEffect(new float[]{tb * 0.3f, tb * 0.3f, tb * 0.3f, tb * 0.3f}, tb * 0.1f);  
		paintShortDottedLine.setPathEffect(effects);
		paintShortDottedLine.setStrokeWidth(tb * 0.1f);
		canvas.drawPath(path, paintShortDottedLine);
		//下面实线
		canvas.drawLine(0, tb*14f, getWidth(), tb*14f, paint_Line);
	}
	
    public void drawBrokenLine(Canvas canvas) {
    	if(milliliter == null || milliliter.size() == 0){
    		return;
    	}
    	int index = 0;
		float temp_x = 0;
		float temp_y = 0;
		// 最大值对应 tb * 7 的高度
		int max = Collections.max(milliliter);
		// Scales values so the largest rises tb * 7 above the zero line; with tb 10 and a maximum
		// of 2000, 1000 maps to 35 px. A maximum of 0 gives a base of 0, which puts every point on
		// the zero line.
		float base = max == 0 ? 0 : (tb * 7)/(float)max;
		
		// The fill fades from alpha 120 at the top of the view to alpha 5 at the bottom.
		Shader mShader = new LinearGradient(0, 0, 0, getHeight() , new int[] {
							Color.argb(120, 255, 255, 255),  
							Color.argb(5, 255, 255, 255)}, null, Shader.TileMode.CLAMP);  
		framPanint.setShader(mShader);
		
		//只有一个点时单独画
		if(milliliter.size() == 1) {
			// One value leaves the segment loop empty, so its marker is drawn alone at half the
			// maximum height (tb * 3.5) and no area is filled.
			float x = interval_left_right / 2;
			float y = (getHeight() - interval_following) - tb * 3.5f;
			canvas.drawBitmap(bitmap_point, x - bitmap_point.getWidth()/2, y - bitmap_point.getHeight()/2, null);
		}
				
		// The path is a field reused on every draw, so it is cleared before it starts again at the
		// first point.
		path.reset();
		path.moveTo(interval_left_right / 2, (getHeight() - interval_following) - milliliter.get(0) * (base));
		// Each pass draws the segment from point i to point i + 1, so the loop runs size - 1
		// times.
		for(int i = 0; i < milliliter.size()-1; i++){ 	
			float x = i * interval_left_right + interval_left_right / 2;
			float y = (getHeight() - interval_following) - milliliter.get(i) * (base);
			float x1 = (i + 1) * interval_left_right + interval_left_right / 2;
			float y1 = (getHeight() - milliliter.get(i + 1) * (base) - interval_following);
			// The index toggling sets index to 1 and then back to 0 in the same pass, so x and y
			// keep point i's own coordinates and the branch below always runs.
			if(index == 0){
				index++; 
				temp_x = x;
				temp_y = y;
			}
			if(index != 0){
				index = 0;
				x = temp_x;
				y = temp_y;
			}
			if(index == 0){
			    canvas.drawLine(x, y, x1, y1, paint_brokenLine);
			    path.lineTo(x, y);
			    //所有的点画白点
			    canvas.drawBitmap(bitmap_point, x - bitmap_point.getWidth()/2, y - bitmap_point.getHeight()/2, null);
				
			    // On the last segment, the area path is closed. It runs to the final point, down
			    // to the zero line, back to the first x, and up to the first point before being
			    // filled with the gradient. Only then does the final marker get drawn.
			    if(i == milliliter.size()-2){
				    path.lineTo(x1, y1);
				    path.lineTo(x1, getHeight() - interval_following);
					path.lineTo(interval_left_right / 2, getHeight() - interval_following);
					path.lineTo(interval_left_right / 2, (getHeight() - milliliter.get(0) * (base)) - interval_following);
				    path.close();
					canvas.drawPath(path, framPanint);
					//最后一个点画白点
					canvas.drawBitmap(bitmap_point, x1 - bitmap_point.getWidth()/2, y1 - bitmap_point.getHeight()/2, null);
				}
			}
		}
	}
    
    public void drawText(Canvas canvas) {
    	String str = context.getString(R.string.the_average) + ":";
    	int average = gatAverage();
    	canvas.drawText(str + average, tb * 3f, tb * 1.5f, paint_text);
    	for(int i = 0; i < list.size(); i++){
    		String date = list.get(i).date;
    		// The day label is the text after the last '-'.
    		date = date.substring(date.lastIndexOf("-") + 1, date.length());
        	if(list.get(i).level == 0) {
        		String mouth = list.get(i).date;
        		// The month is the text between the first and last '-'.
        		mouth = mouth.substring(mouth.indexOf("-") + 1, mouth.lastIndexOf("-"));
        		// In Java (0 - 1) % 5 is -1, so only indexes 1, 6, 11 and so on get a month-day
        		// label.
        		if((i - 1) % 5 == 0) {
        			canvas.drawText(mouth + "-" + date, i * interval_left_right + tb * 1f, getHeight() - tb * 1f, paint_text);
        		}
        	} else {
        		// At other levels every entry gets its day label, matching the wider spacing.
        		canvas.drawText(date, i * interval_left_right + tb * 1.25f, getHeight() - tb * 1f, paint_text);
        	}
		}
    }
}
