/*
 * Lets the user edit the calorie, distance and step goals held in CardCommon's static fields.
 * onCreate binds the views, fills the three fields from the current goals, opens the keyboard on
 * the calorie field and caps the field lengths at 5, 4 and 6 characters. Saving checks and parses
 * all three values before storing them with CardCommon.saveData and finishing with RESULT_OK. Back
 * closes the keyboard and finishes without setting a result.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.util.UiCommon;

public class SportTargetSetActivity extends BaseActivity implements View.OnClickListener{
    private EditText mCal_target;

    private EditText mDistance_target;
    
    private EditText mStep_target;
    
    private Button step_target_bt_save;
    
    private TextView back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_target_set);
        bindViews();
        setData();
		// The caps count characters, not value size: distance, for example, allows at most four
		// characters, such as 12.5.
		mCal_target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		mDistance_target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		mStep_target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
	}
	private void bindViews() {
		step_target_bt_save = (Button) findViewById(R.id.step_target_bt_save);
		step_target_bt_save.setOnClickListener(this);
		mCal_target = (EditText) findViewById(R.id.cal_target);
		mDistance_target = (EditText) findViewById(R.id.distance_target);
		mStep_target = (EditText) findViewById(R.id.step_target);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	
	private void setData() {
		mCal_target.setText(CardCommon.targetCal +"");
		UiCommon.openKeyboard(this, mCal_target);
		mDistance_target.setText(CardCommon.targetDistance +"");
		mStep_target.setText(CardCommon.targetStep +"");
	}
	
	public void returnSport() {
		UiCommon.closeKeyboard(this);
		// All three values are parsed before any goal is assigned, so a NumberFormatException
		// leaves the stored goals unchanged.
		int target = Integer.parseInt(mCal_target.getText().toString().trim());
		float distanceTarget = Float.parseFloat(mDistance_target
				.getText().toString().trim());
		int stepTarget = Integer.parseInt(mStep_target.getText().toString().trim());
		CardCommon.targetCal = target;
		CardCommon.targetDistance = distanceTarget;
		CardCommon.targetStep = stepTarget;
		CardCommon.saveData(this);
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			UiCommon.closeKeyboard(this);
			finish();
			break;
		case R.id.step_target_bt_save:{
			System.out.println(mCal_target.getText().toString());
			// The emptiness check uses the untrimmed text. A field of spaces passes it, trims to
			// an empty string, fails to parse and lands in the catch below, which shows the same
			// toast.
			if (mCal_target.getText().toString().equals("")
					|| mDistance_target.getText().toString().equals("")
					|| mStep_target.getText().toString().equals("")){
			
				UiCommon.theToast(this,getString(R.string.input_target));
			}else{
				try {
					returnSport();
				} catch (NumberFormatException e) {
					UiCommon.theToast(this,getString(R.string.input_target));
				}
			}
			}
			break;
		default:
			break;
		}
	}
	
}
