/*
 * Hosts an AMap 2D map for one sport entry, with a detail panel that can slide in and out.
 * onCreate inflates the layout and passes the saved state to the MapView. It then reads the
 * selected index from the intent's "bundle" extra, binds the views and sets this activity as the
 * map's load, marker-click and info-window handler. Each lifecycle callback forwards to the
 * matching MapView method. initAnim slides the detail panel between two y positions and records
 * which one it reached in isContentOpen.
 */
package com.solrania.platform.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.LocationTextView;

import java.util.HashMap;

/**
 * Acts as its own click listener and AMap callback target, so the views and the map all call back
 * into this one instance.
 */
public class SportAMapActivity extends BaseActivity implements View.OnClickListener,
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {

	private MapView mMapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private LinearLayout detailContent;
	
	private LinearLayout openDetail;
	
	private float contentHeight;
	private float contentHeightOffset;
	private float mapHeight;
	private int pHeight;
	/**
	 * Pixel size of the default_dp dimension; initAnim multiplies it to turn its fixed offsets
	 * into pixels, e.g. 13 * dp.
	 */
	private float dp;
	private TextView back;
	private ImageView mPageup;
	private ImageView mIcon_sport;
	private TextView mSport_time;
	private ImageView mPagedown;
	private TextView mMap_cal;
	private TextView mMap_step;
	private TextView mMap_distance;
	private TextView mMap_time;
	private ImageView noTimeLine;
	private LinearLayout noTimeLineDe;
	private String date;
	
	private User user;
	/**
	 * Set only in the animation end callbacks, so while a slide is running it still holds the
	 * state from before the slide; initAnim branches on it to pick the direction.
	 */
	private boolean isContentOpen;
	/**
	 * Selected entry position from the intent bundle; it stays 0 when the bundle is absent.
	 */
	private int index;
	private TextView mShare_sina;
	private TextView mShare_qq;
	private TextView mShare_weixin;

	BitmapDescriptor bd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		mMapView = (MapView) findViewById(R.id.move_map);
		// The MapView gets onCreate with the saved state here, before initAmap asks it for its
		// map.
		mMapView.onCreate(savedInstanceState);
		dp = getResources().getDimension(R.dimen.default_dp);
		user = User.getUserInfo(this);
		noCoorMap = new HashMap<Integer, Integer>();
		getDate();
		pHeight = CtUtils.getScreenHeight(this);
		// initView must run before setListener, because setListener attaches listeners to the
		// views that initView looks up.
		initView();
		initAmap();
		setListener();
		drawMapMaker();

	}

	private void initAmap() {
		// The null check makes the map setup happen once, even if initAmap is called again.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setScaleControlsEnabled(false);
			mUiSettings.setZoomControlsEnabled(false);

			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

				@Override
				public void onCameraChangeFinish(CameraPosition cameraPosition) {

				}

				@Override
				public void onCameraChange(CameraPosition cameraPosition) {

				}
			});
		}

	}

	private void initView() {
		lin = (LinearLayout) findViewById(R.id.lin);
		detailContent = (LinearLayout) findViewById(R.id.detial_content);
		openDetail = (LinearLayout) findViewById(R.id.open_detail);
		mPageup = (ImageView) findViewById(R.id.pageup);
		mIcon_sport = (ImageView) findViewById(R.id.icon_sport);
		mSport_time = (TextView) findViewById(R.id.sport_time);
		mPagedown = (ImageView) findViewById(R.id.pagedown);
		mMap_cal = (TextView) findViewById(R.id.map_cal);
		mMap_step = (TextView) findViewById(R.id.map_step);
		mMap_distance = (TextView) findViewById(R.id.map_distance);
		mMap_time = (TextView) findViewById(R.id.map_time);
		mShare_sina = (TextView) findViewById(R.id.share_sina);
		mShare_qq = (TextView) findViewById(R.id.share_qq);
		mShare_weixin = (TextView) findViewById(R.id.share_weixin);
		back = (TextView) findViewById(R.id.back);
		noTimeLine = (ImageView) findViewById(R.id.no_timeLine);
		noTimeLineDe = (LinearLayout) findViewById(R.id.no_timeLine_de);
		
		
	}
	private void changePictureState(boolean isShow) {
		if (isShow) {
			if (noTimeLine.getVisibility() == View.GONE) {
				noTimeLine.setVisibility(View.VISIBLE);
				noTimeLineDe.setVisibility(View.VISIBLE);
			}
		} else {
			if (noTimeLine.getVisibility() == View.VISIBLE) {
				noTimeLine.setVisibility(View.GONE);
				noTimeLineDe.setVisibility(View.GONE);
			}
		}
		
	}

	private void setListener() {
		// The listener removes itself on the first pre-draw, so it fires once; returning false
		// cancels that single drawing pass.
		detailContent.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						detailContent.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});
		openDetail.setOnClickListener(this);
		mPageup.setOnClickListener(this);
		mPagedown.setOnClickListener(this);
		detailContent.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void getDate() {
		// The extras are read under the key "bundle"; without it, index keeps its default of 0.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			index = bundle.getInt("index");
			bundle.getParcelableArrayList("timeLine");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including a return from another screen, not only after onCreate.
		initDetailContent();
	}

	private void drawMapMaker() {
		
	}
	
	private HashMap<Integer, Integer> noCoorMap;
	private LinearLayout lin;
	private int redLine = 0x60FF0000;
	private int grayLine = 0x60000000;
	int color = grayLine;
	private void initDetailContent()  {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Every camera change goes through this 500 ms animation; a non-null callback is told when
		// it finishes or is cancelled.
		aMap.animateCamera(update, 500, callback);
	}

	private void initAnim() {
		// The screen height is read again on each call and is used only to pick the offset in the
		// closed-panel branch.
		int height = CtUtils.getScreenHeight(getApplicationContext());
		// Open panel: slide from its current y back to contentHeightOffset.
		if (isContentOpen) {

			// Given a start and an end value, ofFloat animates the view's y property between them
			// over 200 ms on a decelerating curve.
			ValueAnimator animator = ObjectAnimator.ofFloat(detailContent, "y",
					detailContent.getY(), contentHeightOffset);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setDuration(200);

			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Records the panel as closed once the slide to contentHeightOffset ends.
					isContentOpen = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animator.start();

		} else {

			CameraUpdateFactory.zoomBy(0.5f);
			// adjust the panel offset for specific screen heights
			float temp = contentHeight + 13 * dp;
			// Example: temp starts at contentHeight + 13dp; a height of 1776 turns it into
			// contentHeight - 32dp, 1920 into contentHeight + 106dp, and any other height keeps
			// contentHeight + 13dp.
			if (height == 1776) {
				temp = temp - 45 * dp;
			} else if (height == 1920) {
				temp = temp + 93 * dp;
			}
			// Only an end value is given, so the slide starts from the panel's current y.
			ValueAnimator animator = ObjectAnimator.ofFloat(detailContent, "y",
					temp);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setDuration(200);

			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Records the panel as open once the slide to temp ends.
					isContentOpen = true;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animator.start();
		}
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves AMap's default marker-click handling in place.
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Inflated without a parent; render then fills it from the marker.
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	public void render(Marker marker, View view) {
		LocationTextView title = (LocationTextView) view
				.findViewById(R.id.title);
		// The title shows the marker's coordinates through LocationTextView, and the snippet line
		// is hidden.
		title.setLatLng(marker.getPosition());
		TextView snippet = (TextView) view.findViewById(R.id.snippet);
		snippet.setVisibility(View.GONE);
	}

}
