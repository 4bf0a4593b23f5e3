/*
 * Shows the user's current weight and BMI and lets them log a new weight through a dialog with two
 * number pickers. initData runs before initView so weight and bmi are ready, and setData runs
 * after initView because it writes into the views that initView found. The last stored record
 * supplies the weight, falling back to the profile weight, and BMI is derived from it using the
 * profile height. One click handler routes the back, add, my-data and details buttons, and the
 * last two open other screens.
 */
package com.solrania.platform.activity.version3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.PhysicalDetailsActivity;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;

import java.util.List;

import org.json.JSONException;

public class PhysiqueDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView back,weightText,bmiText,titleView;
	private TextView weightUntil,bmiUntil;
	private Button add,my,details;
	private User user;
	
	/**
	 * These values are shown on open; the dialog's save path writes new values into the text views
	 * but leaves these fields unchanged.
	 */
	private float weight,bmi;
	private NumberPicker weightPicker1,weightPicker2;
	private AlertDialog weightDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_activity_physique_details);
		initData();
		initView();
		setData();
	}

	private void initView() {
		back = (TextView) findViewById(R.id.back);
		weightText = (TextView) findViewById(R.id.physique_details_weight);
		bmiText = (TextView) findViewById(R.id.physique_details_bmi);
		weightUntil = (TextView) findViewById(R.id.weight_until);
		bmiUntil = (TextView) findViewById(R.id.bmi_until);
		add = (Button) findViewById(R.id.physique_details_add);
		my = (Button) findViewById(R.id.physique_details_my);
		details = (Button) findViewById(R.id.physique_details_details);
		titleView = (TextView) findViewById(R.id.main_title);
		
		add.setOnClickListener(this);
		details.setOnClickListener(this);
		my.setOnClickListener(this);
		back.setOnClickListener(this);
		
		titleView.setText(getString(R.string.card_text_physical));
		
		CtUtils.setTypeFace(this, weightText);
		CtUtils.setTypeFace(this, bmiText);
		CtUtils.setTypeFace(this, weightUntil);
		CtUtils.setTypeFace(this, bmiUntil);
	}
	
	private void initData() {
		user = User.getUserInfo(this, "");
		List<Physical> list = PhysicalDao.queryAll(this, user.uid);
		// Takes the last element of the queried list as the current weight; with no records, the
		// profile weight is used.
		weight = list.size() > 0 ? list.get(list.size()-1).weight:user.uweight;
		bmi = CtUtils.calculateBmi(weight, user.uheight);
	}
	
	private void setData() {
		// Concatenating with an empty string prints the float as Java formats it, for example
		// 72.4.
		weightText.setText(weight+"");
		bmiText.setText(bmi+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.physique_details_add:
			showWeightDialog();
			break;
		case R.id.physique_details_my:
			Intent myDataIntent = new Intent(this,MyDataActivity.class);
			// Opens the shared data screen in weight mode.
			myDataIntent.putExtra(MyDataActivity.dataType, MyDataActivity.weightType);
			startActivity(myDataIntent);
			break;
		case R.id.physique_details_details:
			Intent detailsIntent = new Intent(this,PhysicalDetailsActivity.class);
			// Passes today's date under the "date" key.
			detailsIntent.putExtra("date", CtUtils.getDateToday());
			startActivity(detailsIntent);
			break;
		}
	}
	
	private void showWeightDialog() {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        final View view = LayoutInflater.from(this).inflate(R.layout.version3_dialog_weight_add, null);

		// The first picker gives whole kilograms from 5 to 150, starting at 50; the second gives a
		// single decimal digit from 0 to 9.
		weightPicker1 = (NumberPicker) view.findViewById(R.id.weightPicker1);
		weightPicker2 = (NumberPicker) view.findViewById(R.id.weightPicker2);
		weightPicker1.setMaxValue(150);
		weightPicker1.setMinValue(5);
		weightPicker1.setValue(50);
		weightPicker2.setMaxValue(9);
		weightPicker2.setMinValue(0);
		
		builder.setView(view);
		builder.setTitle(R.string.physique_details_weight_add_dialog_title);
		builder.setPositiveButton(getString(R.string.enter), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				int s = weightPicker1.getValue();
				int b = weightPicker2.getValue();
				// Joins the two picker values as text, so 72 and 4 become "72.4" and parse to
				// 72.4.
				float chooseWeight = Float.parseFloat(s+"."+b);
				// This local bmi shadows the field of the same name.
				float bmi = CtUtils.calculateBmi(chooseWeight, user.uheight);
				weightText.setText(chooseWeight+"");
				bmiText.setText(bmi+"");
				Physical physical = new Physical();
				physical.weight = chooseWeight;
				physical.bmi = CtUtils.calculateBmi(physical.weight,user.uheight);
				physical.date = CtUtils.getToday(System.currentTimeMillis());
				physical.time = CtUtils.getTodayTime(System.currentTimeMillis());
				// Replaces the value set three lines above with the same computed BMI.
				physical.bmi = bmi;
				physical.isUpdate = 1;
				PhysicalDao.insert(PhysiqueDetailsActivity.this, physical,user);
				// A JSONException from this call is only printed; by then the record is already
				// inserted, and the dialog still closes.
				try {
					PhysicalDao.updateWeightDate(PhysiqueDetailsActivity.this, user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				weightDialog.dismiss();
			}

		});
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				weightDialog.dismiss();
			}
		});

		weightDialog = builder.create();
		weightDialog.show();
	}
}
