/*
 * Lets the user pick a start and end time of day on four cyclic wheels, then either hands the
 * range back to the caller or sends it to the device. onCreate parses the incoming wb_time extra
 * into the four hour and minute fields before positioning the wheels, and onChanged keeps those
 * fields in step as the wheels turn. On save the range is checked. Depending on the type extra, it
 * is then returned directly or sent by weibo_switch, and that command's reply in onReceive returns
 * the times as formatted strings.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.wheelview.NumericWheelAdapter;
import com.solrania.platform.wheelview.OnWheelChangedListener;
import com.solrania.platform.wheelview.WheelView;

import java.util.HashMap;

/**
 * 
 * Here 微博开启时段设置 <br/>
 * 
 */
public class HereSetWeiboTime extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	private int startHour, startMinutes, endHour, endMinutes;
	/**
	 * Start and end as minutes since midnight, computed on save.
	 */
	private int start, end;
	private WheelView startTimeHour, startTimeMinutes, endTimeHour, endTimeMinutes;
	private LinearLayout startContent, endContent;
	private Button btStart, btEnd;
	private TextView save;
	private RelativeLayout back;
	private String wbTime;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_here_set_weibo);
		wbTime = getIntent().getStringExtra("wb_time");
		type = getIntent().getStringExtra("type");
		handleTime();
		startTimeHour = (WheelView) findViewById(R.id.start_time_hour);
		startTimeMinutes = (WheelView) findViewById(R.id.start_time_minutes);
		endTimeHour = (WheelView) findViewById(R.id.end_time_hour);
		endTimeMinutes = (WheelView) findViewById(R.id.end_time_minutes);
		startContent = (LinearLayout) findViewById(R.id.start_content);
		endContent = (LinearLayout) findViewById(R.id.end_content);
		btStart = (Button) findViewById(R.id.bt_start);
		btEnd = (Button) findViewById(R.id.bt_end);
		save = (TextView) findViewById(R.id.main_title_right);
		back = (RelativeLayout) findViewById(R.id.here_set_layout_back);

		// 设置可循环
		startTimeHour.setCyclic(true);
		startTimeMinutes.setCyclic(true);
		endTimeHour.setCyclic(true);
		endTimeMinutes.setCyclic(true);
		startTimeHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		startTimeMinutes.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		endTimeHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		endTimeMinutes.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

		// The wheels are positioned before the listeners below are attached, so this initial
		// placement does not go through onChanged.
		startTimeHour.setCurrentItem(startHour);
		startTimeMinutes.setCurrentItem(startMinutes);
		endTimeHour.setCurrentItem(endHour);
		endTimeMinutes.setCurrentItem(endMinutes);

		save.setOnClickListener(this);
		back.setOnClickListener(this);
		btStart.setOnClickListener(this);
		btEnd.setOnClickListener(this);
		startTimeHour.addChangingListener(this);
		startTimeMinutes.addChangingListener(this);
		endTimeHour.addChangingListener(this);
		endTimeMinutes.addChangingListener(this);
	}

	/**
	 * Expects wb_time as a start and an end joined by a dash. The start minutes drop the last
	 * character of the first part, so a space before the dash is expected: "08:30 - 17:45" gives
	 * 8, 30, 17 and 45. Without a dash the fields stay 0 and the wheels show 00:00.
	 */
	private void handleTime() {
		// 此处根据手机情况传入时间值
		if (wbTime.indexOf("-") >= 0) {
			String[] temp = wbTime.split("-");
			startHour = Integer.parseInt(temp[0].substring(0, temp[0].indexOf(":")).trim());
			startMinutes = Integer.parseInt(temp[0].substring(temp[0].indexOf(":") + 1, temp[0].length() - 1).trim());
			endHour = Integer.parseInt(temp[1].substring(0, temp[1].indexOf(":")).trim());
			endMinutes = Integer.parseInt(temp[1].substring(temp[1].indexOf(":") + 1, temp[1].length()).trim());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.here_set_layout_back:// 返回键
			// Back returns RESULT_OK without any data.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.main_title_right:// 确定发送给HERE
			start = startHour * 60 + startMinutes;
			end = endHour * 60 + endMinutes;
			// The end must be strictly later on the same day. 08:30 to 17:45 gives 510 and 1065
			// and passes, while 22:00 to 06:00, or equal times, are refused.
			if (start > end || start == end) {
				UiCommon.theToast(this, this.getString(R.string.set_weibo_err));
			} else if (null != type) {
				// Cuptime2 returns the minute values to the caller without contacting the device;
				// any other type sends the range and waits for the reply in onReceive.
				if (type.equalsIgnoreCase("Cuptime2")) { // 自定义杯子
															// 设置活动提醒选择时间
					Intent timeIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("start", start);
					bundle.putInt("end", end);
					timeIntent.putExtra("bundle", bundle);
					setResult(RESULT_OK, timeIntent);
					finish();
				} else {
					weibo_switch();// 微博当前时间段的开关
				}
			}
			break;
		case R.id.bt_start:
			btStart.setTextAppearance(this, R.style.wb_select);
			btEnd.setTextAppearance(this, R.style.wb_no_select);
			btStart.setBackgroundResource(R.drawable.wb_seleted);
			btEnd.setBackgroundResource(R.drawable.wb_no_seleted);
			startContent.setVisibility(View.VISIBLE);
			endContent.setVisibility(View.GONE);
			break;
		case R.id.bt_end:
			btEnd.setTextAppearance(this, R.style.wb_select);
			btStart.setTextAppearance(this, R.style.wb_no_select);
			btStart.setBackgroundResource(R.drawable.wb_no_seleted);
			btEnd.setBackgroundResource(R.drawable.wb_seleted);
			startContent.setVisibility(View.GONE);
			endContent.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceive(int what, Packet packet) {
		super.onReceive(what, packet);
		if (what == BluetoothCmdRed.MSG_HERE_WB_TURN.getValue()) {
			UiCommon.theToast(this, this.getString(R.string.setting_success));
			// The returned strings come from the wheel fields and are formatted as two-digit
			// HH:MM, so 8 and 5 give 08:05.
			String startString = formatString(startHour) + ":" + formatString(startMinutes);
			String endString = formatString(endHour) + ":" + formatString(endMinutes);
			Intent timeIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("startString", startString);
			bundle.putString("endString", endString);
			timeIntent.putExtra("bundle", bundle);
			setResult(RESULT_OK, timeIntent);
			finish();
		}
	}

	private String formatString(Object object) {
		// The int arguments are boxed to Integer, which %02d accepts.
		String val = String.format("%02d", object);
		return val;
	}

	/***
	 * 
	 * weibo_switch:(微博当前时间段开关)
	 * 
	 */
	private void weibo_switch() {
		Packet packet = ObtainPacket();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("end", end);
		packet.setCommandtype(BluetoothCmd.HERE_BLE_MWS_SET.getValue());
		packet.setMap(map);
		SetTaskStatus(9 * 2, packet);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Matches the wheel by its view id and stores newValue, which is the value itself because
		// each wheel's range starts at 0.
		switch (wheel.getId()) {
		case R.id.start_time_hour:
			startHour = newValue;
			break;
		case R.id.start_time_minutes:
			startMinutes = newValue;
			break;
		case R.id.end_time_hour:
			endHour = newValue;
			break;
		case R.id.end_time_minutes:
			endMinutes = newValue;
			break;
		default:
			break;
		}
	}
}
