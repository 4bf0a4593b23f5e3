/*
 * Shows the address of a map point as text. A point comes either from the first entry of a
 * TimeLine's JSON coordinate list or directly as a LatLng; the view shows a loading message, looks
 * the "lat,lng" key up in an app-wide Hashtable and then in the store read by CtUtils.getString,
 * and only if both miss starts an asynchronous reverse geocode through GeocodeSearch.
 * onRegeocodeSearched writes the address into both caches and shows it. The constructors cast the
 * context to Activity, so the view must be created from one.
 */
package com.solrania.platform.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.solrania.platform.R;
import com.solrania.platform.common.PlatApp;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.util.CtUtils;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationTextView extends TextView implements GeocodeSearch.OnGeocodeSearchListener {

	private String content = "";
	private Paint paint;
	/**
	 * The point currently displayed; a geocode reply updates the text only if its query point
	 * still matches this.
	 */
	private LatLng latLng;
	private Activity activity;
	private int index;
	private GeocodeSearch geocoderSearch;

	public LocationTextView(Context context) {
		super(context);
		this.activity = (Activity) context; 

		setWillNotDraw(false);
		init(activity);
	}

	public LocationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context; 

		setWillNotDraw(false);
		init(activity);
	}

	public LocationTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.activity = (Activity) context; 

		setWillNotDraw(false);
		init(activity);
	}

	private void init(Activity context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(getResources().getColor(R.color.list_item_text_color_50));
		paint.setTextSize(getResources().getDimension(R.dimen.location_text_size));
		paint.setStrokeCap(Paint.Cap.ROUND);

		// One geocoder per view, reporting back to this view's callbacks.
		geocoderSearch = new GeocodeSearch(context);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

	}

	public void setLatLng(TimeLine timeLine,int index) {
		this.index = index;
		content = getContext().getString(R.string.loading);
		setText(content);

		latLng = changeJsonToPoint(timeLine.getCoodList());
		// With no usable point in the TimeLine, the unknown-location text is shown and no lookup
		// starts.
		if (latLng==null) {
			setText(R.string.unknown_location);
			return;
		}
		// The cache key is the decimal text of latitude and longitude joined by a comma, e.g.
		// "30.5,120.25"; the same form is rebuilt from the query point in the callback.
		String latlngStr = latLng.latitude+","+latLng.longitude;

		Hashtable<String, String> hashtable = ((PlatApp)activity.getApplication()).getHashtable();
		//从缓存取
		String str = hashtable.get(latlngStr);
		if (str!=null&&!str.equals("")) {
			content = str;
		}else {//缓存里没有
			str = CtUtils.getString(activity, latlngStr, "");
		}

		// Both caches missed: the text stays on the loading message until onRegeocodeSearched
		// runs.
		if (str==null||str.equals("")) {
			LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, "autonavi");
			geocoderSearch.getFromLocationAsyn(query);
		}else {
			// A hit from either cache is shown at once, and a value found only in the stored
			// values is copied into the in-memory table for later views.
			content = str;
			setText(content);
			((PlatApp)activity.getApplication()).setHashtable(latlngStr, content);
		}
	}

	/**
	 * Same lookup as the TimeLine overload, for a point given directly without JSON parsing.
	 */
	public void setLatLng(LatLng latLng){

		content = getContext().getString(R.string.loading);
		setText(content);

		this.latLng = latLng;
		String latlngStr = latLng.latitude+","+latLng.longitude;
		Hashtable<String, String> hashtable = ((PlatApp)activity.getApplication()).getHashtable();
		//从缓存取
		String str = hashtable.get(latlngStr);
		if (str!=null&&!str.equals("")) {
			content = str;
		}else {//缓存里没有
			str = CtUtils.getString(activity, latlngStr, "");
		}

		if (str==null||str.equals("")) {
			LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, "autonavi");
			geocoderSearch.getFromLocationAsyn(query);
		}else {
			content = str;
			setText(content);
			((PlatApp)activity.getApplication()).setHashtable(latlngStr, content);
		}

	}

	/**
	 * Reads only the first object of a JSON array with "lat" and "lon"; e.g.
	 * [{"lat":30.5,"lon":120.25}] gives (30.5, 120.25). An empty string, an empty array, malformed
	 * JSON or a negative value gives null.
	 */
	private LatLng changeJsonToPoint(String latlngstr) {
		LatLng point = null;
		if (latlngstr.length() != 0) {
			JSONArray jsonArr;
			try {
				jsonArr = new JSONArray(latlngstr);
				if (jsonArr.length() == 0) {
					return point;
				}
				JSONObject jsobj = jsonArr.getJSONObject(0);
				double lat = jsobj.getDouble("lat");
				double lon = jsobj.getDouble("lon");
				if (lat < 0 || lon < 0) {
					return point;
				}
				point = new LatLng(lat,lon);
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	return point;
}

@Override
public void onGeocodeSearched(GeocodeResult arg0, int arg1) {


}

@Override
public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
	// Only rcode 0 counts as success. The key is built from the point of the query that was sent,
	// and the text is shown only if that point is still the one this view displays.
	if (rcode == 0) {
		if (result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {

			//区/县名称 + 街道名称 + 附近
			content = result.getRegeocodeAddress().getDistrict()+""+ result.getRegeocodeAddress().getStreetNumber().getStreet()+getContext().getString(R.string.near);
			LatLonPoint queried = result.getRegeocodeQuery().getPoint();
			String latlngStr = queried.getLatitude()+","+queried.getLongitude();
			((PlatApp)activity.getApplication()).setHashtable(latlngStr, content);
			// Written to the store that setLatLng reads, so later lookups of the same point skip
			// the geocoder.
			CtUtils.saveString(activity, latlngStr, content);
			
			if (latLng != null && latlngStr.equals(latLng.latitude+","+latLng.longitude)) {
				setText(content);
			}

		}else {

			// A success code without an address falls back to the unknown-location text.
			content = getContext().getString(R.string.unknown_location);
			setText(content);

		}
	}else {
		content = getContext().getString(R.string.unknown_location);
		setText(content);

	}


}

/**
 * Callback pair for reporting either an error message or a result string.
 */
public interface LocationLinsener{
	public void onFail(String error);
	public void onSucess(String result);
}
}
