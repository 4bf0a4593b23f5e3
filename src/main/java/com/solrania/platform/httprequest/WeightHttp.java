/*
 * Fetches and uploads weight-scale records over HTTP with the client from HttpOpt, posting the
 * token and user id as form fields with an 8000 ms timeout. getWeight stops before sending when
 * the uid is null or empty. An array reply goes to PhysicalDao.parsingPhysicalData on a worker
 * thread and is then forwarded through HttpOpt with the WDATA_DATE_SHOW tag; an object reply goes
 * straight to HttpOpt.requestListener. uploadWeight looks the user up from the context and also
 * sends the file data. On a reply without err_code it marks that user's physical records finished,
 * then notifies the listener with WDATA_DATE_UP.
 */
package com.solrania.platform.httprequest;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.entity.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightHttp {
	/**
	 * 获取体重服务器数据
	 */
	public static void getWeight(final Context context, final User user) {
		// No request is made without a uid, so neither the parser nor the listener is called.
		if (null == user.uid || user.uid == "" || user.uid.equals(""))
			return;
		String SolraniaLMApi = HttpOpt.getSolraniaURL() + "wdata/data-show";
		RequestParams params = new RequestParams();
		params.put("token", HttpOpt.TOKEN);
		params.put("uid", user.uid);
		// The loopj client takes the timeout in milliseconds, so 8000 is eight seconds.
		HttpOpt.getClient().setTimeout(8000);
		HttpOpt.getClient().post(SolraniaLMApi, params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
					}

					@Override
					public void onSuccess(final int statusCode,
							final JSONArray response) {
						super.onSuccess(statusCode, response); // 返回结果为完整的json JSONArray
						// Parsing runs on its own thread; the listener then gets the reply on the
						// main thread, so a request it starts gets its reply.
						new Thread() {
							@Override
							public void run() {
								try {
									// A parse error is only printed; execution falls through, so
									// the reply is still forwarded below even if parsing stopped
									// part way.
									PhysicalDao.parsingPhysicalData(response,
											context, user);
								} catch (JSONException e) {

									e.printStackTrace();
								}
								HttpOpt.onSuccessOnMain(response, HttpOpt.WDATA_DATE_SHOW);
							}
						}.start();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// An object reply is not parsed; it goes to the listener, if one is set,
						// with the same WDATA_DATE_SHOW tag.
						if (null != HttpOpt.requestListener)
							HttpOpt.requestListener.onSuccess(response,
									HttpOpt.WDATA_DATE_SHOW);
					}

					@Override
					public void onFailure(Throwable throwable, String content) {
						super.onFailure(throwable, content);
					}

					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 上传脂肪秤数据至服务器
	 */
	public static void uploadWeight(final Context context, String fileData) {
		final User user = User.getUserInfo(context,
				"WeightHttp uploadWeight()");
		String SolraniaLMApi = HttpOpt.getSolraniaURL() + "wdata/data-up";
		RequestParams params = new RequestParams();
		params.put("token", HttpOpt.TOKEN);
		params.put("uid", user.uid);
		params.put("filedata", fileData);
		HttpOpt.getClient().setTimeout(8000);
		HttpOpt.getClient().post(SolraniaLMApi , params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// A reply carrying err_code leaves the finish state unchanged, but the
						// listener below is notified either way.
						if (!response.has("err_code"))
							PhysicalDao.updatePhysicalFinishState(context,
									user.uid);// 更新finish状态
						
						if (null != HttpOpt.requestListener)
							HttpOpt.requestListener.onSuccess(response,
									HttpOpt.WDATA_DATE_UP);
					}

					@Override
					public void onFailure(Throwable throwable, String content) {
						super.onFailure(throwable, content);
					}

					public void onFinish() {
						super.onFinish();
					}
				});
	}
}
