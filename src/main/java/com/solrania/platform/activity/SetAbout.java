/*
 * Builds the About screen: it shows the app version, the current year in GMT+8 and two buttons,
 * one opening a help dialog and one opening a website chosen by locale. The help button is visible
 * only in a Chinese environment, as reported by CtUtils.isZh. Clicks on the back view and both
 * buttons arrive at onClick, which dispatches on the view id.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

@SuppressLint("CutPasteId")
public class SetAbout extends BaseActivity implements View.OnClickListener {
	private TextView back;
	private Button set_about_bt_weixin, set_about_bt_website;
	private TextView titleView;
	private TextView set_about_text_version;
	private TextView set_about_text_year;
	private TextView set_about_text_left, set_about_text_right;
	private boolean language;// 是否为中文环境

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_about);

		initView();
	}

	public void initView() {
		language = CtUtils.isZh(SetAbout.this);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		set_about_text_left = (TextView) findViewById(R.id.set_about_text_left);
		set_about_text_right = (TextView) findViewById(R.id.set_about_text_right);
		// The year and both side labels share the font that CtUtils.getTypeFace loads for
		// DINCOND-MEDIUM.OTF.
		set_about_text_left.setTypeface(CtUtils.getTypeFace(this,"DINCOND-MEDIUM.OTF"));
		set_about_text_right.setTypeface(CtUtils.getTypeFace(this,"DINCOND-MEDIUM.OTF"));
		set_about_text_year = (TextView) findViewById(R.id.set_about_text_year);
		set_about_text_year.setTypeface(CtUtils.getTypeFace(this,"DINCOND-MEDIUM.OTF"));
		// The year is taken in the GMT+8 zone, so around New Year it can differ from the device's
		// local year; the text is the year plus one trailing space.
		Time t = new Time("GMT+8");
		t.setToNow();
		int year = t.year;
		set_about_text_year.setText(year + " ");
		set_about_bt_weixin = (Button) findViewById(R.id.set_about_bt_weixin);
		set_about_bt_website = (Button) findViewById(R.id.set_about_bt_website);
		set_about_bt_weixin.setOnClickListener(this);
		set_about_bt_website.setOnClickListener(this);

		set_about_text_version = (TextView) findViewById(R.id.set_about_text_version);
		set_about_text_version.setText(getVersion());

		titleView = (TextView) findViewById(R.id.main_title);
		titleView.setText(getString(R.string.set_text_about));
		// Outside a Chinese environment the button is GONE, so it takes no layout space and its
		// case in onClick cannot fire.
		if (language) {
			set_about_bt_weixin.setVisibility(View.VISIBLE);
		} else {
			set_about_bt_weixin.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取版本名
	 * 
	 * @return 当前应用的版本名
	 */
	public String getVersion() {
		// Returns "v" followed by the package's versionName; any exception while reading the
		// package info is printed and an empty string is shown instead.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return "v" + version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds a dialog from dialog_help: the first button copies the app name through UiCommon.copy
	 * and closes, the second only closes. A new Dialog is created on each call.
	 */
	public void dialogHelp() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_help, null);
		TextView textView1 = (TextView) view.findViewById(R.id.weixin_de);
		textView1.setText(getString(R.string.set_help_text2));
		Button bt1 = (Button) view.findViewById(R.id.dialog_userinfo_bt1);
		Button bt2 = (Button) view.findViewById(R.id.dialog_userinfo_bt2);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UiCommon.copy(getString(R.string.app_name), SetAbout.this);
				dialog.cancel();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_about_bt_weixin:
			dialogHelp();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.set_about_bt_website:
			// The link depends only on CtUtils.isKo: one address for that locale, another for
			// every other, and the chosen one is handed to CtUtils.toLiuLanQi.
			String url = "";
			if (CtUtils.isKo(SetAbout.this)) {
				url = "http://www.mecarekorea.com";
			} else {
				url = "http://www.solrania.cn/";
			}
			CtUtils.toLiuLanQi(SetAbout.this, url);
			break;
		default:
			break;
		}
	}
}
