/*
 * Shows one day's activity summary: a SportCircle progress dial, a header with calorie, step and
 * distance tabs, and a list of TimeLine entries fed to a SportAdapter. onCreate builds the views,
 * then a chain of two one-shot pre-draw listeners measures the header after layout and simulates a
 * click on the tab matching CardCommon.circleState. That click moves the arrow, recolors the tabs
 * and calls setData, which fills the numbers and the circle from CardCommon's counters for today
 * or from StepDao for other dates. Scrolling the list shrinks and fades the circle, and tapping an
 * entry opens SportAMapActivity for it. CardCommon's static fields are shared state that this
 * screen both reads and writes.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.SportAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.SportCircle;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CardSport extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Runs on the main thread: what 35 updates one adapter row in place from the "index" and
     * "content" values, and what 36 rebuilds the shared list and resets the adapter with it; any
     * other what value falls through to default.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 35:
                    // 刷新列表
                    Bundle data = msg.getData();
                    if (data != null) {
                        // Bundle.getInt returns 0 when "index" is absent, so a message without it
                        // updates row 0.
                        int index = data.getInt("index");
                        String value = data.getString("content");
                        adapter.updateLocation(index, value);
                    }
                    break;
                case 36:
                    getData();
                    adapter.resetList(list);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Day being shown, taken from the "date" extra; setData compares it with
     * CtUtils.getDateToday() to choose between live counters and stored records, and onItemClick
     * forwards it to the map screen.
     */
    private String date;
    private ImageView sportSelectArrow;
    // 布局
    private LinearLayout sportSelectLayout, sportSelectLayoutCal,
            sportSelectLayoutStep, sportSelectLayoutDistance;
    // 卡路里
    private TextView sportSelectDescribeCal, sportSelectDataCal,
            sportSelectUnitCal;
    // 步数
    private TextView sportSelectDescribeStep, sportSelectDataStep,
            sportSelectUnitStep;
    // 距离
    private TextView sportSelectDescribeDistance, sportSelectDataDistance,
            sportSelectUnitDistance;

    private ListView listView;
    private Button sport_target;
    private Button sport_bt_back;
    // 圆形表
    private SportCircle sportCircle;
    // listview 头部
    private View headView;
    /**
     * Bar whose height onScroll grows from whHeight as the list scrolls.
     */
    private TextView white_bc;
    // 运动用的适配器
    private SportAdapter adapter;
    // 图标
    private ImageView icon_cal, icon_step, icon_distance;
    private User user;
    /**
     * Timeline rows for the day, created anew in each onCreate and handed to the adapter; message
     * 36 pushes it to the adapter again.
     */
    public static List<TimeLine> list;
    /**
     * Pixel size of R.dimen.tb; setArrowPostion adds 0.7 of it to the arrow's Y.
     */
    private double dp;

    /**
     * Arrow size and header Y, captured in getArrowPostion once layout has happened; they stay 0
     * until then.
     */
    private int arrowWith;
    private int arrowheight;
    private float sportSelectLayoutY;
    private LayoutInflater inflater;
    private TextView sport_text_title;
    // 用来判断指示器的位置
    private float x1, x2, x3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_sport);
        dp = getResources().getDimension(R.dimen.tb);
        user = User.getUserInfo(this);
        list = new ArrayList<TimeLine>();
        initView();
        setListener();
        // The "date" extra drives the data, while initView reads a separate "dateText" extra only
        // for the title.
        date = getIntent().getStringExtra("date");
        groupCoordinates();
        getData();
        adapter = new SportAdapter(this, listView);
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Fires once after the first layout and only then registers the header listener in
        // getArrowPostion; it removes itself so later frames add no more listeners, and returning
        // false cancels this drawing pass.
        sportCircle.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        getArrowPostion();
                        sportCircle.getViewTreeObserver()
                                .removeOnPreDrawListener(this);

                        return false;
                    }
                });

    }

    private void groupCoordinates() {
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    // 获得运动数据

    private void getData() {
    }

    public void initView() {
        sport_text_title = (TextView) findViewById(R.id.sport_text_title);
        white_bc = (TextView) findViewById(R.id.white_bc);
        sport_bt_back = (Button) findViewById(R.id.sport_bt_back);
        sport_bt_back.setOnClickListener(this);
        sport_target = (Button) findViewById(R.id.sport_target);
        sport_target.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.sport_list);
        sportCircle = (SportCircle) findViewById(R.id.sport_circle);
        // The header is inflated without a parent and added as a non-selectable list header, so
        // adapter indexes are list positions minus one, as onItemClick relies on.
        headView = LayoutInflater.from(this).inflate(
                R.layout.listview_sport_header, null);
        headView.setBackgroundColor(Color.alpha(0xffffffff));
        listView.addHeaderView(headView, null, false);
        sportSelectArrow = (ImageView) headView
                .findViewById(R.id.sport_select_arrow);
        sportSelectLayout = (LinearLayout) headView
                .findViewById(R.id.sport_select_layout);
        sportSelectLayoutCal = (LinearLayout) headView
                .findViewById(R.id.sport_select_layout_cal);
        sportSelectLayoutStep = (LinearLayout) headView
                .findViewById(R.id.sport_select_layout_step);
        sportSelectLayoutDistance = (LinearLayout) headView
                .findViewById(R.id.sport_select_layout_distance);
        sportSelectDescribeCal = (TextView) headView
                .findViewById(R.id.sport_select_describe_cal);
        sportSelectDataCal = (TextView) headView
                .findViewById(R.id.sport_select_data_cal);
        sportSelectUnitCal = (TextView) headView
                .findViewById(R.id.sport_select_unit_cal);
        icon_cal = (ImageView) headView.findViewById(R.id.icon_cal);
        sportSelectDescribeStep = (TextView) headView
                .findViewById(R.id.sport_select_describe_step);
        sportSelectDataStep = (TextView) headView
                .findViewById(R.id.sport_select_data_step);
        sportSelectUnitStep = (TextView) headView
                .findViewById(R.id.sport_select_unit_step);
        icon_step = (ImageView) headView.findViewById(R.id.icon_step);
        sportSelectDescribeDistance = (TextView) headView
                .findViewById(R.id.sport_select_describe_distance);
        sportSelectDataDistance = (TextView) headView
                .findViewById(R.id.sport_select_data_distance);
        sportSelectUnitDistance = (TextView) headView
                .findViewById(R.id.sport_select_unit_distance);
        icon_distance = (ImageView) headView.findViewById(R.id.icon_distance);

        // Resting values for onScroll: marginTop is the circle's base translation and whHeight the
        // white bar's base height.
        marginTop = getResources().getDimension(R.dimen.header_height);
        whHeight = getResources().getDimension(R.dimen.white_bc_top);
        String date = getIntent().getStringExtra("dateText");
        String sport = getString(R.string.card_text_movement);
        sport_text_title.setText(date + " " + sport);
    }

    public void setListener() {
        sportSelectLayoutCal.setOnClickListener(this);
        sportSelectLayoutStep.setOnClickListener(this);
        sportSelectLayoutDistance.setOnClickListener(this);
        // Scroll events drive the circle's shrink-and-fade in onScroll.
        listView.setOnScrollListener(this);
    }

    /**
     * Highlights the tab whose id matches the given view and gives the other two the opposite
     * state; callers pass true, so exactly one tab ends up highlighted. A view with any other id
     * changes nothing.
     */
    private void setColor(boolean isSelected, View id) {

        switch (id.getId()) {
            case R.id.sport_select_layout_cal:
                setCalTextColor(isSelected);
                setStepTextColor(!isSelected);
                setDistanceTextColor(!isSelected);
                break;
            case R.id.sport_select_layout_step:
                setCalTextColor(!isSelected);
                setStepTextColor(isSelected);
                setDistanceTextColor(!isSelected);
                break;
            case R.id.sport_select_layout_distance:
                setCalTextColor(!isSelected);
                setStepTextColor(!isSelected);
                setDistanceTextColor(isSelected);
                break;

        }
    }

    /**
     * Switches the calorie tab's three texts between the normal and selected colors and its icon
     * between the plain and _p drawables; the step and distance versions below do the same for
     * their tabs.
     */
    private void setCalTextColor(boolean isSelected) {
        if (!isSelected) {
            sportSelectDescribeCal.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            sportSelectDataCal.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            sportSelectUnitCal.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            icon_cal.setImageResource(R.drawable.icon_cal_head);
        } else {
            sportSelectDescribeCal.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            sportSelectDataCal.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            sportSelectUnitCal.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            icon_cal.setImageResource(R.drawable.icon_cal_head_p);
        }
    }

    private void setStepTextColor(boolean isSelected) {
        if (!isSelected) {
            sportSelectDescribeStep.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            sportSelectDataStep.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            sportSelectUnitStep.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            icon_step.setImageResource(R.drawable.icon_step_head);
        } else {
            sportSelectDescribeStep.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            sportSelectDataStep.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            sportSelectUnitStep.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            icon_step.setImageResource(R.drawable.icon_step_head_p);
        }
    }

    private void setDistanceTextColor(boolean isSelected) {
        if (!isSelected) {
            sportSelectDescribeDistance.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            sportSelectDataDistance.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            sportSelectUnitDistance.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_normal));
            icon_distance.setImageResource(R.drawable.icon_distance_head);
        } else {
            sportSelectDescribeDistance.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            sportSelectDataDistance.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            sportSelectUnitDistance.setTextColor(getResources().getColor(
                    R.color.sport_select_text_color_selected));
            icon_distance.setImageResource(R.drawable.icon_distance_head_p);
        }
    }

    /**
     * Waits for a pre-draw of the step tab so widths are read after the header is measured, stores
     * the tab centres, arrow size and header Y, then clicks the tab for CardCommon.circleState so
     * onClick places the arrow. The coordinates must be stored before callOnClick, or the arrow is
     * placed from zeros.
     */
    public void getArrowPostion() {

        sportSelectLayoutStep.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int with = sportSelectLayout.getWidth();
                        // Example for a header 900 px wide whose calorie tab is 300 px: x1 = 900 /
                        // 3 / 2 = 150, x2 = 450, x3 = 900 - 150 = 750. x2 uses integer division,
                        // so a width of 901 also gives 450.
                        x1 = with / 3.0f / 2.0f;
                        x2 = with / 2;
                        x3 = with - sportSelectLayoutCal.getWidth() / 2;
                        arrowWith = sportSelectArrow.getWidth();
                        arrowheight = sportSelectArrow.getHeight();
                        sportSelectLayoutY = sportSelectLayout.getY();

                        // circleState 0, 1 and 2 select the step, calorie and distance tabs; any
                        // other value clicks no tab, so the arrow, colors and circle stay unset.
                        if (CardCommon.circleState == 0) {
                            sportSelectLayoutStep.callOnClick();
                        } else if (CardCommon.circleState == 1) {
                            sportSelectLayoutCal.callOnClick();
                        } else if (CardCommon.circleState == 2) {
                            sportSelectLayoutDistance.callOnClick();
                        }
                        sportSelectLayoutStep.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        return false;
                    }
                });
    }

    /**
     * Positions 0, 1 and 2 are the calorie, step and distance tabs, an order that differs from
     * circleState, where 0 is step. Example: an arrow 40 px wide with x2 = 450 gives X = 430. Any
     * other position keeps the current X but still resets Y.
     */
    public void setArrowPostion(int position) {
        switch (position) {
            case 0:
                sportSelectArrow.setX(x1 - arrowWith / 2);

                break;
            case 1:
                sportSelectArrow.setX(x2 - arrowWith / 2);

                break;
            case 2:
                sportSelectArrow.setX(x3 - arrowWith / 2);

                break;

        }
        // 重新绘制arrow的位置
        sportSelectArrow.setY((int) ((sportSelectLayoutY - arrowheight) + dp
                * 0.7));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sport_bt_back:
                finish();
                break;
            case R.id.sport_target:
                // Request code 0 is the one onActivityResult matches to refresh the data.
                Intent intent = new Intent(this, SportTargetSetActivity.class);
                startActivityForResult(intent, 0);

                break;
            case R.id.sport_select_layout_cal:// 显示卡路里的切换
                // circleState must be set before setSumDistance, because setData picks the target
                // and value from it; the step and distance branches set it later, but still before
                // that call.
                CardCommon.circleState = 1;
                sportCircle.resetChangeArc();
                mHandler.sendEmptyMessageDelayed(0, 0);
                // This branch also runs from callOnClick in getArrowPostion, so the first data
                // fill happens there.
                setSumDistance();
                setArrowPostion(0);
                setColor(true, sportSelectLayoutCal);
                break;
            case R.id.sport_select_layout_step:// 显示步数的切换
                sportCircle.resetChangeArc();
                mHandler.sendEmptyMessageDelayed(0, 0);
                setArrowPostion(1);
                setColor(true, sportSelectLayoutStep);
                CardCommon.circleState = 0;
                setSumDistance();
                break;
            case R.id.sport_select_layout_distance:// 显示距离的切换

                sportCircle.resetChangeArc();
                mHandler.sendEmptyMessageDelayed(0, 0);
                setArrowPostion(2);
                setColor(true, sportSelectLayoutDistance);
                CardCommon.circleState = 2;
                setSumDistance();
                break;
        }
    }

    /**
     * Scroll offset at which onScroll's scale reaches 0.
     */
    private float scaleOffset = -850.5f;
    private float marginTop;
    private float whHeight;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        int headHeight = (int) getResources()
                .getDimension(R.dimen.header_height);
        // listTop falls as the header scrolls up and drives every value below.
        int listTop = headView.getTop() - headHeight;

        // 滑到头就不用再计算了
        float s = (1 - listTop / scaleOffset);
        if (s < 0) {
            return;
        }
        // Fades faster than it scales: listTop -325.25 gives alpha 1 - 0.5 = 0.5.
        float alpha = (1 - listTop / (-650.5f));

        // The circle moves at 1/3.5 of the scroll: listTop -350 gives marginTop - 100.
        sportCircle.setTranslationY(marginTop + listTop / 3.5f);
        sportCircle.setScaleX(s);
        sportCircle.setScaleY(s);
        sportCircle.setAlpha(alpha);

        // 里圈扩大
        (white_bc.getLayoutParams()).height = (int) (whHeight - listTop);
        white_bc.setLayoutParams(white_bc.getLayoutParams());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    // 打开单条运动数据的地图

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 skips the header view at list position 0.
        TimeLine tl = (TimeLine) adapter.getItem(position - 1);
        // Entries whose getMoveOrStop() is 4 open nothing; the rest open the map with the date and
        // adapter index packed in a Bundle under "bundle".
        if (tl.getMoveOrStop() != 4) {
            Intent intent = new Intent(this, SportAMapActivity.class);
            Bundle b = new Bundle();
            b.putString("date", date);
            b.putInt("index", position - 1);
            intent.putExtra("bundle", b);
            startActivity(intent);
        }
    }

    @Override
    public void onReceive(int state, Packet packet) {
        super.onReceive(state, packet);
        // Only this packet state refreshes the numbers; every other state is handled by
        // BaseActivity alone.
        if (state == 268435456) {
            setSumDistance();
        }
    }

    /**
     * 设置总数据
     */
    private void setSumDistance() {
        // Delegates entirely to setData.
        setData();
    }

    /**
     * 设置数据
     */
    private void setData() {

        // For today the values come from CardCommon.step, and distance and cal are recomputed from
        // it and written back to CardCommon.
        if (this.date.equals(CtUtils.getDateToday())) {
            // Example: 5000 steps give 5000 × 0.6 / 1000 = 3.0, passed through formatFloatByOne
            // and parsed back; with uweight 60, cal = (int)(60 × 3.0 × 1.036) = (int)186.48 = 186.
            CardCommon.distance = Float.parseFloat(CtUtils
                    .formatFloatByOne((CardCommon.step * 0.6f) / 1000));
            CardCommon.cal = (int) (user.uweight * CardCommon.distance * 1.036);
            // If circleState is outside 0 to 2, the circle gets a target and value of 0.
            float target = 0, data = 0;
            if (CardCommon.circleState == 1) {
                target = CardCommon.targetCal;
                data = CardCommon.cal;

            } else if (CardCommon.circleState == 0) {
                target = CardCommon.targetStep;
                data = CardCommon.step;
            } else if (CardCommon.circleState == 2) {
                target = CardCommon.targetDistance;
                data = CardCommon.distance;
            }
            sportCircle.setTarget(target, data, CardCommon.circleState);
            sportSelectDataCal.setText(CardCommon.cal + "");
            sportSelectDataDistance.setText(CtUtils
                    .formatFloatByOne((CardCommon.distance)));
            sportSelectDataStep.setText(CardCommon.step + "");
        } else {
            // Any other date uses the last stored Step for that date and user; its distance and
            // calories overwrite CardCommon.distance and CardCommon.cal.
            Step step = StepDao.queryDayLastStep(this, this.date, user);

            CardCommon.distance = step.distance;
            CardCommon.cal = step.getCalories();
            if (CardCommon.circleState == 1) {
                sportCircle.setTarget(CardCommon.targetCal,
                        step.getCalories(), CardCommon.circleState);
            } else if (CardCommon.circleState == 0) {
                sportCircle.setTarget(CardCommon.targetStep, step.step,
                        CardCommon.circleState);
            } else if (CardCommon.circleState == 2) {
                sportCircle.setTarget(CardCommon.targetDistance,
                        step.distance, CardCommon.circleState);
            }
            sportSelectDataCal.setText(step.getCalories() + "");
            sportSelectDataDistance.setText(CtUtils
                    .formatFloatByOne((step.distance)));
            sportSelectDataStep.setText(step.step + "");
        }

    }

    // 返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the target screen started with code 0 runs setData,
        // rebuilding the circle against the current CardCommon targets.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    setData();
                    break;
                default:
                    break;
            }

        }
    }

}
