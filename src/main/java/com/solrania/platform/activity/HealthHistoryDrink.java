/*
 * Shows the user's stored daily water totals as a horizontally scrolling HistoryColumn chart and
 * prints the selected day's total in history_water. initData turns each Water row into a Score for
 * the chart. A one-shot pre-draw hook then scrolls to the chart's far right and installs the touch
 * handler. While the view scrolls, onScrollChanged maps the offset to a slot index and updates the
 * selection on even slots. After a finger lift, a handler waits for scrolling to stop and snaps an
 * odd slot onto a neighbouring even one.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Score;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.implement.HScrollViewListener;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.HistoryColumn;
import com.solrania.platform.view.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史喝水记录,color圆点为手指划动位置
 */
public class HealthHistoryDrink extends BaseActivity implements HScrollViewListener, View.OnClickListener{
	public RelativeLayout trend_rel_column;
	public MyHScrollView trend_rel_Scroll;
	public HistoryColumn tc;
	/**
	 * Latest horizontal offset and slot index from onScrollChanged; the snap handler reads both
	 * once scrolling has stopped.
	 */
	public int scroll_x;
	public int index;
	public float tb;
	public LinearLayout history_relativeLayout_bg;
	public RelativeLayout history_layout_back;
	TextView history_water;
	private User user;
	/**
	 * Width of one slot in pixels; the selection maps even slot 2c to chart column c.
	 */
	public float w;
    private List<Score> water = new ArrayList<Score>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiay_history);
        // initView must run first, because it loads user, whose uid initData queries.
        initView();
        initData();
    }
    
    public void initView(){
    	user = User.getUserInfo(this, "HereSetWifiActivity");
    	trend_rel_column = (RelativeLayout) findViewById(R.id.trend_rel_column);
    	trend_rel_Scroll = (MyHScrollView) findViewById(R.id.trend_rel_Scroll);
    	trend_rel_Scroll.setScrollViewListener(this);
    	trend_rel_Scroll.setHorizontalFadingEdgeEnabled(false);
		history_water = (TextView) findViewById(R.id.history_water);
		WaterDao.queryAllMonth(this, user.uid);
    }
    
	public void initData() {
		ArrayList<Water> waterData = WaterDao.queryAll(this, user.uid);
		for (int i = 0; i < waterData.size(); i++) {
			Score s = new Score();
			s.date = waterData.get(i).date;
			s.drink = waterData.get(i).sum;
			s.level = 2;
			water.add(s);
		}
		tb = this.getResources().getDimension(R.dimen.historyscore_tb);
		trend_rel_column.removeAllViews();
		tc = new HistoryColumn(this, water);
		trend_rel_column.addView(tc);
		w = CtUtils.size(getResources(), 24.0f, 1);
		// Runs only before the chart's first draw, when its width is known. Removing the listener
		// keeps later frames from scrolling back, and returning false cancels this one draw pass.
		tc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				trend_rel_Scroll.scrollTo(tc.getWidth(), 0);
				tc.getViewTreeObserver().removeOnPreDrawListener(this);
				scrollOnTouchListener();
				return false;
			}
		});
	}

    @Override
    public void onClick(View v) {
    }
    
	public void scrollOnTouchListener() {
		trend_rel_Scroll.setOnTouchListener(new View.OnTouchListener() {
			private int lastX = 0;
			// Tags the polling messages so handleMessage ignores any other what value.
			private int touchEventId = -9983761;
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scrollView = (View) msg.obj;
					// Keeps polling until getScrollX reads the same on two checks in a row, then
					// snaps.
					if (msg.what == touchEventId) {
						// Scroll has stopped. An odd index lies between two columns, so it is
						// pushed to a neighbour: with w = 48, index 3 and scroll_x = 150, m = 6 is
						// under n = 24, k becomes +1 and the view goes to 4 * 48 = 192.
						if (lastX == scrollView.getScrollX()) {
							if (index != 0 && index % 2 != 0) {
								int m = (int) (scroll_x % w);
								int n = (int) (w / 2);
								int k = 0;
								if (m >= n) {
									k--;
								} else {
									k++;
								}
								trend_rel_Scroll.smoothScrollTo((int) ((index + k) * w), 0);
							} else {
								trend_rel_Scroll.smoothScrollTo((int) (index * w), 0);
							}
						} else {
							// Still moving: record this offset and check again in 1 ms.
							handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scrollView), 1);
							lastX = scrollView.getScrollX();
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The first check comes 5 ms after the lift; returning false lets the scroll
					// view handle the touch itself.
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
					break;
				}
				return false;
			}
		});
		// Shows the total for whichever column is selected when the listener is installed.
		history_water.setText(tc.list.get(tc.selected).drink + "");
	}

	@Override
	public void onScrollChanged(MyHScrollView scrollView, int x, int y, int oldx, int oldy) {
		scroll_x = x;
		// Adds 1.2 times tb to the offset before dividing by the slot width. With tb = 10 and w =
		// 48, x = 100 gives (100 + 12) / 48 = 2, an even slot, so column 1 is selected and
		// redrawn.
		index = (int) ((x + tb * 1.2f) / w);
		if (index == 0 || index % 2 == 0) {
			tc.selected = index / 2;
			tc.invalidate();
			history_water.setText(tc.list.get(tc.selected).drink + "");
		}
	}
}
