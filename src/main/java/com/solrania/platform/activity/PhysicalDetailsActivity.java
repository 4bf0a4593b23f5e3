/*
 * Shows a list of body-composition rows for the current user, or a fallback layout when no
 * resistance reading is held. onCreate loads the user and calls init, which checks the shared
 * CardCommon.resistance value. When that value is non-zero, initPhysicalList asks
 * Physical.calculateScore to produce a Physical from the user, the "date" extra and four parallel
 * arrays, then combines those arrays with the icon table and the card_physical names into
 * PhysicalDetails rows. The adapter is given the same distn list instance, so refilling that list
 * changes what it shows.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.PhysicalDetailsListAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.PhysicalDetails;
import com.solrania.platform.entity.User;

import java.util.ArrayList;

public class PhysicalDetailsActivity extends BaseActivity implements View.OnClickListener{
	TextView back;
	TextView titleView;
	LinearLayout no_daodian;
	ListView physical_list;
	PhysicalDetailsListAdapter adapter;
	private int score; //健康指数
	//存储显示需要的数据
	private ArrayList<PhysicalDetails> distn=new ArrayList<PhysicalDetails>();
	
	/**
	 * Eight slots, one per row, filled from the calculated Physical in the same order as icon,
	 * der, child, min and max; index i of every array must describe the same measurement.
	 */
	private float value[] = new float[8];
	
	private int[] icon={
		R.drawable.health_constitution_detail_icon_weight,//体重
		R.drawable.health_constitution_detail_icon_fat_ratio,//脂肪率
		R.drawable.health_constitution_detail_icon_muscle_rate,//肌肉率
		R.drawable.health_constitution_detail_icon_water_rates,//水份
		R.drawable.health_constitution_detail_icon_bone_mass,//骨骼率
		R.drawable.health_constitution_detail_icon_visceral_fat_rate,//内脏脂肪
		R.drawable.health_constitution_detail_icon_bmr,//Bmr
		R.drawable.health_constitution_detail_icon_bmi//Bmi
	};
	
	private String name[];
	private String date;
	
	//根据用户电阻值计算后存储如下各项参数数据
	private String der[]=new String[8];//分项得分
	private String child[]=new String[8];//各项属性 text＋number
	private float min[]=new float[8];//每项属性值的最小值
	private float max[]=new float[8];//每项属性值的最大值
	
	private User user;
	private Physical currentPhysical;//实例化一个体质模型对象
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user=User.getUserInfo(this, "PhysicalDetailsActivity");
		setContentView(R.layout.activiay_physical_details);
		init();
	}
	
	public void init(){
		back=(TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		// Null when the starting Intent has no "date" extra; it is passed unchanged to
		// calculateScore.
		date = getIntent().getStringExtra("date");
		currentPhysical = new Physical();
		name= getResources().getStringArray(R.array.card_physical);
		no_daodian=(LinearLayout)findViewById(R.id.no_daodian);
		physical_list=(ListView)findViewById(R.id.physical_list);
		titleView=(TextView)findViewById(R.id.main_title);
		
		// An exact 0.0f resistance counts as no reading: the fallback layout is shown, no
		// calculation runs and the list never gets an adapter.
		if(CardCommon.resistance == 0.0f){
			no_daodian.setVisibility(View.VISIBLE);
			physical_list.setVisibility(View.GONE);
		}else{
			no_daodian.setVisibility(View.GONE);
			physical_list.setVisibility(View.VISIBLE);
			initPhysicalList();
			
			adapter = new PhysicalDetailsListAdapter(PhysicalDetailsActivity.this);
			// The adapter holds the distn instance itself, so distn must be filled, as
			// initPhysicalList does just above, before setAdapter is called.
			adapter.list = distn;
			physical_list.setAdapter(adapter);
		}
		titleView.setText(getString(R.string.physical_details));
		
	}

	//存放数据
		public void initPhysicalList() {
			// Clearing first keeps rows from doubling if this runs more than once.
			distn.clear();
			currentPhysical=physicalAlgorithm();
			
			value[0]=currentPhysical.weight;
			value[1]=currentPhysical.fat;
			value[2]=currentPhysical.muscle;
			value[3]=currentPhysical.wet;
			value[4]=currentPhysical.bone;
			value[5]=currentPhysical.viscera;
			value[6]=currentPhysical.base;
			value[7]=currentPhysical.bmi;
			
			// Rows follow the card_physical string array, which must have at most eight entries
			// because every other array here has exactly eight; for example, row 0 pairs the
			// weight icon, name[0] and value[0], the weight.
			for(int i=0;i<name.length;i++){
				PhysicalDetails pd=new PhysicalDetails();
				pd.icon=icon[i];
				pd.text=name[i];
				pd.number=value[i];
				pd.textChild=child[i];
				pd.type=der[i];
				pd.min=min[i];
				pd.max=max[i];
				distn.add(pd);
			}
		}
		private Physical physicalAlgorithm () {
			// The four arrays are passed by reference, so whatever calculateScore writes into them
			// is what initPhysicalList later copies into each row; the null argument and the
			// trailing true are passed as they are.
			currentPhysical = Physical.calculateScore(this,child,der,min,max,
					null,date,user,true);
			score=currentPhysical.score;
			return currentPhysical;
		}

	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
		
	}



	

}
