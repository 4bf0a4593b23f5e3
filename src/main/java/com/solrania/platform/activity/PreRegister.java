/*
 * Runs the two-tab sign-up screen for email or phone registration. Taps reach onClick: the
 * get-code button calls countDown, which sends the phone number and starts a 60-second background
 * countdown that posts ticks to localHandler. The next button calls perfectUserInfo, which checks
 * the fields through examineInfo, fills the shared User and sends the register request. Server
 * replies arrive in onSuccess, because onStart makes this activity the HttpOpt user listener, and
 * are handed to validationBack or registerBack. registerType, the account, pwd and code strings,
 * valtoken and time are shared across all of these calls.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.UserHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PreRegister extends BaseActivity implements View.OnClickListener {

	/** 控件 */
	private Button register_bt_phone, register_bt_email;// tab按钮
	private Button register_bt_getcode, register_bt_next; // 获取验证码按钮、下一步按钮
	private RelativeLayout set_register_layout_back;// 返回布局
	private EditText register_edittext_emails, register_edittext_emails_pwd; // 邮箱账号和密码
	private EditText register_edittext_photo, register_edittext_photo_pwd, register_edittext_photo_code; // 手机的的账号，密码，以及验证码
	private LinearLayout register_layout_phone, register_layout_email,
			register_layout_tab_phone;
	private TextView register_line_phone, register_line_email;
	public String photo;// 电话号

	/** 数据 **/
	private boolean language; // 语言
	/**
	 * Seconds left on the get-code countdown; countDown only sends a new request while this is 0.
	 */
	public int time = 0; // 计时器
	/**
	 * changeLayout tests the literal 1, so email must stay 1 for the email layout to appear.
	 */
	public final int email = 1, phone = 2;// registerType,1代表邮箱，2代表手机
	/**
	 * Starts as phone; initView switches it to email for non-Chinese locales.
	 */
	public int registerType = phone;
	/**
	 * valtoken stays empty until validationBack stores the token from the code reply; it is then
	 * sent with the phone registration.
	 */
	private String account = "", pwd = "", code = "", valtoken = ""; // 帐号、密码、验证码
	/**
	 * Loaded in initView, filled with account and password in perfectUserInfo, and given its uid
	 * in registerBack.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_register);

		initView(); // 初始化控件

	}

	protected void onStart() {
		super.onStart();

		CtUtils.registerList.add(this); // 加入管理器
		// Set on every start so that HttpOpt replies are delivered to this activity's onSuccess.
		HttpOpt.setUserListener(this);// 注册监听

	}

	public void initView() {
		/** 初始化控件 **/

		language = CtUtils.isZh(this);// 判断是不是中文版
		user = User.getUserInfo(this, "PreRegister");
		set_register_layout_back = (RelativeLayout) findViewById(R.id.set_register_layout_back);
		// 邮箱
		register_edittext_emails = (EditText) findViewById(R.id.register_edittext_emails);
		UiCommon.openKeyboard(this, register_edittext_emails);
		register_edittext_emails_pwd = (EditText) findViewById(R.id.register_edittext_emails_pwd);
		// 手机
		register_edittext_photo = (EditText) findViewById(R.id.register_edittext_photo);
		register_edittext_photo_code = (EditText) findViewById(R.id.register_edittext_photo_code);
		register_edittext_photo_pwd = (EditText) findViewById(R.id.register_edittext_photo_pwd);
		// 布局
		register_layout_phone = (LinearLayout) findViewById(R.id.register_layout_phone);
		register_layout_email = (LinearLayout) findViewById(R.id.register_layout_email);
		register_layout_tab_phone = (LinearLayout) findViewById(R.id.register_layout_tab_phone);
		// 标签下划线
		register_line_phone = (TextView) findViewById(R.id.register_line_phone);
		register_line_email = (TextView) findViewById(R.id.register_line_email);
		// 按钮
		register_bt_getcode = (Button) findViewById(R.id.register_bt_getcode);
		register_bt_phone = (Button) findViewById(R.id.register_bt_phone);
		register_bt_email = (Button) findViewById(R.id.register_bt_email);
		register_bt_next = (Button) findViewById(R.id.register_bt_next);

		/** 设置监听器 **/
		set_register_layout_back.setOnClickListener(this);
		register_bt_getcode.setOnClickListener(this);
		register_bt_next.setOnClickListener(this);

		// The first call shows the phone layout, because registerType starts as phone.
		changeLayout(registerType);// 根据registerType切换布局

		register_bt_phone.setOnClickListener(this);
		register_bt_email.setOnClickListener(this);

		// 如果不是中文，隐藏切换标签，而显示邮箱布局。
		register_layout_tab_phone.setVisibility(View.VISIBLE);
		// Non-Chinese locales hide the tab row and force the email layout, which sets registerType
		// to 1.
		if (!CtUtils.isZh(this)) {
			register_layout_tab_phone.setVisibility(View.GONE);
			changeLayout(email);
		}

	}

	/**
	 * 计时器
	 */
	private void countDown() {
		// A running countdown keeps time above 0, so repeated taps do nothing until it reaches 0.
		if (time == 0) {
			photo = register_edittext_photo.getText().toString().trim();
			if (UiCommon.checkPhone(PreRegister.this, photo)) {
				// 发送手机号获取验证码到后台
				UserHttp.registerCheckPhone(this, photo);
				// time is set on the UI thread before the thread starts, so the thread's first
				// decrement posts 59 at once.
				time = 60;
				register_bt_getcode.setBackgroundColor(0xAA15ADE6);
				register_bt_getcode.setText("(" + time + ")"
						+ getString(R.string.once_again));
				// The thread decrements time, posts it as what 0 with arg1 set to the new value,
				// and sleeps one second. It stops after posting 0, which restores the button, so
				// 60 ends after about 59 seconds.
				new Thread() {
					public void run() {
						do {
							time--;
							Message message = new Message();
							message.what = 0;
							message.arg1 = time;
							localHandler.sendMessage(message);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} while (time != 0);
					}
				}.start();
			}
		}

	}

	/**
	 * 检测注册的信息
	 */
	public boolean examineInfo() {
		// Copies the current tab's fields into account, pwd and code, and returns false at the
		// first check that fails.
		switch (registerType) {
		case email:// 邮箱
			account = register_edittext_emails.getText().toString().trim();
			pwd = register_edittext_emails_pwd.getText().toString().trim();
			if (UiCommon.checkEmail(this, account)
					&& UiCommon.checkPwd(this, pwd)) {
			} else {
				return false;
			}
			break;
		case phone:// 手机
			account = register_edittext_photo.getText().toString().trim();
			pwd = register_edittext_photo_pwd.getText().toString().trim();
			// The code is not trimmed; an empty code or one shorter than 6 characters, for example
			// "12345", shows the length toast and fails.
			code = register_edittext_photo_code.getText().toString();
			if (UiCommon.checkPhone(this, account)) {
				if (!code.equals("") && code.length() >= 6) {
				} else {
					UiCommon.theToast(this,
							getString(R.string.photo_code_lenght));
					return false;
				}
				if (UiCommon.checkPwd(this, pwd)) {
				} else {
					return false;
				}
			} else {
				return false;
			}
			break;
		// Any registerType other than 1 or 2 passes with no checks.
		default:
			break;
		}
		return true;
	}

	/**
	 * 改变布局,手机邮箱的切换
	 */
	public void changeLayout(int id) {
		// The defaults select the phone tab (0 equals View.VISIBLE). Only id 1 swaps in the email
		// layout and colours; any other id shows phone but is still stored in registerType.
		int ischange1 = 0; // 布局
		int ischange2 = View.GONE; // 布局
		int color1 = 0xBB007AFF; // 文字色
		int color2 = 0xBBC9C7CD; // 文字色
		if (id == 1) {
			ischange1 = View.GONE;
			ischange2 = View.VISIBLE;
			color1 = 0xBBC9C7CD;
			color2 = 0xBB007AFF;
		}
		registerType = id;
		register_layout_phone.setVisibility(ischange1);
		register_layout_email.setVisibility(ischange2);
		register_bt_phone.setTextColor(color1);
		register_line_phone.setBackgroundColor(color1);
		register_bt_email.setTextColor(color2);// 其他的颜色
		register_line_email.setBackgroundColor(color2);

	}

	/**
	 * Created in a field initializer on the activity's thread, so handleMessage runs there and may
	 * touch views that the countdown thread cannot.
	 */
	Handler localHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 60秒倒计时 **/
			case 0:
				// Reads the count from the message rather than the field, which the thread may
				// have changed since posting.
				int time = msg.arg1;
				if (time == 0) {
					// 恢复背景
					register_bt_getcode
							.setBackgroundResource(R.drawable.bt_register_get_code);
					// 设定文字
					register_bt_getcode.setText(getString(R.string.get_verification_code));

				} else {// 反之就每秒返回数字
					// 下面这个就是后面的读秒文字
					register_bt_getcode.setText("(" + time + ")"
							+ getString(R.string.once_again));
				}
				break;
			// what 1 rereads the email fields and runs the normal submit path.
			case 1:
				account = register_edittext_emails.getText().toString().trim();
				pwd = register_edittext_emails_pwd.getText().toString().trim();
				perfectUserInfo();
				break;
			case 2:
				UiCommon.theToast(PreRegister.this,
						getString(R.string.photo_code_error));
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * 补全用户信息
	 */
	public void perfectUserInfo() {
		if (examineInfo()) {
			// 关闭输入框
			UiCommon.closeKeyboard(this);
			// 启动ProgressDialog
			HttpOpt.dialogShow(this);
			// uname is set to the literal string "null", not to a null reference.
			user.uaccount = account;
			user.upwd = pwd;
			user.uname = "null";
			switch (registerType) { // 发送账号和验证码到后台
			case email:// 邮箱
				UserHttp.registerUserForEmail(this, user);
				break;
			case phone:// 手机
				// Phone registration sends the code typed by the user and the token from
				// validationBack.
				UserHttp.registerUserForPhone(this, user, code, valtoken);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 解析注册返回的数据
	 * 
	 * @param arg0
	 */
	public void registerBack(JSONObject arg0) {
		System.out.println("注册" + arg0);
		try {
			// 如果注册出现错误，就给出错误提示；否则，跳转到设置个人信息的页面
			if (arg0.has("err_code")) {
				switch (registerType) {
				case 1:
					// 邮箱被注册
					UiCommon.theToast(this,
							getString(R.string.existing_account));
					break;
				case 2:
					// 手机验证码错误
					UiCommon.theToast(this,
							getString(R.string.photo_code_error));
					break;
				default:
					break;
				}
			} else {
				// getString throws if uid is missing; the catch then skips dialogCancel.
				user.uid = arg0.getString("uid");
				Intent i = new Intent(PreRegister.this, SetUserInfo.class);
				i.putExtra("register", true);
				i.putExtra("uid", user.uid);
				startActivity(i);
			}
			HttpOpt.dialogCancel();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 验证码请求返回的数据，有err_code表示账号已存在，否则保存token并开始倒计时
	 * 
	 * @param arg0
	 */
	public void validationBack(JSONObject arg0) {
		try {
			if (arg0.has("err_code")) {
				// On an error, the dialog is closed and no countdown starts.
				UiCommon.theToast(this, getString(R.string.existing_account));
				HttpOpt.dialogCancel();
			} else {
				valtoken = arg0.getString("token");
				// countDown only acts when time is 0, so while the timer started by the tap is
				// still running this call changes nothing.
				countDown();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void onSuccess(JSONArray result, int key) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog that is still shown when the screen goes away.
		HttpOpt.dialogCancel();

	}

	@Override
	public void onSuccess(JSONObject arg0, int action) {
		// Both register actions lead to registerBack, which picks its message from registerType.
		switch (action) {

		case HttpOpt.USER_REGISTERE:// 手机注册
			registerBack(arg0);
			break;
		case HttpOpt.USER_REGISTERP:// 邮箱注册
			registerBack(arg0);
			break;
		case HttpOpt.USER_CHECKPHONE:// 发送验证码
			validationBack(arg0);
			break;
		default:
			break;
		}

	}

	/**
	 * 按钮操作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_register_layout_back:// 返回键
			UiCommon.closeKeyboard(this);
			finish();
			break;
		case R.id.register_bt_email:// Email号切换按钮
			changeLayout(email);
			break;
		case R.id.register_bt_phone:// 手机号切换按钮
			changeLayout(phone);
			break;
		case R.id.register_bt_getcode:// 获取验证码
			countDown();
			break;
		case R.id.register_bt_next:// 下一步
			perfectUserInfo();
			break;

		default:
			break;
		}

	}

}
