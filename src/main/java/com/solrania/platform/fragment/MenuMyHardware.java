/*
 * Shows the signed-in user's saved devices as swipeable pages and lets the user unbind a device or
 * open settings for a "here" device. The list is read from HardwareDao into MyPagerAdapter when
 * the view is created. ragerIndex records the selected page, and every later action uses it: the
 * unbind dialog, the settings connection, page removal and the HereSet launch. Unbinding runs
 * HardHttp.removeDevice, then onSuccess with BINDS_REMOVE_HARD, then updateList; an UPDATE_LIST
 * broadcast reaches updateList directly. HTTP and Bluetooth listeners are attached in onStart, and
 * the receiver and Bluetooth opened during view setup are released in onDestroy.
 */
package com.solrania.platform.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.DirectionsActivity;
import com.solrania.platform.activity.HereSet;
import com.solrania.platform.activity.Main;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HardHttp;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//device 我的设备
public class MenuMyHardware extends Fragment implements OnClickListener,
		Main.ReceiveListener, OnPageChangeListener,
		HttpOpt.RequestListener {
	/**
	 * Broadcast action that triggers a removal; the receiver reads the device address from the
	 * "address" extra.
	 */
	public static final String UPDATE_LIST = "UPDATE_LIST";
	private Button my_hardware_bt_add;
	private Main act;
	private MyPagerAdapter adapter;
	private ViewPager viewPager;
	private LayoutInflater inflater;
	private LinearLayout container;
	private LinearLayout set_hardware_remind;
	/**
	 * Device handed to HardwareDao.delAHardware by updateList, so it must be assigned before every
	 * updateList call.
	 */
	private Hardware removehard;
	private User user;
	private TextView user_de;
	private RelativeLayout set_hardware_layout_back;//back
	// 更多
    private LinearLayout fragment_my_hardware_linearLayout_more;

	/**
	 * Builds removehard from the broadcast address, then runs updateList; the DAO deletion uses
	 * that address, while the page removed is the one at ragerIndex.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(UPDATE_LIST)) {
				String address = intent.getStringExtra("address");
				removehard = new Hardware();
				removehard.address = address;
				updateList();
			}
		};
	};

	/**
	 * Page index last reported by onPageSelected; the default 0 matches the pager's first page
	 * before any swipe.
	 */
	private int ragerIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_hardware, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(UPDATE_LIST);
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void initView(View view) {
		// The cast requires the host activity to be Main; bluetoothOpen here is paired with
		// bluetoothClose in onDestroy.
		act = (Main) getActivity();
		act.bluetoothOpen();
		user = User.getUserInfo(act);
		user_de= (TextView) view.findViewById(R.id.user_de);
		set_hardware_layout_back = (RelativeLayout) view.findViewById(R.id.set_hardware_layout_back);
		set_hardware_layout_back.setOnClickListener(this);
		my_hardware_bt_add = (Button) view.findViewById(R.id.my_hardware_bt_add);
		my_hardware_bt_add.setOnClickListener(this);

		// The link to the manual is shown and clickable only when CtUtils.isZh is true.
		if(CtUtils.isZh(getActivity())){
			user_de.setVisibility(View.VISIBLE);
			user_de.setOnClickListener(this);
		}else {
			user_de.setVisibility(View.GONE);
		}
		initViewpage(view);
	}

	public void initViewpage(View view) {
		inflater = act.getLayoutInflater();
		set_hardware_remind = (LinearLayout) view.findViewById(R.id.set_hardware_remind);
		container = (LinearLayout) view.findViewById(R.id.container);

		fragment_my_hardware_linearLayout_more = (LinearLayout) view.findViewById(R.id.fragment_my_hardware_linearLayout_more);
		fragment_my_hardware_linearLayout_more.setOnClickListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		adapter = new MyPagerAdapter();
		ArrayList<Hardware> list = HardwareDao.queryHardwareInfo(act, user.uid,
				"AllDevice");
		// A null result keeps the adapter's empty list, so the size check below never sees null.
		if (list != null) {
			adapter.list = list;
		}

		// In the empty case only the pager container is hidden; the reminder keeps the visibility
		// set in the layout.
		if (adapter.list.size() > 0) {
			set_hardware_remind.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
		}
		// Keeps up to three pages on each side of the current one alive, with a 10 pixel gap
		// between pages.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(10);
		// Passes touches on the surrounding container to the pager, so swipes outside the pager's
		// own bounds still change pages.
		container.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);

			}
		});
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
	}

	public void onStart() {
		super.onStart();
		// Registered on every start, so HTTP results and Bluetooth packets reach this fragment
		// once it is visible again.
		HttpOpt.setUserListener(this);
		act.setReceiveListener(this);
	};


	/**
	 * Confirmation dialog for unbinding: bt1 only closes it, and bt2 sends the removal request,
	 * whose reply arrives in onSuccess.
	 */
	public void dialogLogOut() {
		final Dialog dialog = new Dialog(act, R.style.dialog);
		LayoutInflater factory = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(
				R.layout.dialog_del_hardware, null);
		Button bt1 = (Button) layout.findViewById(R.id.dialog_userinfo_bt1);
		Button bt2 = (Button) layout.findViewById(R.id.dialog_userinfo_bt2);
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送请求。↓
				dialog.cancel();
				removehard = new Hardware();
				// The address is read from the current page at the moment of confirmation.
				removehard.address = adapter.list.get(ragerIndex).address;
				HardHttp.removeDevice(act, user, removehard);
			}
		});

		dialog.setContentView(layout);
		dialog.show();
	}

	class MyPagerAdapter extends PagerAdapter {
		public ArrayList<Hardware> list = new ArrayList<Hardware>();

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and rebuild every page on
			// notifyDataSetChanged, so the remaining pages show the right devices after a removal.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and then attached to the container by hand below.
			View view = inflater.inflate(R.layout.viewpager_item_hardware,
					null);
			TextView hardwareType = (TextView) view
					.findViewById(R.id.hardwareType);
			TextView name = (TextView) view.findViewById(R.id.hardwareName);
			ImageView img = (ImageView) view.findViewById(R.id.icon);
			Button jiebang = (Button) view
					.findViewById(R.id.viewpager_item_hardware_bt_jiebang);
			Button set = (Button) view
					.findViewById(R.id.viewpager_item_hardware_bt_set);
			TextView margin = (TextView) view
					.findViewById(R.id.margin);

			// Types are matched case-insensitively; any other type keeps the label and icon from
			// the layout.
			String type = list.get(position).type;
			if (type.equalsIgnoreCase("Cuptime")) {
				hardwareType.setText("Cuptime");
				img.setBackgroundResource(R.drawable.icon_cuptime);
			} else if (type.equalsIgnoreCase("lemon2")) {
				hardwareType.setText("lemon2");
				img.setBackgroundResource(R.drawable.icon_lemon2);
			} else if (type.equalsIgnoreCase("here")) {
				hardwareType.setText("here");
				img.setBackgroundResource(R.drawable.icon_here);
			}
			// The string concatenation shows a null name as the text "null" rather than throwing.
			name.setText("" + list.get(position).name);
			// Every device gets the unbind button; only "here" devices also get the settings
			// button and its spacer.
			if (type.equalsIgnoreCase("here")) {
				jiebang.setVisibility(View.VISIBLE);
				set.setVisibility(View.VISIBLE);
				margin.setVisibility(View.VISIBLE);
			} else {
				jiebang.setVisibility(View.VISIBLE);
				set.setVisibility(View.GONE);
				margin.setVisibility(View.GONE);
			}
			container.addView(view);
			jiebang.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogLogOut();
				}
			});
			set.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows the waiting dialog and connects over Bluetooth to the current page's
					// device; onReceive closes the dialog on success.
					HttpOpt.dialogShow(act);
					act.bleConnection(adapter.list.get(ragerIndex).address,
							"here");

				}
			});
			return view;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (viewPager != null) {
			// Redraws the pager on every scroll step.
			viewPager.invalidate();
		}
	}

	public void onpageScrolled() {

	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		this.ragerIndex = position;
	}

	private void switchFragment(Fragment fragment) {
		// Does nothing once the fragment is detached or the host is not Main.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof Main) {
			Main ra = (Main) getActivity();
			ra.switchContent(fragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.set_hardware_layout_back://打开左边的菜单
			// Toggles the side menu.
			act.getSlidingMenu().toggle();
			break;

		case R.id.user_de:

			//前往说明书
			Intent i=new Intent(getActivity(), DirectionsActivity.class);
			startActivity(i);

			break;

		case R.id.my_hardware_bt_add: // 添加设备
			// Replaces this screen with MenuAddHardware through the host's switchContent.
			Fragment newContent = new MenuAddHardware();
			if (newContent != null)
				switchFragment(newContent);
			break;

			//更多
		case R.id.fragment_my_hardware_linearLayout_more:

			String url;
			// The link opened depends on CtUtils.isKo.
			if (CtUtils.isKo(act)) {
				url = "http://www.vendor-korea.example";
			} else {
				url = "http://www.vendor.example/";
			}
			CtUtils.toLiuLanQi(act, url);

			break;

		default:
			break;
		}

	}

	/**
	 * Order matters: the DAO row goes first, then the page at ragerIndex, then the pager rebuild.
	 * For example, removing the only device leaves size 0, so the reminder is shown and the
	 * container is hidden.
	 */
	public void updateList() {
		HardwareDao.delAHardware(act, removehard, user.uid);
		adapter.list.remove(ragerIndex);
		adapter.notifyDataSetChanged();
		if (adapter.list.size() == 0) {
			set_hardware_remind.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSuccess(JSONObject result, int id) {
		switch (id) {
		//移除硬件
		case HttpOpt.BINDS_REMOVE_HARD:
			try {
				//删除订单列表数据
				CtUtils.saveString(act,"oderList","");

				String msg = result.getString("msg");
				HttpOpt.dialogCancel();
				// Only this exact msg counts as success; any other reply just closes the waiting
				// dialog and leaves the list unchanged.
				if (msg.equals("remove-follow-sucess")) {
					updateList();
					UiCommon.theToast(act, getString(R.string.delete_the_success));
				}
			} catch (JSONException e) {
				// A reply without "msg" skips dialogCancel, because the exception is thrown before
				// that call.
				e.printStackTrace();
			}


			break;

		default:
			break;
		}
	}

	/**
	 * Array responses are not used by this screen.
	 */
	@Override
	public void onSuccess(JSONArray result, int id) {

	}

	@Override
	public void onReceive(int what, Packet packet) {
		// 连接成功
		if (what == BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()) {
			// Runs only for the connect-success message; other Bluetooth messages are ignored.
			HttpOpt.dialogCancel();
			Intent intent = new Intent(act, HereSet.class);
			// NEW_TASK lets the activity start through the stored Main context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			// HereSet receives the current page's address inside a Bundle stored under the
			// "bundle" extra.
			bundle.putString("address", adapter.list.get(ragerIndex).address);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases Bluetooth opened in initView and the receiver registered in onViewCreated.
		act.bluetoothClose();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onFailure(int responseType) {
		// HttpOpt has closed the waiting dialog and told the user already.
	}
}
