/*
 * Adds another account by logging in with an account and password the user types in. login checks
 * the fields, hashes the password with MD5 and sends the login request. The replies come back
 * through the two onSuccess callbacks, which HttpOpt reaches because onStart registers this
 * activity. getOtherInfo then runs the same chain of requests as SettingActivity. When
 * WDATA_DATE_SHOW arrives, the new user becomes the default, shared state is reset, broadcasts go
 * out and the screen closes.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.async.HeadImgAsyncTask;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.ReportHttp;
import com.solrania.platform.httprequest.SportHttp;
import com.solrania.platform.httprequest.TitaHttp;
import com.solrania.platform.httprequest.UserHttp;
import com.solrania.platform.httprequest.WaterHttp;
import com.solrania.platform.httprequest.WeightHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.FileUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.MD5;
import com.solrania.platform.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManagerAddActivity extends BaseActivity implements
		View.OnClickListener {
	// 控件

	private EditText login_edittext_account;
	private EditText login_edittext_pwd;
	private TextView add_forget_pwd;
	private RelativeLayout set_layout_back;
	private Button add_user_btn;
	/**
	 * Starts as the stored user info and is overwritten with the typed account, the hashed
	 * password and then the server's reply.
	 */
	private User user;

	// User表的两个字段名
	private final String uaccountName = "uaccount";
	/**
	 * Same preference keys as in SettingActivity; loginSuccess stores the account under the first
	 * and an empty string under the second.
	 */
	private final String uaccountPwd = "upwd";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.version2_activity_add_user);
		initView();
	}

	/**
	 * 初始化显示控件
	 */
	public void initView() {
		// Loaded before any click, because login writes the typed credentials into this object.
		user = User.getUserInfo(this, "PreLogin");
		login_edittext_account = (EditText) findViewById(R.id.login_edittext_account);
		login_edittext_pwd = (EditText) findViewById(R.id.login_edittext_pwd);
		add_forget_pwd = (TextView) findViewById(R.id.add_forget_pwd);
		set_layout_back = (RelativeLayout) findViewById(R.id.set_layout_back);
		add_user_btn = (Button) findViewById(R.id.add_user_btn);
		add_forget_pwd.setOnClickListener(this);
		add_user_btn.setOnClickListener(this);
		set_layout_back.setOnClickListener(this);

	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Takes over HttpOpt's listener from the screen that opened this one; SettingActivity
		// takes it back in its own onStart.
		HttpOpt.setUserListener(this);
	}
	/**
	 * 检查用户信息是否可用
	 * 
	 * @return
	 */
	public boolean examineInfo() {
		// Returns true only when both fields are non-empty and the account is not already stored;
		// each failing case shows a toast and returns false.
		boolean c = false;
		String account = login_edittext_account.getText().toString();
		String pwd = login_edittext_pwd.getText().toString();
		if (account.equals("")) {
			UiCommon.theToast(this,getString(R.string.account_cannot_be_empty));
		} else if (pwd.equals("")) {
			UiCommon.theToast(this,getString(R.string.password_length_is_at_least_6));
		} else{
			
			// An account already in the local user table is refused before any request is sent.
			boolean isHaved = UserDao.findLogined(this, account);
			
			if(isHaved){
				UiCommon.theToast(this,getString(R.string.account_is_haved));
			}else{
				c = true;
			}
		} 
		return c;
		
	}


	/**
	 * 添加用户，并保存到数据库中
	 */
	public void login() {

		if (examineInfo()) {
			user.uaccount = login_edittext_account.getText().toString().trim();
			// Both values are trimmed here, and the password is MD5-hashed before it is stored on
			// user and sent.
			user.upwd = MD5.getMD5(login_edittext_pwd.getText().toString().trim());
			// The progress dialog stays up until a wrong-credentials reply, a failed save or
			// WDATA_DATE_SHOW closes it.
			HttpOpt.dialogShow(this);
			UserHttp.loginUser(this,user);
		}
	}
	
	/**
	 * 用户登录成功，保存用户的用户名和密码到本地默认用户，如果头像线上存在，则将头像存到本地SD中
	 */
	public void loginSuccess(JSONObject arg0) {

		// The server's reply is merged into user, so the uid and head image link below come from
		// it.
		user = JsonGenerator.jsonToUser(arg0, user);
		CtUtils.saveString(this, uaccountName, user.uaccount);
		CtUtils.saveString(this, uaccountPwd, "");

		// 判断返回链接是否是默认的链接
		if (CtUtils.validUrl(user.uhead).equals("0")) {// 如果是是默认链接，则直接保存默认的头像
			FileUtils.saveDefaultHeadimgToSd(this);
		} else {// 如果不是默认链接，则下载此链接为用户头像
			HeadImgAsyncTask headimg = new HeadImgAsyncTask(this);
			headimg.execute(new String[] { user.uhead, user.uid });
		}

		HardHttp.getDevice(this, user);
	}
	
	/**
	 * 得到用户相关信息 参数：id 具体请求内容
	 */
	public void getOtherInfo(JSONObject json,JSONArray result, int id) {
		// Same dispatcher as in SettingActivity: each case saves any data it received and starts
		// another request, and a save that throws closes the progress dialog and ends the chain.
		switch (id) {
		case HttpOpt.BINDS_INFO_SHOW:// 得到设备信息
			try {
				// 保存设备信息
				HardwareDao.saveHardwareForWeb(this, result, user);
				// 获取运动数据，请求运动数据接口
				SportHttp.getSport(this, user);
			} catch (Exception e) {
				e.printStackTrace();
				HttpOpt.dialogCancel();
			}
			break;
		case HttpOpt.SDATA_DATE_SHOW:
			// 获取饮水数据
			WaterHttp.getWater(this, user, 0 + "");
			break;
		case HttpOpt.CDATA_DATE_SHOW:// 饮水信息
			try {
				// 保存饮水数据
				WaterDao.saveWaterForWeb(this, json, user);
				// 获取提打数据
				TitaHttp.downloadTitaData(this, user.uid);
			} catch (Exception e) {
				e.printStackTrace();
				HttpOpt.dialogCancel();
			}
			break;
		case HttpOpt.REPORT_DATE_SHOW:
			// 获取体重
			WeightHttp.getWeight(this, user);
			break;
		case HttpOpt.WDATA_DATE_SHOW:
			// reset empties the previous default before the added user is saved as the new one.
			reset();
			UserDao.saveUserInfo(this, user);
			// 设置全局步数并发广播
			CardCommon.step = StepDao.queryDayLastStep(this,
					CtUtils.getDateToday(), user).step;
			HttpOpt.dialogCancel();
			Intent i = new Intent("drinking_update");
			Intent i2 = new Intent("changeAccount");
			Intent i3 = new Intent("device_update");
			i3.putExtra("isUnbingTita", true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i3);
			// Closing returns to the screen below. When that is SettingActivity, its onStart
			// re-registers the listener and reloads the list, so the added user shows up.
			finish();
			break;
		case HttpOpt.TITA_DOWNLOAD_SUSSCS:
			System.out.println("净水数据返回");
			// 获取滤芯数据
			TitaHttp.downloadTitaFilterData(this, user.uid);
			break;
		case HttpOpt.TITA_FILTERS_DOWNLOAD_SUSSCS:
			System.out.println("滤芯数据返回");
			ReportHttp.getReport(this, user);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onSuccess(JSONObject result,int id) {
		switch (id) {
		case HttpOpt.USER_LOGIN:
			// A reply without uid is treated as wrong credentials and ends the attempt.
			if (result.has("uid")) {
				loginSuccess(result);
			} else {
				HttpOpt.dialogCancel();
				UiCommon.theToast(this,
						getString(R.string.user_or_password_error));
			}
			break;

		default:
			break;
		}

		// Every object response, the login one included, then goes on to getOtherInfo with an
		// empty array.
		getOtherInfo(result,new JSONArray(), id);
	}

	
	@Override
	public void onSuccess(JSONArray result,int id) {
		// Array responses use the same dispatcher with an empty object.
		getOtherInfo(new JSONObject(),result, id);
	}
	
	private void reset() {
		// Clears shared card state and the default user and sets the same two preference flags as
		// in SettingActivity.
		CardCommon.reset();
		UserDao.emptyDefaultUser(this);
		CtUtils.saveBoolean(this, "reportTime", false);
		CtUtils.saveBoolean(this, "isStartGPS", true);
	}

	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_layout_back:
			finish();
			break;
		case R.id.add_user_btn:
			login();
			break;
		case R.id.add_forget_pwd:
			startActivity(new Intent(this, PreForgetPassword.class));
			break;
		}
	}


}
