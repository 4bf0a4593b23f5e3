/*
 * Builds the left sliding menu: a header with the user's name, sex and city and a rounded head
 * image, plus buttons that each create a new content fragment for the host Main activity to show.
 * initView binds the views and registers the fragment with OnUnfoldListeners, and each onUnfold
 * reruns init to reload the user and redraw the header. showTipView points a tip at the
 * add-hardware button after a 500 ms delay.
 */
package com.solrania.platform.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.Main;
import com.solrania.platform.entity.User;
import com.solrania.platform.fragment.version2.MainFragment;
import com.solrania.platform.fragment.version2.ReportHistoryFragment;
import com.solrania.platform.implement.OnUnfoldListeners;
import com.solrania.platform.util.Bimp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.FileUtils;
import com.solrania.platform.view.showtips.ShowTipsBuilder;
import com.solrania.platform.view.showtips.ShowTipsView;

/**
 * 左边滑动菜单fg
 */
// 收放式
public class MenuMainFragment extends Fragment implements View.OnClickListener,
		OnUnfoldListeners.OnUnfoldListener {
	private View view;
	public Button fragment_menu_left_item_health,// 导流5 健康之窗
			fragment_menu_left_item_set, fragment_menu_left_item_report,// 报告
			fragment_menu_left_item_add_hardware,// 添加设备
			fragment_menu_left_item_text_hardware,// 我的设备
			fragment_menu_left_bt_head;
	TextView fragment_menu_left_region, fragment_menu_left_name;
	User user;
	Activity act;
	private ImageView fragment_menu_left_head;
	public ShowTipsView showtips;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_menu_left, container, false);
		// Called after view is assigned, since initView and init find every widget through it.
		initView();
		return view;
	}

	public void initView() {
		// Kept in a field so init can reuse it when run later from onUnfold.
		act = getActivity();
		user = User.getUserInfo(act);
		fragment_menu_left_item_health = (Button) view
				.findViewById(R.id.fragment_menu_left_item_health);
		fragment_menu_left_bt_head = (Button) view
				.findViewById(R.id.fragment_menu_left_bt_head);
		fragment_menu_left_item_add_hardware = (Button) view
				.findViewById(R.id.fragment_menu_left_item_add_hardware);
		fragment_menu_left_item_report = (Button) view
				.findViewById(R.id.fragment_menu_left_item_report);
		fragment_menu_left_item_text_hardware = (Button) view
				.findViewById(R.id.fragment_menu_left_item_text_hardware);
		fragment_menu_left_item_set = (Button) view
				.findViewById(R.id.fragment_menu_left_item_set);
		fragment_menu_left_head = (ImageView) view
				.findViewById(R.id.fragment_menu_left_head);
		fragment_menu_left_item_health.setOnClickListener(this);
		fragment_menu_left_bt_head.setOnClickListener(this);
		fragment_menu_left_item_add_hardware.setOnClickListener(this);
		fragment_menu_left_item_report.setOnClickListener(this);
		fragment_menu_left_item_text_hardware.setOnClickListener(this);
		fragment_menu_left_item_set.setOnClickListener(this);
		// From here onUnfold can call init, which needs every header view bound by the end of
		// initView.
		OnUnfoldListeners.setReceiveListener(this);

		fragment_menu_left_name = (TextView) view
				.findViewById(R.id.fragment_menu_left_name);
		fragment_menu_left_region = (TextView) view
				.findViewById(R.id.fragment_menu_left_region);

		// Must follow the lookup of fragment_menu_left_region, which init writes to without
		// finding it again.
		init();
	}

	/**
	 * 提示框动画
	 */
	public void showTipView() {
		if (fragment_menu_left_item_add_hardware != null) {
			showtips = new ShowTipsBuilder(getActivity())
					.setTarget(fragment_menu_left_item_add_hardware)
					.setDelay(500).build();
			showtips.setDisplayOneTime(true);
			showtips.show(getActivity());
		}
	}

	/**
	 * Reloads the User and redraws the name, sex, city and head image, so later edits appear
	 * each time this runs.
	 */
	public void init() {
		user = User.getUserInfo(act);
		fragment_menu_left_name = (TextView) view
				.findViewById(R.id.fragment_menu_left_name);

		// Appending "" turns a null uname into the text "null" instead of throwing.
		fragment_menu_left_name.setText(user.uname + "");
		// The region line is the text CtUtils.setSex returns for usex, a space, then the city; a
		// city of "Paris" ends the line with " Paris".
		fragment_menu_left_region.setText(CtUtils.setSex(user.usex, act)
				+ " " + user.ucity);
		Bitmap head = FileUtils.getHead(act, user.uid);
		// The stored head for this uid is drawn with corners of radius 300.0f.
		fragment_menu_left_head
				.setImageBitmap(Bimp.getRoundedCornerBitmap(head, 300.0f));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 切换Frefraghment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof Main) {
			Main fca = (Main) getActivity();
			fca.switchContent(fragment);
		}
	}

	/**
	 * 菜单项点击：切换到对应页面
	 */
	@Override
	public void onClick(View v) {
		// An id not listed below leaves this null, so the click switches nothing.
		Fragment newContent = null;
		switch (v.getId()) {
		case R.id.fragment_menu_left_bt_head:
			newContent = new MenuUserInfo();
			break;
		case R.id.fragment_menu_left_item_health:
			newContent = new MainFragment();
			break;
		case R.id.fragment_menu_left_item_add_hardware:
			newContent = new MenuAddHardware();
			break;
		case R.id.fragment_menu_left_item_report:
			newContent = new ReportHistoryFragment();
			break;
		case R.id.fragment_menu_left_item_text_hardware:
			newContent = new MenuMyHardware();
			break;
		case R.id.fragment_menu_left_item_set:
			newContent = new MenuSet();
			break;
		default:
			break;
		}
		if (newContent != null) {
			switchFragment(newContent);
		}
	}

	/**
	 * 收放生命周期方法，每次启动时改变
	 */
	@Override
	public void onUnfold() {
		// Runs on every unfold and reuses view and act from initView, so it only works after
		// onCreateView has run.
		init();
	}
}
