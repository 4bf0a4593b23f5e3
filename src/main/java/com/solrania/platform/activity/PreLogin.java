/*
 * Login screen that prefills the last account and password from CtUtils storage and sends an MD5
 * of the password with UserHttp.loginUser. After a good login it downloads the user's data as a
 * chain of requests. Every reply comes back through onSuccess, which passes it on to getOtherInfo.
 * Each case there stores what its reply carries and issues the next request. The final
 * REPORT_DATE_SHOW case saves the user locally, opens MainActivity and closes this screen. The
 * progress dialog shown at login stays up for the whole chain unless the login reply lacks uid.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.version3.LoginErroAcitivity;
import com.solrania.platform.async.HeadImgAsyncTask;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.hardware.HardwareDao;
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
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.FileUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.MD5;
import com.solrania.platform.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreLogin  extends BaseActivity implements View.OnClickListener {

	//账号信息
	private EditText login_edittext_account,login_edittext_pwd;
	private TextView login_forget_pwd;
	private Button login_bt_login,login_bt_register;
	
	//用户信息
	User user;
	
	/**
	 * Storage keys shared by initView, which prefills the fields, and loginSuccess, which writes
	 * them after a good login.
	 */
	private final String uaccountName = "uaccount";
	private final String uaccountPwd = "upwd";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_login);
		
		initView();
	}

	public void initView(){
		user=User.getUserInfo(this, "PreLogin");
		login_edittext_account= (EditText)findViewById(R.id.login_edittext_account);
		login_edittext_pwd= (EditText)findViewById(R.id.login_edittext_pwd);
		
		login_edittext_account.setText(CtUtils.getString(this,uaccountName,""));
		login_edittext_pwd.setText(CtUtils.getString(this, uaccountPwd, ""));
		
		login_forget_pwd= (TextView)findViewById(R.id.login_forget_pwd);
		login_bt_login= (Button)findViewById(R.id.login_bt_login);
		login_bt_register= (Button)findViewById(R.id.login_bt_register);
		login_forget_pwd.setOnClickListener(this);
		login_bt_register.setOnClickListener(this);
		login_bt_login.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		HttpOpt.setUserListener(this);
	}
	
	/**
	 * Checks only for empty input: an empty account or an empty password shows a toast and returns
	 * false; the account is not trimmed here, though login trims it.
	 */
	public boolean examineInfo(){
		boolean flag=false;
		String account=login_edittext_account.getText().toString();
		String pwd=login_edittext_pwd.getText().toString();
		if(account.equals("")){
			UiCommon.theToast(PreLogin.this,this.getString(R.string.account_cannot_be_empty));
		}else {
			if(pwd.equals("")){
				UiCommon.theToast(this,this.getString(R.string.password_length_is_at_least_6));
			}else {
				flag=true;
			}
		}
		return flag;
	}

	public void login(){
		if(examineInfo()){//信息符合条件
			user.uaccount=login_edittext_account.getText().toString().trim();
			// The password sent is the MD5 of the trimmed text, not the text itself.
			user.upwd=MD5.getMD5(login_edittext_pwd.getText().toString().trim());
			HttpOpt.dialogShow(this);
			UserHttp.loginUser(this,user);
		}
	}
	
	
	public void loginSuccess(JSONObject json){
		// jsonToUser fills the existing user object; the account and MD5 password are then set
		// again from the fields, so they match what was typed.
		user=JsonGenerator.jsonToUser(json,user);
		String uaccount = login_edittext_account.getText().toString().trim();
		String pwd= login_edittext_pwd.getText().toString().trim();
		user.uaccount = uaccount;
		user.upwd = MD5.getMD5(pwd);
		CtUtils.saveString(this, uaccountName, uaccount);
		// The password is stored as typed and trimmed, while user.upwd keeps its MD5, so initView
		// can refill the field with the original text.
		CtUtils.saveString(this, uaccountPwd, pwd);

		// 下载头像
		if (CtUtils.validUrl(user.uhead).equals("0")) {
			FileUtils.saveDefaultHeadimgToSd(this);
		} else {
			HeadImgAsyncTask headImgTask = new HeadImgAsyncTask(this);
			headImgTask.execute(new String[] { user.uhead, user.uid });
		}
		HardHttp.getDevice(this, user);	// 更新设备
	}
	
	@Override
	public void onSuccess(JSONArray result, int id) {
		// Array replies reach getOtherInfo with a new empty JSONObject and object replies with a
		// new empty JSONArray, so one switch serves both shapes; a case that reads the other shape
		// finds nothing in it.
		getOtherInfo(new JSONObject(), result, id);
	}
	
	@Override
	public void onSuccess(JSONObject result, int i) {
		switch (i) {
		case HttpOpt.USER_LOGIN: // 1、登录
			// A reply without uid counts as a failed login: the dialog is dismissed, an error
			// toast is shown and the chain never starts.
			if (result.has("uid")) {
				loginSuccess(result);
			}else{
				HttpOpt.dialogCancel();
				UiCommon.theToast(this, getString(R.string.user_or_password_error));
			}
			break;
		default:
			break;
		}
		getOtherInfo(result, new JSONArray(), i);
	}
	public void getOtherInfo(JSONObject json, JSONArray result,int i){
		// The chain follows the calls each case makes: login is followed by HardHttp.getDevice,
		// BINDS_INFO_SHOW by getSport, SDATA_DATE_SHOW by getWater, CDATA_DATE_SHOW by
		// downloadTitaData, TITA_DOWNLOAD_SUSSCS by downloadTitaFilterData and
		// TITA_FILTERS_DOWNLOAD_SUSSCS by getReport. One missing reply stops the chain with the
		// dialog still showing.
		switch (i) {
		case HttpOpt.BINDS_INFO_SHOW:// 2、更新设备
			HardwareDao.saveHardwareForWeb(this, result, user);
			SportHttp.getSport(this, user);
			System.out.println("设备返回");
			break;
		case HttpOpt.CDATA_DATE_SHOW:// 3、更新饮水记录
			WaterDao.saveWaterForWeb(this, json, user);
			TitaHttp.downloadTitaData(this, user.uid);
			System.out.println("饮水返回");
			break;

		case HttpOpt.SDATA_DATE_SHOW:// 4、获取运动记录
			WaterHttp.getWater(this, user, "0");
			System.out.println("运动返回");
			break;

		case HttpOpt.REPORT_DATE_SHOW:// 5、获取报告数据
			System.out.println("报告返回");
			// The user table is emptied before the new user is saved; the order matters, since
			// reversing it would clear the record just written.
			UserDao.emptyDefaultUser(this);	// 清空用户表
			UserDao.saveUserInfo(this, user);	// 存储用户信息
			startActivity(new Intent(this, MainActivity.class));
			HttpOpt.dialogCancel();
			finish();
			break;

		case HttpOpt.TITA_DOWNLOAD_SUSSCS:// 6、获取净水器记录
			TitaHttp.downloadTitaFilterData(this, user.uid);
			System.out.println("净水数据返回");
			break;

		case HttpOpt.TITA_FILTERS_DOWNLOAD_SUSSCS:// 7、获取滤芯信息
			System.out.println("滤芯数据返回");
			ReportHttp.getReport(this, user);
			break;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt_login:// 登录
			login();
			break;
		case R.id.login_forget_pwd:// 忘记密码
			startActivity(new Intent(this,LoginErroAcitivity.class));
			break;
		case R.id.login_bt_register:// 注册
			startActivity(new Intent(this, PreRegister.class));
			break;
		default:
			break;
		}
	}
	

}
