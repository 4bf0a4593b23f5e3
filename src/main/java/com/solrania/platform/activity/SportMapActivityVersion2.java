/*
 * Shows a list of TimeLine entries on an AMap 2D map and lets the user step through them. onCreate
 * binds the views, reads the entries and the selected index from the intent's "bundle" extra, sets
 * up the map, draws every entry and fills the detail panel for the selected one. Move entries
 * (types 1 and 3) become a polyline with a marker at each end; any other entry becomes one stop
 * marker. The selected entry is highlighted and the camera flies to it. The page buttons shift
 * index by one and rerun initDetailContent, which redraws the map or shows a placeholder when that
 * entry has too few coordinates.
 */
package com.solrania.platform.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.LocationUtils;
import com.solrania.platform.view.LocationTextView;

import java.util.HashMap;
import java.util.List;

public class SportMapActivityVersion2 extends BaseActivity implements
View.OnClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener  {
	
	private MapView mMapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private TextView detailTop;
	private TextView detailTime;
	private LinearLayout detailSport;
	private TextView detailDistance;
	private TextView detailCal;
	private TextView detailLongTime;
	/**
	 * Selected entry in tempLines; onClick keeps it between 0 and size - 1.
	 */
	private int index;
	
	/**
	 * Colour given to the selected entry's polyline; every other polyline is drawn in grayLine.
	 */
	private int redLine = Color.argb(179, 0, 224, 126);
	private int grayLine = 0x60000000;
	int color = grayLine;
	private ImageView pageUp;
	private ImageView pageDown;
	private List<TimeLine> tempLines;
	private ImageView noTimeLine;
	private LinearLayout noTimeLineDe;
	/**
	 * Indices of entries with too few coordinates to draw. Keys are only ever put here, and
	 * putting the same index again on a redraw changes nothing.
	 */
	private HashMap<Integer, Integer> noCoorMap;
	private TextView back;
	private float lineWidth;
	private ImageView mapIcon;
	/**
	 * Marker bitmaps that each drawMapMaker call recreates and recycles before the next call.
	 */
	private BitmapDescriptor pathIcon;
	private User user;
	private BitmapDescriptor locationIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version2_sport_amap);
		mMapView = (MapView)findViewById(R.id.move_map);
		mMapView.onCreate(savedInstanceState);
		user = User.getUserInfo(this);
		lineWidth = CtUtils.size(getResources(), 7, 1);
		initView();
		// getDate runs after initView and before drawMapMaker and initDetailContent, which both
		// read tempLines and index. drawMapMaker also needs aMap from initAmap and the placeholder
		// views from initView.
		getDate();
		initAmap();
		drawMapMaker();
		// When the selected entry has enough points, initDetailContent draws the map a second
		// time.
		initDetailContent();
	}

	private void initView() {
		noTimeLine = (ImageView) findViewById(R.id.no_timeLine);
		noTimeLineDe = (LinearLayout) findViewById(R.id.no_timeLine_de);
		pageUp = (ImageView) findViewById(R.id.pageup);
		pageDown = (ImageView) findViewById(R.id.pagedown);
		detailTop = (TextView)findViewById(R.id.detial_top);
		detailTime = (TextView)findViewById(R.id.detial_time);
		detailSport = (LinearLayout)findViewById(R.id.detial_sport);
		detailDistance = (TextView)findViewById(R.id.sport_map_distance);
		detailCal = (TextView)findViewById(R.id.sport_map_cal);
		detailLongTime = (TextView)findViewById(R.id.sport_map_longtime);
		mapIcon = (ImageView) findViewById(R.id.amap_icon);
		back = (TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
		pageUp.setOnClickListener(this);
		pageDown.setOnClickListener(this);
	}
	
	private void getDate() {
		noCoorMap = new HashMap<Integer, Integer>();
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			index = bundle.getInt("index");
			// Later steps call tempLines.size() and get(index), so the screen depends on this
			// extra being present.
			tempLines = bundle.getParcelableArrayList("timeLine");
		}
	}
	
	private void drawMapMaker() {
		// An empty list leaves the map and the placeholder as they are.
		if (tempLines.size() == 0) {
			return;
		}
		// Clearing comes first: it removes every polyline and marker from the previous draw, so
		// none of them still use the descriptors recycled next.
		mMapView.getMap().clear();
		if (pathIcon != null) {
			pathIcon.recycle();
			pathIcon = null;
		}
		if (locationIcon != null) {
			locationIcon.recycle();
			locationIcon = null;
		}
		pathIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.health_motion_detail_map_point);
		locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.health_motion_detail_map_point_dselected);
		// Entries are drawn in list order, and i is compared with index to choose the one to
		// highlight.
		for (int i = 0; i < tempLines.size(); i++) {
			TimeLine timeLine = tempLines.get(i);
			List<LatLng> lists = LocationUtils.changeJsonToLatLng(timeLine.getCoodList());
			// An entry with no coordinates at all is recorded and nothing is drawn for it.
			if (lists.size() == 0) {
				noCoorMap.put(i, i);
				continue;
			}
			// types 1 and 3 are drawn as a path, the rest as a single stop marker
			if (timeLine.getMoveOrStop() == 1
					|| timeLine.getMoveOrStop() == 3) {
				// A path needs two points, so for example a move entry with a single coordinate is
				// recorded in noCoorMap instead of drawn.
				if (lists.size() < 2) {
					noCoorMap.put(i, i);
					continue;
				}
				PolylineOptions pOptions = new PolylineOptions();
				pOptions.addAll(lists);
				pOptions.color(grayLine);
				pOptions.width(lineWidth);
				Polyline line = aMap.addPolyline(pOptions);
				// The start and end points both get pathIcon, centred on the coordinate by the
				// 0.5/0.5 anchor.
				aMap.addMarker((new MarkerOptions()).anchor(0.5f, 0.5f).position(lists.get(0))
						.icon(pathIcon).draggable(true));
				aMap.addMarker(
						(new MarkerOptions()).anchor(0.5f, 0.5f).position(
								lists.get(lists.size() - 1)).icon(pathIcon)
								.draggable(true));
				// The selected path is recoloured with redLine, and the camera animates to its
				// first point at zoom 18.
				if (i == index) {
					line.setColor(redLine);
					changeCamera(
							CameraUpdateFactory
									.newCameraPosition(new CameraPosition(lists
											.get(0), 18f, 0f, 30f)),null);
				}
			} else {
				MarkerOptions mOption = new MarkerOptions();
				LatLng latLng = lists.get(0);
				mOption.anchor(0.5f, 0.5f);
				mOption.position(latLng).icon(pathIcon).title("123").snippet("123")
						.draggable(true);
				Marker marker = aMap.addMarker(mOption);
				
				// The selected stop switches to locationIcon, the camera moves to it at zoom 20,
				// and its info window opens showing the coordinates set by render.
				if (i == index) {
					marker.setIcon(locationIcon);
					changeCamera(
							CameraUpdateFactory
									.newCameraPosition(new CameraPosition(latLng, 20f, 500f, 30f)),null);
					marker.showInfoWindow();
				}
			}
		}
		// The placeholder shows only when the selected index was recorded as undrawable, e.g.
		// index 2 pointing at a one-point move entry.
		if (noCoorMap.containsKey(index)) {
			changePictureState(true);
		} else {
			changePictureState(false);
		}
		
	}
	
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates over 500 ms; both callers in this class pass a null callback.
		aMap.animateCamera(update, 500, callback);
	}
	
	private void initAmap() {
		// Setup runs once; later calls keep the existing map.
		if (aMap == null) {
			aMap = mMapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			mUiSettings = aMap.getUiSettings();
			
			mUiSettings.setZoomPosition(20);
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

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves AMap's default marker-click handling in place.
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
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
		// The title shows the marker's coordinates, and the snippet line is hidden in both the
		// window and contents layouts.
		title.setLatLng(marker.getPosition());
		TextView snippet = (TextView) view.findViewById(R.id.snippet);
		snippet.setVisibility(View.GONE);
	}

	@Override
	public void onMapLoaded() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pageup:
			// Already at the first entry, so nothing changes.
			if (index == 0) {
				return;
			}
			index --;
			initDetailContent();
			break;
		case R.id.pagedown:
			int size = tempLines.size();
			// Example: with 3 entries, index 2 is the last one, so pagedown does nothing there.
			if (index >= size-1) {
				return;
			}
			index ++;
			initDetailContent();
			break;
		default:
			break;
		}
		
	}
	private void initDetailContent() {
		TimeLine timeLine = tempLines.get(index);
		// Duration is the absolute gap between start and end divided by 60 with long division,
		// e.g. times 0 and 1830 give 30 in either order.
		long time = Math.abs(timeLine.getStartTime() - timeLine.getEndTime())/60;
		if (timeLine.getMoveOrStop() == 1 || timeLine.getMoveOrStop() == 3) {
			mapIcon.setImageResource(R.drawable.health_motion_detail_icon_distance);
			// Distance is divided by 1000, so 2500 becomes 2.5; that value goes to sumKCal with
			// the user's weight and to formatFloatByOne for display, and the calories are
			// truncated to int.
			float distance = timeLine.getDistance() / 1000.0F;
			int cal = (int) CtUtils.sumKCal(user.uweight, distance);
			detailTop.setText(getString(R.string.sport_map_step, timeLine.getStep()));
			detailDistance.setText(getString(R.string.sport_map_distance, CtUtils.formatFloatByOne(Float.valueOf(distance))));
			detailCal.setText(getString(R.string.main_fragment_sport_cal, cal));
			detailLongTime.setText(getString(R.string.sport_map_time, time));
			// Move entries show the steps, distance and calories block and hide the time range.
			detailTime.setVisibility(View.GONE);
			detailSport.setVisibility(View.VISIBLE);
		} else {
			// Stop entries show their duration at the top and the start-end time text instead of
			// the sport block.
			mapIcon.setImageResource(R.drawable.health_motion_detail_icon_remain);
			detailTime.setVisibility(View.VISIBLE);
			detailSport.setVisibility(View.GONE);
			detailTop.setText(getString(R.string.sport_map_time, time));
			detailTime.setText(timeLine.getStartTimeString()+" - "+timeLine.getEndTimeString(this));
		}
		List<LatLng> lists = LocationUtils.changeJsonToLatLng(timeLine.getCoodList());
		// Uses the same thresholds as drawMapMaker (two points for a move, one for a stop). Only a
		// drawable entry triggers a redraw; otherwise the placeholder is shown over the map as it
		// stands.
		if (timeLine.getMoveOrStop() == 1 || timeLine.getMoveOrStop() == 3) {		
			if (lists.size() < 2) {
				changePictureState(true);
			} else {
				drawMapMaker();
				changePictureState(false);
			}
		} else {
			if (lists.size() == 0) {
				changePictureState(true);
			} else {
				drawMapMaker();
				changePictureState(false);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback forwards to the MapView so it can resume, pause, save and
		// release along with the activity.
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
}
