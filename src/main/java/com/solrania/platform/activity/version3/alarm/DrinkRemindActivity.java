/*
 * Manages daily drink reminders, allowing at most five. They are loaded from DrinkRemindDao under
 * the key "-1" and shown in a list. A master switch, saved as "switchSet", starts or cancels the
 * alarms of every reminder through ReportReceiver. The add button or a tap on a row opens a time
 * picker. The picker's listener works out the next time that reminder should fire, picks a tip
 * string by time of day, saves the reminder, schedules its alarm and turns the master switch on. A
 * long press asks for confirmation, then deletes the reminder.
 */
package com.solrania.platform.activity.version3.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solrania.platform.R;
import com.solrania.platform.adapter.version3.DrinkRemindAdapter;
import com.solrania.platform.dao.alarm.DrinkRemindDao;
import com.solrania.platform.entity.alarm.DrinkRemind;
import com.solrania.platform.service.ReportReceiver;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.ShSwitchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class DrinkRemindActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	TextView back, remind_add,titleView;
	DrinkRemindAdapter adapter;
	ListView remind_content;
	List<DrinkRemind> reminds;
	public ShSwitchView zongSwitch;
	public boolean switchSet;
	AlertDialog alertDialog;
	/**
	 * Shared between showTimePickerDialog and the picker listener; the date fields below are
	 * captured when the dialog opens.
	 */
	Calendar c;
	int year, month, day, shour, sminute;
	TimePickerDialog dialog;
	SimpleDateFormat sdf;
	Random r = new Random();
	int id;
	/**
	 * Guards the time-set listener so one dialog is handled only once.
	 */
	boolean isSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_activity_drinkremind);
		c = Calendar.getInstance();
		reminds = new ArrayList<DrinkRemind>();
		adapter = new DrinkRemindAdapter(reminds, this);
		// Read before the views exist and applied to the switch in a pre-draw listener inside
		// initView.
		switchSet = CtUtils.getBoolean2(this, "switchSet");
		sdf = new SimpleDateFormat("HH:mm");
		initView();
		viewSet();
		setData();
	}

	private void viewSet() {
		remind_content.setAdapter(adapter);
		remind_add.setOnClickListener(this);
		remind_content.setOnItemClickListener(this);
		remind_content.setOnItemLongClickListener(this);
	}

	private void initView() {
		zongSwitch = (ShSwitchView) findViewById(R.id.drink_remind_zong_switch);
		remind_add = (TextView) findViewById(R.id.remind_add);
		remind_content = (ListView) findViewById(R.id.remind_content);
		back = (TextView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.main_title);
		
		// Sets the saved state just before the first draw, then removes itself; returning false
		// cancels that one drawing pass.
		zongSwitch.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						zongSwitch.setChecked(switchSet);
						zongSwitch.getViewTreeObserver()
								.removeOnPreDrawListener(this);

						return false;
					}
				});

		zongSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(int id, boolean isOn) {
				switchSet = isOn;
				CtUtils.saveBoolean(DrinkRemindActivity.this, "switchSet", switchSet);
				if (isOn) {
					zongSwitchOn();
				} else {
					zongSwitchOff();
				}
				// Redraws the rows after the switch changes.
				adapter.notifyDataSetChanged();
			}
		});
		
		back.setOnClickListener(this);
		
		titleView.setText(getString(R.string.drink_remind));

	}

	/**
	 * Cancels every reminder's alarm, whatever its isOpen value.
	 */
	private void zongSwitchOff() {
		for (int i = 0; i < reminds.size(); i++) {
			cancleAlarm(reminds.get(i));
		}
	}

	private void zongSwitchOn() {
		for (int i = 0; i < reminds.size(); i++) {
			// Only reminders whose isOpen is 0 are rescheduled; the picker sets that value on
			// every reminder it saves.
			if (reminds.get(i).isOpen == 0) {
				startAlarm(reminds.get(i));
			}
		}
	}

	private void setData() {
		reminds.addAll(DrinkRemindDao.queryAll(this, "-1"));
		for(DrinkRemind i : reminds)
			System.out.println(i.id+"");
		adapter.notifyDataSetChanged();
	}

	public void showTimePickerDialog(final int position) {

		// Adding is refused once there are five reminders, but editing an existing row (position 0
		// or more) is still allowed.
		if (reminds.size() == 5 && position == -1) {
			UiCommon.theToast(this, getString(R.string.remind_more_than));
			return;
		}
		isSet = false;
		// Captures today's date and the current time; the picker opens at the current hour and
		// minute.
		c.setTimeInMillis(System.currentTimeMillis());
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		shour = c.get(Calendar.HOUR_OF_DAY);
		sminute = c.get(Calendar.MINUTE);

		dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// 防止onTimeSet被重复调用
				if (isSet) {
					isSet = false;
					return;
				} else {
					boolean isAddDay = false;
					long remindTime;
					// Clearing and setting only the date gives midnight of today; hourOfDay * 60 +
					// minute is then added, so remindTime counts in minutes.
					c.clear();
					c.set(year, month, day);
					remindTime = ReportReceiver.millionToMinute(c
							.getTimeInMillis());
					remindTime += hourOfDay * 60 + minute;
					// A time not later than now moves to tomorrow; for example, at 15:00, picking
					// 08:30 gives midnight + 510, which is not later than now, so 1440 is added
					// and isAddDay becomes true.
					if (remindTime <= ReportReceiver.millionToMinute(System
							.currentTimeMillis())) {
						remindTime += 24 * 60;
						isAddDay = true;
					}

					DrinkRemind remind;
					if (position == -1) {
						remind = new DrinkRemind();
						// GetRandomDate writes its result to the id field instead of returning it.
						GetRandomDate(0, 50);
						remind.id = id;
					} else
						remind = reminds.get(position);
					remind.date = sdf.format(new Date(
							ReportReceiver.minuteToMillion(remindTime)));
					remind.time = ReportReceiver.minuteToMillion(remindTime);
					remind.isOpen = 0;
					setTips(remind, remindTime, isAddDay);
					if (position == -1) {
						reminds.add(remind);
						DrinkRemindDao.insertRemind(DrinkRemindActivity.this, remind,"-1");
						startAlarm(remind);
					} else {
						DrinkRemindDao.updateRemind(DrinkRemindActivity.this, remind ,"-1");
						startAlarm(remind);
					}
					// Saving any reminder turns the master switch on and stores that state.
					switchSet = true;
					isSet = true;
					CtUtils.saveBoolean(DrinkRemindActivity.this, "switchSet",
							switchSet);
					zongSwitch.setChecked(switchSet);
					adapter.notifyDataSetChanged();
				}
			}

			// Sorts remindTime into bands measured from remindTime0, midnight of the reminder's
			// day: 06:01–09:00, 09:01–12:00, 12:01–14:00, 14:01–18:00, 18:01–21:30 and 21:31–23:59
			// each get their own tip, and 00:00–06:00 reuses tips6; for example 13:30 is minute
			// 810, which lies in 721–840, so tips3.
			private void setTips(DrinkRemind remind, long remindTime,
					boolean isAddDay) {
				// c still holds the midnight set in onTimeSet, so one day is added here to match a
				// reminder moved to tomorrow.
				long remindTime0 = ReportReceiver.millionToMinute(c
						.getTimeInMillis());
				if (isAddDay)
					remindTime0 += 24 * 60;

				long time0 = remindTime0 + 6 * 60 + 1;
				long time1 = remindTime0 + 9 * 60;
				long time1_1 = remindTime0 + 9 * 60 + 1;
				long time2 = remindTime0 + 12 * 60;
				long time2_1 = remindTime0 + 12 * 60 + 1;
				long time3 = remindTime0 + 14 * 60;
				long time3_1 = remindTime0 + 14 * 60 + 1;
				long time4 = remindTime0 + 18 * 60;
				long time4_1 = remindTime0 + 18 * 60 + 1;
				long time5 = remindTime0 + 21 * 60 + 30;
				long time5_1 = remindTime0 + 21 * 60 + 31;
				long time6 = remindTime0 + 23 * 60 + 59;

				long time07 = remindTime0 + 0;
				long time08 = remindTime0 + 6 * 60;

				if (remindTime >= time0 && remindTime <= time1)
					remind.remindTipsId = R.string.remind_tips1;
				else if (remindTime >= time1_1 && remindTime <= time2)
					remind.remindTipsId = R.string.remind_tips2;
				else if (remindTime >= time2_1 && remindTime <= time3)
					remind.remindTipsId = R.string.remind_tips3;
				else if (remindTime >= time3_1 && remindTime <= time4)
					remind.remindTipsId = R.string.remind_tips4;
				else if (remindTime >= time4_1 && remindTime <= time5)
					remind.remindTipsId = R.string.remind_tips5;
				else if (remindTime >= time5_1 && remindTime <= time6)
					remind.remindTipsId = R.string.remind_tips6;
				else if (remindTime >= time07 && remindTime <= time08)
					remind.remindTipsId = R.string.remind_tips6;
				else
					remind.remindTipsId = R.string.drink_tips;
			}

		}, shour, sminute, true);
		// The last constructor argument, true, makes the picker use 24-hour time.
		dialog.setTitle(getString(R.string.choose_remind_time));
		dialog.show();

	}

	private void showAlertDialog(final int position) {
		AlertDialog.Builder alertDialogB = new AlertDialog.Builder(this);
		alertDialogB.setTitle(R.string.del_drink_remind);
		alertDialogB.setPositiveButton(getString(R.string.enter),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The reminder is read for the alarm cancel and the delete before it is
						// removed from the list; doing it in the other order would act on the
						// wrong entry.
						cancleAlarm(reminds.get(position));
						DrinkRemindDao.delAllDevice(DrinkRemindActivity.this,
								reminds.get(position),"-1");
						reminds.remove(position);
						adapter.notifyDataSetChanged();

					}
				});

		alertDialogB.setNegativeButton(getString(R.string.cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

					}
				});

		alertDialog = alertDialogB.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.remind_add:
			showTimePickerDialog(-1);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showTimePickerDialog(position);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showAlertDialog(position);
		return true;
	}

	/**
	 * 生成一个与现有提醒不重复的随机id
	 */
	public void GetRandomDate(int min, int max) {

		int id = Math.abs(r.nextInt() % (max - min + 1)) + min;
		for (int i = 0; i < reminds.size(); i++) {
			if (id == reminds.get(i).id) {
				GetRandomDate(min, max);
				return;
			}

		}
		this.id = id;
	}

	public void cancleAlarm(DrinkRemind remind) {
		// Thin wrapper, so the list code and the switch code cancel alarms the same way.
		ReportReceiver.cancleDrinkReminAlarm(this, remind);
	}

	public void startAlarm(DrinkRemind remind) {

		ReportReceiver.setDrinkReminAlarm(this, remind);

	}

}
