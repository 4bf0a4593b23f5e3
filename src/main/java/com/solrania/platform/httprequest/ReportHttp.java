/*
 * Downloads and uploads report data with its own response handlers rather than
 * HttpOpt.sendHttpRequest, so it uses the shared client and listener directly but has no
 * main-looper redirect and no shared failure path. A downloaded array is parsed on a new thread
 * into ReportDao, replacing each listed day's rows, and only then handed to the listener on the
 * main thread. The date in an upload reply is passed to ReportDao.updateReportUpdateFinish before
 * the listener is told.
 */
package com.solrania.platform.httprequest;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrania.platform.R;
import com.solrania.platform.dao.report.ReportDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取报表中的数据
 */
public class ReportHttp {

	/**
	 * 获取报表信息
	 * 
	 * @param context
	 * @param user
	 */
	public static final void getReport(final Context context,final User user) {
		RequestParams params;
		String url;
		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_download_ReportData;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("uid", user.uid);
		// Fixed 8-second timeout, equal to HttpOpt.TIMEOUT, set on the shared client and so also
		// applying to later posts through it.
		HttpOpt.getClient().setTimeout(8 * 1000);
		HttpOpt.getClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject obj) {
				super.onSuccess(obj);
				// An object reply goes straight to the listener without being stored.
				if (HttpOpt.requestListener != null) {
					HttpOpt.requestListener.onSuccess(obj,
							HttpOpt.REPORT_DATE_SHOW);
				}
			}

			@Override
			public void onSuccess(final JSONArray array) {
				super.onSuccess(array);
				// Parsing and database writes run off the main thread, and the listener is told
				// only after parsingReport finishes; a JSONException from a malformed element
				// skips the notification, while rows already written stay in place.
				new Thread() {
					public void run() {
						try {
							parsingReport(context,array);
							HttpOpt.onSuccessOnMain(array, HttpOpt.REPORT_DATE_SHOW);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Only string-bodied failures show the toast here; unlike HttpOpt's handler, this
				// one neither notifies the listener nor dismisses the dialog.
				super.onFailure(error, content);
				UiCommon.theToast(context, context
						.getString(R.string.the_network_is_not_to_force));
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 上传报表中的数据
	 * 
	 * @param context
	 * @param date
	 * @param reportData
	 * @param user
	 */
	public static final void uploadReport(final Context context, String date,
			String reportData, final User user) {
		RequestParams params;
		String url;
		url = HttpOpt.getSolraniaURL() + HttpOpt.Solrania_LM_uploadReportData;
		params = new RequestParams();
		params.put(HttpOpt.TOKEN_STRING, HttpOpt.TOKEN);
		params.put("uid", user.uid);
		params.put("date", date);
		params.put("filedata", reportData);
		HttpOpt.getClient().setTimeout(8 * 1000);
		HttpOpt.getClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject obj) {
				super.onSuccess(obj);
				try {
					// A reply without "date" still reaches the listener; the DAO update runs only
					// when the reply names the day.
					if (obj.has("date")) {
						String date = obj.getString("date");
						ReportDao.updateReportUpdateFinish(context, date, user);
					}
					if (HttpOpt.requestListener != null) {
						HttpOpt.requestListener.onSuccess(obj,
								HttpOpt.REPORT_DATE_UP);
					}
				} catch (Exception e) {
					// An exception before the listener call, including one from the DAO, means the
					// listener is never told.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Upload failures are silent: there is no toast and no listener call.
				super.onFailure(error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * 解析报表中收到的数据
	 * 
	 * @param context
	 * @param array
	 * @throws JSONException
	 */
	static void parsingReport(Context context, final JSONArray array)
			throws JSONException {
		// Each element is one user's report for one day, and its report_info holds a JSON array as
		// text, which is parsed separately.
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			int uid = obj.getInt("uid");
			String reString = obj.getString("report_info");
			String reportDate = obj.getString("report_date");
			JSONArray arrayString = new JSONArray(reString);
			// Rows for that date and uid are deleted before inserting, so downloading the same day
			// twice replaces it rather than duplicating it; an empty report_info array just clears
			// the day.
			ReportDao.deleteByDate(context, reportDate, uid + "");
			for (int j = 0; j < arrayString.length(); j++) {
				JSONObject rObj = arrayString.getJSONObject(j);
				final DataModel dataModel = new DataModel();
				dataModel.type = rObj.getInt("reportType");
				dataModel.groupType = rObj.getInt("subGroupType");
				// Keys map across as reportType to type, subGroupType to groupType, groupType to
				// state, globalScore to total and itemScore to x.
				dataModel.state = rObj.getInt("groupType");
				dataModel.total = rObj.getInt("globalScore");
				dataModel.date = rObj.getString("date");
				dataModel.isUpdate = 0;
				// describtionkey is optional; a missing one is stored as an empty string rather
				// than null.
				if (rObj.has("describtionkey"))
					dataModel.key = rObj.getString("describtionkey");
				else
					dataModel.key = "";
				// itemScore is read as a double and narrowed to float.
				dataModel.x = (float) rObj.getDouble("itemScore");
				// Each inserted row takes its total from its own item's globalScore, and the outer
				// uid is passed as text.
				ReportDao.insert(context, uid + "", reportDate, dataModel.total,
						"", 0L, 0, dataModel);
			}
		}
	}
}
