/*
 * Loads the province and city table once in the constructor and answers name lists and code
 * lookups from it. Every lookup walks the parsed array linearly and compares names exactly. If the
 * asset cannot be read or parsed, the table is empty: every list is then empty and getCode returns
 * "".
 */
package com.solrania.platform.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provinces and their cities, read from the asset "address.json": an array of
 * {"name", "code", "city": [{"name", "code"}, ...]}. A province without separate cities (a
 * municipality) has one city named like itself.
 */
public class SetGetAddressUtil {
	private static final String ADDRESS_FILE = "address.json";
	private JSONArray provinces;

	public SetGetAddressUtil(Context context) {
		try {
			InputStream in = context.getAssets().open(ADDRESS_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The whole file is buffered before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte reads is still decoded correctly.
			provinces = new JSONArray(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			provinces = new JSONArray();
		}
	}

	/**
	 * 省份名称列表
	 */
	public List<String> getProvinceList() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < provinces.length(); i++) {
			list.add(provinces.optJSONObject(i).optString("name"));
		}
		return list;
	}

	/**
	 * 该省的城市名称列表，未知省份时为空列表
	 */
	public List<String> getCityList(String province) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject p = provinces.optJSONObject(i);
			// The search stops at the first province with this name, so a province of the same
			// name later in the file is never reached.
			if (p.optString("name").equals(province)) {
				JSONArray cities = p.optJSONArray("city");
				for (int j = 0; j < cities.length(); j++) {
					list.add(cities.optJSONObject(j).optString("name"));
				}
				break;
			}
		}
		return list;
	}

	/**
	 * 省份或城市的行政区划代码；省份名优先，找不到时返回空字符串
	 */
	public String getCode(String name) {
		// Provinces are searched before any city, so a name used by both, such as a municipality
		// and its single city, returns the province code.
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject p = provinces.optJSONObject(i);
			if (p.optString("name").equals(name)) {
				return p.optString("code");
			}
		}
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.optJSONObject(i).optJSONArray("city");
			for (int j = 0; j < cities.length(); j++) {
				JSONObject c = cities.optJSONObject(j);
				if (c.optString("name").equals(name)) {
					return c.optString("code");
				}
			}
		}
		return "";
	}
}
