/*
 * Profile form for a user's nickname, sex, height, weight, birthday, region and head image, used
 * both right after registration and for later edits. Each button starts an editor activity with
 * its own request code, and onActivityResult writes the returned value back onto that button while
 * checkEdit sets isEdit when it differs. saveUserInfo copies the button texts into user and
 * uploads them through UserHttp; the reply arrives in onSuccess, which works only because onStart
 * registered this activity with HttpOpt. The register flag, read from the starting intent, decides
 * whether back navigation is allowed and whether the local copy is saved.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.user.UserDao;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.UserHttp;
import com.solrania.platform.util.Bimp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.FileUtils;
import com.solrania.platform.util.Head;
import com.solrania.platform.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class SetUserInfo extends BaseActivity implements View.OnClickListener, HttpOpt.RequestListener {
	private RelativeLayout userinfo_layout_back;
	private ImageView userinfo_img_head;
	/**
	 * Each button's text is the form's current value; saveUserInfo reads the values from here
	 * rather than from user.
	 */
	private Button userinfo_bt_head, userinfo_bt_nickname, userinfo_bt_sex, 
	userinfo_bt_height, userinfo_bt_weight, userinfo_bt_birthday, userinfo_bt_region, userinfo_bt_save;
	public User user;
	public Head head;//头像类
	/**
	 * Set by checkEdit, by a new cropped head image and by a failed upload; exitActivity uses it
	 * to decide between asking and leaving at once.
	 */
	public boolean isEdit;	//是否修改信息，=true时表示修改信息，false表示没有修改信息
	private AlertDialog dialog;
	/**
	 * Replaced in init by the intent's "register" extra, which defaults to false, so the initial
	 * true is never used.
	 */
	private boolean register = true;
	/**
	 * Chooses the region editor: true opens SetUserRegion, which returns "province" and "city",
	 * and false reuses the free-text nickname screen.
	 */
	private boolean language;	//true = 中文，false=其它语言
	public String flag = "";
	public String account = "", pwd = "";	//用户账号、密码。
	
	/**
	 * The dialog must be built in initDialog before exitActivity can show it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		isEdit = false;
		init();
		initDialog();
	}
	//弹出修改提示框
	private void initDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.set_userinfo_tips));
		// "Continue" only closes the prompt and keeps the form open with its edits.
		builder.setNegativeButton(getString(R.string.set_userinfo_tips_continue), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        // "Cancel" closes the prompt and finishes, dropping the unsaved edits.
        builder.setPositiveButton(getString(R.string.set_userinfo_tips_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
        dialog = builder.create();
	}
	/**
	 * 初始化数据
	 */
	public void init(){
		head = new Head(this);
		userinfo_layout_back = (RelativeLayout) findViewById(R.id.userinfo_layout_back);
		userinfo_layout_back.setOnClickListener(this);
		userinfo_img_head = (ImageView) findViewById(R.id.userinfo_img_head);
		userinfo_bt_head = (Button) findViewById(R.id.userinfo_bt_head);
		userinfo_bt_nickname = (Button) findViewById(R.id.userinfo_bt_nickname);
		userinfo_bt_sex = (Button) findViewById(R.id.userinfo_bt_sex);
		userinfo_bt_height = (Button) findViewById(R.id.userinfo_bt_height);
		userinfo_bt_weight = (Button) findViewById(R.id.userinfo_bt_weight);
		userinfo_bt_birthday = (Button) findViewById(R.id.userinfo_bt_birthday);
		userinfo_bt_region = (Button) findViewById(R.id.userinfo_bt_region);
		userinfo_bt_save = (Button) findViewById(R.id.userinfo_bt_save);
		userinfo_bt_head.setOnClickListener(this);
		userinfo_bt_nickname.setOnClickListener(this);
		userinfo_bt_sex.setOnClickListener(this);
		userinfo_bt_height.setOnClickListener(this);
		userinfo_bt_birthday.setOnClickListener(this);
		userinfo_bt_region.setOnClickListener(this);
		userinfo_bt_save.setOnClickListener(this);
		// Loaded before the register branch, because that branch overwrites uid with the one
		// passed in the intent.
		user = User.getUserInfo(this,"SetUserInfo");
		language = CtUtils.isZh(this);
		userinfo_bt_weight.setOnClickListener(this);
		Intent i = getIntent();
		register = i.getBooleanExtra("register", false);
		// After registration the fields are left blank so that setUserDefaultinfo fills them, and
		// the default head image is also saved to storage.
		if(register){		//去除返回按钮，使用默认头像
			userinfo_layout_back.setVisibility(View.GONE);
			user.uid = i.getStringExtra("uid");
			Bitmap b = FileUtils.getDefaultHeadimg(this);
			userinfo_img_head.setImageBitmap(b);
			FileUtils.saveDefaultHeadimgToSd(this);
			
		}else {		//显示返回按钮，将用户属性显示到相应的控件上
			userinfo_layout_back.setVisibility(View.VISIBLE);
			userinfo_bt_nickname.setText(user.uname);
			userinfo_bt_sex.setText(CtUtils.setSex(user.usex, this));
			// Numbers are shown as text because the value is later parsed back from this text with
			// Float.parseFloat when saving.
			userinfo_bt_height.setText(user.uheight+"");
			userinfo_bt_weight.setText(user.uweight+"");
			userinfo_bt_birthday.setText(user.ubirthday);
			userinfo_bt_region.setText(user.ucity);
			Bitmap b = FileUtils.getHead(this, user.uid);
			userinfo_img_head.setImageBitmap(Bimp.getRoundedCornerBitmap(b, 300f));
		}
		// Must run after the register branch: in register mode every field except the nickname is
		// still blank here.
		setUserDefaultinfo();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		HttpOpt.setUserListener(this);
	}
	/**
	 * 若不设置用户属性，系统使用缺省值
	 */
	public void setUserDefaultinfo(){
		String t;
		t = userinfo_bt_sex.getText().toString().trim();
		if(t.equals(""))
			userinfo_bt_sex.setText(getString(R.string.set_userinfo_boy));
		t = userinfo_bt_height.getText().toString().trim();
		if(t.equals(""))
			userinfo_bt_height.setText("175");
		t = userinfo_bt_weight.getText().toString().trim();
		if(t.equals(""))
			userinfo_bt_weight.setText("60.0");
		t = userinfo_bt_birthday.getText().toString().trim();
		// The literal text "null" is treated as empty, as well as blank text.
		if(t.equals("") || t.equals("null"))
			userinfo_bt_birthday.setText("1998-08-08");
		t = userinfo_bt_region.getText().toString().trim();
		if(t.equals("") || t.equals("null"))
			userinfo_bt_region.setText(getString(R.string.set_userinfo_region_azonic));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)		//用户返回按钮，data的值为空，不判断则会报错
			switch (requestCode) {
			// checkEdit must run before setText, because it compares the new value with the text
			// still on the button.
			case 1:	//修改用户昵称
				String nickname = data.getStringExtra("nickname");
				checkEdit(nickname,userinfo_bt_nickname);
				userinfo_bt_nickname.setText(nickname+"");
				break;
			case 2:	//修改用户性别
				// Sex comes back as an int code; the int overload of checkEdit turns the button's
				// label back into a code before comparing.
				int sex = data.getIntExtra("sex", 0);
				checkEdit(sex,userinfo_bt_sex);
				userinfo_bt_sex.setText(CtUtils.setSex(sex+"", this));
				break;
			case 3:	//修改用户身高
				String height = data.getStringExtra("height");
				checkEdit(height,userinfo_bt_height);
				userinfo_bt_height.setText(height+"");
				break;
			case 4:	//修改用户体重
				String weight = data.getStringExtra("weight");
				checkEdit(weight,userinfo_bt_weight);
				userinfo_bt_weight.setText(weight+"");
				break;
			case 5:	//修改用户生日
				String birthday = data.getStringExtra("birthday");
				checkEdit(birthday,userinfo_bt_birthday);
				userinfo_bt_birthday.setText(birthday+"");
				break;
			case 6:	//修改用户地区
				if(language){
					String province = data.getStringExtra("province");
					String city = data.getStringExtra("city");
					if(city==null)
						city = "";
					checkEdit(province+" "+city,userinfo_bt_region);
					userinfo_bt_region.setText(province+" "+city);
				}else {
					String nickname1 = data.getStringExtra("nickname");
					checkEdit(nickname1,userinfo_bt_region);
					userinfo_bt_region.setText(nickname1+"");
				}
				break;
			// Cases 7 and 8 keep the file name returned by startPhotoZoom in head.name; case 9
			// reads that name to load the cropped image.
			case 7://相机拍摄方式
				head.name = head.startPhotoZoom(head.photoUri);
				break;
			case 8://相册选择方式
				head.name = head.startPhotoZoom(data.getData());
				break;
			case 9://载入裁剪图片
				try {
					// Loads the cropped file from the temp folder and shows it rounded; a failure
					// is only printed and leaves isEdit unchanged.
					Bitmap bit = Bimp.revitionImageSize(FileUtils.SDPATH_TEMP+head.name);		//转成圆角
					userinfo_img_head.setImageBitmap(Bimp.getRoundedCornerBitmap(bit, 300f));
					isEdit = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
	}
	/**
	 * 保存用户信息
	 */
	public void saveUserInfo(){
		if(userinfo_bt_nickname.getText().toString().trim().equals("")){	//用户昵称不允许为空
			UiCommon.theToast(this, getString(R.string.nickname_cannot_be_empty));
			return;
		}else
			HttpOpt.dialogShow(this);
		//修改用户信息
		user.udefualt = "1";
		user.uname = userinfo_bt_nickname.getText().toString().trim();
		// The sex label is turned back into its numeric code and stored as a string.
		user.usex = CtUtils.getSex(userinfo_bt_sex.getText().toString().trim(), this)+"";
		user.uheight = Float.parseFloat(userinfo_bt_height.getText().toString().trim());
		user.uweight = Float.parseFloat(userinfo_bt_weight.getText().toString().trim());
		user.ubirthday = userinfo_bt_birthday.getText().toString().trim();
		user.ucity = userinfo_bt_region.getText().toString().trim();
		//上传用户资料
		UserHttp.saveinfo(this, user, register);
	}
	@Override
	public void onSuccess(JSONObject arg0, int id) {
		switch (id) {  
        case HttpOpt.REGISTER_SUCCESS:  
              // Cleared first so no exit prompt can appear for data that is already uploaded.
              isEdit = false;		//不修改信息。
              HttpOpt.dialogCancel();
              //修改本地资料
              if(!register)
            	  UserDao.saveUserInfo(this,user);
              System.out.println("用户上传成功");
              Physical p = new Physical();
              p.isUpdate = 1;
              p.date = CtUtils.getDateToday();
              p.weight = user.uweight;
              PhysicalDao.insert(this, p, user);
              try {
            	  PhysicalDao.updateWeightDate(this, user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
              CtUtils.saveString(this, user.uid, CtUtils.getDateToday());
              CtUtils.registerListEnd();
              // Cleared before finish so later back handling treats this as an edit screen.
              register = false;
              finish();
              break;  
        case HttpOpt.REGISTER_FAILURE:
        	  isEdit = true;
              HttpOpt.dialogCancel();
              System.out.println("用户上传失败");
              break;  
		}
	}
	
	@Override
	public void onSuccess(JSONArray result, int id) {
	}
	@Override
	public void onClick(View v) {
		// One intent is shared by every case; the request code given to startActivityForResult
		// selects the branch in onActivityResult.
		Intent i = new Intent();
		switch (v.getId()) {	
		case R.id.userinfo_layout_back:	//返回按钮
			exitActivity();
			break;
		case R.id.userinfo_bt_head:	//修改头像
			new PopupWindowsHead(this, userinfo_bt_head);
			break;
		case R.id.userinfo_bt_nickname:	//编辑用户昵称 
			String nickname1 = userinfo_bt_nickname.getText().toString().trim();
			i.setClass(this, SetUserNickName.class);
			i.putExtra("nickname", nickname1);
			i.putExtra("title", getString(R.string.set_user_nickname));
			startActivityForResult(i, 1);
			break;
		case R.id.userinfo_bt_sex:	//编辑用户性别
			String sex1 = userinfo_bt_sex.getText().toString().trim();
			i.setClass(this, SetUserSex.class);
			// The editor receives the numeric code for the current label, not the label itself.
			i.putExtra("sex", CtUtils.getSex(sex1, this));
			startActivityForResult(i, 2);
			break;
		case R.id.userinfo_bt_height://编辑用户身高
			String height = userinfo_bt_height.getText().toString().trim();
			i.setClass(this, SetUserHeight.class);
			i.putExtra("height", height);
			startActivityForResult(i, 3);
			break;
		case R.id.userinfo_bt_weight:	//编辑用户体重
			String weight = userinfo_bt_weight.getText().toString().trim();
			i.setClass(this, SetUserWeight.class);
			i.putExtra("weight", weight);
			startActivityForResult(i, 4);
			break;
		case R.id.userinfo_bt_birthday:	//编辑用户生日
			String birthday = userinfo_bt_birthday.getText().toString().trim();
			i.setClass(this, SetUserBirthday.class);
			i.putExtra("birthday", birthday);
			startActivityForResult(i, 5);
			break;
		case R.id.userinfo_bt_region:	//编辑用户所在地区
			if(language){
				startActivityForResult(new Intent(this,SetUserRegion.class), 6);
			}else {
				String region = userinfo_bt_region.getText().toString().trim();
				// In a non-Chinese locale the region is typed as free text on the nickname screen,
				// with a region title; it still comes back under the "nickname" key.
				i.setClass(this, SetUserNickName.class);
				i.putExtra("nickname", region);
				i.putExtra("title", getString(R.string.set_userinfo_region));
				startActivityForResult(i, 6);
			}
			break;
		case R.id.userinfo_bt_save:		//保存用户信息
			saveUserInfo();
			break;
		}
	}
	
	/**
	 * 返回按钮退出
	 */
	private void exitActivity(){
		if(!register){
			if(!register && isEdit){
				dialog.show();
			}else
				finish();
		}
	}
	/**
	 * 检测用户是否修改过信息，是，则为true，否则为false
	 */
	private void checkEdit(String data, TextView b2){		//data=新传入的值
		String b = b2.getText().toString().trim();
		if(!data.equals(b))
			isEdit = true;
	}
	private void checkEdit(int data, TextView b2){
		int b = CtUtils.getSex(b2.getText().toString().trim(), this);
		if(data != b)
			isEdit = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitActivity();		//自定义返回键动作
			bool = true;
		}else
			bool = super.onKeyDown(keyCode, event);
		return bool;
	}
	
	/**
	 * 设置用户图像类
	 *
	 */
	public class PopupWindowsHead extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindowsHead(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.popupwindow_menu_head, null);
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_1));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button photo = (Button) view.findViewById(R.id.item_popupwindows_phtot);
			Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			camera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Before the camera or the gallery starts, the previous temp head file is
					// deleted so an old image cannot be loaded in its place.
					FileUtils.delFile(FileUtils.SDPATH_TEMP+FileUtils.HEAD_TEMP_NAME);	//删除上一次选中的图片
					head.camera();
					dismiss();
				}
			});
			photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FileUtils.delFile(FileUtils.SDPATH_TEMP+FileUtils.HEAD_TEMP_NAME);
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
	
	
}
