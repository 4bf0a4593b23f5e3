/*
 * Shows the user's step count from the shared CardCommon.step, plus a distance and a calorie
 * figure derived from it using the user's height and weight. The user can add steps through a
 * dialog. onCreate must load the user first, then compute the figures in initData, bind views in
 * initView, and write the text in setData. Adding steps raises the shared counter, saves it
 * through StepDao, and reruns initData and setData. Reflection on the dialog's mShowing field
 * keeps the dialog open when the input is empty and lets it close again afterwards.
 */
package com.solrania.platform.activity.version3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SportDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView back, stepText, distanceText, calText, titleView;
	private Button add, my;
	private int step, cal;
	private float distance;
	private SimpleDateFormat spd;
	private AlertDialog sportDialog;
	private NumberPicker weightPicker1, weightPicker2;
	private User user;
	EditText stepEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_activity_sport_details);
		// Must run before initData, because sumDistance and sumKCal read user.uheight and
		// user.uweight.
		user = User.getUserInfo(this, "");
		initData();
		initView();
		// Needs the views found in initView, so it has to come after it.
		setData();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		back = (TextView) findViewById(R.id.back);
		stepText = (TextView) findViewById(R.id.sport_details_step);
		distanceText = (TextView) findViewById(R.id.sport_details_distance);
		calText = (TextView) findViewById(R.id.sport_details_cal);
		add = (Button) findViewById(R.id.sport_details_add);
		my = (Button) findViewById(R.id.sport_details_my);
		titleView = (TextView) findViewById(R.id.main_title);

		add.setOnClickListener(this);
		my.setOnClickListener(this);
		back.setOnClickListener(this);

		titleView.setText(getString(R.string.card_text_movement));
		CtUtils.setTypeFace(this, stepText);
		CtUtils.setTypeFace(this, distanceText);
		CtUtils.setTypeFace(this, calText);
	}

	private void initData() {
		// CardCommon.step is static shared state, so calling this again after an addition picks up
		// the new total.
		step = CardCommon.step;
		distance = sumDistance(user, step);
		cal = (int) CtUtils.sumKCal(user.uweight, distance);

	}

	public static float sumDistance(User user, int step) {
		// Height in centimetres is divided by 100 to get metres, then multiplied by 0.45 as the
		// step length, giving metres; for example 170 cm and 1000 steps gives 1.7 * 0.45 * 1000 =
		// 765.
		float distance = (user.uheight / 100f) * 0.45f * step;
		return distance;
	}

	private void setData() {
		stepText.setText(step + "");
		// Metres are divided by 1000 before formatting with one decimal place, so 765 becomes
		// 0.765 before it is passed to bigDecimals with scale 1.
		distanceText.setText(CtUtils.bigDecimals(distance / 1000f, 1) + "");
		// Integer division drops the remainder, so a cal of 2500 shows 2 and anything below 1000
		// shows 0.
		calText.setText((cal / 1000) + "");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.sport_details_add:
			showWeightDialog();
			break;
		case R.id.sport_details_my:
			intent = new Intent(SportDetailsActivity.this, MyDataActivity.class);
			intent.putExtra("dataType", 0);
			startActivity(intent);
			break;

		}
	}

	private void showWeightDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.version3_dialog_sport_add, null);
		stepEdit = (EditText) view.findViewById(R.id.add_step);
		TextView currentTime = (TextView) view
				.findViewById(R.id.current_data);
		spd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		currentTime
				.setText(spd.format(new Date()));
		dialog.setView(view);
		dialog.setTitle(R.string.add_step);
		dialog.setPositiveButton(R.string.enter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (stepEdit.getEditableText().toString().trim().equals("")) {
							preventDismissDialog();
							UiCommon.theToast(SportDetailsActivity.this,
									getString(R.string.input_your_step));
						} else {
							// Only non-blank text reaches this line; the parsed number is added to
							// the shared total rather than replacing it.
							int step = Integer.parseInt(stepEdit.getText().toString().trim());
								CardCommon.step += step;
								StepDao.saveStep(SportDetailsActivity.this, user);
								
								// Rereads CardCommon.step so that distance and cal include the
								// added steps, then refreshes the text.
								initData();
								setData();
								// Goes through dismissDialog rather than a plain dismiss, because
								// an earlier empty submit may have left mShowing cleared.
								dismissDialog();
						}
					}
				});
		dialog.setNegativeButton(R.string.cancle,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
					}
				});
		sportDialog = dialog.create();
		sportDialog.show();
	}

	/**
	 * 通过反射修改mShowing，使点击按钮后对话框不关闭
	 */
	private void preventDismissDialog() {
		try {
			if (sportDialog != null) {
				// The runtime class is AlertDialog, so getSuperclass reaches the class that
				// declares mShowing; clearing it makes the dialog stay on screen after the button
				// handler returns.
				Field field = sportDialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(sportDialog, false);
			}
		} catch (Exception e) {
			// If the field lookup fails, the error is only printed and the dialog closes as it
			// normally would.
			e.printStackTrace();
		}

	}

	private void dismissDialog() {
		try {
			if (sportDialog == null) {
				return;
			}
			// Sets mShowing back to true so the dismiss call below really closes the dialog; if
			// reflection fails, dismiss still runs.
			Field field = sportDialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(sportDialog, true);
		} catch (Exception e) {
		}
		sportDialog.dismiss();
	}

}
