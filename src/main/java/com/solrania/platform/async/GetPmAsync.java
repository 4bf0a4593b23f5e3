/*
 * Fetches weather data for a city on a background thread and keeps its PM2.5 reading.
 * doInBackground builds the query URL from the URL-encoded city. On an HTTP 200 reply it hands the
 * body to onProgressUpdate through publishProgress and sets state to "1"; any other status or I/O
 * failure sets "2". onProgressUpdate runs on the UI thread and parses the JSON only when state
 * holds the success constant. It stores the reading both in CardCommon.pm and in saved settings
 * under the key "pm". onPostExecute and showMsg do nothing.
 */
package com.solrania.platform.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solrania.platform.common.CardCommon;
import com.solrania.platform.util.CtUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPmAsync extends AsyncTask<Void, String, String> {

	/**
	 * Outcome shared between doInBackground and onProgressUpdate: "" at the start of a run, then
	 * LOGIN_SUCCESS or LOGIN_FAILURE.
	 */
	String state;
	int pos;
	private String city;
	private static final String LOGIN_FAILURE = "2";
	private static final String LOGIN_SUCCESS = "1";

	private Context mContext;

	public GetPmAsync(Context context, String city) {
		this.pos = pos;
		this.city = city;
		mContext = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		state = "";
		try {
			// The city is encoded as UTF-8 so spaces and non-ASCII names give a valid query, e.g.
			// "New York" becomes "New+York".
			String url = "http://api.map.baidu.com/telematics/v3/weather"
					+ "?location=" + URLEncoder.encode(city, "UTF-8") + "&"
					+ "output=json&ak=YOUR_BAIDU_AK";
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpGet);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String result = EntityUtils.toString(httpResp.getEntity(),
						"UTF-8");
				publishProgress(result);
				state = LOGIN_SUCCESS;
			} else {
				Log.i("GetPmAsync", "HttpGet方式请求失败");
				state = LOGIN_FAILURE;
			}
		} catch (ConnectTimeoutException e) {
			// These message strings reach onProgressUpdate, which parses only when state equals
			// LOGIN_SUCCESS, so they are not read as JSON.
			publishProgress("网络连接超时");
			state = LOGIN_FAILURE;
		} catch (java.net.ConnectException e) {
			publishProgress("服务器连接不成功");
			state = LOGIN_FAILURE;
		} catch (IOException e) {
			e.printStackTrace();
			state = LOGIN_FAILURE;
		}
		return state;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		String msg = values[0];
		if (state == LOGIN_SUCCESS) {
			try {
				JSONObject obj = new JSONObject(msg);
				// The body is taken as an object whose "results" field is an array, and only the
				// first element's integer "pm25" is used, e.g. {"results":[{"pm25":87}]} stores
				// 87.
				String res = obj.getString("results");
				JSONArray array = new JSONArray(res);
				obj = array.getJSONObject(0);
				int pm = obj.getInt("pm25");
				CardCommon.pm = pm;
				CtUtils.saveInteger(mContext, "pm", pm);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
	}

	public void showMsg(String msg) {
	}
}
