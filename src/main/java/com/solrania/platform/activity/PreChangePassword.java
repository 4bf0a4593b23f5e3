/*
 * Final step of a password reset: reads the account, token and flag passed in the Intent, checks
 * the two new-password fields and sends them with PasswordHttp.passReset. The reply comes back
 * through HttpOpt's listener as onSuccess with the PASSRIND_PASS_RESET id. A reply without
 * err_code shows a success toast, calls CtUtils.registerListEnd and closes the screen.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.PasswordHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONObject;

public class  PreChangePassword  extends BaseActivity implements View.OnClickListener {


	//账号信息
	private EditText modify_edittext_pwd,modify_edittext_enter_pwd;
	private Button modify_bt_enter;
	/**
	 * All three come from Intent extras set by the forget-password screen and are forwarded
	 * unchanged; any missing extra is null.
	 */
	private String account,valcode,flag;
	
	// 标题栏
	private TextView back;
	private TextView main_title;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_modify_pwd);
		
		initView();
	}

	public void initView(){
		Intent i=this.getIntent();
		account=i.getStringExtra("account");
		valcode=i.getStringExtra("valcode");
		flag=i.getStringExtra("flag");
		
		main_title=(TextView)findViewById(R.id.main_title);
		back=(TextView)findViewById(R.id.back);
		modify_edittext_pwd=(EditText)findViewById(R.id.modify_edittext_pwd);
		modify_edittext_enter_pwd=(EditText)findViewById(R.id.modify_edittext_enter_pwd);
		modify_bt_enter=(Button)findViewById(R.id.modify_bt_enter);
		
		main_title.setText(R.string.change_the_password);
		
		modify_bt_enter.setOnClickListener(this);
		back.setOnClickListener(this);
		
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart rather than onCreate, so this screen becomes the listener again
		// each time it returns to the front after another screen has registered itself.
		HttpOpt.setUserListener(this);
	}
	
	public void changePwd(){
		String pwd=modify_edittext_pwd.getText().toString().trim();
		String pwd1=modify_edittext_enter_pwd.getText().toString().trim();
		// Both trimmed entries need at least six characters, which also rules out empty ones; for
		// example, "abc12" (5 characters) is refused before the equality check runs.
		if(pwd.equals("")||pwd1.equals("")||pwd.length()<6||pwd1.length()<6){
			UiCommon.theToast(this,this.getString(R.string.Please_enter_the_complete_information));
		}else {
			if(!pwd.equals(pwd1)){
				UiCommon.theToast(this,this.getString(R.string.secondary_password));
			}else { // 如果输入的两次密码一致，调用前往服务器检验的方法
				PasswordHttp.passReset(this, account, pwd, pwd1, valcode,flag);
			}
		}
	}
	
	//点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.modify_bt_enter:
			changePwd();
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
		if (id == HttpOpt.PASSRIND_PASS_RESET) {// 3. 提交密码
			System.out.println("3-"+result);
			// A reply that contains err_code is ignored here: no toast is shown and the screen
			// stays open for another try.
			if(!result.has("err_code")){
				UiCommon.theToast(PreChangePassword.this,this.getString(R.string.modify_the_success));
				CtUtils.registerListEnd();
				this.finish();
			}
		}
	}
}
