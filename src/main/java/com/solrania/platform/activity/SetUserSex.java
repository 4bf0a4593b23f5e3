/*
 * Lets the user pick one of two values, 0 or 1, each marked by a check-mark background on its text
 * view. The starting value comes from the "sex" intent extra. Leaving the screen by the back
 * layout or the hardware back key always returns RESULT_OK with the current value.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;

@SuppressLint("NewApi")
public class SetUserSex extends BaseActivity implements View.OnClickListener{

	private RelativeLayout set_user_sex_layout_back;
	private TextView set_user_text_bt_boy,set_user_sex_text_girl;
	private Button set_user_sex_bt_boy,set_user_sex_bt_girl;
	/**
	 * The current choice, which is the value returned to the caller.
	 */
	private int sex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_sex);
		initView();
		initDate();

	}
	public void initView(){
		set_user_sex_layout_back=(RelativeLayout) findViewById(R.id.set_user_sex_layout_back);
		set_user_text_bt_boy=(TextView) findViewById(R.id.set_user_sex_text_boy);
		set_user_sex_text_girl=(TextView) findViewById(R.id.set_user_sex_text_girl);
		set_user_sex_bt_boy=(Button) findViewById(R.id.set_user_sex_bt_boy);
		set_user_sex_bt_girl=(Button) findViewById(R.id.set_user_sex_bt_girl);
		set_user_sex_layout_back.setOnClickListener(this);
		set_user_text_bt_boy.setOnClickListener(this);
		set_user_sex_text_girl.setOnClickListener(this);
		set_user_sex_bt_boy.setOnClickListener(this);
		set_user_sex_bt_girl.setOnClickListener(this);
	}


	public void initDate(){
		// A missing extra starts the screen on 0.
		sex=getIntent().getIntExtra("sex", 0);
		setSex(sex);
	}
	@SuppressLint("NewApi")
	public void setSex(int sex){
		this.sex=sex;
		if (sex==0) {
			// Clearing the other view's background leaves exactly one check mark visible.
			set_user_sex_text_girl.setBackground(null);
			set_user_text_bt_boy.setBackgroundResource(R.drawable.icon_gou);
		}else {
			set_user_text_bt_boy.setBackground(null);
			set_user_sex_text_girl.setBackgroundResource(R.drawable.icon_gou);
		}
	}

	/**
	 * The result is RESULT_OK even when nothing changed, so the caller cannot tell a cancel from a
	 * confirm.
	 */
	public void returnSex(){
		Intent intent=new Intent();
		intent.putExtra("sex", sex);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Hardware back returns the selection instead of cancelling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			returnSex();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_user_sex_layout_back:
			returnSex();
			break;
		case R.id.set_user_sex_bt_boy:
			setSex(0);
			break;
		case R.id.set_user_sex_bt_girl:
			setSex(1);
			break;
		default:
			break;
		}
	}
}
