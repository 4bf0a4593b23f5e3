/*
 * Holds one location sample (latitude, longitude, speed, accuracy, timestamp, steps and state) and
 * measures the straight-line distance to another sample.
 */
package com.solrania.platform.entity;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.io.Serializable;

public class Coordinates implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int STOP = 0;
	public static final int MOVE = 1;
	public static final int CAR = 3;
	public static final int EMPTY = 4;

	public double lat;
	public double lng;
	public int uid;
	public float speed;
	public float accuracy;
	public long timeStamp;
	public String date;
	public int step;
	public String address;
	public int state;
	public int coor;
	
	public static final int UPDATE_DONE = 0;
	public static final int UPDATE_FAIL = 1;
	public int isUpdate = 1;

	/**
	 * Wraps both samples in LatLng and passes them to AMapUtils.calculateLineDistance; the float
	 * result is widened to double.
	 */
	public double getDistance(Coordinates ohter) {
		return AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(ohter.lat, ohter.lng));
	}
}
