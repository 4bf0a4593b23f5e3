/*
 * Shows steps, distance and kilocalories either for today or for a stored history date. Today's
 * figures come from the shared CardCommon.step counter and are refreshed whenever a
 * "sport_step_change" broadcast arrives. History figures come from the last stored step record for
 * the date. initData runs on every onStart and picks the mode from the arguments. The receiver is
 * registered in onViewCreated and unregistered in onDestroy.
 */
package com.solrania.platform.fragment.version2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.LocationUtils;

import java.util.List;

public class ViewPagerSportFragment extends Fragment {
  private TextView distanceTextView;
  private TextView calTextView;
  private int yesterdayStep;
  private int cal;
  private float distance;
  private User user;
  private Activity mActivity;
  private int historyStep;
  private String date = "";
  private TextView step_count;
  private LinearLayout goBackToday;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.version2_fragment_viewpager_sport, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
    IntentFilter myIntentFilter = new IntentFilter();
    myIntentFilter.addAction("sport_step_change");
    // Pairs with unregisterReceiver in onDestroy; both use the hosting activity.
    getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

  }

  private void initData() {
    user = User.getUserInfo(mActivity);
    Bundle bundle = getArguments();
    if (bundle != null) {
      date = bundle.getString("date");
      boolean isHistory = bundle.getBoolean("isHistory");
      // History mode needs both a date and isHistory; anything else shows today.
      if (date != null && isHistory) {
        setHistoryDate(date);
        // The back-to-today action is wired only in history mode; it closes the screen and
        // broadcasts state 0 so that the main pager can switch.
        goBackToday.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            getActivity().finish();
            sendReciver(0, "CHANGE_MAIN_VIEWPAGE_UI");
          }
        });
      } else {
        setTodayDate();
      }
    } else {
      setTodayDate();
    }
  }

  public void sendReciver(int state, String action) {
    Intent intent = new Intent();
    intent.setAction(action);
    intent.putExtra("state", state);
    getActivity().sendBroadcast(intent);
  }

  @Override
  public void onStart() {
    super.onStart();
    initData();
  }

  /**
   * 查询历史日期的运动数据，并设置到UI上
   */
  private void setHistoryDate(String date) {
    goBackToday.setVisibility(View.VISIBLE);
    // Uses the step value of the last record StepDao returns for that date.
    historyStep = StepDao.queryDayLastStep(mActivity, date, user).step;
    setSumDistance(historyStep);
  }

  private void setTodayDate() {
    goBackToday.setVisibility(View.GONE);
    List<Step> temp = StepDao.queryAll(mActivity, user);
    // Takes the step value of the last stored record only when there are at least two records;
    // with zero or one it stays 0. For example, three records give the third record's step.
    yesterdayStep = temp.size() > 1 ? temp.get(temp.size() - 1).step : 0;
    setSumDistance(CardCommon.step);
  }

  private void setSumDistance(int step) {
    // The sumDistance result is divided by 1000, so 1500 becomes 1.5, and the divided value is
    // shown and passed to sumKCal.
    distance = LocationUtils.sumDistance(user, step) / 1000.0F;
    distanceTextView.setText(CtUtils.formatFloatByOneToFloat(distance) + "");
    // Kilocalories are truncated to an int for display.
    cal = (int) CtUtils.sumKCal(user.uweight, distance);
    calTextView.setText(cal + "");
    step_count.setText(step + "");
  }

  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("sport_step_change")) {
        // The step text is set here and again inside setSumDistance, both from the shared counter.
        step_count.setText(CardCommon.step + "");
        setSumDistance(CardCommon.step);
      }
    }
  };

  private void initView(View view) {
    step_count = (TextView) view.findViewById(R.id.step_count);
    distanceTextView = (TextView) view.findViewById(R.id.main_fragment_distance);
    calTextView = (TextView) view.findViewById(R.id.main_fragment_cal);
    goBackToday = (LinearLayout) view.findViewById(R.id.go_back_today);
    CtUtils.setTypeFace(getActivity(), step_count);
    CtUtils.setTypeFace(getActivity(), distanceTextView);
    CtUtils.setTypeFace(getActivity(), calTextView);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters the receiver registered in onViewCreated.
    getActivity().unregisterReceiver(mBroadcastReceiver);

  }
}
