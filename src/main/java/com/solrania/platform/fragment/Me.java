/*
 * Shows the user's profile summary and six buttons that open profile editing, device adding,
 * device list, store, account binding and settings screens. onCreateView stores the host in act
 * and inflates the layout. onViewCreated binds views and listeners through initView. onStart
 * reloads the user each time the fragment starts, so edits made in other screens appear on return.
 * changeTips reads act.hardwareCount, so it needs both act and the bound views.
 */
package com.solrania.platform.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.MainActivity;
import com.solrania.platform.activity.MeAccountBinding;
import com.solrania.platform.activity.SetHardwareAdd;
import com.solrania.platform.activity.SetUserInfo;
import com.solrania.platform.activity.SettingActivity;
import com.solrania.platform.activity.SharedWeb;
import com.solrania.platform.activity.version3.DeviceListActivity;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.Bimp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.FileUtils;

public class Me extends Fragment implements View.OnClickListener{
	/**
	 * Assigned in onCreateView; it is null until the view is first created.
	 */
	public MainActivity act;
	Button fragment_me_bt_user;
	Button fragment_me_bt_add_device;
	Button fragment_me_bt_my_device;
	Button fragment_me_bt_shop;
	Button fragment_me_bt_set;
	Button fragment_me_bt_account_binding;
	
	ImageView me_user_img;
	TextView me_user_name;
	TextView me_user_sex;
	/**
	 * Replaced on every onStart with a fresh User.getUserInfo result.
	 */
	public User user;
	ImageView tipsImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setting act here makes it available to onViewCreated, onStart and onClick, all of which
		// run after this.
		act=(MainActivity) this.getActivity();
		
		
		return inflater.inflate(R.layout.fragment_me, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	
	public void initView(View view){
		fragment_me_bt_user = (Button) view.findViewById(R.id.fragment_me_bt_user);
		fragment_me_bt_add_device = (Button) view.findViewById(R.id.fragment_me_bt_add_device);
		fragment_me_bt_my_device = (Button) view.findViewById(R.id.fragment_me_bt_my_device);
		fragment_me_bt_shop = (Button) view.findViewById(R.id.fragment_me_bt_shop);
		fragment_me_bt_set = (Button) view.findViewById(R.id.fragment_me_bt_set);
		fragment_me_bt_account_binding = (Button) view.findViewById(R.id.fragment_me_bt_account_binding);
		fragment_me_bt_user.setOnClickListener(this);
		fragment_me_bt_add_device.setOnClickListener(this);
		fragment_me_bt_my_device.setOnClickListener(this);
		fragment_me_bt_shop.setOnClickListener(this);
		fragment_me_bt_set.setOnClickListener(this);
		fragment_me_bt_account_binding.setOnClickListener(this);
		
		me_user_img = (ImageView) view.findViewById(R.id.me_user_img);
		me_user_name = (TextView) view.findViewById(R.id.me_user_name);
		me_user_sex = (TextView) view.findViewById(R.id.me_user_sex);
		// changeTips uses tipsImage, so it must not be called before this binding has run.
		tipsImage=(ImageView) view.findViewById(R.id.tips_icon);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		user=User.getUserInfo(act,"Me");
		
		// The head bitmap is rounded with radius 300 before it is shown.
		Bitmap head=FileUtils.getHead(act, user.uid);
		me_user_img.setImageBitmap(Bimp.getRoundedCornerBitmap(head,300));
		// The concatenation shows the text "null" rather than throwing if uname is null.
		me_user_name.setText(""+user.uname);
		
		String country;
		// A null or empty city falls back to a localized default region string.
		if(user.ucity==null||user.ucity.equals("")){
			country=this.getString(R.string.set_userinfo_region_azonic);
		}else{
			country=user.ucity;
		}
		
		me_user_sex.setText(""+CtUtils.setSex(user.usex,act)+" "+country);
		changeTips();
	}

	@Override
	public void onClick(View v) {
		// A single Intent is built, and its target class is set per button; an id with no case
		// leaves it unused.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.fragment_me_bt_user:
			intent.setClass(act, SetUserInfo.class);
			intent.putExtra("register", false);
			// Request code 10008 identifies this launch if a result comes back; SetUserInfo
			// receives register as false.
			startActivityForResult(intent, 10008);
			break;
		case R.id.fragment_me_bt_add_device:
			intent.setClass(act, SetHardwareAdd.class);
			startActivity(intent);
			break;
		case R.id.fragment_me_bt_my_device:
			intent.setClass(act, DeviceListActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_me_bt_shop:
			intent.setClass(act, SharedWeb.class);
			String title=this.getString(R.string.store);
			String url;
			// The store address is picked by CtUtils.isKo. SharedWeb gets it along with the
			// localized title, under the url and title extras.
			if(CtUtils.isKo(act)){
				url="www.store-kr.example";
			}else{
				url="http://short.example/store";
			}
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.fragment_me_bt_account_binding:
			intent.setClass(act, MeAccountBinding.class);
			startActivity(intent);
			break;
		case R.id.fragment_me_bt_set:
			intent.setClass(act, SettingActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	public void changeTips(){
		// The tip icon is hidden for any positive device count and shown for zero or less.
		if(act.hardwareCount>0){
			tipsImage.setVisibility(View.GONE);
		}else{
			tipsImage.setVisibility(View.VISIBLE);
		}
	}
}
