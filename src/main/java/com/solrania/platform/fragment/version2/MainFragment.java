/*
 * Shows a home screen as a swipeable pager of up to three pages: sport always, weight or drink
 * only when a matching device is recorded, each with its own fading background and a list below
 * it. The page kind in viewPagerState (0 sport, 1 weight, 2 drink) doubles as the handler's
 * message code, so paging, broadcasts and history results all end in the same list refresh. A
 * timer rebuilds today's sport timeline every twenty minutes off the main thread. Bluetooth
 * packets and HTTP results from the host activity are passed on to the weight or drink page, and
 * lifecycle callbacks start and stop scanning, the timer and the receiver.
 */
package com.solrania.platform.fragment.version2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.History;
import com.solrania.platform.activity.Main;
import com.solrania.platform.activity.PhysicalDetailsActivity;
import com.solrania.platform.activity.SportMapActivityVersion2;
import com.solrania.platform.adapter.MainFragmentDrinkAdapter;
import com.solrania.platform.adapter.MainFragmentSportAdapter;
import com.solrania.platform.adapter.MainFragmentWeightAdapter;
import com.solrania.platform.adapter.ScreenSlidePagerAdapter;
import com.solrania.platform.common.CardCommon;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.sport.TempStepDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.DrinkTemp;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.TempPhysical;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.WeightHttp;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.SportStateUtil;
import com.solrania.platform.util.StepUpdateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment
		implements AdapterView.OnItemClickListener, View.OnClickListener,
		HttpOpt.RequestListener, Main.ReceiveListener {
	/**
	 * Broadcast action whose int extra "state" is handed to setDefaultPager, so other screens can
	 * switch the visible page.
	 */
	public static final String CHANGE_MAIN_VIEWPAGE_UI = "CHANGE_MAIN_VIEWPAGE_UI";
	/**
	 * These three codes match the values viewPagerState takes, which lets callers send
	 * viewPagerState itself as the handler message.
	 */
	public static final int UpDateSportUi = 0;
	public static final int UpDateWeightUi = 1;
	public static final int UpDateDrinkUi = 2;
	private final static int circleSize = 8;
	/**
	 * Period of the sport refresh task in milliseconds: 20 * 60 * 1000 = 1,200,000, that is twenty
	 * minutes.
	 */
	private static final int RepertUpdateSportTime = 20 * 60 * 1000;
	private static final int DurationTime = 3;
	private ViewPager advPager = null;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	/**
	 * Background views kept in the same order as fragments, so a pager position indexes both lists
	 * alike in onPageScrolled.
	 */
	private ArrayList<FrameLayout> frameLayouts = null;

	private FrameLayout sportBc, weightBc, drinkBc;
	private ListView sportList, weightList, drinkList;
	private ArrayList<Fragment> fragments = null;
	private TextView titleTextView;
	private User user;
	private View contentView;
	private RelativeLayout main_Fragment_layout_back;
	public ViewPagerSportFragment sport;
	public ViewPagerWeightFragment weight;
	public ViewPagerDrinkFragment drink;
	private MainFragmentSportAdapter sportAdapter;
	private MainFragmentWeightAdapter weightAdapter;
	private MainFragmentDrinkAdapter drinkAdapter;
	private ImageView go_to_history;
	private int screenHeight;
	private int halfHeight;
	private Main mActivity;
	private RelativeLayout viewPagerContent;
	/**
	 * Holds the page kind (0, 1 or 2), not the pager position, except briefly inside
	 * setDefaultPager; the two differ when the weight page is absent and drink sits at position 1.
	 */
	private int viewPagerState = 0;
	/**
	 * Shared by reference with the sport adapter and passed whole to the map screen, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	public ArrayList<TimeLine> sportData;
	private List<TempPhysical> physicals;
	private List<DrinkTemp> drinks;
	/**
	 * Device flags decide which pages exist; getDevie loads them from preferences and may upgrade
	 * them from the hardware table before initViewPager reads them.
	 */
	private boolean haveLemon = false;
	private boolean haveHere = false;
	private boolean haveCuptime = false;
	private LinearLayout openGpsContent;
	private Button open_gps;
	private boolean isStartGPS = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (Main) activity;
		WindowManager wm = activity.getWindowManager();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Backgrounds and the pager area are sized to 43% of the screen height; a 1920-pixel
		// screen gives (int) 825.6 = 825 pixels.
		halfHeight = (int) (screenHeight * 0.43);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.version2_fragment_main, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		contentView = view;
		// This fragment becomes HttpOpt's listener before the weight request below is sent, so
		// that request's results reach the onSuccess methods here.
		HttpOpt.setUserListener(this);

		user = User.getUserInfo(mActivity);
		WeightHttp.getWeight(getActivity(), user);
		sportData = new ArrayList<TimeLine>();
		physicals = new ArrayList<TempPhysical>();
		drinks = new ArrayList<DrinkTemp>();
		isStartGPS = CtUtils
				.getBoolean(getActivity(), "isStartGPS", true);

		// The order matters: views must exist before they are sized, the device flags must be
		// known before pages are built, pages must exist before the dots are drawn, and the
		// adapters must be set before setDefaultPager posts a refresh message.
		initView(contentView);

		setContentHeight();

		getDevie();

		initViewPager();

		initCircle(contentView, fragments);

		setData();

		// Opens on the last page, which is drink, weight or sport depending on which devices were
		// found.
		setDefaultPager(fragments.size() - 1);

		IntentFilter filter = new IntentFilter();
		filter.addAction(CHANGE_MAIN_VIEWPAGE_UI);
		// Registered here and unregistered in onDestroy, so its lifetime matches the view setup
		// rather than the start or stop calls.
		getActivity().registerReceiver(changeViewpagerUi, filter);

	}

	@Override
	public void onStart() {
		super.onStart();
		mActivity.setReceiveListener(this);
		// Re-checks location services each time the fragment starts, so the banner hides after the
		// user returns from the settings screen opened by open_gps.
		openGpsContentState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Bluetooth scanning runs only while the fragment is in the foreground; onPause turns it
		// off again.
		mActivity.bluetoothScan(true);
	}

	@Override
	public void onPause() {
		mActivity.bluetoothScan(false);
		super.onPause();
	}

	/**
	 * The "open GPS" banner is shown only on the sport page and only while location services are
	 * off; every other page hides it.
	 */
	private void openGpsContentState() {
		boolean isOpen = CtUtils.isOPen(mActivity);
		if (viewPagerState == 0) {
			if (isOpen) {
				openGpsContent.setVisibility(View.GONE);
			} else {
				openGpsContent.setVisibility(View.VISIBLE);
			}
		} else {
			openGpsContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Flags only ever go from false to true here: the hardware table is queried only while at
	 * least one flag is still false, and once all three are cached the query is skipped. Type
	 * names are matched without regard to case, and both "lemon" and "lemon2" count as a lemon.
	 */
	private void getDevie() {
		haveLemon = CtUtils.getBoolean(getActivity(), "haveLemon");
		haveHere = CtUtils.getBoolean(getActivity(), "haveHere");
		haveCuptime = CtUtils.getBoolean(getActivity(),
				"haveCuptime");
		String type;
		if (!haveLemon || !haveHere || !haveCuptime) {
			List<Hardware> devices = HardwareDao.queryHardwareInfo(
					getActivity(), user.uid,
					"AllDevice");
			for (int i = 0; i < devices.size(); i++) {
				type = devices.get(i).type;
				if (type.equalsIgnoreCase("Cuptime")) {
					haveCuptime = true;
				} else if (type.equalsIgnoreCase("here")) {
					haveHere = true;
				} else if (type.equalsIgnoreCase("lemon")
						|| type.equalsIgnoreCase("lemon2")) {
					haveLemon = true;
				}
			}

			// All three flags are written back, so a device found once stays counted on later
			// launches even if the table no longer lists it.
			CtUtils.saveBoolean(getActivity(), "haveLemon",
					haveLemon);
			CtUtils.saveBoolean(getActivity(), "haveHere",
					haveHere);
			CtUtils.saveBoolean(getActivity(), "haveCuptime",
					haveCuptime);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Moving the pager to another position fires onPageSelected, which sets the title, state,
	 * lists and refresh. Staying on position 0 fires no page change, so the index 0 branch does
	 * that work itself.
	 */
	private void setDefaultPager(int index) {
		viewPagerState = index;

		if (index == 0) {
			titleTextView.setText(getString(R.string.main_fragment_sport_title));
			advPager.setCurrentItem(index, false);
			handler.sendEmptyMessage(viewPagerState);
			setListState(index);
			openGpsContentState();
		} else {
			advPager.setCurrentItem(index, false);
		}
	}

	private void initViewPager() {
		fragments = new ArrayList<Fragment>();
		frameLayouts = new ArrayList<FrameLayout>();

		sport = new ViewPagerSportFragment();
		fragments.add(sport);
		frameLayouts.add(sportBc);

		// A page that is not added also has its background and list hidden, so only views for
		// existing pages can appear.
		if (haveHere || haveLemon) {
			weight = new ViewPagerWeightFragment();
			fragments.add(weight);
			frameLayouts.add(weightBc);
			weightBc.setVisibility(View.VISIBLE);
			weightList.setVisibility(View.VISIBLE);
		} else {
			weightBc.setVisibility(View.GONE);
			weightList.setVisibility(View.GONE);
		}

		if (haveCuptime) {
			drink = new ViewPagerDrinkFragment();
			fragments.add(drink);
			frameLayouts.add(drinkBc);
			drinkBc.setVisibility(View.VISIBLE);
			drinkList.setVisibility(View.VISIBLE);
		} else {
			drinkBc.setVisibility(View.GONE);
			drinkList.setVisibility(View.GONE);
		}

		ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(
				getChildFragmentManager());
		screenSlidePagerAdapter.setFragments(fragments);

		advPager.setAdapter(screenSlidePagerAdapter);
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void setData() {
		sportAdapter = new MainFragmentSportAdapter(mActivity, user, sportData);
		weightAdapter = new MainFragmentWeightAdapter(mActivity, physicals);
		drinkAdapter = new MainFragmentDrinkAdapter(mActivity, drinks);
		sportList.setAdapter(sportAdapter);
		weightList.setAdapter(weightAdapter);
		drinkList.setAdapter(drinkAdapter);
		// The first run comes after 400 ms and then every RepertUpdateSportTime; the task runs on
		// the timer's own thread, not the main thread.
		timer.schedule(task, 400, RepertUpdateSportTime);
	}

	/**
	 * A daemon timer, so it does not keep the process alive; onDestroy cancels it.
	 */
	private Timer timer = new Timer(true);
	private TimerTask task = new TimerTask() {
		public void run() {
			// 遍历轨迹是否分组
			groupCoordinates();
			handler.sendEmptyMessage(UpDateSportUi);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		getActivity().unregisterReceiver(changeViewpagerUi);
	}

	/**
	 * Each code refreshes one list; the weight and drink codes do nothing when their device flag
	 * is false.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UpDateSportUi:
				sportAdapter.notifyDataSetChanged();
				break;
			case UpDateWeightUi:
				if (haveHere || haveLemon) {
					// A resistance of 0 or 65535 means no usable reading, and the list then gets
					// one placeholder of type 0, which onItemClick ignores.
					if (CardCommon.resistance != 0
							&& CardCommon.resistance != 65535) {
						Physical.physicalAlgorithm(mActivity, physicals, user,
								CtUtils.getDateToday());
					} else {
						physicals.clear();
						TempPhysical tempPhysical = new TempPhysical();
						tempPhysical.type = 0;
						physicals.add(tempPhysical);
					}
					weightAdapter.notifyDataSetChanged();
				}
				break;
			case UpDateDrinkUi:
				if (haveCuptime) {

					Water water_auto = WaterDao.queryWater(mActivity,
							CtUtils.getDateToday(), user.uid);
					// When every half-hour slot is empty, a single placeholder of type 0 is added
					// so the list still has a row to show.
					updateList(water_auto.waterdrink);
					if (drinks.size() == 0) {
						drinks.clear();
						DrinkTemp tempDrink = new DrinkTemp();
						tempDrink.type = 0;
						drinks.add(tempDrink);
					}
					drinkAdapter.notifyDataSetInvalidated();
				}
				break;
			default:
				break;
			}
		}
	};
	public BroadcastReceiver changeViewpagerUi = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "state" extra defaults to 0 (sport) when absent.
			if (intent.getAction().equals(CHANGE_MAIN_VIEWPAGE_UI)) {
				int type = intent.getIntExtra("state", 0);
				setDefaultPager(type);
			}
		}
	};

	/**
	 * Rebuilds drinks from a JSON list of half-hour slots, keeping only non-zero slots; a value of
	 * 200 at index 3 becomes a cup labelled "1:30 - 2:00".
	 */
	public void updateList(String json) {
		drinks.clear();
		List<Integer> listTemp = JsonGenerator.jsonToWaterDrink(json);
		for (int i = 0; i < listTemp.size(); i++) {
			int value = listTemp.get(i);

			if (value != 0) {
				DrinkTemp cup = new DrinkTemp();
				cup.value = value;
				cup.date = getTimeToIndex(i) + " - " + getTimeToIndex(i + 1);
				drinks.add(cup);
			}
		}
	}

	/**
	 * Converts a half-hour slot index to a clock label: 3 gives 1.5, whose fraction is 0.5, so
	 * "1:30"; 4 gives 2.0, so "2:00". Hours are not zero-padded, and index 48 gives "24:00".
	 */
	public String getTimeToIndex(int i) {
		int hour;
		String minute;
		float temp = i * 0.5f;

		if (temp % 1 == 0.5f) {
			hour = (int) temp;
			minute = ":30";
		} else {
			hour = (int) temp;
			minute = ":00";
		}

		return hour + minute;
	}

	/**
	 * Runs on the timer thread, so only database and conversion work happens here, while the list
	 * itself changes on the main thread.
	 */
	private void groupCoordinates() {
		// Past days' samples are stored as their segments, which History's sport day lists.
		for (String date : new HashSet<String>(TempStepDao.queryNoParseDate(getActivity(), user))) {
			SportStateUtil.convertLocationsToDay(getActivity(), date, user);
		}
		final List<TimeLine> temp = SportStateUtil.convertLocationsToDay(
				getActivity(), CtUtils.getDateToday(), user);
		// The adapter's list changes on the main thread, before the refresh that the task sends.
		handler.post(new Runnable() {
			public void run() {
				getData(temp);
			}
		});
	}

	/**
	 * An empty day gets one TimeLine with moveOrStop 4, which the adapter can show as a
	 * placeholder and onItemClick refuses to open.
	 */
	private void getData(List<TimeLine> mList) {
		sportData.clear();
		if (mList.size() > 0) {
			sportData.addAll(mList);
		} else {
			TimeLine tl = new TimeLine();
			tl.setMoveOrStop(4);
			sportData.add(tl);
		}
	}

	/**
	 * One params object is shared by all four views, giving each the full width and halfHeight.
	 */
	private void setContentHeight() {
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, halfHeight);

		sportBc.setLayoutParams(frameParams);
		weightBc.setLayoutParams(frameParams);
		drinkBc.setLayoutParams(frameParams);
		viewPagerContent.setLayoutParams(frameParams);
	}

	private void initView(View view) {
		advPager = (ViewPager) view.findViewById(R.id.image_slide_page);
		viewPagerContent = (RelativeLayout) view
				.findViewById(R.id.viewpager_content);
		sportBc = (FrameLayout) view.findViewById(R.id.sport_background);
		weightBc = (FrameLayout) view.findViewById(R.id.weight_background);
		drinkBc = (FrameLayout) view.findViewById(R.id.drink_background);

		sportList = (ListView) view.findViewById(R.id.sport_data_list);
		weightList = (ListView) view.findViewById(R.id.weight_data_list);
		drinkList = (ListView) view.findViewById(R.id.drink_data_list);

		titleTextView = (TextView) view.findViewById(R.id.main_title);
		openGpsContent = (LinearLayout) view
				.findViewById(R.id.open_gps_content);
		open_gps = (Button) view.findViewById(R.id.open_gps);

		main_Fragment_layout_back = (RelativeLayout) view
				.findViewById(R.id.main_Fragment_layout_back);
		main_Fragment_layout_back.setOnClickListener(this);
		go_to_history = (ImageView) view.findViewById(R.id.go_to_history);

		sportList.setOnItemClickListener(this);
		weightList.setOnItemClickListener(this);
		drinkList.setOnItemClickListener(this);
		go_to_history.setOnClickListener(this);
		open_gps.setOnClickListener(this);
	}

	/**
	 * With a single page no dots are drawn and imageViews stays null. Otherwise one dot is drawn
	 * per page, the first marked as the current page.
	 */
	public void initCircle(View view, List<Fragment> advPics) {
		if (advPics.size() == 1) {
			return;
		}
		ViewGroup group = (ViewGroup) view
				.findViewById(R.id.layout_circle_images);
		imageViews = new ImageView[advPics.size()];

		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(getActivity());

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) CtUtils.size(getResources(), circleSize, 1),
					(int) CtUtils.size(getResources(), circleSize, 1));
			// These margins are raw pixels, while the dot size goes through CtUtils.size.
			layoutParams.setMargins(8, 8, 8, 8);
			imageView.setLayoutParams(layoutParams);
			imageView.setAdjustViewBounds(true);
			imageViews[i] = imageView;

			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.version2_circle_image_notr);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.version2_circle_image_30tr);
			}

			group.addView(imageViews[i]);
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int pager, float arg1, int arg2) {
			// An offset of 0 means the page is settled, and then no next page may exist. While
			// dragging, the current background fades out as the next fades in: an offset of 0.25
			// gives alphas of 0.75 and 0.25.
			if (arg1 > 0) {
				FrameLayout currentPagerFrameLayout = frameLayouts.get(pager);
				FrameLayout nextPagerFrameLayout = frameLayouts.get(pager + 1);
				currentPagerFrameLayout.setAlpha(1 - arg1);
				nextPagerFrameLayout.setAlpha(arg1);
			}
		}

		@Override
		public void onPageSelected(int position) {
			int temp = 0;
			for (int index = 0; index < imageViews.length; index++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.version2_circle_image_notr);
				if (position != index) {
					imageViews[index]
							.setBackgroundResource(R.drawable.version2_circle_image_30tr);
				}
			}

			// The page kind comes from the fragment's class, not its position, because missing
			// pages shift positions; drink at position 1 still yields state 2.
			Fragment fr = fragments.get(position);

			if (fr instanceof ViewPagerSportFragment) {
				titleTextView.setText(getString(R.string.main_fragment_sport_title));
				temp = 0;
				sportBc.setAlpha(1.0f);
				weightBc.setAlpha(0);
				drinkBc.setAlpha(0);
			} else if (fr instanceof ViewPagerWeightFragment) {
				titleTextView
						.setText(getString(R.string.main_fragment_weight_title));
				temp = 1;
				sportBc.setAlpha(0);
				weightBc.setAlpha(1.0f);
				drinkBc.setAlpha(0);
			} else if (fr instanceof ViewPagerDrinkFragment) {
				titleTextView.setText(getString(R.string.main_fragment_drink_title));
				temp = 2;
				sportBc.setAlpha(0);
				weightBc.setAlpha(0);
				drinkBc.setAlpha(1.0f);
			}

			viewPagerState = temp;
			openGpsContentState();
			setListState(viewPagerState);
			// The refresh is delayed 200 ms after the page change, and its message code is the new
			// state.
			handler.sendEmptyMessageDelayed(viewPagerState, 200);
		}
	}

	/**
	 * A state outside 0 to 2 leaves every list's visibility unchanged.
	 */
	private synchronized void setListState(int state) {
		if (state == 0) {
			sportList.setVisibility(View.VISIBLE);
			weightList.setVisibility(View.GONE);
			drinkList.setVisibility(View.GONE);
		} else if (state == 1) {
			sportList.setVisibility(View.GONE);
			weightList.setVisibility(View.VISIBLE);
			drinkList.setVisibility(View.GONE);
		} else if (state == 2) {
			sportList.setVisibility(View.GONE);
			weightList.setVisibility(View.GONE);
			drinkList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only sport and weight rows open detail screens; drink rows and placeholder rows do
		// nothing.
		if (viewPagerState == 0) {
			TimeLine timeLine = (TimeLine) sportAdapter.getItem(position);
			if (timeLine.getMoveOrStop() != 4) {
				Intent stopIntent = new Intent(mActivity,
						SportMapActivityVersion2.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				// The map screen gets the whole timeline plus the tapped position, so it can show
				// that entry among the others.
				bundle.putParcelableArrayList("timeLine", sportData);
				stopIntent.putExtra("bundle", bundle);
				startActivity(stopIntent);
			}
		} else if (viewPagerState == 1) {
			TempPhysical physical = (TempPhysical) weightAdapter
					.getItem(position);
			if (physical.type != 0) {
				Intent intent = new Intent(getActivity(),
						PhysicalDetailsActivity.class);
				intent.putExtra("date", CtUtils.getDateToday());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_Fragment_layout_back:
			mActivity.getSlidingMenu().toggle();
			break;
		case R.id.go_to_history:
			Intent intent = new Intent(getActivity(), History.class);
			if (viewPagerState == 0) {
				intent.putExtra("type", 0);
			} else if (viewPagerState == 1) {
				intent.putExtra("type", 1);
			} else {
				intent.putExtra("type", 2);
			}

			startActivityForResult(intent, 10000);
			break;
		case R.id.open_gps:
			Intent settingIntent = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(settingIntent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// History can send back a "state" extra to pick the page shown on return; without it, the
		// pager goes to position 0.
		if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
			int type = data.getIntExtra("state", 0);
			setDefaultPager(type);
		}
	}

	@Override
	public void onSuccess(JSONArray result, int id) {

		switch (id) {
		case HttpOpt.WDATA_DATE_SHOW:
			if (weight != null) {
				// The weight page is told with message code 3 when it exists. A step upload then
				// runs on a new thread, and any exception there is only printed.
				weight.weightHandler.sendEmptyMessage(3);
			}

			new Thread() {
				@Override
				public void run() {
					super.run();
					try {

						StepUpdateUtils stepUpdateUtils = new StepUpdateUtils(
								getActivity());
						stepUpdateUtils.upLoadStep();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();

			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(JSONObject result, int id) {

		switch (id) {
		case HttpOpt.WDATA_DATE_UP:

			if (weight != null) {
				// A finished weight upload makes the weight page fetch its data again.
				weight.getWeight();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onReceive(int type, Packet packet) {
		// Packets go only to the page on screen; on the sport page, or when the matching page was
		// not created, they are dropped.
		if (viewPagerState == 2 && drink != null) {
			drink.bleRecevicer(type, packet);
		} else if (viewPagerState == 1 && weight != null) {
			weight.bleRecevicer(type, packet);
		}
	}

	@Override
	public void onFailure(int responseType) {
		// HttpOpt has closed the waiting dialog and told the user already.
	}
}
