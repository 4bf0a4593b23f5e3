/*
 * Handles the first two steps of a password reset. The get-code button validates the account,
 * starts a 60-second countdown and requests a code with PasswordHttp.forgetPass, and the reply
 * stores the returned token in valcode. The next button sends the account, the typed code, the
 * token and the flag to PasswordHttp.codeCheck. A reply without err_code adds this screen to
 * CtUtils.registerList and opens PreChangePassword with account, valcode and flag. The countdown
 * thread and the button handler share the time field, which decides whether a new request may
 * start.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.PasswordHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreForgetPassword extends BaseActivity implements View.OnClickListener {

	RelativeLayout relativeLayout_back;
	private EditText forget_edittext_account,forget_edittext_code;
	private Button forget_bt_getcode,forget_bt_next;
	/**
	 * Empty until a get-code reply carries a token, so pressing next first sends an empty valcode.
	 */
	private String valcode="";
	private String account="";
	private String flag;
	//检验验证码的倒计时基准时间，单位：秒
	private int time;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_forget_pwd);
		
		initView();
	}
	
	public void initView(){
		forget_edittext_account= (EditText)findViewById(R.id.forget_edittext_account);
		forget_edittext_code= (EditText)findViewById(R.id.forget_edittext_code);
		forget_bt_getcode= (Button)findViewById(R.id.forget_bt_getcode);
		forget_bt_next= (Button)findViewById(R.id.forget_bt_next);
		forget_bt_getcode.setOnClickListener(this);
		forget_bt_next.setOnClickListener(this);
		relativeLayout_back=(RelativeLayout)findViewById(R.id.relativeLayout_back);
		relativeLayout_back.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		HttpOpt.setUserListener(this);
	}
	
	
	// 用来处理时间，改变倒计时按钮的内容
	@SuppressLint("HandlerLeak")
	Handler localHandler = new Handler() {
			// Runs on the main thread, since the Handler is created there, so the button can be
			// updated from messages the countdown thread posts; arg1 is the seconds left, so 59
			// shows "(59)" followed by the once_again text, and 0 restores the original background
			// and label.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					int i = msg.arg1;
					if(i == 0){
						forget_bt_getcode.setBackgroundResource(R.drawable.bt_register_get_code);
						forget_bt_getcode.setText(PreForgetPassword.this.getString(R.string.get_verification_code));
					}else{
						forget_bt_getcode.setText("(" + i+")"+ PreForgetPassword.this.getString(R.string.once_again));
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	
	/**
	 * Does nothing while time is non-zero, so presses during the countdown neither send a request
	 * nor start a second thread.
	 */
	private void countDown() {
			// 如果时间的基准值不为0说明还在倒计时
			if (time == 0){
				account=forget_edittext_account.getText().toString();
				if(account.equals("")){
					UiCommon.theToast(PreForgetPassword.this,this.getString(R.string.account_cannot_be_empty));
				}else {
					// An empty result from checkAccount means the account is refused and no
					// request or countdown starts; any other value is kept in flag for the later
					// requests.
					flag=UiCommon.checkAccount(this, account);
					if(!flag.equals("")){
						// Set before the request and the thread start, so an immediate second
						// press already sees a running countdown.
						time = 60;
						PasswordHttp.forgetPass(this, account, flag);
						new Thread() {
							public void run() {
								// Trace from 60: each pass decrements, posts the new value, then
								// sleeps one second, so the button shows 59, 58 … 0; time is
								// already 0 when the last message is posted, so a new request is
								// allowed from that moment, and the loop exits one second later.
								while (true) {
									time--;
									Message localMessage = new Message();
									localMessage.what = 0;
									localMessage.arg1 = time;
									localHandler.sendMessage(localMessage);

									try {
										Thread.sleep(1000L);
									} catch (InterruptedException localInterruptedException) {
										localInterruptedException.printStackTrace();
									}
									if (time == 0)
										break;
								}
							}
						}.start();
					}
				
				}
			}
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayout_back:// 返回
			finish();
			break;
		case R.id.forget_bt_getcode://获取验证码
			countDown();//计算提交时间间隔
			break;
		case R.id.forget_bt_next://下一步
			account=forget_edittext_account.getText().toString();
			if(account.equals("")){
				UiCommon.theToast(PreForgetPassword.this,this.getString(R.string.account_cannot_be_empty));
			}else {
				String code=forget_edittext_code.getText().toString().trim();
				if(code.equals("")){
					UiCommon.theToast(PreForgetPassword.this,this.getString(R.string.verification_code_cannot_be_empty));
				}else {
					PasswordHttp.codeCheck(this, account, code, valcode,flag);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(JSONArray result, int id) {
		
		
	}
	
	@Override
	public void onSuccess(JSONObject result, int id) {
		switch (id) {
		
		case HttpOpt.PASSRIND_FORGET_PASS:// 1. 获取验证码
			if(result.has("err_code")){
				UiCommon.theToast(PreForgetPassword.this,this.getString(R.string.account_error));
			}else {
				try {
					// The token is saved only when the reply has no err_code; if the reply lacks
					// "token", the exception is printed and valcode keeps its previous value.
					valcode=result.getString("token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case HttpOpt.PASSRIND_CODE_CHECK:// 2. 提交验证码
			System.out.println("2-"+result);
			if(result.has("err_code")){
				UiCommon.theToast(PreForgetPassword.this,this.getString(R.string.account_or_verification_code_error));
			}else {
				// This screen stays open underneath and is only added to the list, which the
				// change-password screen's CtUtils.registerListEnd call later works on after a
				// successful reset.
				CtUtils.registerList.add(this);
				Intent i =new Intent(this, PreChangePassword.class);
				i.putExtra("account", account);
				i.putExtra("valcode", valcode);
				i.putExtra("flag", flag);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}
}
