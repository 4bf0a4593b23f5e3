/*
 * Shows a horizontally scrolling column chart of daily history for one of three categories: steps
 * (type 0), weight (1) or water (2). Records for all three are loaded once from StepDao,
 * PhysicalDao and WaterDao into Score lists, and initList swaps icons, title, arrows and the
 * HistoryColumn for the chosen one. The scroll position is turned into a column index, releasing
 * the finger snaps to the nearest column, and the selected entry's value is shown. The button
 * either returns today's category to the caller or opens the per-category detail activity for the
 * selected date, finishing itself when that activity reports RESULT_OK.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.Score;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.implement.HScrollViewListener;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.HistoryColumn;
import com.solrania.platform.view.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class History extends BaseActivity implements HScrollViewListener,
		View.OnClickListener {

	/**
	 * Pixel width of one chart slot, 20 dip converted by CtUtils.size in initView; even slots
	 * select a column, odd slots select nothing.
	 */
	public int w;
	private TextView history_text_icon;
	private Button history_btn;
	private TextView history_text_unit, history_text_other,
			history_text_value, main_title, history_opint;
	private int type = 0;
	private String unit = "";
	public MyHScrollView trend_rel_Scroll;
	public HistoryColumn tc;
	public RelativeLayout trend_rel_column, history_layout_back;
	public LinearLayout history_relativeLayout_bg;
	public int index, scroll_x;
	private Button history_bt_left, history_bt_right;
	/**
	 * Offset read from the historyscore_tb dimension and added to the scroll x before dividing by
	 * w.
	 */
	public float tb;
	private User user;
	private List<Score> calories = new ArrayList<Score>();
	private List<Score> weight = new ArrayList<Score>();
	private List<Score> water = new ArrayList<Score>();

	/**
	 * Which categories the arrows can reach, indexed by type: steps always, weight when haveLemon
	 * or haveHere is set, water when haveCuptime is set.
	 */
	boolean[] isbool = new boolean[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiay_history);
		init();
		initData();
	}

	public void init() {
		type = getIntent().getIntExtra("type", 0);
		isbool[0] = true;
		boolean haveLemon = CtUtils.getBoolean(this, "haveLemon");
		boolean haveHere = CtUtils.getBoolean(this, "haveHere");
		if (haveLemon || haveHere) {
			isbool[1] = true;
		}
		isbool[2] = CtUtils.getBoolean(this, "haveCuptime");
		history_layout_back = (RelativeLayout) findViewById(R.id.history_layout_back);
		history_layout_back.setOnClickListener(this);
		history_relativeLayout_bg = (LinearLayout) findViewById(R.id.history_relativeLayout_bg);
		main_title = (TextView) findViewById(R.id.main_title);
		history_opint = (TextView) findViewById(R.id.history_opint);
		history_text_icon = (TextView) findViewById(R.id.history_text_icon);
		history_btn = (Button) findViewById(R.id.history_btn);
		history_text_unit = (TextView) findViewById(R.id.history_text_unit);
		history_text_value = (TextView) findViewById(R.id.history_text_value);
		history_text_other = (TextView) findViewById(R.id.history_text_other);

		history_bt_left = (Button) findViewById(R.id.history_bt_left);
		history_bt_right = (Button) findViewById(R.id.history_bt_right);
		history_bt_left.setOnClickListener(this);
		history_bt_right.setOnClickListener(this);
		history_btn.setOnClickListener(this);
		trend_rel_column = (RelativeLayout) findViewById(R.id.trend_rel_column);
		trend_rel_Scroll = (MyHScrollView) findViewById(R.id.trend_rel_Scroll);
		trend_rel_Scroll.setScrollViewListener(this);
		trend_rel_Scroll.setHorizontalFadingEdgeEnabled(false);

		CtUtils.setTypeFace(this, history_text_value);
		CtUtils.setTypeFace(this, history_text_other);
	}

	public void initData() {
		user = User.getUserInfo(this);
		// Each record's displayed quantity goes into Score.drink (steps here, the truncated weight
		// below, the daily sum for water), and level is set to the type the screen opened with,
		// for all three lists.
		List<Step> caloriesData = StepDao.queryAll(this, user);
		for (int i = 0; i < caloriesData.size(); i++) {
			Score s = new Score();
			s.date = caloriesData.get(i).date;
			s.drink = caloriesData.get(i).step;
			s.level = type;
			calories.add(s);
		}
		ArrayList<Physical> weightData = PhysicalDao.queryAll(this,
				user.uid);
		for (int i = 0; i < weightData.size(); i++) {
			Score s = new Score();
			s.date = weightData.get(i).date;
			// The exact float stays in Score.weight, which setTextValue shows, while drink gets it
			// truncated, e.g. 65.8 becomes 65.
			s.drink = (int) weightData.get(i).weight;
			s.weight = weightData.get(i).weight;
			s.bmi = weightData.get(i).bmi;
			s.level = type;
			weight.add(s);
		}
		ArrayList<Water> waterData = WaterDao.queryAll(this, user.uid);
		for (int i = 0; i < waterData.size(); i++) {
			Score s = new Score();
			s.date = waterData.get(i).date;
			s.drink = waterData.get(i).sum;
			s.level = type;
			water.add(s);
		}
		initList(type);
	}

	public void initList(int type) {
		switch (type) {
		case 0:
			unit = getString(R.string.main_fragment_sport_step);
			history_text_icon
					.setBackgroundResource(R.drawable.health_history_icon_motion);
			history_relativeLayout_bg
					.setBackgroundResource(R.drawable.version2_bc_sport);
			main_title.setText(getString(R.string.history_sport));
			history_opint
					.setBackgroundResource(R.drawable.health_history_opint_motion);
			history_bt_left.setVisibility(Button.GONE);
			history_bt_right.setVisibility(Button.VISIBLE);
			initView(calories);
			break;
		case 1:
			unit = getString(R.string.main_fragment_sport_weight);
			history_text_icon
					.setBackgroundResource(R.drawable.health_history_icon_constitution);
			history_relativeLayout_bg
					.setBackgroundResource(R.drawable.version2_bc_weight);
			main_title.setText(getString(R.string.history_weight));
			history_opint
					.setBackgroundResource(R.drawable.health_history_opint_constitution);
			history_bt_left.setVisibility(Button.VISIBLE);
			history_bt_right.setVisibility(Button.VISIBLE);
			initView(weight);
			break;
		case 2:
			unit = getString(R.string.main_fragment_sport_water);
			history_text_icon
					.setBackgroundResource(R.drawable.health_history_icon_drinking);
			history_relativeLayout_bg
					.setBackgroundResource(R.drawable.version2_bc_drink);
			main_title.setText(getString(R.string.history_water));
			history_opint
					.setBackgroundResource(R.drawable.health_history_opint_drinking);
			history_bt_left.setVisibility(Button.VISIBLE);
			history_bt_right.setVisibility(Button.GONE);
			initView(water);
			break;
		default:
			break;
		}
	}

	public void initView(List<Score> list) {
		history_text_unit.setText(new StringBuilder(String.valueOf(unit))
				.toString());
		history_text_value.setText("0");
		tb = getResources().getDimension(R.dimen.historyscore_tb);
		// Drops the previous chart before adding a new HistoryColumn, so switching category
		// replaces the columns instead of stacking them.
		trend_rel_column.removeAllViews();
		tc = new HistoryColumn(this, list);
		trend_rel_column.addView(tc);
		w = (int) CtUtils.size(getResources(), 20,
				TypedValue.COMPLEX_UNIT_DIP);
		// Runs once, just before the new chart is first drawn and its width is known: it scrolls
		// to x equal to the chart width, toward its right end, removes itself and only then
		// attaches the touch listener; returning false cancels that one drawing pass.
		tc.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						trend_rel_Scroll.scrollTo(tc.getWidth(), 0);
						tc.getViewTreeObserver().removeOnPreDrawListener(this);
						scrollOnTouchListener();
						return false;
					}
				});
	}

	public void scrollOnTouchListener() {
		trend_rel_Scroll.setOnTouchListener(new View.OnTouchListener() {

			private int lastX = 0;

			// Message code shared by onTouch and the handler; only messages with this what value
			// are processed.
			private int touchEventId = -9983761;

			// snaps the scroll position to a column once scrolling has stopped
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Snaps once getScrollX matches the value from the previous check.
						// Otherwise it checks again 1 ms later.
						if (lastX == scroller.getScrollX()) {
							// An odd slot selects no column, so it moves one slot toward the
							// closer even slot. With w = 40 and tb = 0: scroll_x = 50 gives index
							// 1, 50 % 40 = 10 is under 20, n = -1 and it snaps to 0; scroll_x = 70
							// gives 70 % 40 = 30, n = 1 and a snap to 80.
							if (index != 0 && index % 2 != 0) {
								int distance = scroll_x % w;
								int distance2 = w / 2;
								int n = 0;
								if (distance >= distance2) {
									n++;
								} else {
									n--;
								}
								trend_rel_Scroll.smoothScrollTo((index + n) * w,
										0);
							} else {
								// An even slot already is a column, so it aligns exactly to index
								// * w.
								trend_rel_Scroll.smoothScrollTo(index * w, 0);
							}
						} else {
							// lastX starts at 0, so the first check after a release usually
							// reschedules even when the scroll has already stopped.
							handler.sendMessageDelayed(
									handler.obtainMessage(touchEventId, scroller),
									1);
							lastX = scroller.getScrollX();
						}
					}
				}

			};

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Only a finger release starts the snap check, 5 ms later; returning false
					// leaves the touch itself to the scroll view.
					handler.sendMessageDelayed(
							handler.obtainMessage(touchEventId, view), 5);

					break;

				default:
					break;
				}
				return false;
			}
		});
		setTextValue();
	}

	@Override
	public void onScrollChanged(MyHScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		scroll_x = x;
		// Maps the offset to a slot and the slot to a column: even slot k selects column k / 2,
		// odd slots select -1. With w = 40 and tb = 10, x = 85 gives 95 / 40 = 2 and column 1,
		// while x = 50 gives slot 1 and no selection.
		index = (int) ((x + tb * 1f) / w);
		if (index != 0 && index % 2 != 0) {
			tc.selected = -1;
			tc.invalidate();
		} else {
			tc.selected = index / 2;
			tc.invalidate();
			setTextValue();
		}
	}

	/**
	 * Reads the entry at tc.selected from the chart's own list; weight shows the stored float plus
	 * a BMI recomputed from it and the user's height, not the bmi copied into Score.
	 */
	public void setTextValue() {
		if (tc.list.size() != 0) {
			switch (type) {
			case 0:
				history_text_value.setText(tc.list.get(tc.selected).drink + "");
				history_text_other.setText("");
				break;
			case 1:
				history_text_value
						.setText(tc.list.get(tc.selected).weight + "");
				float bmi = CtUtils.calculateBmi(
						tc.list.get(tc.selected).weight, user.uheight);
				System.out.println("bmi: " + bmi);
				history_text_other.setText("bmi: " + bmi);
				break;
			case 2:
				history_text_value.setText(tc.list.get(tc.selected).drink + "");
				history_text_other.setText("");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_layout_back:
			finish();
			break;
		case R.id.history_btn:
			// Needs data and a selected column; today's date returns to the caller with the
			// category in the state extra, and any other date opens that category's detail screen
			// under request code 1000.
			if (tc.list.size() != 0 && tc.selected >= 0) {
				String date = tc.list.get(tc.selected).date;
				if (date.equals(CtUtils.getDateToday())) {
					Intent intent = new Intent();
					intent.putExtra("state", type);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent2 = null;
					switch (type) {
					case 0:
						intent2 = new Intent(this, HistorySportActivity.class);
						break;
					case 1:
						intent2 = new Intent(this, HistoryWeightActivity.class);
						break;
					case 2:
						intent2 = new Intent(this, HistoryDrinkActivity.class);
						break;
					}
					intent2.putExtra("date", date);
					startActivityForResult(intent2, 1000);
				}
			}
			break;
		case R.id.history_bt_left:
			// Searches downward from the current type for the nearest enabled category other than
			// itself; since isbool[0] is always true, from 1 or 2 it always lands somewhere, e.g.
			// type 2 with weight disabled goes to 0.
			if (type != 0) {
				int temp = type;
				for (int i = type; i >= 0; i--) {
					if (isbool[i] && i != temp) {
						type = i;
						initList(type);
						break;
					}
				}
			}
			break;
		case R.id.history_bt_right:
			// Searches upward the same way; if no higher category is enabled, type stays unchanged
			// and nothing is redrawn.
			if (type != 2) {
				int temp = type;
				for (int i = type; i < isbool.length; i++) {
					if (isbool[i] && i != temp) {
						type = i;
						initList(type);
						break;
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail activities return RESULT_OK from finish unless their back control was used,
		// so closing one that way closes this screen too.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			finish();
		}
	}

}
