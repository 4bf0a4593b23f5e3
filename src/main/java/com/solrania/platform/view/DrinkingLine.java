/*
 * Draws a line chart of volume totals on a banded background. init sums the input in groups of
 * four, trims leading and trailing zeros, and sizes the view to the screen width, or to the column
 * count when that is wider. onDraw paints three background bands, vertical column lines, a
 * gradient polyline with a filled area beneath it, a marker bitmap per point, a bottom band, then
 * time and millilitre labels. drawOrigin fills pointY with each point's y, which drawDate reads to
 * colour the millilitre text, so drawOrigin must run before drawDate.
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
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solrania.platform.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrinkingLine extends View {

	private Paint paint_dottedline;
	private float tb;
	private int fineLineColor = 0xff1e2a31;
	private int blueLineColor = 0xff35caca;// 蓝色
	private Paint paint_brokenline_big;
	private float interval_left_right;
	private float interval_left;
	private List<Integer> milliliter; // 外部传入的数据 x
	private Paint paint_datebul, paint_text;
	private float interval_following;
	private Path path;
	private Paint paint_brokenLine;
	/**
	 * Screen y of each plotted point, rebuilt by drawOrigin on every draw and indexed by drawDate.
	 */
	private List<Float> pointY;

	private Paint framPanint;
	private int screenWidth;
	/**
	 * How many columns of interval_left_right fit in screenWidth; decides whether the view is
	 * screen-wide or wider.
	 */
	private int number;
	private Bitmap bitmap_point;
	private Bitmap bitmap_point_top;
	private Bitmap bitmap_point_in;
	private Bitmap bitmap_point_follow;
	/**
	 * Index of the first non-zero group, set by delZero; drawDate doubles it to get the first
	 * label hour.
	 */
	private int time_index;
	/**
	 * 虚线偏移量
	 * */
	private float dotted_text;

	public DrinkingLine(Context context, List<Integer> milliliter) {
		super(context);
		init(context, milliliter);
	}

	public float getDotted_text() {
		return dotted_text;
	}

	public void setDotted_text(float dotted_text) {
		this.dotted_text = dotted_text;
	}

	public void init(Context context, List<Integer> milliliter) {
		this.milliliter = milliliter;
		tb = getResources().getDimension(R.dimen.historyscore_tb);
		// With tb = 10 each column is 50 px wide, labels sit 25 px in from the column start and
		// the plot keeps a 66 px bottom margin.
		interval_left_right = 5 * tb;
		interval_left = 2.5f * tb;
		interval_following = 6.6f * tb;
		pointY = new ArrayList<Float>();
		paint_datebul = new Paint();
		paint_datebul.setColor(0x55000000);// 半透明
		paint_datebul.setAntiAlias(true);
		paint_datebul.setStyle(Paint.Style.FILL);
		paint_datebul.setStrokeWidth(0.2f * tb);

		paint_brokenLine = new Paint();
		paint_brokenLine.setStrokeWidth(0.1f * tb);
		paint_brokenLine.setColor(blueLineColor);
		paint_brokenLine.setAntiAlias(true);

		paint_dottedline = new Paint();
		paint_dottedline.setStyle(Paint.Style.STROKE);
		paint_dottedline.setColor(fineLineColor);

		// 绘制直线画笔
		paint_brokenline_big = new Paint();
		paint_brokenline_big.setStrokeWidth(0.4f * tb);
		paint_brokenline_big.setColor(fineLineColor);
		paint_brokenline_big.setAntiAlias(true);

		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		paint_text.setColor(0xff909598);
		paint_text.setTextSize(1.5f * tb);
		paint_text.setStrokeWidth(0.2f * tb);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setStyle(Paint.Style.FILL);
		
		framPanint = new Paint();
		framPanint.setAntiAlias(true);
		framPanint.setStrokeWidth(2);

		path = new Path();

		bitmap_point_top = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_point_green);
		bitmap_point_in = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_point_blue);
		bitmap_point_follow = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_point_purple);
		// Markers start green; getBitmap swaps this shared field before each marker is drawn.
		bitmap_point = bitmap_point_top;
		// Screen width minus a 4tb margin; a 1080 px display with tb = 10 gives 1040 px, which
		// fits 1040 / 50 = 20 columns.
		screenWidth = (int) (((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth() - 4 * tb);
		number = screenWidth / (int) interval_left_right;
		if (milliliter != null && milliliter.size() != 0) {
			// Grouping runs before trimming, so time_index counts groups, not raw entries.
			List<Integer> isNo = integration(milliliter);
			this.milliliter = delZero(isNo);
			// Up to number columns use the screen width; more make the view size *
			// interval_left_right wide.
			if (this.milliliter.size() <= number) {
				ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
						screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				setLayoutParams(mParams);
			} else {
				ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
						(int) (this.milliliter.size() * interval_left_right),
						ViewGroup.LayoutParams.MATCH_PARENT);
				setLayoutParams(mParams);
			}
		} else {
			ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
					screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			setLayoutParams(mParams);
		}
	}

	/**
	 * 每4个数据合并为一个
	 * */
	public List<Integer> integration(List<Integer> milliliter) {
		List<Integer> list = new ArrayList<Integer>();
		int temp = 0;
		int total = 0;
		for (int i = 0; i < milliliter.size(); i++) {
			// Sums each run of four consecutive values; a trailing run of fewer than four is not
			// added, so [10, 20, 30, 40, 5, 5] gives [100].
			temp++;
			total = total + milliliter.get(i);
			if (temp == 4) {
				list.add(total);
				temp = 0;
				total = 0;
			}
		}
		return list;
	}

	/**
	 * 去除首尾的零
	 * */
	public List<Integer> delZero(List<Integer> milliliter) {
		List<Integer> list = new ArrayList<Integer>();
		if (milliliter.size() == 0) {
			return list;
		}
		// Empty or all-zero input yields an empty list and leaves time_index unchanged.
		int maxVolume = Collections.max(milliliter);
		if (maxVolume == 0) {
			return list;
		}
		int start = 0;
		int end = 0;
		// start and end are the first and last non-zero indices; [0, 10, 0, 5, 0] keeps [10, 0, 5]
		// with start 1, so inner zeros stay.
		for (int i = 0; i < milliliter.size(); i++) {
			if (milliliter.get(i) != 0) {
				start = i;
				break;
			}
		}
		for (int j = milliliter.size() - 1; j >= 0; j--) {
			if (milliliter.get(j) != 0) {
				end = j;
				break;
			}
		}
		for (int i = 0; i < milliliter.size(); i++) {
			if (i >= start && i <= end) {
				list.add(milliliter.get(i));
			}
		}
		time_index = start;
		return list;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		drawStraightLine(canvas); // 竖直线
		drawBrokenLine(canvas); // 折线
		drawOrigin(canvas); // 圆点
		drawBelowBackground(canvas);
		drawDate(canvas);
	}

	/**
	 * 绘制背景 @param canvas
	 * */
	public void drawBackground(Canvas canvas) {
		// Splits the height into quarters and fills the top three with alternating shades; the
		// bottom quarter is painted by drawBelowBackground.
		float backgroud = getHeight() / 4;
		paint_datebul.setColor(0xff222e35);
		canvas.drawRect(0, getHeight() - 4 * backgroud, getWidth(), getHeight()
				- 3 * backgroud, paint_datebul);
		paint_datebul.setColor(0xff29353c);
		canvas.drawRect(0, getHeight() - 3 * backgroud, getWidth(), getHeight()
				- 2 * backgroud, paint_datebul);
		paint_datebul.setColor(0xff222e35);
		canvas.drawRect(0, getHeight() - 2 * backgroud, getWidth(), getHeight()
				- 1 * backgroud, paint_datebul);
	}

	/**
	 * 绘制底部背景 @param canvas
	 * */
	public void drawBelowBackground(Canvas canvas) {
		// Runs after the line and markers in onDraw, so it covers anything in the bottom quarter
		// before the labels are drawn there.
		float backgroud = getHeight() / 4;
		paint_datebul.setColor(0xff1e2a31);
		canvas.drawRect(0, getHeight() - 1 * backgroud, getWidth(),
				getHeight(), paint_datebul);
	}

	/**
	 * 竖直线 @param canvas
	 * */
	public void drawStraightLine(Canvas canvas) {
		if (milliliter == null || milliliter.size() == 0) {
			return;
		}
		for (int i = 0; i < milliliter.size(); i++) {
			// One line at the left edge of each column; points are centred half a column to the
			// right of it.
			canvas.drawLine(interval_left_right * i, 0, interval_left_right * i,
					getHeight(), paint_dottedline);
		}
	}

	/**
	 * 折线 @param canvas
	 * */
	public void drawBrokenLine(Canvas canvas) {
		if (milliliter == null || milliliter.size() == 0) {
			return;
		}
		boolean flag = false;
		float temp_startX = 0;
		float temp_startY = 0;
		// Value-to-pixel scale: with height 400, tb = 10 and max 500, (400 - 73) / 500 = 0.654, so
		// 500 ml plots at 400 - 327 - 66 = 7 and 0 ml at 334.
		float statrY = getHeight() - 7.3f * tb;
		Shader mShader;
		int maxVolume = Collections.max(milliliter);
		float heightodScreen = statrY / maxVolume;
		// The fill and the line use the same three hues; the fill's alpha runs from 0x14 down to
		// 0x02 so it stays faint, while the line is opaque.
		mShader = new LinearGradient(0, 0, 0, getHeight(), new int[] {
				Color.argb(0x14, 135, 105, 255),
				Color.argb(0x08, 42, 174, 241),
				Color.argb(0x02, 61, 220, 170) }, null, Shader.TileMode.CLAMP);
		framPanint.setShader(mShader);
		mShader = new LinearGradient(0, 0, 0, getHeight(), new int[] {
				Color.argb(0xFF, 135, 105, 255),
				Color.argb(0xFF, 42, 174, 241),
				Color.argb(0xFF, 61, 220, 170) }, null, Shader.TileMode.CLAMP);
		paint_brokenLine.setShader(mShader);
		for (int i = 0; i < milliliter.size() - 1; i++) {
			float sX = interval_left_right * i + interval_left_right / 2;
			float sY = getHeight() - milliliter.get(i) * heightodScreen
					- (float) (interval_following);
			float eX = interval_left_right * (i + 1) + interval_left_right / 2;
			float eY = getHeight() - milliliter.get(i + 1) * heightodScreen
					- (float) (interval_following);
			// flag is set and cleared within the same iteration, so each segment starts at the
			// point computed for index i.
			if (!flag) {
				flag = true;
				temp_startX = sX;
				temp_startY = sY;
			}
			if (flag) {
				flag = false;
				sX = temp_startX;
				sY = temp_startY;
			}
			if (!flag) {
				canvas.drawLine(sX, sY, eX, eY, paint_brokenLine);
				path.lineTo(sX, sY);
				// On the last segment the path goes to the last point, down to the bottom edge,
				// back to the first column centre and up to the first point before closing, giving
				// the fill under the polyline; with one value this loop never runs, so no line or
				// fill is drawn.
				if (i == milliliter.size() - 2) {
					path.lineTo(eX, eY);
					path.lineTo(eX, getHeight());
					path.lineTo(interval_left_right / 2,
							getHeight());

					float temp = getHeight()
							- milliliter.get(0) * heightodScreen
							- (float) (interval_following);
					path.lineTo(interval_left_right / 2, temp);
					path.close();
					canvas.drawPath(path, framPanint);// 画出填充区域
				}
			}
		}
	}

	/**
	 * 绘制圆点 @param canvas
	 * */
	public void drawOrigin(Canvas canvas) {
		if (milliliter == null || milliliter.size() == 0) {
			return;
		}
		boolean flag = false;
		float temp_startX = 0;
		float temp_startY = 0;
		float statrY = getHeight() - 7.3f * tb;
		int maxVolume = Collections.max(milliliter);
		float heightodScreen = statrY / maxVolume;
		pointY.clear();
		// A single value has no segment, so its marker is drawn and its y recorded here instead.
		if (milliliter.size() == 1) {
			float sX = interval_left_right * 0 + interval_left_right / 2;
			float sY = getHeight() - milliliter.get(0) * heightodScreen
					- (float) (interval_following);
			getBitmap(sY);
			canvas.drawBitmap(bitmap_point, sX - bitmap_point.getWidth() / 2,
					sY - bitmap_point.getHeight() / 2, null);
			pointY.add(sY);
		}
		for (int i = 0; i < milliliter.size() - 1; i++) {
			float sX = interval_left_right * i + interval_left_right / 2;
			float sY = getHeight() - milliliter.get(i) * heightodScreen
					- (float) (interval_following);
			float eX = interval_left_right * (i + 1) + interval_left_right / 2;
			float eY = getHeight() - milliliter.get(i + 1) * heightodScreen
					- (float) (interval_following);
			if (!flag) {
				flag = true;
				temp_startX = sX;
				temp_startY = sY;
			}
			if (flag) {
				flag = false;
				sX = temp_startX;
				sY = temp_startY;
			}
			// pointY gets the first y at i == 0 and each segment's end y after it; the last end y
			// is added twice, so n values give n + 1 entries, of which drawDate reads the first n.
			if (i == 0) {
				pointY.add(sY);
			}
			if (!flag) {
				pointY.add(eY);
				if (i == milliliter.size() - 2) {
					pointY.add(eY);
					getBitmap(eY);
					canvas.drawBitmap(bitmap_point,
							eX - bitmap_point.getWidth() / 2, eY
									- bitmap_point.getHeight() / 2, null);
				}
				getBitmap(sY);
				canvas.drawBitmap(bitmap_point,
						sX - bitmap_point.getWidth() / 2, sY
								- bitmap_point.getHeight() / 2, null);
			}
		}
	}

	/**
	 * 根据高度选择圆点图片 @param sizeY
	 * */
	public void getBitmap(float sizeY) {
		// Picks purple, blue or green by which of the top three quarters y falls in; a y in the
		// bottom quarter or above the view keeps the previously chosen bitmap.
		float bitmap_statY = getHeight() / 4;
		if (sizeY >= 0 && sizeY < bitmap_statY) {
			bitmap_point = bitmap_point_follow;
		} else if (sizeY >= bitmap_statY && sizeY < 2 * bitmap_statY) {
			bitmap_point = bitmap_point_in;
		} else if (sizeY >= 2 * bitmap_statY && sizeY < 3 * bitmap_statY) {
			bitmap_point = bitmap_point_top;
		}
	}

	/**
	 * 文本和日期 @param canvas
	 * */
	public void drawDate(Canvas canvas) {
		if (milliliter == null || milliliter.size() == 0) {
			return;
		}
		int count = 0;
		for (int i = 0; i < milliliter.size(); i++) {
			paint_text.setColor(0xff909598);
			paint_text.setTextSize(1.4f * tb);
			// Labels advance two hours per column from time_index * 2; with time_index 1 they read
			// 2:00, 4:00, 6:00 and so on.
			canvas.drawText((time_index * 2 + count) + ":00", interval_left_right
					* i + interval_left,
					getHeight() - 3.7f * tb, paint_text);
			count = count + 2;
			float backgroud = getHeight() / 4;
			// The colour follows the same quarter bands as the markers; outside them the grey set
			// at the start of the iteration stays.
			float sizeY = pointY.get(i);
			paint_text.setTextSize(1.6f * tb);
			if (sizeY >= 0 && sizeY < backgroud) {
				paint_text.setColor(0xff8269ff);
			} else if (sizeY >= backgroud && sizeY < 2 * backgroud) {
				paint_text.setColor(0xff18a5bf);
			} else if (sizeY >= 2 * backgroud && sizeY < 3 * backgroud) {
				paint_text.setColor(0xff36b891);
			}
			canvas.drawText(milliliter.get(i) + "ml", interval_left_right * i
					+ interval_left, getHeight() - 1.3f * tb, paint_text);
		}
	}
}
