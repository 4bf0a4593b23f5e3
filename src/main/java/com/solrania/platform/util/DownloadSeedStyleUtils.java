/*
 * Keeps one JSON style file on external storage. downloadFile fetches it asynchronously from the
 * server base URL plus SEED_STYLE_PATH and overwrites the local copy. getSeedStyle parses that
 * copy into a new map on every call; nothing is cached in memory, so each call rereads the file.
 */
package com.solrania.platform.util;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrania.platform.entity.drink.Seed;
import com.solrania.platform.httprequest.HttpOpt;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Seed杯颜色样式文件的下载和读取。
 * The file is a JSON object keyed by the style code (characters 2 and 3 of the serial), each
 * value holding flag, image and value, e.g. {"01":{"image":"http://..."}}.
 */
public class DownloadSeedStyleUtils {
	/**
	 * 样式文件夹，和FileUtils的文件夹同在 /Solrania/ 下
	 */
	public static final String SDPATH_SEED = Environment.getExternalStorageDirectory()
			+ "/Solrania/seed/";
	public static final String STYLE_NAME = "style.json";
	/**
	 * 样式文件在服务器上的路径，拼在HttpOpt.getSolraniaURL()后面
	 */
	public static final String SEED_STYLE_PATH = "seed/style.json";

	/**
	 * 下载样式文件并覆盖本地文件。下载失败时本地文件不变。
	 */
	public static void downloadFile() {
		HttpOpt.getClient().get(HttpOpt.getSolraniaURL() + SEED_STYLE_PATH, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					new File(SDPATH_SEED).mkdirs();
					// Overwrites any earlier file of the same name; the folder is created first in
					// case this is the first download.
					FileOutputStream out = new FileOutputStream(new File(SDPATH_SEED, STYLE_NAME));
					out.write(responseBody);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 读取本地样式文件，key为样式编号。还没有下载过或读取失败时返回null
	 */
	public static Map<String, Seed> getSeedStyle(Context context) {
		File file = new File(SDPATH_SEED, STYLE_NAME);
		if (!file.exists())
			return null;
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 1 KB chunks until read returns -1 and collects the whole file before
			// decoding, so a multi-byte UTF-8 character split across two chunks still decodes
			// correctly.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			JSONObject jsonObject = new JSONObject(out.toString("UTF-8"));
			Map<String, Seed> seedStyle = new HashMap<String, Seed>();
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				// getJSONObject throws when an entry's value is not an object, so one malformed
				// entry sends the whole call to the catch.
				JSONObject style = jsonObject.getJSONObject(key);
				Seed seed = new Seed();
				// optString gives an empty string for a missing field, so flag, image and value
				// are never null. Example: {"01":{"image":"x"}} gives image "x" with flag and
				// value empty.
				seed.flag = style.optString("flag");
				seed.image = style.optString("image");
				seed.value = style.optString("value");
				seedStyle.put(key, seed);
			}
			return seedStyle;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
