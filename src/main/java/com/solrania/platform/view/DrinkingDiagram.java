/*
 * Draws a chart of volume values as a smoothed cyan curve over a vertical gradient fill, with
 * faint vertical grid lines and time labels along the bottom. The constructor runs init, which
 * builds the paints, sets the view width from the value count and registers a one-shot pre-draw
 * listener. That listener calls initPoint once the view has a height, turning each value into a
 * screen Point stored in list. onDraw then paints the grid lines, the curve with its fill from
 * list, and the labels, in that order, so the curve sits over the grid.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solrania.platform.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrinkingDiagram extends View {

	private Context context;
	private int fineLineColor = 0x5FFFFFFF;// 白色
	private Paint framPanint; // 定义画刷，用于填充区域
	private Paint paintHorizontalLine;
	private Paint paintLongShortLine;
	private Paint paintShortDottedLine;
	private Path fillPath; // 浅色块Path
	Path curvePath; // 曲线path
	Paint curvePaint;
	/**
	 * Base spacing unit read from a dimension resource; every gap, text size and stroke width
	 * below is a multiple of it.
	 */
	private float tb;
	private Paint paintBrokenLine;
	private float interval_left_right;
	private float interval_left;
	private List<Integer> milliliter; // 外部传入的数据 x
	private List<Integer> noZeroList;
	private Paint paintDateText;
	private float interval_following;
	private Bitmap bitmap_point;
	private Paint paintHorizontalLineText;
	private Paint paintBottomLine;
	private int screenWidth;
	private int blueLineColor = 0xff35caca;// 蓝色
	private int orangeLineColor = 0xffd56f2b;// 橙色

	/**
	 * Grid line count used by drawStraightLine when the value list has no more entries than this.
	 */
	private int number;

	// 绘制的折线列表
	List<Point> list;
	/**
	 * Half-hour offset for the first time label; drawDate turns it into hours as 0.5 * time_index.
	 */
	private int time_index;

	// 虚线偏移量
	private float dotted_text;

	public DrinkingDiagram(Context context, List<Integer> milliliter) {
		super(context);
		this.context = context;
		init(milliliter);
	}

	public float getDotted_text() {
		return dotted_text;
	}

	public void setDotted_text(float dotted_text) {
		this.dotted_text = dotted_text;
	}

	public void init(List<Integer> milliliter) {
		list = new ArrayList<Point>();
		tb = getResources().getDimension(R.dimen.tb);
		// With tb = 10 these give 20 px per column, a 35 px bottom margin and a 30 px left inset.
		interval_left_right = 2 * tb;
		interval_following = 3.5f * tb;
		interval_left = interval_left_right + tb;
		// 设置直线画笔
		paintLongShortLine = new Paint();
		paintLongShortLine.setStrokeWidth(0.1f * tb);
		paintLongShortLine.setTextSize(1.2F * tb);
		paintLongShortLine.setColor(fineLineColor);
		// 设置虚线画笔
		paintShortDottedLine = new Paint();
		paintShortDottedLine.setStyle(Paint.Style.STROKE);
		paintShortDottedLine.setColor(fineLineColor);

		// 绘制日期画笔
		paintDateText = new Paint();
		paintDateText.setTextSize(1.3f * tb);
		paintDateText.setTextAlign(Paint.Align.CENTER);
		paintDateText.setColor(0xfff2f2f2);

		// 绘制折线画笔
		paintBrokenLine = new Paint();
		paintBrokenLine.setStrokeWidth(0.1f * tb);
		paintBrokenLine.setColor(blueLineColor);
		paintBrokenLine.setAntiAlias(true);

		// 绘制直线画笔
		paintHorizontalLine = new Paint();
		paintHorizontalLine.setStyle(Paint.Style.STROKE);
		paintHorizontalLine.setColor(fineLineColor);

		paintHorizontalLineText = new Paint();
		paintHorizontalLineText.setAntiAlias(true);
		paintHorizontalLineText.setColor(orangeLineColor);
		paintHorizontalLineText.setTextSize(1.5f * tb);
		paintHorizontalLineText.setTypeface(Typeface.DEFAULT_BOLD);

		paintBottomLine = new Paint();
		paintBottomLine.setStrokeWidth(0.4f * tb);
		paintBottomLine.setColor(fineLineColor);
		paintBottomLine.setAntiAlias(true);

		framPanint = new Paint();
		framPanint.setAntiAlias(true);
		framPanint.setStyle(Paint.Style.FILL);
		framPanint.setColor(Color.BLACK);
		framPanint.setStrokeWidth(2);

		fillPath = new Path();
		curvePath = new Path();

		curvePaint = new Paint();
		curvePaint.setAntiAlias(true);
		curvePaint.setStyle(Paint.Style.STROKE);
		curvePaint.setColor(Color.CYAN);
		curvePaint.setStrokeWidth(0.15f * tb);

		bitmap_point = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_point_white);

		this.milliliter = milliliter;
		// Width is one column per value plus the left inset on both sides; 48 values with tb = 10
		// give 48 * 20 + 60 = 1020 px.
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
				(int) (this.milliliter.size() * interval_left_right + interval_left * 2),
				ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(mParams);

		// 这里是让这个view获取到大小。
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					// getHeight() is zero until layout, so points are computed here, right before
					// the first draw. The listener removes itself so list is filled only once, and
					// returning false cancels this drawing pass.
					public boolean onPreDraw() {
						initPoint();
						getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}

				});
	}

	public void initPoint() {
		// Needs a non-empty list, as Collections.max throws NoSuchElementException on an empty
		// one; an all-zero series falls back to 1000 so the division below never divides by zero.
		int maxVolume = Collections.max(milliliter);
		if (maxVolume == 0) {
			maxVolume = 1000;
		}
		// 每ml所占的高度值
		float unitMilliliter = (getHeight() - 3.2f * interval_following)
				/ maxVolume;
		// 计算所画点的x，y
		for (int i = 0; i < milliliter.size(); i++) {
			Point point = new Point();
			// Column i sits at 5tb plus i columns; 500 ml then lands at y = 500 - 194 - 35 - 25 =
			// 246, so larger values sit higher on screen.
			point.x = (int) (5f * tb + interval_left_right * i);
			
			point.y = (int) (getHeight() - milliliter.get(i) * unitMilliliter
					- (float) (interval_following) - 2.5f * tb);
			list.add(point);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawStraightLine(canvas);
		drawLine(canvas); // 曲线和填充区域
		drawDate(canvas);
	}

	/**
	 * 设置直线 @param canvas
	 * */
	public void drawStraightLine(Canvas canvas) {
		int lenght;
		// Covers size + 1 positions when the list is longer than number, otherwise number; only
		// even indices get a line, the first one brighter, so every other column is marked.
		if (milliliter != null && milliliter.size() > number) {
			lenght = milliliter.size() + 1;
		} else {
			lenght = number;
		}
		for (int i = 0; i < lenght; i++) {
			if (i % 2 == 0) {
				if (i == 0) {
					paintLongShortLine.setColor(0x32FFFFFF);
				} else {
					paintLongShortLine.setColor(0x16FFFFFF);
				}
				canvas.drawLine(interval_left + interval_left_right * i, 0,
						interval_left + interval_left_right * i, getHeight()
								- interval_following, paintLongShortLine);
			}
		}
	}

	public void drawLine(Canvas canvas) {
		if (milliliter == null || milliliter.size() == 0) {
			return;
		}
		Shader mShader;
		// 颜色渐变
		mShader = new LinearGradient(0, 0, 0, getHeight(), new int[] {
				Color.argb(0x64, 0, 255, 255), Color.argb(0, 0, 255, 255) },
				null, Shader.TileMode.CLAMP);
		// 设置阴影,底部半透明
		framPanint.setShader(mShader);

		int MAX_SPAN_WIDTH = 100;

		// Both paths start 2tb left of the first point with a flat lead-in segment.
		fillPath.moveTo(list.get(0).x - 2 * tb, list.get(0).y);
		curvePath.moveTo(list.get(0).x - 2 * tb, list.get(0).y);
		fillPath.lineTo(list.get(0).x, list.get(0).y);
		curvePath.lineTo(list.get(0).x, list.get(0).y);

		// Each pass interpolates between point1 and point2 using neighbours point0 and point3, so
		// it needs four points in a row; the last point is joined by a straight line after the
		// loop.
		for (int j = 1; j < list.size() - 2; j++) {

			Point point0 = list.get(j - 1);
			Point point1 = list.get(j);
			Point point2 = list.get(j + 1);
			Point point3 = list.get(j + 2);

			float myTotal = (float) MAX_SPAN_WIDTH;
			float mySpan = 1 / myTotal;

			// Catmull-Rom 样条插值 point1 到 point2 之间的点
			for (int i = 1; i < myTotal; i++) {
				float myX = (float) i * mySpan;
				float myX2 = myX * myX;
				float myX3 = myX2 * myX;

				float a = 2 * point1.x;
				float b = (0 - point0.x + point2.x) * myX;
				float c = (2 * point0.x - 5 * point1.x + 4 * point2.x - point3.x)
						* myX2;
				float d = (0 - point0.x + 3 * point1.x - 3 * point2.x + point3.x)
						* myX3;

				Point myPoint = new Point();
				final float x = (a + b + c + d) / 2;
				myPoint.x = (int) x;

				a = 2 * point1.y;
				b = (0 - point0.y + point2.y) * myX;
				c = (2 * point0.y - 5 * point1.y + 4 * point2.y - point3.y)
						* myX2;
				d = (0 - point0.y + 3 * point1.y - 3 * point2.y + point3.y)
						* myX3;
				myPoint.y = (int) ((a + b + c + d) / 2);

				// Interpolated points not to the right of point0 are dropped, so the path never
				// steps left of that point.
				if (myPoint.x > point0.x) {
					fillPath.lineTo(myPoint.x, myPoint.y);
					curvePath.lineTo(myPoint.x, myPoint.y);
				}
			}
			fillPath.lineTo(point2.x, point2.y);
			curvePath.lineTo(point2.x, point2.y);
		}

		Point point4 = list.get(list.size() - 1);
		fillPath.lineTo(point4.x, point4.y);
		curvePath.lineTo(point4.x, point4.y);
		// fillPath is taken down to the baseline and back to the lead-in x, so the gradient fills
		// only the area under the curve; curvePath stays open.
		fillPath.lineTo(point4.x, getHeight() - interval_following);
		fillPath.lineTo(list.get(0).x - 2 * tb, getHeight()
				- interval_following);
		canvas.drawPath(fillPath, framPanint);
		canvas.drawPath(curvePath, curvePaint);
	}

	public void drawDate(Canvas canvas) {
		if (milliliter == null || milliliter.size() == 0) {
			return;
		}
		float hourTime = 0.5f * time_index;
		int hour;
		String str;
		int count;
		// An odd time_index leaves a half hour, labelled :30; time_index 3 gives hourTime 1.5,
		// hour 1 and labels 1:30, 3:30, 5:30 and so on.
		if (hourTime % 1 == 0.5f) {
			str = ":30";
			hour = (int) hourTime;
		} else {
			str = ":00";
			hour = (int) hourTime;
		}
		// One label every fourth column, each two hours after the previous one, centred on that
		// column's grid line.
		for (int i = 0; i < milliliter.size() + 1; i = i + 4) {
			count = hour;
			canvas.drawText((count + "") + str, interval_left + interval_left_right * i,
					getHeight() - 1.2f * tb, paintDateText);
			hour = hour + 2;
		}
	}
}
