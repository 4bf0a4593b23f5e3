/*
 * Shows the user's water intake as a horizontally scrolling column chart, with one column per day
 * or one per month. updateWater loads rows from WaterDao into the Score list, rebuilds the
 * HistoryColumn inside the scroll view, scrolls to the right end once the chart is laid out, and
 * then installs the snapping touch handler. Scrolling sets index and scroll_x, which choose the
 * selected column and drive the totals and goal text in setText. Tapping a column opens a dialog
 * with that day's or month's entries. The user and setting fields must be loaded before
 * updateWater runs.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.DialogDrinkListAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Score;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.implement.HScrollViewListener;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.HistoryColumn;
import com.solrania.platform.view.MyHScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrinkingHistory extends BaseActivity implements HScrollViewListener, View.OnClickListener {
    public RelativeLayout history_layout_back;

    public RelativeLayout history_layout_right;

    public LinearLayout history_relativeLayout_bg;

    public MyHScrollView trend_rel_Scroll;

    public RelativeLayout trend_rel_column;
    private Typeface typeface;

    /**
     * Entries drawn by the chart, rebuilt by updateWater; after a rebuild it always holds at least
     * one entry, because a placeholder is added when no rows exist.
     */
    private List<Score> water = new ArrayList<Score>();


    public HistoryColumn tc;

    //登录用户的信息
    private User user;

    /**
     * Slot number under the scroll position, set by onScrollChanged; even values map to entry
     * index/2, and odd values fall between entries and cause snapping.
     */
    public int index;
    /**
     * Width of one slot; each entry spans two slots, since both the tap and the scroll mapping
     * divide the slot number by 2.
     */
    public float w;
    public float tb;
    /**
     * Raw horizontal scroll offset last reported, used for the snap remainder.
     */
    public int scroll_x;

    TextView history_water;
    TextView history_text_day;
    TextView history_text_month;
    TextView history_water_unit;

    /**
     * 0 shows daily rows and 1 monthly rows; it starts at 0, and the day and month tabs change it
     * before calling updateWater.
     */
    int dayOrMonth;
    TextView drinking_history_complete;
    TextView drinking_history_goal;
    LinearLayout drinking_history_layout_goal;
    TextView drinking_history_text_goal;
    Button drinking_history_bt_to_day;

    /**
     * Loaded in initData before updateWater, which uses its goal as the fallback value for
     * entries.
     */
    Cuptime2Setting setting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiay_history);
        typeface = CtUtils.getTypeFace(this, "DINCOND-MEDIUM.OTF");
        // initView must come first, since initData reads user.uid and the views it looked up.
        initView();
        initData();
    }

    public void initView() {
        user = User.getUserInfo(this, "HereSetWifiActivity");

        history_layout_back = (RelativeLayout) findViewById(R.id.history_layout_back);
        history_layout_right = (RelativeLayout) findViewById(R.id.history_layout_right);
        trend_rel_column = (RelativeLayout) findViewById(R.id.trend_rel_column);
        trend_rel_Scroll = (MyHScrollView) findViewById(R.id.trend_rel_Scroll);

        history_layout_back.setOnClickListener(this);
        history_layout_right.setOnClickListener(this);
        trend_rel_Scroll.setScrollViewListener(this);
        trend_rel_Scroll.setHorizontalFadingEdgeEnabled(false);

        history_water = (TextView) findViewById(R.id.history_water);
        history_text_day = (TextView) findViewById(R.id.history_text_day);
        history_text_month = (TextView) findViewById(R.id.history_text_month);
        history_text_day.setOnClickListener(this);
        history_text_month.setOnClickListener(this);


        history_water_unit = (TextView) findViewById(R.id.history_water_unit);

        drinking_history_goal = (TextView) findViewById(R.id.drinking_history_goal);
        drinking_history_complete = (TextView) findViewById(R.id.drinking_history_complete);

        drinking_history_bt_to_day = (Button) findViewById(R.id.drinking_history_bt_to_day);

        drinking_history_layout_goal = (LinearLayout) findViewById(R.id.drinking_history_layout_goal);
        drinking_history_text_goal = (TextView) findViewById(R.id.drinking_history_text_goal);

        //设置字体
        history_water.setTypeface(typeface);
        history_water_unit.setTypeface(typeface);
        drinking_history_goal.setTypeface(typeface);
        drinking_history_complete.setTypeface(typeface);

        drinking_history_bt_to_day.setOnClickListener(this);

    }

    public void initData() {

        setting = new Cuptime2Setting();
        setting.getValue(this, user.uid);

        // Needs setting to be loaded, since entries below 100 fall back to setting.goal.
        updateWater();

        tb = getResources().getDimension(R.dimen.historyscore_tb);
        w = CtUtils.size(getResources(), 24.0f, 1);
        // Consumes every event on the chart container and, on release, maps the touch x to an
        // entry and opens its detail dialog.
        trend_rel_column.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    float historyScoreTb = getResources().getDimension(R.dimen.historyscore_tb);
                    // Turns the screen x into a chart x by adding the scroll offset and removing a
                    // fixed margin of 16.7 times historyscore_tb.
                    float x = event.getRawX() + trend_rel_Scroll.getScrollX() - 16.7f * historyScoreTb;
                    // The slot count halved gives the entry: with w = 30 and x = 130, 130/30 gives
                    // 4 slots and 4/2 gives entry 2. Both steps truncate toward zero, so any x
                    // above -2w maps to entry 0.
                    int index = (int) (x / w) / 2;

                    if (index >= 0 && index < tc.list.size()) {
                        String date = water.get(index).date;
                        dialogDrinking(date);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the entry list and the chart for the current mode, then defers the scroll-to-end
     * and snapping setup until the new chart is about to draw.
     */
    public void updateWater() {
        // Stays empty for any mode other than 0 or 1, which leads to the single placeholder entry.
        ArrayList<Water> waterData = new ArrayList<Water>();
        switch (dayOrMonth) {
            case 0:
                waterData = WaterDao.queryAll(this, user.uid);
                break;
            case 1:
                waterData = WaterDao.queryAllMonth(this, user.uid);
                break;
            default:
                break;
        }
        water.clear();
        for (int i = 0; i < waterData.size(); i++) {
            Score score = new Score();
            score.date = waterData.get(i).date;
            score.drink = waterData.get(i).sum;
            // In month mode the stored sum is divided by the number of day rows in that month,
            // giving a per-day figure; 6000 over 30 day rows shows 200.
            if (dayOrMonth == 1) {
                ArrayList<Water> list = WaterDao.queryMonthDay(this, waterData.get(i).date, user.uid);
                score.drink = waterData.get(i).sum / list.size();
            }
            // Stored values below 100 are replaced by setting.goal, and the result fills both
            // percent and level.
            int goal = waterData.get(i).percent;
            if (goal < 100) {
                goal = setting.goal;
            }

            score.percent = goal;
            score.level = goal;
            water.add(score);
        }

        // With no rows, one placeholder with an empty date and zero drink keeps the chart and
        // setText working on a non-empty list.
        if (waterData.size() == 0) {
            Score score = new Score();
            score.date = "";
            score.drink = 0;
            water.add(score);
        }
        // The old chart is removed first, so switching modes does not stack charts in the
        // container.
        trend_rel_column.removeAllViews();
        tc = new HistoryColumn(this, water);
        trend_rel_column.addView(tc);
        // Runs right before the new chart is first drawn, when its width is known.
        tc.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Scrolling by the full chart width clamps at the right edge, so the latest entry
                // is shown first.
                trend_rel_Scroll.scrollTo(tc.getWidth(), 0);
                // Removed at once so the scroll and listener setup happen a single time per
                // rebuild.
                tc.getViewTreeObserver().removeOnPreDrawListener(this);
                scrollOnTouchListener();
                // Returning false cancels this draw pass, so the chart is not drawn once at the
                // old scroll position.
                return false;
            }
        });

    }


    /**
     * Builds a detail dialog for one chart entry. Day mode lists each recorded drink of that date
     * with its time, and month mode lists each day of that month with its total. The dialog
     * appears only when at least one row was found.
     */
    public void dialogDrinking(String date) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_drink_history, null);

        TextView dialog_drink_history_title = (TextView) view.findViewById(R.id.dialog_drink_history_title);
        dialog_drink_history_title.setText(date);
        dialog_drink_history_title.setTypeface(typeface);

        ListView dialog_drink_history_list = (ListView) view.findViewById(R.id.dialog_drink_history_list);

        DialogDrinkListAdapter adapter = new DialogDrinkListAdapter(this);
        switch (dayOrMonth) {
            case 0:
                Water water = WaterDao.queryWater(this, date, user.uid);
                try {
                    List<Data> data = new ArrayList<Data>();
                    // A stored record is either an object holding a data array or a bare array;
                    // the bare form is first converted using the record's date, then both become
                    // Data items.
                    if (water.waterdrink != null && !water.waterdrink.equals("")) {
                        if (water.waterdrink.contains("data")) {
                            JSONObject JObject = new JSONObject(water.waterdrink);
                            JSONArray array = JObject.getJSONArray("data");
                            data = WaterDao.transitionFormat(array);
                        } else {
                            JSONArray array = new JSONArray(water.waterdrink);
                            array = WaterDao.conversionFormat(water.date, array.toString());
                            data = WaterDao.transitionFormat(array);
                        }
                    }

                    for (int i = 0; i < data.size(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Times are formatted as HH:mm:ss; both modes fill the same date and sun
                        // keys for the adapter.
                        map.put("date", CtUtils.getDateforSeconds(data.get(i).getTime(), "HH:mm:ss"));
                        map.put("sun", data.get(i).getAmount());
                        adapter.list.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                ArrayList<Water> list1 = WaterDao.queryMonthDay(this, date, user.uid);
                for (int i = 0; i < list1.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("date", "" + list1.get(i).date);
                    map.put("sun", "" + list1.get(i).sum);
                    adapter.list.add(map);
                }
                break;
            default:
                break;
        }

        if (adapter.list.size() > 0) {
            dialog_drink_history_list.setAdapter(adapter);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_layout_back://返回
                this.finish();

                break;
            case R.id.history_layout_right://跳 转饮水趋势
                startActivity(new Intent(this, DrinkingAnalysis.class));
                break;

            case R.id.history_text_day://点击按日期
                dayOrMonth = 0;
                // Swaps the highlight between the two tabs; day mode shows the goal panel and
                // hides the goal text, and month mode does the reverse.
                history_text_day.setTextColor(0xFF0BA1E7);
                history_text_day.setBackgroundResource(R.drawable.bt_sync_day);
                history_text_month.setTextColor(0x75FFFFFF);
                history_text_month.setBackgroundColor(0x00000000);
                drinking_history_layout_goal.setVisibility(View.VISIBLE);
                drinking_history_text_goal.setVisibility(View.GONE);
                updateWater();

                break;
            case R.id.history_text_month://点击按月份
                dayOrMonth = 1;
                history_text_day.setTextColor(0x75FFFFFF);
                history_text_day.setBackgroundColor(0x00000000);
                history_text_month.setTextColor(0xFF0BA1E7);
                history_text_month.setBackgroundResource(R.drawable.bt_sync_month);
                drinking_history_layout_goal.setVisibility(View.GONE);
                drinking_history_text_goal.setVisibility(View.VISIBLE);
                updateWater();
                break;
            case R.id.drinking_history_bt_to_day://返回到当天
                // Scrolling past the end clamps to the right edge, bringing back the latest entry.
                trend_rel_Scroll.scrollTo(trend_rel_column.getWidth(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Installs snapping on the scroll view: after the finger lifts, it polls the scroll position
     * until it stops changing, then settles on a slot. It is called after each rebuild and
     * replaces any earlier touch listener, along with its handler.
     */
    public void scrollOnTouchListener() {
        trend_rel_Scroll.setOnTouchListener(new View.OnTouchListener() {
            private int lastX = 0;
            // Fixed message code that marks the snapping messages.
            private int touchEventId = -9983761;

            @SuppressLint("HandlerLeak")
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // An unchanged position since the last check means the scroll has stopped.
                        if (lastX == scroller.getScrollX()) {
                            // Scrolling has stopped: snap to the nearest column
                            if (index != 0 && index % 2 != 0) {
                                int x = (int) (scroll_x % w);
                                int x2 = (int) (w / 2);
                                int i = 0;
                                if (x >= x2) {
                                    i--;
                                } else {
                                    i++;
                                }

                                trend_rel_Scroll.smoothScrollTo((int) ((index + i) * w), 0);
                            } else {
                                // Slot 0 and even slots snap to the start of their own slot.
                                trend_rel_Scroll.smoothScrollTo((int) (index * w), 0);
                            }
                        } else {
                            // Still moving, so it checks again 1 ms later against the position
                            // just recorded.
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
                            lastX = scroller.getScrollX();
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_UP:

                        // Polling starts 5 ms after the finger lifts, with the touched scroll view
                        // carried in the message.
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);

                        break;

                    default:
                        break;
                }
                // Returning false leaves the event to the scroll view, so normal dragging and
                // flinging still work.
                return false;
            }
        });
        // Fills the header for the entry selected before any scroll event arrives.
        if (tc.list.size() > 0) {
            setText();
        }
    }

    /**
     * Shows the selected entry's amount, goal and completion through the CtUtils ml-to-oz helpers.
     */
    public void setText() {
        history_water.setText(CtUtils.mlToOZ(this, tc.list.get(tc.selected).drink));
        history_water_unit.setText(CtUtils.mlToOZUnit(this));
        String date = tc.list.get(tc.selected).date;
        // Today's entry shows the current setting.goal. Other entries show their stored value,
        // raised to setting.goal when below 100, and that replacement is written back into the
        // entry.
        if (date.equals(CtUtils.getDateToday())) {
            drinking_history_goal.setText(CtUtils.mlToOZ(this, setting.goal) + " " + CtUtils.mlToOZUnit(this));
        } else {
            if (tc.list.get(tc.selected).percent < 100) {
                tc.list.get(tc.selected).percent = setting.goal;
            }
            drinking_history_goal.setText(CtUtils.mlToOZ(this, tc.list.get(tc.selected).percent) + " " + CtUtils.mlToOZUnit(this));
        }
        drinking_history_complete.setText(CtUtils.mlToOZAndTarget(this, tc.list.get(tc.selected).drink, tc.list.get(tc.selected).percent));

    }

    @Override
    public void onScrollChanged(MyHScrollView scrollView, int x, int y, int oldx, int oldy) {
        scroll_x = x;
        index = (int) ((x + tb * 1.2f) / w);
        // Only even slots change the selection; odd slots keep the previous entry until snapping
        // moves the view.
        if (index == 0 || index % 2 == 0) {
            tc.selected = index / 2;
            // A slot just past the last entry is pulled back by one so the index stays in range.
            if (tc.selected >= tc.list.size()) {
                tc.selected = tc.selected - 1;
            }
            tc.invalidate();
            setText();
        }
    }

}
