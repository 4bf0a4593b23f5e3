/*
 * Shows the signed-in user's profile inside the sliding menu, lets each field be edited in its own
 * activity, and uploads the edited values. init wires the clicks, loads the User, and writes its
 * fields into the buttons. It then fills any blank button with a default. Each field button starts
 * an activity with a request code from 1 to 6, and onActivityResult writes the reply back into the
 * matching button. So the buttons hold pending edits while user holds the last loaded or saved
 * values; getIsModification compares the two before leaving. Saving copies the button texts into
 * user, sends them through UserHttp, and stores them locally only on a REGISTER_SUCCESS reply.
 */
package com.solrania.platform.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.Main;
import com.solrania.platform.activity.PreLogin;
import com.solrania.platform.activity.SetUserBirthday;
import com.solrania.platform.activity.SetUserHeight;
import com.solrania.platform.activity.SetUserNickName;
import com.solrania.platform.activity.SetUserRegion;
import com.solrania.platform.activity.SetUserSex;
import com.solrania.platform.activity.SetUserWeight;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.UserHttp;
import com.solrania.platform.implement.OnUnfoldListeners;
import com.solrania.platform.service.ReportReceiver;
import com.solrania.platform.util.Bimp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.FileUtils;
import com.solrania.platform.util.Head;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class MenuUserInfo extends Fragment implements View.OnClickListener,
		Main.ResultListener, HttpOpt.RequestListener {
	/**
	 * Root of the inflated layout; every findViewById in init goes through it, so it must be set
	 * before init runs.
	 */
	private View view;
	private RelativeLayout userinfo_layout_back;
	private TextView main_text_save;
	private ImageView userinfo_img_head;
	private Button userinfo_bt_nickname, userinfo_bt_sex, userinfo_bt_height,
			userinfo_bt_weight, userinfo_bt_birthday, userinfo_bt_region,
			userinfo_bt_log_out, userinfo_bt_head;
	/**
	 * Set once in init from CtUtils.isZh; it picks the region editor (SetUserRegion or free text)
	 * and how the region reply is read.
	 */
	private boolean language;// 是否简体中文
	/**
	 * Not reassigned in this class, so saveinfo always receives false.
	 */
	private boolean register = false;
	/**
	 * The host activity, cast in init; hosting this fragment in any activity other than Main
	 * throws ClassCastException there.
	 */
	Main act;

	/**
	 * Baseline values: filled by User.getUserInfo, overwritten by saveUserInfo, and compared with
	 * the button texts to detect edits.
	 */
	public User user;
	StringBuffer nowSb, sLaterSb;
	public String flag = "";
	public String account = "";
	public String pwd = "";
	/**
	 * Picture helper that carries photoUri and the cropped file name between the picture request
	 * steps.
	 */
	public Head head;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_user_info, container, false);
		init();

		return view;
	}

	public void init() {
		// Registers this fragment so the replies to UserHttp.saveinfo arrive in onSuccess and
		// onFailure.
		HttpOpt.setUserListener(this);
		this.act = (Main) getActivity();
		head = new Head(act);
		// Lets Main pass picture results to onPhotoZoom, onPictures and onPhotoEnd.
		act.setResultListener(this);
		userinfo_layout_back = (RelativeLayout) view
				.findViewById(R.id.userinfo_layout_back);
		userinfo_layout_back.setOnClickListener(this);

		main_text_save = (TextView) view.findViewById(R.id.main_text_save);
		userinfo_img_head = (ImageView) view
				.findViewById(R.id.userinfo_img_head);

		userinfo_bt_head = (Button) view.findViewById(R.id.userinfo_bt_head);
		userinfo_bt_nickname = (Button) view
				.findViewById(R.id.userinfo_bt_nickname);
		userinfo_bt_sex = (Button) view.findViewById(R.id.userinfo_bt_sex);
		userinfo_bt_height = (Button) view.findViewById(R.id.userinfo_bt_height);
		userinfo_bt_weight = (Button) view.findViewById(R.id.userinfo_bt_weight);
		userinfo_bt_birthday = (Button) view
				.findViewById(R.id.userinfo_bt_birthday);
		userinfo_bt_region = (Button) view.findViewById(R.id.userinfo_bt_region);
		userinfo_bt_log_out = (Button) view
				.findViewById(R.id.userinfo_bt_log_out);

		main_text_save.setOnClickListener(this);
		userinfo_bt_head.setOnClickListener(this);
		userinfo_bt_nickname.setOnClickListener(this);
		userinfo_bt_sex.setOnClickListener(this);
		userinfo_bt_height.setOnClickListener(this);
		userinfo_bt_weight.setOnClickListener(this);
		userinfo_bt_birthday.setOnClickListener(this);
		userinfo_bt_region.setOnClickListener(this);
		userinfo_bt_log_out.setOnClickListener(this);

		user = User.getUserInfo(act);
		language = CtUtils.isZh(act);

		// Order matters: setUserDefaultinfo only fills what setUserInfo left blank, so it must run
		// second.
		setUserInfo();
		
		//用户头像
		Bitmap head = FileUtils.getHead(act, user.uid);
		// Every head image in this class goes through getRoundedCornerBitmap with the same 300
		// argument.
		userinfo_img_head.setImageBitmap(Bimp.getRoundedCornerBitmap(head, 300));

		setUserDefaultinfo();

	}

	/**
	 * Also used by the discard choice in dialogHint to roll the buttons back to user. Numbers
	 * appear as float text, e.g. a height of 175f shows as "175.0".
	 */
	public void setUserInfo() {
		userinfo_bt_nickname.setText(user.uname);
		userinfo_bt_sex.setText(CtUtils.setSex(user.usex, act));
		userinfo_bt_height.setText(user.uheight + "");
		userinfo_bt_weight.setText(user.uweight + "");
		userinfo_bt_birthday.setText(user.ubirthday);
		userinfo_bt_region.setText(user.ucity);
	}

	/**
	 * The defaults exist only in the buttons, not in user. So an empty birthday shown as
	 * 1998-08-08 differs from user.ubirthday, and pressing back asks to save. Birthday and region
	 * are also replaced when their text is the word "null".
	 */
	public void setUserDefaultinfo() {
		if (userinfo_bt_sex.getText().toString().trim().equals("")) {
			userinfo_bt_sex
					.setText(getString(R.string.set_userinfo_boy));
		}
		if (userinfo_bt_height.getText().toString().trim().equals("")) {
			userinfo_bt_height.setText("175");
		}
		if (userinfo_bt_weight.getText().toString().trim().equals("")) {
			userinfo_bt_weight.setText("60.0");
		}
		String birthday = userinfo_bt_birthday.getText().toString().trim();
		if (birthday.equals("") || birthday.equals("null")) {
			userinfo_bt_birthday.setText("1998-08-08");
		}
		String region = userinfo_bt_region.getText().toString().trim();
		if (region.equals("") || region.equals("null")) {
			userinfo_bt_region.setText(getString(R.string.set_userinfo_region_azonic));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor leaves the button unchanged. Only the buttons are updated here; user
		// stays as it was until saveUserInfo.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				String nickname = data.getStringExtra("nickname");
				// Appending "" turns a missing extra into the text "null".
				userinfo_bt_nickname.setText(nickname + "");
				break;
			case 2:
				int sex = data.getIntExtra("sex", 0);
				// The sex comes back as an int, defaulting to 0 when absent. It is turned into a
				// string because CtUtils.setSex takes the same form as user.usex.
				userinfo_bt_sex.setText(CtUtils.setSex("" + sex, act));
				break;
			case 3:
				String height = data.getStringExtra("height");
				userinfo_bt_height.setText(height + "");
				break;
			case 4:
				String weight = data.getStringExtra("weight");
				userinfo_bt_weight.setText(weight + "");
				break;
			case 5:
				String birthday = data.getStringExtra("birthday");
				userinfo_bt_birthday.setText(birthday + "");
				break;
			case 6:
				if (language) {
					String province = data.getStringExtra("province");
					String city = data.getStringExtra("city");
					// A null city becomes "", so a province of "A" with no city shows "A " with a
					// trailing space, which saveUserInfo trims away.
					if (city == null) {
						city = "";
					}
					userinfo_bt_region.setText(province + " " + city);
				} else {
					// The non-Chinese path reuses SetUserNickName as a free-text editor, so its
					// reply arrives under the "nickname" key.
					String country = data.getStringExtra("nickname");
					userinfo_bt_region.setText(country + "");
				}
				break;
			// Codes 7 to 9 are not issued by onClick. Codes 7 and 8 crop the camera or gallery
			// image and record the output name in head.name, which code 9 then reads from
			// SDPATH_TEMP.
			case 7:
				head.name = head.startPhotoZoom(head.photoUri);
				break;
			case 8:// 从相册取回时调
				head.name = head.startPhotoZoom(data.getData());
				break;
			case 9:// 将图片显示给Image.
				try {
					Bitmap btmp = Bimp.revitionImageSize(FileUtils.SDPATH_TEMP
							+ head.name);
					userinfo_img_head.setImageBitmap(Bimp
							.getRoundedCornerBitmap(btmp, 300));
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}

	@Override
	public void onPhotoZoom(Intent data) {
		head.name = head.startPhotoZoom(head.photoUri);
	}

	@Override
	public void onPictures(Intent data) {
		head.name = head.startPhotoZoom(data.getData());

	}

	@Override
	public void onPhotoEnd() {
		try {

			Bitmap btmp = Bimp.revitionImageSize(FileUtils.SDPATH_TEMP
					+ head.name);

			userinfo_img_head.setImageBitmap(Bimp.getRoundedCornerBitmap(btmp,
					300));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveUserInfo() {
		// The waiting dialog opened here is closed in onSuccess.
		HttpOpt.dialogShow(act);
		user.udefualt = "1";
		// user is changed before the server replies. After a failed upload it already holds the
		// edits, so getIsModification reports no change.
		user.uname = userinfo_bt_nickname.getText().toString().trim();
		// Converts the displayed sex text back into its code, the reverse of CtUtils.setSex.
		user.usex = CtUtils.getSex(userinfo_bt_sex.getText().toString().trim(),
				act)
				+ "";
		// Height and weight texts must parse as floats, or parseFloat throws NumberFormatException
		// and the request is not sent.
		user.uheight = Float.parseFloat(userinfo_bt_height.getText().toString()
				.trim());
		user.uweight = Float.parseFloat(userinfo_bt_weight.getText().toString()
				.trim());
		user.ubirthday = userinfo_bt_birthday.getText().toString().trim();
		user.ucity = userinfo_bt_region.getText().toString().trim();

		UserHttp.saveinfo(act, user, register);
	}

	@Override
	public void onSuccess(JSONArray result, int id) {

	}

	@Override
	public void onSuccess(JSONObject response, int id) {
		// Only the two REGISTER codes are handled; any other id does nothing.
		switch (id) {
		case HttpOpt.REGISTER_SUCCESS:
			HttpOpt.dialogCancel();
			System.out.println("用户上传成功");
			// The local copy is written only after the server accepts the upload.
			UserDao.saveUserInfo(act, user);
			break;
		case HttpOpt.REGISTER_FAILURE:
			HttpOpt.dialogCancel();
			System.out.println("用户上传失败");
			break;
		}
	}
	
	public void exitLogin() {
		// Clears session state before leaving: the analytics session, card state, the stored
		// default user, the saved flags and the report alarm. isStartGPS is set to true while the
		// other flags are set to false.
		MobclickAgent.onKillProcess(act);
		CardCommon.reset();
		UserDao.emptyDefaultUser(act);

		CtUtils.saveBoolean(getActivity(), "reportTime", false);
		ReportReceiver.cancleAlarm(getActivity());
		CtUtils.saveBoolean(getActivity(), "haveLemon", false);
		CtUtils.saveBoolean(getActivity(), "haveHere", false);
		CtUtils.saveBoolean(getActivity(), "haveCuptime", false);
		CtUtils.saveBoolean(getActivity(), "isStartGPS", true);

		
		// Starts PreLogin and finishes Main, so back does not return to the signed-out menu.
		startActivity(new Intent(act, PreLogin.class));
		act.finish();
	}

	/**
	 * bt1 only closes the dialog; bt2 closes it and logs out.
	 */
	public void dialogLogOut() {
		final Dialog dialog = new Dialog(act, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(act.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_log_out, null);

		Button bt1 = (Button) layout.findViewById(R.id.dialog_userinfo_bt1);
		Button bt2 = (Button) layout.findViewById(R.id.dialog_userinfo_bt2);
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

		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * bt1 saves the edits but leaves the menu open. bt2 discards them by refilling the buttons
	 * from user, then closes the menu.
	 */
	public void dialogHint() {
		final Dialog dialog = new Dialog(act, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(act.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_userinfo, null);

		Button bt1 = (Button) layout.findViewById(R.id.dialog_userinfo_bt1);
		Button bt2 = (Button) layout.findViewById(R.id.dialog_userinfo_bt2);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				saveUserInfo();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				setUserInfo();
				menuToggle();
			}
		});

		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * Builds two slash-joined strings, one from user and one from the buttons. Height is compared
	 * as an int on both sides, so a user height of 175.0 ("175") matches a button showing "175.0".
	 * Weight is compared as raw text, so a user weight of 60.0 ("60.0") differs from a button
	 * showing "60". Sex is compared through its display text, so both sides use the same form.
	 */
	public boolean getIsModification() {
		nowSb = new StringBuffer();
		nowSb.append(user.uname + "/");
		nowSb.append(CtUtils.setSex(user.usex, act) + "/");
		nowSb.append((int) user.uheight + "/");
		nowSb.append(user.uweight + "/");
		nowSb.append(user.ubirthday + "/");
		nowSb.append(user.ucity);
		sLaterSb = new StringBuffer();
		sLaterSb.append(userinfo_bt_nickname.getText().toString().trim() + "/");
		sLaterSb.append(userinfo_bt_sex.getText().toString().trim() + "/");
		// Assumes the height text is numeric; parseFloat throws otherwise.
		int h = (int) Float.parseFloat(userinfo_bt_height.getText().toString()
				.trim());
		sLaterSb.append(h + "/");
		sLaterSb.append(userinfo_bt_weight.getText().toString().trim() + "/");
		sLaterSb.append(userinfo_bt_birthday.getText().toString().trim() + "/");
		sLaterSb.append(userinfo_bt_region.getText().toString().trim());
		System.out.println(nowSb.toString());
		System.out.println(sLaterSb.toString());
		if (!nowSb.toString().equals(sLaterSb.toString())) {
			return true;
		}
		return false;
	}

	public void menuToggle() {
		// Notifies the unfold listener only if one is registered, then toggles the sliding menu.
		if (OnUnfoldListeners.onUnfoldListener != null) {
			OnUnfoldListeners.onUnfoldListener.onUnfold();
		}
		act.getSlidingMenu().toggle();
	}

	@Override
	public void onClick(View v) {
		// One intent is reused by every case; the Chinese region path replaces it with a new one.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.userinfo_layout_back:
			// The dialog appears only when the buttons differ from user; otherwise the menu closes
			// straight away.
			if (this.getIsModification()) {
				dialogHint();
			} else {
				menuToggle();
			}

			break;
		case R.id.userinfo_bt_head:
			// The constructor shows the popup itself, so no reference is kept.
			new PopupWindowsHead(this.act, userinfo_bt_head);
			break;
		case R.id.userinfo_bt_nickname:
			String nickname = userinfo_bt_nickname.getText().toString().trim();
			intent.setClass(act, SetUserNickName.class);
			intent.putExtra("nickname", nickname);
			intent.putExtra("title", getString(R.string.set_user_nickname));
			startActivityForResult(intent, 1);
			break;
		case R.id.userinfo_bt_sex:
			String sex = userinfo_bt_sex.getText().toString().trim();
			intent.setClass(act, SetUserSex.class);
			// Sends the sex as its code, while SetUserSex replies with an int read in case 2.
			intent.putExtra("sex", CtUtils.getSex(sex, act));
			startActivityForResult(intent, 2);
			break;
		case R.id.userinfo_bt_height:
			String height = userinfo_bt_height.getText().toString().trim();
			intent.setClass(act, SetUserHeight.class);
			intent.putExtra("height", height);
			startActivityForResult(intent, 3);
			break;
		case R.id.userinfo_bt_birthday:
			String birthday = userinfo_bt_birthday.getText().toString().trim();
			intent.setClass(act, SetUserBirthday.class);
			intent.putExtra("birthday", birthday);
			startActivityForResult(intent, 5);
			break;
		case R.id.userinfo_bt_region:
			if (language) {
				intent = new Intent(act, SetUserRegion.class);
				startActivityForResult(intent, 6);
			} else {
				String region = userinfo_bt_region.getText().toString().trim();
				intent.setClass(act, SetUserNickName.class);
				intent.putExtra("nickname", region);
				intent.putExtra("title", getString(R.string.set_userinfo_region));
				startActivityForResult(intent, 6);
			}
			break;
		case R.id.userinfo_bt_weight:
			String weight = userinfo_bt_weight.getText().toString().trim();
			intent.setClass(act, SetUserWeight.class);
			intent.putExtra("weight", weight);
			startActivityForResult(intent, 4);
			break;
		case R.id.userinfo_bt_log_out:
			dialogLogOut();
			break;
		case R.id.main_text_save:
			// Saves directly, without the confirmation that the back path shows.
			saveUserInfo();
			break;
		}

	}

	/*
	 * 弹出窗口
	 */
	public class PopupWindowsHead extends PopupWindow {

		/**
		 * Fills the screen from the bottom of parent. The background drawable together with
		 * setOutsideTouchable lets a touch outside the content dismiss the popup.
		 */
		public PopupWindowsHead(Context mContext, View parent) {

			View view = View.inflate(mContext,
					R.layout.popupwindow_menu_head, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_1));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view
					.findViewById(R.id.item_popupwindows_phtot);
			Button cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);

			camera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Removes the previous temp head file before the camera or gallery request, so
					// the next crop does not start from the old file.
					FileUtils.delFile(FileUtils.SDPATH_TEMP + FileUtils.HEAD_TEMP_NAME);
					head.camera();
					dismiss();
				}
			});

			photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FileUtils.delFile(FileUtils.SDPATH_TEMP + FileUtils.HEAD_TEMP_NAME);
					head.photo();
					dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	@Override
	public void onFailure(int responseType) {
		// HttpOpt has closed the waiting dialog and told the user already.
	}
}
