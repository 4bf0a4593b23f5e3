/*
 * Lets the user choose a whole-number height from 130 to 200 on a single cyclic wheel, starting
 * from a "height" extra, and returns the choice as a "height" result extra. initView parses the
 * extra, positions the wheel at its offset from 130 and attaches a listener that keeps height_pcs
 * in step with the wheel. Save calls returnHeight; back just finishes.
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

public class SetUserHeight extends BaseActivity implements View.OnClickListener{
	private RelativeLayout set_user_height_layout_back;
	private Button set_user_height_bt_save;
    private WheelView set_user_height_pcs;
    int height_pcs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_height);
		initView();
	}
	public void initView(){
		set_user_height_layout_back = (RelativeLayout ) findViewById(R.id.set_user_height_layout_back);
		set_user_height_layout_back.setOnClickListener(this);
		set_user_height_bt_save = (Button ) findViewById(R.id.set_user_height_bt_save);
		set_user_height_bt_save.setOnClickListener(this);
		set_user_height_pcs = (WheelView ) findViewById(R.id.set_user_height_pcs);
		String height = getIntent().getStringExtra("height");
		// The extra may carry a fraction; the int cast truncates it, so "172.6" becomes 172.
		height_pcs = (int) Float.parseFloat(height);
		set_user_height_pcs.setAdapter(new NumericWheelAdapter(130, 200));
		// Wheel indexes are offsets from 130, so 172 sits at index 42.
		set_user_height_pcs.setCurrentItem(height_pcs-130);
		set_user_height_pcs.setCyclic(true);	
		
        OnWheelChangedListener wheelListener_height = new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reverses the offset: index 42 gives 172.
				int height_num = newValue + 130 ; 
				height_pcs = height_num ;
			}
		};
		set_user_height_pcs.addChangingListener(wheelListener_height);
	}
	
	public void returnHeight(){
		Intent intent= new Intent();
		// Returned as a whole number such as "172".
		intent.putExtra("height", height_pcs+"");
		setResult(RESULT_OK,intent);
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		// Back closes without calling setResult here; save goes through returnHeight.
		switch (v.getId()) {
		case R.id.set_user_height_layout_back:
			finish();
			break;
		case R.id.set_user_height_bt_save:
			returnHeight();
			break;
		default:
			break;
		}
	}
	
}
