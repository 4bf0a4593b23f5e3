/*
 * Lets the user set the daily water target. onCreate fills the field from the stored integer
 * "water" when it is not 0. The save button checks the trimmed text, stores it under the same key,
 * sets RESULT_OK and closes. The back button closes without setting a result.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

/**
 * Edits the daily water target in ml that CardDrinking reads under "water", saves it and returns
 * RESULT_OK.
 */
public class CardDrinkingTarget extends BaseActivity implements View.OnClickListener {
	private EditText water_target;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_drinking_target);
		water_target = (EditText) findViewById(R.id.water_target);
		// 0 is the default when nothing is stored, so an unset target leaves the field empty.
		int water = CtUtils.getInteger(this, "water", 0);
		if (water != 0) {
			water_target.setText(water + "");
		}
		((TextView) findViewById(R.id.back)).setOnClickListener(this);
		((Button) findViewById(R.id.water_target_bt_save)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.water_target_bt_save:
			String text = water_target.getText().toString().trim();
			// CardDrinking works in hundredths of the target, so it must be 100 ml at least.
			if (text.equals("") || Integer.parseInt(text) < 100) {
				UiCommon.theToast(this, getString(R.string.input_target));
			} else {
				// The text is parsed a second time here; it passed the check above, so the stored
				// value is always at least 100.
				CtUtils.saveInteger(this, "water", Integer.parseInt(text));
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
