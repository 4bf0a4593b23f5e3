/*
 * Lets the user pick a birthday on three wheels (year, month, day), starting from a "birthday"
 * extra in year-month-day form, and hands the choice back as a "birthday" result extra. initView
 * splits the incoming string at its first and last hyphen, positions the wheels, then attaches
 * listeners. The year and month listeners rebuild the day wheel's range (28 to 31) from the month
 * lists and the leap-year rule. Each listener copies its wheel's value into the year, month or day
 * field, and returnBirthday zero-pads and returns those fields.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.wheelview.NumericWheelAdapter;
import com.solrania.platform.wheelview.OnWheelChangedListener;
import com.solrania.platform.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SetUserBirthday extends BaseActivity implements View.OnClickListener{

	private Button set_user_birthday_bt_save;
	RelativeLayout set_user_birthday_layout_back;
    WheelView set_user_date_year;
    WheelView set_user_date_month;
    WheelView set_user_date_day;
    int year;
    int month;
    int day;

    /**
     * Year bounds set in initView; every year wheel index is an offset from START_YEAR.
     */
    private int START_YEAR;
    private int END_YEAR;
    
    /**
     * Months with 31 days; months_little holds those with 30, so February falls into neither list.
     * Entries are matched against String.valueOf(month), so they must stay unpadded.
     */
    private String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
    private String[] months_little = { "4", "6", "9", "11" };

    private final List<String> list_big = Arrays.asList(months_big);
    private final List<String> list_little = Arrays.asList(months_little);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_birthday);
		initView();
	}
	public void initView(){
		// The range runs from seventy years before the current year through the current year,
		// giving 71 entries.
		START_YEAR = Calendar.getInstance().get(Calendar.YEAR) - 70;
        END_YEAR = Calendar.getInstance().get(Calendar.YEAR);
		set_user_birthday_layout_back = (RelativeLayout) findViewById(R.id.set_user_birthday_layout_back);
		set_user_birthday_layout_back.setOnClickListener(this);
		set_user_birthday_bt_save = (Button ) findViewById(R.id.set_user_birthday_bt_save);
		set_user_birthday_bt_save.setOnClickListener(this);
		set_user_date_year = (WheelView ) findViewById(R.id.set_user_date_year);
		set_user_date_month = (WheelView ) findViewById(R.id.set_user_date_month);
		set_user_date_day = (WheelView ) findViewById(R.id.set_user_date_day);
		String birthday = getIntent().getStringExtra("birthday");
		// For "1990-05-07" the first hyphen is at index 4, so year is 1990. The month text "05"
		// lies between index 5 and the last hyphen at 7, giving 5. The day text "07" comes after
		// that hyphen, giving 7.
		year = Integer.parseInt(birthday.substring(0, birthday.indexOf("-")));
		month = Integer.parseInt(birthday.substring(birthday.indexOf("-")+1, birthday.lastIndexOf("-")));
		day = Integer.parseInt(birthday.substring(birthday.lastIndexOf("-")+1, birthday.length()));
		set_user_date_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		// Turns the year into a wheel index; 1990 with a START_YEAR of 1954 gives index 36.
		set_user_date_year.setCurrentItem(year-START_YEAR);
		set_user_date_year.setCyclic(true);
		set_user_date_month.setAdapter(new NumericWheelAdapter(1,12,"%02d"));
		// Month wheel indexes 0 to 11 stand for months 1 to 12.
		set_user_date_month.setCurrentItem(month - 1);
		set_user_date_month.setCyclic(true);
		// Sizes the day wheel for the parsed month. February uses the leap rule: divisible by 4
		// but not by 100, or divisible by 400. So 2000 gets 29 days and 1900 gets 28.
		if (list_big.contains(String.valueOf(month))) {
			set_user_date_day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if(list_little.contains(String.valueOf(month))) {
        	  set_user_date_day.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } 
        else 
        {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
            	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            else
            	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }
		// Day d sits at index d - 1 in the 1-based day adapter.
		set_user_date_day.setCurrentItem(day - 1);  
		set_user_date_day.setCyclic(true);
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Converts the new index back to a year. The month comes from the month wheel's
                // current position, not from the month field.
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(set_user_date_month.getCurrentItem() + 1))) {
                	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 31,"%02d"));
                } else if (list_little.contains(String.valueOf(set_user_date_month.getCurrentItem() + 1))) {
                	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 30,"%02d"));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
                    	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 29,"%02d"));
                    else
                    	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 28,"%02d"));
                }
                // Stored so that returnBirthday sees the choice.
                year = year_num;
            }
        };
        
        /*
         * 月滚动时
         */
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Index to month number, e.g. index 1 gives month 2, which takes the leap-year
                // branch.
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 31,"%02d"));
                } else if (list_little.contains(String.valueOf(month_num))) {
                	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 30,"%02d"));
                } else {
                	// The year here is rebuilt from the year wheel's position plus START_YEAR.
                	if (((set_user_date_year.getCurrentItem() + START_YEAR) % 4 == 0 && (set_user_date_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (set_user_date_year.getCurrentItem() + START_YEAR) % 400 == 0)
                    	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 29,"%02d"));
                    else
                    	set_user_date_day.setAdapter(new NumericWheelAdapter(1, 28,"%02d"));
                }
                month = month_num;
            }
        };
        
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Index to day number, e.g. index 6 gives day 7.
                int day_num = newValue + 1;
                day = day_num;
            }
        };
        
        // Until a wheel changes, the fields keep the values parsed from the extra.
        set_user_date_year.addChangingListener(wheelListener_year);
        set_user_date_month.addChangingListener(wheelListener_month);
        set_user_date_day.addChangingListener(wheelListener_day);
	}
	public void returnBirthday(){
		Intent intent= new Intent();
		String fill_m = "";
		String fill_d = "";
		
		// Pads single digits: year 1990, month 5 and day 7 give "1990-05-07", the same shape
		// initView parses.
		if(month < 10)
			fill_m = "0";
		if(day < 10)
			fill_d = "0";
		intent.putExtra("birthday", year+"-"+fill_m+month+"-"+fill_d+day);
		// The caller receives RESULT_OK with the formatted string.
		setResult(RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Back closes the screen without calling setResult, while save returns the current fields.
		switch (v.getId()) {
		case R.id.set_user_birthday_layout_back:
			finish();
			break;
		case R.id.set_user_birthday_bt_save:
			returnBirthday();
			break;
		default:
			break;
		}
	}	
	
	
}
