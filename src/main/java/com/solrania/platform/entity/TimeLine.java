/*
 * Models one timeline segment: a move or stop period with start and end times in seconds, a track
 * of points kept as JSON array text, and distance, steps, total time and calories. The setCoodList
 * overloads append points to that JSON text, and getDistanceFromCoordinates parses it back to sum
 * distances. Step count and duration are derived from other fields, so startStep and endStep, or
 * the two times, must be known before setStep or setTotalTime is called. The Parcelable methods
 * write and read the fields in one fixed order so a segment can be passed between Android
 * components.
 */
package com.solrania.platform.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.solrania.platform.R;
import com.solrania.platform.util.LocationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeLine implements Parcelable {
	private static final long serialVersionUID = 1L;
	public static final int GPSRECORD = 0;
	public static final int NETRECORD = 1;
	/**
	 * Values for moveOrStop.
	 */
	public static final int MOVE = 0;
	public static final int STOP = 1;

	/**
	 * Keys of each JSON object in coodList; this class writes only the lat and lon keys.
	 */
	public static final String JSON_LAT = "lat";
	public static final String JSON_LNG = "lon";
	public static final String JSON_SPEED = "speed";
	public static final String JSON_TIME = "time";
	public static final String JSON_STEP = "step";

	private int id;
	private String address;
	private long startTime;
	private String startTimeString;
	private long endTime;
	private String endTimeString;
	private int moveOrStop;
	/**
	 * Starts as an empty string; the append helpers treat null or empty as a new, empty array.
	 */
	private String coodList = "";
	private String sportTime;
	private float distance;
	private int step;
	public int startStep;
	public int endStep;
	private long timeStamp;
	private float totalTime;
	private int calories;
	private int uid;
	public int displayIndex;

	public String location = "";

	public static final int UPDATE_SUCCESS = 0;
	public static final int UPDATE_FAIL = 1;
	/**
	 * Upload flag: starts at UPDATE_FAIL (1), the value TimeLineDao's NoUpdate queries select
	 * until it is set to UPDATE_SUCCESS.
	 */
	public int isUpdate = 1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStartTimeString() {
		// Treats startTime as seconds, multiplies by 1000 for Date and formats it as HH:mm in the
		// default time zone; for example, 3600 shows 01:00 when the zone is UTC.
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		Date date = new Date(startTime * 1000L);
		return sf.format(date);
	}

	public String getEndTimeString(Context context) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date(System.currentTimeMillis());
		String time1 = sf.format(d1);

		Date date2 = new Date(endTime * 1000L);
		String time2 = sf.format(date2);

		// Both times are formatted down to the second, so the dao_now text appears only when
		// endTime falls in the current second; otherwise HH:mm is shown. The result is also kept
		// in endTimeString, which is parcelled.
		if (time1.equals(time2)) {
			endTimeString = context.getString(R.string.dao_now);
		} else {
			SimpleDateFormat sf1 = new SimpleDateFormat("HH:mm");
			Date date = new Date(endTime * 1000L);
			endTimeString = sf1.format(date);
		}
		return endTimeString;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getMoveOrStop() {
		return moveOrStop;
	}

	public void setMoveOrStop(int moveOrStop) {
		this.moveOrStop = moveOrStop;
	}

	public String getCoodList() {
		return coodList;
	}

	public void setCoodList(String coodList) {
		// Storing an empty value as '[]' means later parsing always finds a JSON array.
		if (coodList.length() == 0) {
			this.coodList = (new JSONArray()).toString();
		} else{
			this.coodList = coodList;
		}
	}

	/**
	 * These overloads add to the existing track rather than replacing it.
	 */
	public void setCoodList(List<Coordinates> corList) {
		changeLatLng2JsonByTemp(corList);
	}

	public void setCoodList(LatLng latLng) {
		changeLatLng2JsonByTemp(latLng);
	}

	public void setCoodList(List<LatLng> corList, float speed, int step, long time) {
		changeLatLng2JsonByTemp(corList, speed, step, time);
	}

	public String getSportTime() {
		return sportTime;
	}

	public void setSportTime(String sportTime) {
		this.sportTime = sportTime;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * 通过具体的坐标点计算出距离
	 */
	public void setDistance(List<LatLng> corList) {
		distance = (float) LocationUtils.sumDistance(corList);
	}

	/**
	 * 通过步数计算出距离
	 * 
	 * @param c
	 * @param step
	 */
	public void setDistance(Context c, int step) {
		User user = User.getUserInfo(c);// 获取用户信息
		distance = (float) LocationUtils.sumDistance(user, step);
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * 步数等于开始步数与结束步数之差的绝对值
	 */
	public void setStep() {
		// For example, startStep 1200 and endStep 1500 give 300, and swapping them gives the same
		// result.
		this.step = Math.abs(startStep - endStep);
	}

	public double getTotalTime() {
		return totalTime;
	}

	/**
	 * 毫秒转换成分钟
	 * 
	 * @param start
	 * @param end
	 */
	public void setTotalTime(long start, long end) {
		// For example, start 0 and end 90000 ms give 90 s, which is 1.5 minutes.
		this.totalTime = (Math.abs(end - start) / 1000F) / 60F;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * 经纬度转换成对应的Json格式
	 * 
	 * @param corList
	 */
	private void changeLatLng2JsonByTemp(List<Coordinates> corList) {
		try {
			JSONArray jArray = null;
			// The existing JSON text is parsed and extended, so repeated calls add up points. If
			// parsing or a put throws, coodList keeps its old value, because it is assigned only
			// at the end.
			if (coodList != null && !coodList.equals("")) {
				jArray = new JSONArray(coodList);
			} else {
				jArray = new JSONArray();
			}
			for (Coordinates cor : corList) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(JSON_LAT, cor.lat);
				jsonObj.put(JSON_LNG, cor.lng);
				jArray.put(jsonObj);
			}
			coodList = jArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 经纬度转换成对应的Json格式
	 * 
	 * @param corList
	 */
	private void changeLatLng2JsonByTemp(LatLng corList) {
		try {
			JSONArray jArray = null;
			if (coodList != null && !coodList.equals("")) {
				jArray = new JSONArray(coodList);
			} else {
				jArray = new JSONArray();
			}

			// Appends a single point as a {lat, lon} object.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(JSON_LAT, corList.latitude);
			jsonObj.put(JSON_LNG, corList.longitude);
			jArray.put(jsonObj);

			coodList = jArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 经纬度转换成对应的Json格式
	 * 
	 * @param corList
	 */
	private void changeLatLng2JsonByTemp(List<LatLng> corList, float speed, int step, long timeStamp) {
		try {
			JSONArray jArray = null;
			if (coodList != null && !coodList.equals("")) {
				jArray = new JSONArray(coodList);
			} else {
				jArray = new JSONArray();
			}
			// Each LatLng becomes one {lat, lon} object, in list order.
			for (int i = 0; i < corList.size(); i++) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(JSON_LAT, corList.get(i).latitude);
				jsonObj.put(JSON_LNG, corList.get(i).longitude);
				jArray.put(jsonObj);
			}

			coodList = jArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过坐标点信息，计算具体的距离
	 */
	public double getDistanceFromCoordinates() {
		// Sums distances between consecutive points only, so with fewer than two points the loop
		// never runs and 0 is returned.
		double distance = 0;
		// 将Json格式的数据转换成坐标数组
		List<Coordinates> corList = LocationUtils.changeJsonToCoordinates(coodList);

		// 计算坐标之间的距离
		for (int i = 1; i < corList.size(); i++) {
			LatLng startLatLng = new LatLng(corList.get(i - 1).lat, corList.get(i - 1).lng);
			LatLng endLatLng = new LatLng(corList.get(i).lat, corList.get(i).lng);
			distance += AMapUtils.calculateLineDistance(startLatLng, endLatLng);
		}
		// Divides the summed AMap line distances by 1000; for example, a sum of 2500 returns 2.5.
		return distance / 1000;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields must be written here in exactly the order the TimeLine(Parcel) constructor reads
	 * them, because a Parcel is read by position, not by name; a new field has to go in at the
	 * same place in both.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.uid);
		out.writeInt(this.id);
		out.writeString(this.address);

		out.writeLong(this.startTime);
		out.writeString(this.startTimeString);
		out.writeLong(this.endTime);
		out.writeString(this.endTimeString);
		out.writeInt(this.moveOrStop);
		out.writeString(this.coodList);
		out.writeString(this.sportTime);
		out.writeInt(this.step);
		out.writeFloat(this.distance);
		out.writeLong(this.timeStamp);
		out.writeFloat(this.totalTime);
		out.writeInt(this.calories);
		out.writeString(this.location);
		out.writeInt(this.startStep);
		out.writeInt(this.endStep);
		out.writeInt(this.displayIndex);
	}

	/**
	 * Required by Parcelable; builds each instance through the Parcel constructor.
	 */
	public static final Parcelable.Creator<TimeLine> CREATOR = new Creator<TimeLine>() {
		@Override
		public TimeLine[] newArray(int size) {
			return new TimeLine[size];

		}

		@Override
		public TimeLine createFromParcel(Parcel in) {
			return new TimeLine(in);
		}
	};

	public TimeLine() {

	}

	public TimeLine(Parcel in) {
		this.uid = in.readInt();
		this.id = in.readInt();
		this.address = in.readString();

		this.startTime = in.readLong();
		this.startTimeString = in.readString();
		this.endTime = in.readLong();
		this.endTimeString = in.readString();
		this.moveOrStop = in.readInt();
		this.coodList = in.readString();
		this.sportTime = in.readString();
		this.step = in.readInt();
		this.distance = in.readFloat();
		this.timeStamp = in.readLong();
		this.totalTime = in.readFloat();
		this.calories = in.readInt();

		this.location = in.readString();
		this.startStep = in.readInt();
		this.endStep = in.readInt();
		this.displayIndex = in.readInt();
	}

}
