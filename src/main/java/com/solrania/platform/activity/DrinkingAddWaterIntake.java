/*
 * Records a drink for today, either from a preset list of sizes or from an amount typed by the
 * user. initView loads the user, the goal and today's manual total, fills the preset list in the
 * current unit and sets up input limits on the text box. Picking a preset or typing a value sets
 * the pending amount. The add button passes that amount to AddWater.drinkingGuard and, on success,
 * broadcasts "drinking_update" and closes. The right-hand button opens DrinkingAddWaterCapacity
 * after storing this screen in AddWater.act, so that screen can close this one too.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.DrinkAddWaterListAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.AddWater;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.entity.drink.Cuptime2Setting;
import com.solrania.platform.util.CtUtils;

/**
 * 喝水
 *添加喝水量
 */
public class DrinkingAddWaterIntake extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	RelativeLayout layout_back;
	ListView list;
	DrinkAddWaterListAdapter adapter;
	/**
	 * Preset sizes for the ml unit; waterOz below holds the presets for the other unit, and the
	 * same list position in each array is the same row.
	 */
	String[] waterMl ={
			"100",
			"200",
			"350",
			"500",
			"600",
			"1000"
	};
	String[] waterOz = {
			"5",
			"10",
			"15",
			"25",
			"45",
			"60"};
	/**
	 * The preset array picked in initView by unit; onItemClick indexes it by list position.
	 */
	String[] water = null;
	/**
	 * The pending amount, as text, for the add button; empty until a preset is picked or the box
	 * is used.
	 */
	String number = "";
	EditText drinking_add_edittext;
	TextView drinking_add_text_gou;
	TextView drinking_add_text_max;
	TextView drinking_add_text_now;
	RelativeLayout drinking_add_layout_right;
	Button drinking_add_bt;
	User user;
	int goal;
	int manual;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drink_add_waterintake);
		initView();
	}

	public void initView() {

		// getWaterUnit returning true selects the ml presets, and the same check later picks the
		// accepted keys and whether the decimal watcher is added.
		if(CtUtils.getWaterUnit(this)){
			water =waterMl;
		}else{
			water = waterOz;
		}
		
		user = User.getUserInfo(this, "");
		
		Cuptime2Setting setting = new Cuptime2Setting();
		setting.getValue(this, user.uid);
		
		Water wa = WaterDao.queryWater(this, CtUtils.getDateToday(),user.uid);
		// As on the capacity screen, a stored percent below 100 falls back to the setting's goal.
		if(wa.percent < 100){
			wa.percent = setting.goal;
		}
		goal =wa.percent;
		
		// Today's manually added total, used below to show how much can still be added under the
		// 3000 ml cap.
		manual = AddWater.getManualDrinkToDay(this, user.uid);
		
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		
		drinking_add_layout_right = (RelativeLayout) findViewById(R.id.drinking_add_layout_right);
		drinking_add_layout_right.setOnClickListener(this);
		
		adapter = new DrinkAddWaterListAdapter(this);
		for(int i =0;i< water.length;i++)
		{
			adapter.list.add(water[i]);
		}

		drinking_add_edittext = (EditText) findViewById(R.id.drinking_add_edittext);
		
		list = (ListView) findViewById(R.id.HealthAddWaterIntakeistView);
		list.setAdapter(adapter);

		drinking_add_bt = (Button) findViewById(R.id.drinking_add_bt);
		drinking_add_bt.setOnClickListener(this);

		list.setOnItemClickListener(this);
		
		drinking_add_edittext.setOnClickListener(this);
		
		drinking_add_edittext
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {

							number = "";
							drinking_add_text_gou.setVisibility(View.VISIBLE);
							// 10 matches none of the six preset positions (0 to 5), and number is
							// cleared, so a typed value replaces any earlier preset pick.
							adapter.id = 10;
							adapter.notifyDataSetChanged();
						}

					}
				});
		
		drinking_add_text_gou = (TextView) findViewById(R.id.drinking_add_text_gou);
		
		drinking_add_text_max = (TextView) findViewById(R.id.drinking_add_text_max);
		drinking_add_text_now = (TextView) findViewById(R.id.drinking_add_text_now);

		if(CtUtils.isKo(this)){
			// Some locales take the amount as a format argument; the others append it after a
			// space.
			drinking_add_text_max.setText(getString(R.string.manually_add_the_maximum_water_quantity2, CtUtils.mlToOZ(this, 3000)+ CtUtils.mlToOZUnit(this)));
		}else{
			drinking_add_text_max.setText(getString(R.string.manually_add_the_maximum_water_quantity)+" "+ CtUtils.mlToOZ(this, 3000)+ CtUtils.mlToOZUnit(this));
		}

		
		// Remaining allowance is 3000 minus today's manual total, converted: with 1200 already
		// added, 1800 ml is shown in the user's unit.
		drinking_add_text_now.setText(getString(R.string.More_than_the_amount)+" "+ CtUtils.mlToOZ(this, 3000-manual)+ CtUtils.mlToOZUnit(this));
		
		drinking_add_edittext.setKeyListener(new NumberKeyListener() {
		    @Override
		    public int getInputType() {
		        return InputType.TYPE_CLASS_PHONE; 
		    }

		    @Override
		    protected char[] getAcceptedChars() {
		    	
		    	char[] mychar1 = { '0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9' };

		    	char[] mychar2 = {'.', '0', '1', '2', '3', '4', '5', '6', '7',
						'8', '9'};
		    	
		        char[] myStringChars;
		        myStringChars= mychar2;
		        
		    	// The ml unit accepts digits only, while the other unit also accepts '.', so
		    	// decimals can be typed.
		    	if(CtUtils.getWaterUnit(DrinkingAddWaterIntake.this)){
		    		myStringChars=mychar1;
		    	}
		        
		        return myStringChars;
		    }
		});
		
		
		if(!CtUtils.getWaterUnit(this)){
			drinking_add_edittext.addTextChangedListener(new TextWatcher() {	
			    
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    }
			    
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    }
			    
			    public void afterTextChanged(Editable s) {
			        String temp = s.toString();
			        
			        int d = temp.indexOf(".");
			        
			        if (d >= 0)
			        {
			            // Keeps at most two digits after the point: "1.234" has its fifth
			            // character removed and becomes "1.23". Edits made here fire the watcher
			            // again, so each pass removes one extra character.
			            if (temp.length() - d - 1 > 2)
			            {
			                s.delete(d+3, d+4);
			            } else if (d == 0) {
			            	// A leading point is removed, so ".5" becomes "5".
			            	s.delete(d, d+1);
			            }
			        }
			        
			    }
			});
		}
	}

	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.drinking_add_layout_right:
			
			// Must be set before the start so the capacity screen can finish this activity when it
			// records an amount.
			AddWater.act = this;
			startActivity(new Intent(this,DrinkingAddWaterCapacity.class));
			//添加喝水量

			break;
		case R.id.drinking_add_edittext:
			
			number = "";
			
			drinking_add_text_gou.setVisibility(View.VISIBLE);
			adapter.id = 10;
			adapter.notifyDataSetChanged();
			
			break;
		case R.id.drinking_add_bt:
			
			// Non-empty typed text overrides a preset pick; when the box is empty, the picked
			// preset, or "", is used.
			String text = drinking_add_edittext.getText().toString()+"";
			if(!text.equals("")){
				number = text;
			}
			
			// Only when drinkingGuard returns true is the refresh broadcast sent and the screen
			// closed; otherwise the screen stays open.
			if(AddWater.drinkingGuard(this, user.uid, number, goal)){
				
				Intent cIntent = new Intent("drinking_update");
				LocalBroadcastManager.getInstance(this).sendBroadcast(cIntent);
				finish();
			}

			break;

		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The edit box is left as it is, so any text typed there still wins when the add button is
		// pressed.
		number = water[position];
		adapter.id = position;
		drinking_add_text_gou.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}
}
