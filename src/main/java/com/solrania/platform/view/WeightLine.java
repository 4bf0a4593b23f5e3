/*
 * Draws a weight history as a line chart on a custom View. addWeight replaces the series and
 * schedules a redraw. onDraw clears the recorded x positions, calls drawLine and then passes those
 * positions to the OnPreListener. drawLine scales each value between the series minimum and
 * maximum to a height, links neighbouring points with linePaint and draws every point as a ring. A
 * point or segment takes the state colour when the public changePointColorX or changeLineColorX
 * lies close enough to it. setPointColor chooses that state by comparing a weight with the user's
 * target, and getPointColor turns the state into a colour resource.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solrania.platform.R;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.UserModel;
import com.solrania.platform.util.CtUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeightLine extends View {
	private Paint xuXianPaint;
	private Paint pointPaint;
	private Paint linePaint;
	private Paint centerPaint;
	private List<Float> weight;// 体重数据的集合
	private Float min;// 体重最小值
	private Float max;// 体重最大值
	/**
	 * Layout unit for this chart: lines are 0.1 tb wide, point rings 0.2 tb wide, and values are
	 * kept 1.5 tb above the bottom edge and 2.5 tb below the top edge.
	 */
	private float tb;// 默认Dimens值
	/**
	 * Horizontal step in pixels between neighbouring points; point i is drawn at i *
	 * interval_left_right + pWidth / 2.
	 */
	public float interval_left_right;// 点与点之间的间隔距离
	public static final int GRAY = 0;// 灰色
	public static final int GREEN = 1;// 绿色
	public static final int BLUE = 2;// 蓝色
	public static final int ORANGE = 3;// 橙色
	private int normalCenterLineColor = Color.parseColor("#D1D1D1");// 每个点之间的折线颜色
	private int pointState = GRAY;// 点的状态 默认为灰色
	private int pWidth;// 控件的宽度
	//必须得接受判断条件的X坐标
	public float changeLineColorX;// 改变 线的颜色---临时变量
	public float changePointColorX;// 获取手指点击的 X 坐标处的point，显示改变point颜色
	public float pointWidth;// 每个点的半径
	/**
	 * Rebuilt on each draw with one truncated x per weight, then passed to the listener and
	 * returned by getXList.
	 */
	private List<Integer> xList;// 接口传出去的数据(点的x轴坐标)

	public WeightLine(Context context) {
		super(context);
	}

	public WeightLine(Context context, int pWidth, float itemWeight) {
		super(context);
		this.interval_left_right = itemWeight;
		// init also sets the layout params from the given width, so the view's width is fixed here
		// and not through setPwidth.
		init(pWidth);
		weight = new ArrayList<Float>();
		xList = new ArrayList<Integer>();
	}

	public WeightLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeightLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init(int w) {

		Resources rs = getResources();
		tb = rs.getDimension(R.dimen.historyscore_tb);
		xuXianPaint = new Paint();
		xuXianPaint.setColor(getResources().getColor(R.color.weight_line_xuxian));
		xuXianPaint.setAntiAlias(true);// 去锯齿
		xuXianPaint.setDither(true);// 设置防抖动
		xuXianPaint.setStyle(Paint.Style.STROKE);// 不填充
		xuXianPaint.setStrokeCap(Paint.Cap.BUTT);
		xuXianPaint.setStrokeJoin(Paint.Join.ROUND);
		// The stroke width is truncated to an int, so with tb 20 it is 2 px and with tb 9 it is 0.
		xuXianPaint.setStrokeWidth((int) (tb * 0.1));

		// Paint(Paint) copies the attributes, so the three paints begin with the same stroke
		// setup, and later changes to one do not reach the others.
		centerPaint = new Paint(xuXianPaint);
		centerPaint.setColor(normalCenterLineColor);

		linePaint = new Paint(xuXianPaint);
		linePaint.setColor(normalCenterLineColor);

		pointPaint = new Paint(xuXianPaint);
		pointPaint.setStrokeWidth((int) (tb * 0.2));
		pointPaint.setStyle(Paint.Style.STROKE);

		xuXianPaint.setStrokeCap(Paint.Cap.ROUND);
		xuXianPaint.setStrokeJoin(Paint.Join.ROUND);
		pointWidth = rs.getDimension(R.dimen.weight_line_point);
		int screenHeight = CtUtils.getScreenHeight(getContext());
		// The height is 60 % of half the screen: a 1920 px screen gives 960 * 0.6 = 576 px.
		this.setLayoutParams(new ViewGroup.LayoutParams(w, (int) (screenHeight / 2 * 0.6)));

	}

	/**
	 * 添加过来的体重数据必须是按远古时间到现在时间的递增顺序
	 * 
	 * @param weightList
	 *            体重数据---集合
	 */
	public void addWeight(List<Float> weightList) {
		weight.clear();
		// invalidate only requests a redraw, so on the UI thread the list is already filled by the
		// time onDraw runs.
		invalidate();
		weight.addAll(weightList);
	}

	/**
	 * 设置父布局的宽度
	 */
	public void setPwidth(int pWidth) {
		// Only the left offset comes from this value: the first point sits at pWidth / 2 (integer
		// division), so 101 gives 50.
		this.pWidth = pWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Clearing first means xList holds only the positions from this frame, even when the
		// series is now empty.
		if (xList != null) {
			xList.clear();
		}
		if (weight.size() == 0) {
			return;
		}

		drawLine(canvas);

		// The listener is not called when there is no data, because of the early return above.
		if (null != onPreListener) {
			onPreListener.onListPre(xList);
		}

	}

	/*
	 * 判断手指点击的位置，如果X 等于 接口传来的X,点的颜色改变，如果不等于就不变
	 */
	public void drawLine(Canvas canvas) {
		if ((weight == null || weight.size() == 0)) {
			return;
		}
		int count = 0;//判断连续为0 的情况

		// The extremes come from the whole series, so one new outlier rescales every point.
		min = Collections.min(weight);
		max = Collections.max(weight);

		// 从0到1开始画线
		float temp_x = 0;
		float temp_y = 0;
		//判断是点击第一个点的误差范围，间接的拓展这个点的可点击范围
		int judge = 5;
		if (weight.size() == 1) {// 当集合只有一个的时候
			float base = (getHeight() - tb * 4) / weight.get(0).floatValue();
			float x = 0 * interval_left_right + pWidth / 2;
			// 只有一个点时，点画在控件的垂直中间
			float y = getHeight() / 2 - tb * 1.5f;

			// 当点的X和点击坐标相等的时候，改变点的X坐标处线的颜色---为了确认实际点击
			if (x == changeLineColorX) {
				linePaint.setColor(getPointColor());
			} else {
				linePaint.setColor(normalCenterLineColor);
			}


			drwaPoint(canvas, x, y);


			//改变点的显示颜色
			if (changePointColorX == x) {// 只要有在相等的时候，就可以直接更改最新改的x,而无需在抬起的时候更改临时变量了
				drwaChanePoint(canvas, x, y);
			}

			xList.add((int) x);
		} else {

			// Maps max - min onto the height minus 4 tb, so min sits 1.5 tb above the bottom and
			// max 2.5 tb below the top. With height 400 and tb 20, min is at y 370 and max at y
			// 50. If all weights are equal, base is 0 and every point sits at the min position.
			float base = max > min ? (getHeight() - tb * 4) / (max - min) : 0;
			for (int i = 0; i < weight.size() - 1; i++) {
				// 1的起始点
				float x = i * interval_left_right + pWidth / 2;

				float y = getHeight() - (weight.get(i) - min) * base - tb * 1.5f;
				// 2的结束点
				float x1 = (i + 1) * interval_left_right + pWidth / 2;
				float y1 = getHeight() - (weight.get(i + 1) - min) * base - tb * 1.5f;

				// When the next value times base truncates to 0, the current point is stored once;
				// count stops later zero values from overwriting it.
				if ((int) (weight.get(i + 1) * base) == 0 && count == 0) {
					count++;
					temp_x = x;
					temp_y = y;
				}

				//当连续为零 的点的时候，那么这条线都显示 从第一个零点这个位置开始画
				if ((int) (weight.get(i + 1) * base) != 0 && count != 0) {
					count = 0;
					// The segment to the first non-zero value then starts from the stored point,
					// and count returns to 0.
					x = temp_x;
					y = temp_y;

				}


				// 当点的X和点击坐标相等的时候，改变点的X坐标处线的颜色---为了确认实际点击
				if ((int) x + judge > (int) changeLineColorX && (int) x - judge < (int) changeLineColorX) {
					linePaint.setColor(getPointColor());
				} else {
					linePaint.setColor(normalCenterLineColor);
				}

				// The segment is drawn before its start point, so the point's filled centre covers
				// the end of the line.
				canvas.drawLine(x, y, x1, y1, linePaint);

				drwaPoint(canvas, x, y);
				if ((int) changePointColorX < (int) x + judge && ((int) changePointColorX > (int) x - judge)) {
					drwaChanePoint(canvas, x, y);
				}

				xList.add((int) x);
				// 最后一个点---无论值是0，都直接显示的是0点
				if (i == weight.size() - 2) {

					if ((int) changePointColorX < (int) x1 + judge && ((int) changePointColorX > (int) x1 - judge)) {
						drwaChanePoint(canvas, x1, y1);
					} else {
						//最后一个点未被点击时显示的是灰色点
						drwaPoint(canvas, x1, y1);
					}

					xList.add((int) x1);
				}
			}
		}
	}

	/**
	 * 画实际点---灰底白心
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 */
	public void drwaPoint(Canvas canvas, float x, float y) {
		// pointPaint is shared and changed by both point methods, so each call sets its style and
		// colour again before drawing.
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setColor(getResources().getColor(R.color.weight_line_point_gray));
		canvas.drawCircle(x, y, pointWidth, pointPaint);

		pointPaint.setColor(getResources().getColor(R.color.weight_line_bc));
		pointPaint.setStyle(Paint.Style.FILL);
		// The filled circle 1.5 px smaller covers the inside of the stroke, so only an outer gray
		// ring shows around a centre in the background colour.
		canvas.drawCircle(x, y, pointWidth - 1.5f, pointPaint);
	}

	/**
	 * 画被点击到的点---状态颜色边框白心
	 * 
	 * @param canvas
	 * @param x
	 * @param y
	 */
	public void drwaChanePoint(Canvas canvas, float x, float y) {

		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setColor(getPointColor());
		canvas.drawCircle(x, y, pointWidth, pointPaint);

		pointPaint.setColor(getResources().getColor(R.color.weight_line_bc));
		pointPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x, y, pointWidth - 1.5f, pointPaint);
	}

	/**
	 * 计算精度，四舍五入相关的公式
	 */
	public float BigDecimals(float count, int where, int huan) {
		// new BigDecimal(float) takes the exact binary value. setScale(where, huan) rounds it to
		// where decimals: 1.25f with scale 1 and half-up rounding gives 1.3.
		BigDecimal b = new BigDecimal(count);
		float f1 = b.setScale(where, huan).floatValue();
		return f1;
	}

	/*
	 * 获取接口的数据---x值集合数据
	 */
	public List<Integer> getXList() {
		return xList;
	}

	/**
	 * 获取体重点和之间的线---颜色值
	 * 
	 * @return
	 */
	public int getPointColor() {

		// A state outside the four constants returns 0; setPointColor only ever sets GREEN, BLUE
		// or ORANGE.
		int color = 0;
		switch (pointState) {
		case GRAY:
			color = getResources().getColor(R.color.weight_line_point_gray);
			break;
		case GREEN:
			color = getResources().getColor(R.color.weight_line_point_green);
			break;
		case BLUE:
			color = getResources().getColor(R.color.weight_line_point_blue);
			break;
		case ORANGE:
			color = getResources().getColor(R.color.weight_line_point_orange);
			break;
		}
		return color;
	}

	/*
	 * 点击监听接口，把x坐标的数据集合传出去
	 */
	public void setOnPreListener(OnPreListener onPreListener) {
		this.onPreListener = onPreListener;
	}

	private OnPreListener onPreListener;

	public interface OnPreListener {
		void onListPre(List<Integer> xList);
	}

	/**
	 * 根据体重更改点颜色
	 * 
	 * @param currentWeight
	 *            当前体重
	 * @param config
	 *            目标体重等数据
	 */
	public void setPointColor(float currentWeight, User config) {
		// With a target of 60: 64.9 gives green, 54 gives blue and 66 gives orange. Exactly 55 or
		// 65 meets no branch, so the state stays as before.
		float dreamWeight = UserModel.getDreamWeight(config);
		//±5千克内：绿色；
		if (currentWeight < (dreamWeight + 5) && currentWeight >(dreamWeight - 5)) {
			pointState = GREEN;
		} 
		//如果当前体重<(目标体重 – 5千克)，则小于5千克：蓝色；
		else if (currentWeight < (dreamWeight - 5)) {
			pointState = BLUE;
		}
		//如果当前体重>(目标体重 + 5千克)，则大于5千克：橙色；
		else if (currentWeight > (dreamWeight + 5)) {
			pointState = ORANGE;
		}
		
		// The redraw is needed because the colour is read only during drawing.
		invalidate();
	}

}
