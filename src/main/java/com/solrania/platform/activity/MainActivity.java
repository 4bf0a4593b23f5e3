/*
 * Sets up shared state and tab navigation when created. It loads the seed cup styles, starts an
 * asynchronous download of the firmware version list into the static deviceVersion, resumes
 * today's step count from the database and selects the drinking tab. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, either closes the screen on log out or recounts
 * devices to update the me tab's dot. onStart makes this activity the HttpOpt user listener, so
 * onSuccess can mark uploaded water, Tita and filter rows as sent.
 */
package com.solrania.platform.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.BroadcastVie;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.dao.water.TitaDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Cuptime2DeviceNo;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Seed;
import com.solrania.platform.fragment.App;
import com.solrania.platform.fragment.Drinking;
import com.solrania.platform.fragment.Me;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.DownloadSeedStyleUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main screen: the tab bar main_tab_rg_menu switches the drinking, apps and me pages in the
 * content container. Each page is created the first time its tab is chosen and then only shown or
 * hidden, so the drinking page keeps its Bluetooth state while another tab is open. Bluetooth
 * results that reach this activity are handed on to the page set with setReceiveListener.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * 固件版本文件在服务器上的路径，拼在HttpOpt.getSolraniaURL()后面。
	 * The file is a JSON array with one object per device type holding type, version and url,
	 * e.g. [{"type":"ct2","version":2500,"url":"http://..."}]; version is compared with the number
	 * the device reports and url is where Cuptime2UpgradActivity downloads that firmware.
	 */
	public static final String DEVICE_VERSION_PATH = "firmware/version.json";

	/**
	 * These are the tags the pages are added under, so that onCreate can find the pages again
	 * after the activity is recreated.
	 */
	private static final String TAG_DRINKING = "drinking";
	private static final String TAG_APP = "app";
	private static final String TAG_ME = "me";

	/**
	 * Latest firmware per device type. Never null; empty until the version file has been read.
	 */
	public static List<Cuptime2DeviceNo> deviceVersion = new ArrayList<Cuptime2DeviceNo>();
	/**
	 * Seed cup styles keyed by style code; null while the style file has not been downloaded.
	 */
	public static Map<String, Seed> seedStyle;

	/**
	 * Number of devices the current user has bound. The me page and the tab's dot are shown from
	 * it.
	 */
	public int hardwareCount;

	/**
	 * Receives the Bluetooth results that arrive at this activity.
	 */
	public interface ReceiveListener {
		void onReceive(int what, Packet packet);
	}

	/**
	 * Holds one page at a time; a later setReceiveListener replaces the earlier one.
	 */
	private ReceiveListener receiveListener;

	private RadioGroup main_tab_rg_menu;
	private ImageView tips_icon;

	private Drinking drinking;
	private App app;
	private Me me;

	/**
	 * Kept so that onDestroy can unregister the same instance that registerReceiver added.
	 */
	private BroadcastReceiver mainReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The styles are loaded before the drinking tab is checked below, which creates the first
		// page.
		seedStyle = DownloadSeedStyleUtils.getSeedStyle(this);
		// The download is asynchronous, so deviceVersion may still be empty when the pages first
		// read it.
		downloadDeviceVersion();
		// Today's steps go on from the stored count, after a start with a saved user or a login.
		CardCommon.step = StepDao.queryDayLastStep(this, CtUtils.getDateToday(),
				User.getUserInfo(this, "MainActivity")).step;

		// Pages restored with a recreated activity are taken over instead of added a second time.
		FragmentManager fm = getSupportFragmentManager();
		// Each page is null on a fresh start; onCheckedChanged then creates it the first time its
		// tab is chosen.
		drinking = (Drinking) fm.findFragmentByTag(TAG_DRINKING);
		app = (App) fm.findFragmentByTag(TAG_APP);
		me = (Me) fm.findFragmentByTag(TAG_ME);

		tips_icon = (ImageView) findViewById(R.id.tips_icon);
		main_tab_rg_menu = (RadioGroup) findViewById(R.id.main_tab_rg_menu);
		main_tab_rg_menu.setOnCheckedChangeListener(this);
		// Must run after tips_icon is looked up. On a fresh start me is null here, so only the dot
		// is updated.
		changeTips();

		// Registered once per create and removed in onDestroy.
		registerReceiver();

		// Welcome hands on ReportReceiver.startFormReceiver when a reminder opened the app. Every
		// start, from a reminder or not, opens on the drinking page.
		main_tab_rg_menu.check(R.id.main_tab_drinking);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Takes the replies to the drinking page's uploads, also back from the screens it started.
		HttpOpt.setUserListener(this);
	}

	/**
	 * Marks what the drinking page uploaded as sent once the server took it.
	 */
	@Override
	public void onSuccess(JSONObject result, int id) {
		// The uid is read once per reply, and each branch marks only that user's rows.
		String uid = User.getUserInfo(this, "MainActivity").uid;
		switch (id) {
		case HttpOpt.CDATA_DATE_UP:
			// A reply containing err_code counts as failed, and the water rows stay marked unsent.
			if (!result.has("err_code")) {
				WaterDao.uploadSuccess(this, uid);
			}
			break;
		case HttpOpt.TITA_DATA_UPLOAD_SUSSCS:
			if (!result.has("err_code")) {
				TitaDao.updateUploadState(this, uid);
			}
			break;
		case HttpOpt.TITA_UPLOAD_SUSSCS:
			// This reply signals success through its msg text rather than through the absence of
			// err_code; any other msg leaves the filter rows unsent.
			if ("login-sucess".equals(result.optString("msg"))) {
				FilterDao.updateUploadState(this, uid);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * "exit" (log out) closes this screen, "changeAccount" (another user became the default) and
	 * "changeTips" (a device was bound or unbound) count the devices of the current user again.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastVie.EXIT);
		intentFilter.addAction(BroadcastVie.CHANGE_ACCOUNT);
		intentFilter.addAction(BroadcastVie.CHANGE_TIPS);
		mainReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any other action that passes the filter is CHANGE_ACCOUNT or CHANGE_TIPS, and
				// both only need a recount.
				if (intent.getAction().equals(BroadcastVie.EXIT)) {
					finish();
				} else {
					changeTips();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mainReceiver, intentFilter);
	}

	/**
	 * Counts the current default user's devices, then shows the dot on the me tab, and the me
	 * page's tip once that page exists, while there is none.
	 */
	public void changeTips() {
		User user = User.getUserInfo(this, "MainActivity");
		// Example: a user with 2 devices gives hardwareCount 2 and hides the dot; a user with 0
		// devices shows it.
		hardwareCount = HardwareDao.queryHardwareCount(this, user.uid);
		if (hardwareCount > 0) {
			tips_icon.setVisibility(View.GONE);
		} else {
			tips_icon.setVisibility(View.VISIBLE);
		}
		// A me page without a view is skipped, so its changeTips never touches views that do not
		// exist yet.
		if (me != null && me.getView() != null) {
			me.changeTips();
		}
	}

	/**
	 * 下载固件版本文件，成功后替换deviceVersion的内容。下载或解析失败时deviceVersion不变。
	 */
	private void downloadDeviceVersion() {
		// Only success is handled; when the request fails, no code here runs and deviceVersion
		// keeps its old contents.
		HttpOpt.getClient().get(HttpOpt.getSolraniaURL() + DEVICE_VERSION_PATH, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONArray array = new JSONArray(new String(responseBody, "UTF-8"));
					// Entries go into a new list first, so a missing type or version throws before
					// deviceVersion is touched and the old list stays whole.
					List<Cuptime2DeviceNo> list = new ArrayList<Cuptime2DeviceNo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						Cuptime2DeviceNo no = new Cuptime2DeviceNo();
						no.type = json.getString("type");
						no.version = json.getInt("version");
						// url may be absent without failing the parse, unlike type and version.
						no.url = json.optString("url");
						list.add(no);
					}
					// The list object is kept and only its contents are replaced, so code holding
					// a reference to deviceVersion sees the new entries.
					deviceVersion.clear();
					deviceVersion.addAll(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All existing pages are hidden first, then the chosen one is added or shown in the same
		// transaction. Example: from drinking to me on first use, drinking is hidden and me is
		// added, so exactly one page is visible after commit.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		hide(ft, drinking);
		hide(ft, app);
		hide(ft, me);
		switch (checkedId) {
		case R.id.main_tab_drinking:
			if (drinking == null) {
				drinking = new Drinking();
				// The page is added with its tag so the lookup in onCreate finds it after a
				// recreation.
				ft.add(R.id.content, drinking, TAG_DRINKING);
			} else {
				ft.show(drinking);
			}
			break;
		case R.id.main_tab_app:
			if (app == null) {
				app = new App();
				ft.add(R.id.content, app, TAG_APP);
			} else {
				ft.show(app);
			}
			break;
		case R.id.main_tab_me:
			if (me == null) {
				me = new Me();
				ft.add(R.id.content, me, TAG_ME);
			} else {
				ft.show(me);
			}
			break;
		default:
			break;
		}
		ft.commit();
	}

	/**
	 * Pages that have not been created yet are null and are skipped.
	 */
	private void hide(FragmentTransaction ft, Fragment fragment) {
		if (fragment != null) {
			ft.hide(fragment);
		}
	}

	public void setReceiveListener(ReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}

	@Override
	public void onReceive(int what, Packet paket) {
		super.onReceive(what, paket);
		if (receiveListener != null) {
			receiveListener.onReceive(what, paket);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly: CtUtils.exitBy2Click decides, and returning true
		// stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CtUtils.exitBy2Click(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the receiver registered in onCreate would outlive the activity and still
		// call finish or changeTips on it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver);
	}
}
