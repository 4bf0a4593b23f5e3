/*
 * Shows the stored accounts and lets the user add, delete or switch between them, and leads to
 * unit settings, about and log-out. Switching runs a chain of requests: onItemClick logs in with
 * the picked account's saved credentials, and loginSuccess asks for devices. Each response then
 * reaches getOtherInfo through the two onSuccess callbacks, and its case starts the next request.
 * The chain ends when WDATA_DATE_SHOW saves the user, resets shared state and broadcasts the
 * change. The activity gets those callbacks only while it is the listener set in onStart, and
 * setUserListData must load the user field before any click or response uses it.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.UserListAdapter;
import com.solrania.platform.async.HeadImgAsyncTask;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.UserManager;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.ReportHttp;
import com.solrania.platform.httprequest.SportHttp;
import com.solrania.platform.httprequest.TitaHttp;
import com.solrania.platform.httprequest.UserHttp;
import com.solrania.platform.httprequest.WaterHttp;
import com.solrania.platform.httprequest.WeightHttp;
import com.solrania.platform.implement.OnUnfoldListeners;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.FileUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.ListViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置界面
 *
 *<ul>
 * <li> 切换用户
 * <li> 设置
 * </ul>
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, HttpOpt.RequestListener {


	private ListViewForScrollView listView;

	private UserListAdapter adapter;

	/**
	 * Holds the saved users followed by one placeholder with no uid that stands for the add-user
	 * row; setUserListData rebuilds it.
	 */
	private List<UserManager> list;

	/**
	 * The logged-in user, reloaded on each onStart and merged with the server's reply in
	 * loginSuccess, so later requests in the chain use the new account.
	 */
	private User user;


	public Button fragment_set_clear, fragment_set_about, userinfo_bt_log_out;
	private TextView titleView, back;

	// User表的两个字段名
	private final String uaccountName = "uaccount";
	/**
	 * Preference keys: loginSuccess stores the account name under the first and an empty string
	 * under the second.
	 */
	private final String uaccountPwd = "upwd";

	public ProgressDialog loginDialog;

	/**
	 * Adapter position picked by a long click and read by the delete dialog's yes button; set back
	 * to 0 after a delete.
	 */
	private int selectIndex;

	/**
	 * Delete confirmation, built once in initDialog and reused for every long click.
	 */
	private AlertDialog dialog;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 更新用户信息
				setUserListData();
				// 修改侧滑菜单栏信息
				if (OnUnfoldListeners.onUnfoldListener != null) {
					OnUnfoldListeners.onUnfoldListener.onUnfold();
				}
				break;
			default:
				break;
			}

		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.version3_activity_setting);
		list = new ArrayList<UserManager>();
		initView();
		initDialog();

	}

	private void initDialog() {
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.report_history_delete));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entry is read before it is removed. For example, with [A (current), B, add
				// row], a long click on B gives selectIndex 1, so B is deleted from the database
				// and list.remove(1) leaves [A, add row].
				UserManager userManager = (UserManager) adapter.getItem(selectIndex);
				UserDao.deleteUser(SettingActivity.this,userManager.uid);
				dialog.dismiss();
				// Deleting the logged-in account ends the session through exitLogin instead of
				// just removing the row.
				if(userManager.uid.equals(user.uid)){
					exitLogin();
				}else{
					list.remove(selectIndex);
					adapter.notifyDataSetChanged();
				}
				selectIndex=0;
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		this.dialog=builder.create();

	}

	@Override
	protected void onStart() {
		// Makes this activity the one HttpOpt reports to, on every start, so it takes the
		// callbacks back after UserManagerAddActivity registers itself. Reloading the list here
		// shows any user added meanwhile.
		HttpOpt.setUserListener(this);
		setUserListData();
		super.onStart();
	}

	private void initView() {

		// 初始化控件
		listView = (ListViewForScrollView) findViewById(R.id.user_list);
		fragment_set_clear = (Button) findViewById(R.id.fragment_set_clear);
		fragment_set_about = (Button) findViewById(R.id.fragment_set_about);
		back = (TextView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.main_title);
		userinfo_bt_log_out = (Button) findViewById(R.id.userinfo_bt_log_out);

		userinfo_bt_log_out.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		fragment_set_clear.setOnClickListener(this);
		fragment_set_about.setOnClickListener(this);
		back.setOnClickListener(this);
		titleView.setText(getString(R.string.menu_settings));
	}

	private void setUserListData() {
		user = User.getUserInfo(this, "UserManagerActivity");
		// The list is cleared and refilled in place, and the adapter is created only on the first
		// call, so later calls only need notifyDataSetChanged.
		list.clear();
		list.addAll(UserDao.getAllUser(this));
		UserManager userManager = new UserManager();
		// type 1 with a null uid marks the trailing add-user row that onItemClick and
		// onItemLongClick check for.
		userManager.type = 1;
		list.add(userManager);
		if (adapter == null) {
			adapter = new UserListAdapter(this, list, user);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onSuccess(JSONObject result,int id) {
		switch (id) {
		case HttpOpt.USER_LOGIN:
			// A login reply without uid counts as wrong credentials: the progress dialog is
			// closed, no further request is made, and the chain stops here.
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

		// Every object response, the login one included, is then passed on to getOtherInfo with an
		// empty array, so both overloads share one dispatcher.
		getOtherInfo(result,new JSONArray(), id);
	}


	@Override
	public void onSuccess(JSONArray result,int id) {
		// Array responses reach the same dispatcher with an empty object in place of the JSON
		// body.
		getOtherInfo(new JSONObject(),result, id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserManager userManager = (UserManager) adapter.getItem(position);
		// A null uid is the add-user row; tapping the account already logged in does nothing.
		if(userManager.uid==null){
			Intent intent = new Intent(this,UserManagerAddActivity.class);
			startActivity(intent);
		}else{
			if(userManager.uid.equals(user.uid)){
				return;
			}
			if(userManager.type == 0 ){
				if(!userManager.uid.equals(user.uid)){
					// The picked entry's account and saved password are copied into the current
					// user object and sent unchanged, with no hashing here.
					user.uaccount=userManager.account;
					user.upwd=userManager.password;
					HttpOpt.dialogShow(this);
					HttpOpt.dialog.setCancelable(false);
					UserHttp.loginUser(this, user);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fragment_set_clear:
			// 跳转到单位设置的页面
			Intent intent = new Intent(this, SetUserUnit.class);
			startActivity(intent);
			break;
		case R.id.userinfo_bt_log_out:
			dialogLogOut();
			break;
		case R.id.fragment_set_about:
			// 跳转到关于界面
			Intent about = new Intent(this, SetAbout.class);
			startActivity(about);
			break;
		default:
			break;
		}
	}

	/**
	 * 用户登录成功，保存用户的用户名和密码到本地默认用户，如果头像线上存在，则将头像存到本地SD中
	 */
	public void loginSuccess(JSONObject arg0) {

		// The server's reply is merged into user, so the uid and head image link used below come
		// from the response.
		user = JsonGenerator.jsonToUser(arg0, user);
		CtUtils.saveString(this, uaccountName, user.uaccount);
		// Only the account name is kept; the stored password key is set to an empty string.
		CtUtils.saveString(this, uaccountPwd, "");

		// 判断返回链接是否是默认的链接
		if (CtUtils.validUrl(user.uhead).equals("0")) {// 如果是是默认链接，则直接保存默认的头像
			FileUtils.saveDefaultHeadimgToSd(this);
		} else {// 如果不是默认链接，则下载此链接为用户头像
			HeadImgAsyncTask headimg = new HeadImgAsyncTask(this);
			headimg.execute(new String[] { user.uhead, user.uid });
		}

		// Starts the chain of data requests that getOtherInfo carries on.
		HardHttp.getDevice(this, user);
	}



	/**
	 * 得到用户相关信息 参数：id 具体请求内容
	 */
	public void getOtherInfo(JSONObject json,JSONArray result, int id) {
		// Each case stores the data that arrived, if any, and starts another request for the same
		// user, so these cases set the order of requests. If a save throws, the progress dialog is
		// closed and no further request is made.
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
			// reset runs before saveUserInfo, so the previous default user is emptied first and
			// then the switched-to user is stored.
			reset();
			UserDao.saveUserInfo(this, user);
			// The list and side menu are refreshed through mHandler's case 0.
			mHandler.sendEmptyMessage(0);
			// 设置全局步数并发广播
			CardCommon.step = StepDao.queryDayLastStep(this,
					CtUtils.getDateToday(), user).step;
			// This closes the non-cancelable dialog opened in onItemClick. In this class only this
			// case, a failed save in the chain and a failed login close it.
			HttpOpt.dialogCancel();
			Intent i = new Intent("drinking_update");
			Intent i2 = new Intent("changeAccount");
			Intent i3 = new Intent("device_update");
			i3.putExtra("isUnbingTita", true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i2);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i3);
			break;
		case HttpOpt.TITA_DOWNLOAD_SUSSCS:
			// 获取滤芯数据
			System.out.println("净水数据返回");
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


	private void reset() {
		// Clears shared card state and the default user and sets two preference flags; used both
		// when switching accounts and when logging out.
		CardCommon.reset();
		UserDao.emptyDefaultUser(this);
		CtUtils.saveBoolean(this, "reportTime", false);
		CtUtils.saveBoolean(this, "isStartGPS", true);
	}

	/**
	 * 退出登录对话框
	 */
	public void dialogLogOut() {

		// Custom-layout dialog: the first button only closes it, the second closes it and logs
		// out.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_log_out, null);
		Button bt1 = (Button) v.findViewById(R.id.dialog_userinfo_bt1);
		Button bt2 = (Button) v.findViewById(R.id.dialog_userinfo_bt2);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				exitLogin();
			}
		});
		dialog.setContentView(v);
		dialog.show();

	}

	public void exitLogin() {
		// Ends the analytics session and clears local state. It then sends the local "exit"
		// broadcast, closes this screen and opens PreLogin.
		MobclickAgent.onKillProcess(this);
		reset();
		LocalBroadcastManager lm = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent("exit");
		lm.sendBroadcast(intent);
		finish();
		startActivity(new Intent(this, PreLogin.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// “添加用户”项没有可删除的用户
		if (((UserManager) adapter.getItem(position)).uid == null) {
			return true;
		}
		// Remembers the position for the confirmation dialog; returning true consumes the long
		// click so onItemClick does not also fire.
		selectIndex=position;
		dialog.show();
		return true;
	}

	@Override
	public void onFailure(int id) {
	}

}
