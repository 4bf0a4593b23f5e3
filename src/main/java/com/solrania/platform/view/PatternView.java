/*
 * Shows a 24 by 24 grid of cells whose on/off state lives in rectBool, and lets the user drag the
 * grid and mark cells by touch. onTouchEvent records the press, then on each move asks
 * isLongPressed whether the finger has held still long enough. If it has, getLocation marks the
 * cell under the finger; otherwise moveView shifts the view. A short tap with few moves toggles
 * one cell on release.
 */
package com.solrania.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.platform.R;

import java.util.Date;

@SuppressLint("ViewConstructor")
public class PatternView extends View {

	public static int length = 24;
	float tb, offset, Width;

	Paint paint_Line, paint_Rect;

	int line, column;

	/**
	 * Cell states indexed [row][column]: 1 is drawn white, and 0 is drawn with a transparent color
	 * so only the background shows.
	 */
	public short[][] rectBool = new short[length][length];

	public float lastX, lastY;

	public float mLastX, mLlastY;

	public long lastDownTime;

	public PatternView(Context context, final int width) {
		super(context);
		init(width);
	}

	public void init(final int width) {
		tb = (float) getResources().getDimension(R.dimen.historyscore_tb);
		offset = tb * 0.1f;
		paint_Line = new Paint();
		paint_Line.setStrokeWidth(offset);
		paint_Line.setColor(0xff464646);
		paint_Line.setAntiAlias(true);

		paint_Rect = new Paint();
		paint_Rect.setStrokeWidth(tb * 0.05f);
		paint_Rect.setColor(0xff0f0cae);
		paint_Rect.setAntiAlias(true);
		setFocusable(true);
		setLayoutParams(new ViewGroup.LayoutParams(width, width));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xff7e7e7e);
		// Cell size: the width is divided by 24 in integer arithmetic before it becomes a float,
		// so a 500-pixel view gives 20.
		Width = getWidth() / 24;
		// 23 lines in each direction mark the inner borders between the 24 cells.
		for (int i = 0; i < 23; i++) {
			canvas.drawLine(Width * (i + 1), 0, Width * (i + 1), getHeight(),
					paint_Line);
			canvas.drawLine(0, Width * (i + 1), getWidth(), Width * (i + 1),
					paint_Line);
		}
		for (int i = 0; i < 24; i++) {
			for (int j = 0; j < 24; j++) {
				if (rectBool[i][j] == 0) {
					paint_Rect.setColor(0x00000000);
					drawRect(canvas, i, j);
				} else {
					paint_Rect.setColor(0xffffffff);
					drawRect(canvas, i, j);
				}
			}
		}

	}

	/**
	 * 绘制矩形
	 * 
	 * @param canvas
	 * @param line
	 * @param column
	 */
	public void drawRect(final Canvas canvas, final int line, final int column) {
		// Each cell is inset by offset on every side, which leaves a gap along the grid lines.
		float x = Width * column;
		float y = Width * line;
		canvas.drawRect(x + offset, y + offset, x + Width - offset, y + Width
				- offset, paint_Rect);
	}

	/**
	 * 获取点击位置
	 * 
	 * @param event
	 */
	public void getLocation(final MotionEvent event, final boolean which) {
		// Uses view-local coordinates, unlike the raw coordinates used for dragging. With cells of
		// 30 px, a touch at (95, 40) hits row 1, column 3.
		line = (int) (event.getY() / Width);
		column = (int) (event.getX() / Width);
		if (line >= 0 && line <= 23 && column >= 0 && column <= 23) {
			// true sets the cell (painting during a long-press drag); false toggles it (a single
			// tap).
			if (which) {
				rectBool[line][column] = 1;
			} else {
				if (rectBool[line][column] == 1) {
					rectBool[line][column] = 0;
				} else {
					rectBool[line][column] = 1;
				}
			}
			invalidate();
		}
	}

	/**
	 * 清除所有矩形
	 */
	public void cleanAll() {
		for (int i = 0; i < 24; i++) {
			for (int j = 0; j < 24; j++) {
				rectBool[i][j] = 0;
			}
		}
		invalidate();
	}

	public boolean mIsLongPressed;

	public int count;
	public boolean flag;

	/**
	 * 判断是否有长按动作发生：记录按下时的x,y坐标，move时比较当前坐标，如果两个方向的距离都不超过20那么就说明没有发生拖动。
	 * 当前时间与按下时间的差不小于longPressTime时说明发生了长按
	 * 
	 * @param lastX
	 * @param lastY
	 * @param thisX
	 * @param thisY
	 * @param lastDownTime
	 * @param thisEventTime
	 * @param longPressTime
	 * @return
	 */
	public boolean isLongPressed(final float lastX, final float lastY,
			final float thisX, final float thisY, final long lastDownTime,
			final long thisEventTime, final long longPressTime) {
		float offsetX = Math.abs(thisX - lastX);
		float offsetY = Math.abs(thisY - lastY);
		long intervalTime = thisEventTime - lastDownTime;
		// Both axes must stay within 20 px of the press point and at least longPressTime ms must
		// have passed. For example, a 15 px drift after 450 ms, with 400 ms required, counts as a
		// long press.
		if (offsetX <= 20 && offsetY <= 20 && intervalTime >= longPressTime) {
			return true;
		}
		return false;
	}

	/**
	 * Scale used in moveView's drag limit; at its default of 0 the limit is just 8 * tb.
	 */
	public float multiple;

	/**
	 * 移动View事件
	 * 
	 * @param event
	 */
	public void moveView(MotionEvent event) {
		// Distance is measured from the previous move event, not the press point, because mLastX
		// and mLlastY are updated at the end.
		int disX = (int) (event.getRawX() - mLastX);
		int disY = (int) (event.getRawY() - mLlastY);
		int l = getLeft() + disX;
		int r = getTop() + disY;
		// Left and top are each clamped to [-max, max]; for example, width 400, multiple 1 and tb
		// 10 give max = 100 + 80 = 180.
		int max = (int) (getWidth() / 4 * multiple + (int) (8 * tb));
		if (r <= -max) {
			r = -max;
		}
		if (r >= max) {
			r = max;
		}
		if (l >= max) {
			l = max;
		}
		if (l <= -max) {
			l = -max;
		}
		layout(l, r, l + getWidth(), r + getHeight());
		mLastX = (int) event.getRawX();
		mLlastY = (int) event.getRawY();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("down");
			lastX = event.getRawX();// 第一次手指按下的X
			lastY = event.getRawY(); // 第一次手指按下的Y
			lastDownTime = new Date().getTime();
			mLastX = event.getRawX();
			mLlastY = event.getRawY();
			count = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			System.out.println("move");
			// Once a long press is detected it stays set until the finger lifts, so later drift
			// does not switch back to dragging.
			if (!mIsLongPressed) {
				mIsLongPressed = isLongPressed(lastX, lastY, event.getRawX(),
						event.getRawY(), lastDownTime, new Date().getTime(), 400);
			}
			if (mIsLongPressed) {
				getLocation(event, true);
			} else {
				moveView(event);
			}
			count++;
			break;

		case MotionEvent.ACTION_UP:
			// A release counts as a tap only if no long press happened and at most 6 move events
			// arrived, so small jitter still toggles the cell.
			if (!mIsLongPressed && count <= 6) {
				getLocation(event, false);
			}
			// Clears the gesture state so the next press starts fresh.
			mIsLongPressed = false;
			lastX = 0;
			lastY = 0;
			lastDownTime = 0;
			mLastX = 0;
			mLlastY = 0;
			break;
		}
		return true;
	}

}
