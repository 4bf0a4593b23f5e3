/*
 * Converts JSON objects or text from the server and from devices into User, Water, Lm2Weight and
 * Ranking entities and integer lists. Each array method walks the elements in order and appends
 * one entity per element, so list order matches JSON order. Callers always get a non-null object
 * or list, which may be shorter than the input.
 */
package com.solrania.platform.util;

import com.solrania.platform.bluetooth.CuptimeDevice;
import com.solrania.platform.entity.Lm2Weight;
import com.solrania.platform.entity.Ranking;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server replies and device records into entities. A JSON error is only printed, and what was
 * read before it is returned.
 */
public class JsonGenerator {

	/**
	 * 登录返回的用户信息
	 * 
	 * @param json 登录返回，uid已经检查过
	 * @param user 要填充的用户
	 * @return user
	 */
	public static User jsonToUser(JSONObject json, User user) {
		// The logged-in account becomes the default user that is saved afterwards.
		user.udefualt = User.IS_DEFAULT_USER;
		try {
			// Fields are set one at a time. If "sex" is missing, uid and uname are already set,
			// and the later fields keep whatever user held before.
			user.uid = json.getString("uid");
			user.uname = json.getString("uname");
			user.usex = json.getString("sex");
			user.ubirthday = json.getString("birthday");
			user.ucity = json.getString("location");
			user.uhead = json.getString("headimg");
			// Height and weight are read as double and narrowed to float; getDouble also accepts a
			// numeric string such as "170".
			user.uheight = (float) json.getDouble("height");
			user.uweight = (float) json.getDouble("weight");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 杯子读取的每天饮水记录
	 * 
	 * @param json cp_jsonArray
	 * @return
	 */
	public static List<Water> jsonToWater(String json) {
		List<Water> list = new ArrayList<Water>();
		try {
			// A malformed string fails here, and the result is an empty list.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Water water = new Water();
				water.date = object.getString(CuptimeDevice.JSON_KEY_DATE);
				// The score and drink arrays are kept as their JSON text.
				water.score = object.getString(CuptimeDevice.JSON_KEY_SCORE);
				water.waterdrink = object.getString(CuptimeDevice.JSON_KEY_WATER_DRINK);
				// sum is read with getInt, which truncates a fractional value, so 250.7 becomes
				// 250.
				water.sum = object.getInt(CuptimeDevice.JSON_KEY_WATER_DRINK_SUM);
				list.add(water);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 每半小时的饮水量
	 * 
	 * @param json Water.waterdrink
	 * @return
	 */
	public static List<Integer> jsonToWaterDrink(String json) {
		List<Integer> list = new ArrayList<Integer>();
		// Rows written by WaterDao.saveWaterSum have no drink data.
		if (json == null || json.equals("")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// getInt fails at the first element that is not a number, so [10,"x",5] gives
				// [10].
				list.add(array.getInt(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 柠檬秤读取的体重记录
	 * 
	 * @param json lm2_weightArray
	 * @return
	 */
	public static List<Lm2Weight> jsonToWeight(String json) {
		List<Lm2Weight> list = new ArrayList<Lm2Weight>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Lm2Weight weight = new Lm2Weight();
				// All three values stay strings; the weight is not turned into a number here.
				weight.dateStr = object.getString("lm2_dateStr");
				weight.hmsTime = object.getString("lm2_hmsTime");
				weight.resultWeightStr = object.getString("lm2_resultWeightStr");
				list.add(weight);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 排名信息
	 * 
	 * @param json 排名返回，没有err_code
	 * @return
	 */
	public static ArrayList<Ranking> jsonToRanking(JSONObject json) {
		ArrayList<Ranking> list = new ArrayList<Ranking>();
		try {
			// "info" may be an array or a string holding one.
			JSONArray array = new JSONArray(json.getString("info"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Ranking ranking = new Ranking();
				// An element without uname, steps or headimg stops the loop, so the ranking keeps
				// only the entries before it.
				ranking.uname = object.getString("uname");
				ranking.steps = object.getString("steps");
				ranking.headimg = object.getString("headimg");
				list.add(ranking);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
