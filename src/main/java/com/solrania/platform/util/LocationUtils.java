/*
 * Converts a stored coordinate string into map LatLng points or Coordinates objects, and measures
 * distance either along points or from a step count. changeJsonToLatLng supplies the points that
 * sumDistance(List) walks, adding the straight-line distance between neighbouring points as
 * AMapUtils computes it. The step overload estimates a distance without any points, from the
 * user's height.
 */
package com.solrania.platform.util;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.solrania.platform.entity.Coordinates;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the TimeLine coodList string, a JSON array of {"lat","lon"} objects, and sums distances in
 * metres.
 */
public class LocationUtils {

	/**
	 * Json格式的坐标转换成经纬度数组. An empty string gives an empty list, never null.
	 */
	public static List<LatLng> changeJsonToLatLng(String json) {
		List<LatLng> list = new ArrayList<LatLng>();
		if (json == null || json.length() == 0) {
			return list;
		}
		try {
			// A malformed string, or a point missing either coordinate key, stops parsing; points
			// read before it are kept.
			JSONArray jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObj = jArray.getJSONObject(i);
				list.add(new LatLng(jsonObj.getDouble(TimeLine.JSON_LAT), jsonObj.getDouble(TimeLine.JSON_LNG)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Json格式的坐标转换成坐标数组. Only lat and lng are filled in. An empty string gives an empty
	 * list, never null.
	 */
	public static List<Coordinates> changeJsonToCoordinates(String json) {
		List<Coordinates> list = new ArrayList<Coordinates>();
		if (json == null || json.length() == 0) {
			return list;
		}
		try {
			JSONArray jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObj = jArray.getJSONObject(i);
				Coordinates cor = new Coordinates();
				cor.lat = jsonObj.getDouble(TimeLine.JSON_LAT);
				cor.lng = jsonObj.getDouble(TimeLine.JSON_LNG);
				list.add(cor);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 坐标点之间的距离之和, in metres. Fewer than two points give 0.
	 */
	public static double sumDistance(List<LatLng> corList) {
		double distance = 0;
		// The loop starts at 1 so that each step pairs a point with the one before it; three
		// points give two segments, 0–1 and 1–2.
		for (int i = 1; i < corList.size(); i++) {
			distance += AMapUtils.calculateLineDistance(corList.get(i - 1), corList.get(i));
		}
		return distance;
	}

	/**
	 * 通过步数计算距离, in metres. Stride is 0.45 of uheight/100, e.g. uheight 170 and 1000 steps
	 * give 1.7 * 0.45 * 1000 = 765.
	 */
	public static float sumDistance(User user, int step) {
		// uheight is treated as centimetres, so a height of 0 gives 0 for any step count.
		return (user.uheight / 100f) * 0.45f * step;
	}
}
