/*
 * Picks a weight as a whole number from 5 to 150 plus one decimal digit, using two cyclic wheels.
 * The wheels start from the "weight" extra, a string such as "72.5", and fall back to 60.0. Change
 * listeners keep weight_pcs and weight_dec in step with the wheels. Save returns "pcs.dec" with
 * RESULT_OK, and the back layout finishes without a result.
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

public class SetUserWeight extends BaseActivity implements View.OnClickListener{

	private RelativeLayout set_user_weight_layout_back;
	private WheelView set_user_weight_pcs,set_user_weight_dec;
	/**
	 * The whole part and the tenths digit of the current selection.
	 */
	private int weight_pcs,weight_dec;
	Button set_user_weight_bt_save;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_weight);
		initView();
	}
	public void initView(){
		set_user_weight_layout_back=(RelativeLayout) findViewById(R.id.set_user_weight_layout_back);
		set_user_weight_layout_back.setOnClickListener(this);
		set_user_weight_bt_save=(Button) findViewById(R.id.set_user_weight_bt_save);
		set_user_weight_bt_save.setOnClickListener(this);
		set_user_weight_pcs = (WheelView) findViewById(R.id.set_user_height_pcs);
		set_user_weight_dec = (WheelView) findViewById(R.id.set_user_height_dec);
		String weight=getIntent().getStringExtra("weight");
		
		// An absent or empty value, or "0.0", starts the wheels at 60.0.
		if(weight==null||weight.equals("")||weight.equals("0.0")){
			weight_pcs=60;
			weight_dec=0;
		}else {
			// Splits at the first dot, so "72.5" gives 72 and 5.
			weight_pcs=Integer.parseInt(weight.substring(0, weight.indexOf(".")));
			weight_dec=Integer.parseInt(weight.substring(weight.indexOf(".")+1, weight.length()));
		}
		// Item i of this adapter shows i+5, so a value of 72 is selected as index 67.
		set_user_weight_pcs.setAdapter(new NumericWheelAdapter(5, 150));
		set_user_weight_pcs.setCurrentItem(weight_pcs -5);
		set_user_weight_pcs.setCyclic(true);
		// The decimal wheel starts at 0, so each index equals its digit.
		set_user_weight_dec.setAdapter(new NumericWheelAdapter(0, 9));
		set_user_weight_dec.setCurrentItem(weight_dec);
		set_user_weight_dec.setCyclic(true);
		// 监听
		OnWheelChangedListener wheelListener_height = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reverses the offset, so index 67 gives 72.
				weight_pcs = newValue+5;
			}
		};

		OnWheelChangedListener wheelListener_cm = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				weight_dec = newValue;
			}
		};

		// 添加改变监听
		set_user_weight_pcs.addChangingListener(wheelListener_height);
		set_user_weight_dec.addChangingListener(wheelListener_cm);

	}

	public void returnWeight(){
		Intent intent=new Intent();
		// For example, 72 and 5 produce "72.5", the same format this screen parses on entry.
		intent.putExtra("weight", weight_pcs+"."+weight_dec);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_user_weight_layout_back:
			// Back discards any wheel changes by finishing without setting a result.
			finish();
			break;
		case R.id.set_user_weight_bt_save:
			returnWeight();
			break;
		default:
			break;
		}
	}
}
