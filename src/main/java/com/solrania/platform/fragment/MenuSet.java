/*
 * Settings screen hosted by the Main activity, with four clickable views. Clear shows a spinner
 * and a completion toast after 1.1 s, help opens a dialog and is shown only in a Chinese locale,
 * back toggles the sliding menu, and about opens SetAbout. Page views go to the analytics agent on
 * resume and pause, and results passed to the onSuccess callbacks are printed by id.
 */
package com.solrania.platform.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.activity.Main;
import com.solrania.platform.activity.SetAbout;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MenuSet extends Fragment implements View.OnClickListener {
	public Main act;
	public Button fragment_set_clear;
	public Button fragment_set_help;
	public Button fragment_set_about;
	public RelativeLayout set_layout_back;
	public RelativeLayout fragment_set_relativeLayout_help;
	public ProgressDialog loginDialog;
	private boolean language;
	public User user;

	/**
	 * Runs 1100 ms after clear posts to it. It dismisses the spinner if one exists and shows the
	 * completion toast; the message's what value is not checked.
	 */
	Handler MeatHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (loginDialog != null)
				loginDialog.dismiss();
			UiCommon.theToast(act, act.getString(R.string.cleans_complete));
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_set, container, false);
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

	public void initView(View view) {
		// The host must be Main, because the back view toggles its sliding menu.
		act = (Main) getActivity();
		user = User.getUserInfo(act);

		fragment_set_relativeLayout_help = (RelativeLayout) view
				.findViewById(R.id.fragment_set_relativeLayout_help);

		set_layout_back = (RelativeLayout) view
				.findViewById(R.id.set_layout_back);

		// The help row is shown only when CtUtils.isZh reports a Chinese locale; otherwise it is
		// removed from the layout.
		language = CtUtils.isZh(act);
		if (language) {
			fragment_set_relativeLayout_help.setVisibility(View.VISIBLE);
		} else {
			fragment_set_relativeLayout_help.setVisibility(View.GONE);
		}

		fragment_set_clear = (Button) view.findViewById(R.id.fragment_set_clear);// 个人资料清除

		fragment_set_help = (Button) view.findViewById(R.id.fragment_set_help);// 使用帮助

		fragment_set_about = (Button) view.findViewById(R.id.fragment_set_about);// 关于Me-care

		set_layout_back.setOnClickListener(this);
		fragment_set_clear.setOnClickListener(this);
		fragment_set_help.setOnClickListener(this);
		fragment_set_about.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		setUserInfo();
	}

	/**
	 * Runs on every onStart. A city stored as the literal text "null" is replaced on the shared
	 * user object with the no_limit string.
	 */
	public void setUserInfo() {
		StringBuffer s = new StringBuffer();
		s.append(CtUtils.setSex(user.usex, act) + " ， ");
		if (user.ucity.equals("null")) {
			user.ucity = getString(R.string.no_limit);
		}
		s.append(user.ucity);
	}

	/**
	 * Builds a custom dialog from dialog_help. The first button passes the m_open string to
	 * UiCommon.copy and closes the dialog, and the second only closes it.
	 */
	public void dialogHelp() {
		final Dialog dialog = new Dialog(act, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_help, null);
		Button bt1 = (Button) layout.findViewById(R.id.dialog_userinfo_bt1);
		Button bt2 = (Button) layout.findViewById(R.id.dialog_userinfo_bt2);
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiCommon.copy(getString(R.string.m_open), act);
				dialog.cancel();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * The delayed message is posted before the spinner exists, but both run on the main thread, so
	 * the handler can only run after loginDialog is set. The spinner is cancelable, and the toast
	 * still appears after 1.1 s if the user dismisses it.
	 */
	public void clear() {

		Message clean = new Message();
		clean.what = 1;
		MeatHandler.sendMessageDelayed(clean, 1100);

		loginDialog = new ProgressDialog(act);
		loginDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loginDialog.setMessage(getString(R.string.cleans));
		loginDialog.setIndeterminate(true);
		loginDialog.setCancelable(true);
		loginDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_set_clear:
			clear();
			break;
		case R.id.fragment_set_help:
			dialogHelp();
			break;
		case R.id.set_layout_back:
			act.getSlidingMenu().toggle();
			break;
		case R.id.fragment_set_about:
			act.startActivity(new Intent(act, SetAbout.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(act);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(act);
	}

	/**
	 * Prints the result for ids 8, 16, 18 and 20 only; other ids are ignored.
	 */
	public void onSuccess(JSONObject result, int id) {

		switch (id) {
		case 8:
			System.out.println("绑定");
			break;
		case 16: // 饮水
			System.out.println("饮水---" + result);
			break;
		case 20: // 运动
			System.out.println("运动---" + result);
			break;
		case 18:
			System.out.println("体重" + "---" + result);
			break;
		default:
			break;
		}
	}

	/**
	 * The array variant matches ids 8, 16 and 18 but prints the result itself only for 8.
	 */
	public void onSuccess(JSONArray result, int id) {

		switch (id) {
		case 8:
			System.out.println("绑定" + "---" + result);
			break;
		case 16:
			System.out.println("饮水" + "---");
			break;
		case 18:
			System.out.println("体重" + "---");
			break;
		default:
			break;
		}
	}
}
