/*
 * Splash screen that waits 1600 ms, then opens MainActivity when UserDao reports a default user,
 * or PreLogin otherwise.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.service.ReportReceiver;

public class Welcome extends BaseActivity{

	/**标记，是从哪个Receiver进入到 mainActivity*/
	private  String mTag;

	/**
	 * Holds the launching intent's receiver tag and passes it unchanged to MainActivity; it may be
	 * null.
	 */
	private User user;

	@SuppressLint("HandlerLeak")
	Handler TimeoutHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			loginNot();
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_welcome);
		
		Message message = new Message();
		// The message's content is ignored. mTag is set later in this same onCreate, well before
		// the delay ends, so loginNot sees it.
		TimeoutHandler.sendMessageDelayed(message, 1600);
		
		mTag = getIntent().getStringExtra(ReportReceiver.startFormReceiver);
	}
	/**
	 * 当用户登录后从数据库得到用户的基本信息，然后启动主页面，
	 * 没有登录，则启动登录页面
	 */
	public void loginNot() {
		Intent intent = new Intent();
		if (UserDao.getDefault(this)) {
			// 跳到主页面
			intent.setClass(Welcome.this, MainActivity.class);
			intent.putExtra(ReportReceiver.startFormReceiver, mTag);
			startActivity(intent);
			// Finishing keeps Back from returning to the splash screen.
			finish();
		} else {
			// 登录页面
			startActivity(new Intent(this, PreLogin.class));
			finish();
		}
	}
	
	
}
