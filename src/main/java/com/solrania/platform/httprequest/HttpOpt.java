/*
 * Central HTTP plumbing shared by the request helper classes: it picks the server base address,
 * holds one AsyncHttpClient, posts form parameters and routes every JSON reply to the single
 * static requestListener, tagged with the caller's integer code. Callers register a listener with
 * setUserListener before sending, because each reply reads the field only when it arrives.
 * Failures dismiss the waiting dialog from dialogShow and show a network toast. onSuccessOnMain
 * lets code that parsed a reply on a worker thread deliver it on the main thread.
 */
package com.solrania.platform.httprequest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrania.platform.R;
import com.solrania.platform.util.MD5;
import com.solrania.platform.util.TokenSource;
import com.solrania.platform.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpOpt {

	/**
	 * Paths relative to the base from getSolraniaURL; a full URL is that base followed directly by
	 * one of these.
	 */
	public static final String Solrania_LM_Login = "users/login";
	public static final String Solrania_LM_RegisterForPhone = "users/reg-user";
	public static final String Solrania_LM_RegisterForEmail = "users/register";
	public static final String Solrania_LM_UpdateProfile = "users/info-save";
	public static final String Solrania_LM_CheckPhone = "users/check-phone";
	public static final String TOKEN_STRING = "token";

	/**
	 * 获取Tips信息
	 */
	public static final String Solrania_LM_download_WeightData = "wdata/data-show";
	public static final String Solrania_LM_download_SportsData = "sdata/data-show";
	public static final String Solrania_LM_download_DrinkData = "cdata/show";
	public static final String Solrania_LM_download_ReportData = "report/data-show";
	public static final String Solrania_LM_download_RankingData = "ranking/show-list";
	public static final String Solrania_LM_download_GameData = "gdata/data-show";

	/**
	 * 上传Tips 信息
	 */
	public static final String Solrania_LM_uploadWeightData = "wdata/data-up";
	public static final String Solrania_LM_uploadSportsData = "sdata/data-up";
	public static final String Solrania_LM_uploadDrinkData = "cdata/up-data";
	public static final String Solrania_LM_uploadReportData = "report/data-up";
	public static final String Solrania_LM_uploadGameData = "gdata/data-up";

	/**
	 * Hardware
	 */
	public static final String Solrania_LM_HardwareInfoshow = "binds/info-show";
	public static final String Solrania_LM_HardwareBind = "binds/bind-hard";
	public static final String Solrania_LM_HardwareRemove = "binds/remove-hard";

	/**
	 * passfind
	 */
	public static final String Solrania_LM_passfind_forgetPass = "passfind/forget-pass";
	public static final String Solrania_LM_passfind_codeCheck = "passfind/code-check";
	public static final String Solrania_LM_Passfind_passReset = "passfind/pass-reset";

	/*
	 * TITA
	 */
	public static final String Solrania_TITA_uploadTITAFilterData = "tchange/up-data";
	public static final String Solrania_TITA_downloadTITAFilterData = "tchange/show";
	public static final String Solrania_TITA_uploadTITAData = "tdata/up-data";
	public static final String Solrania_TITA_downloadTITAData = "tdata/show";

	public static final String SOLRANIA_RECORD = "record";

	public static Dialog dialog;

	/**
	 * Only one listener exists for the whole app, and every request in flight reports to whichever
	 * one is set when its reply lands, so listeners tell replies apart by the code.
	 */
	public static RequestListener requestListener = null;

	/**
	 * url地址和读取数据时间设定
	 */
	public static final int TIMEOUT = 8 * 1000;
	/**
	 * 请求成功
	 */
	public static final int USER_LOGIN = 1;
	/**
	 * Codes are matched by value only, so each must stay distinct from every other code in this
	 * class.
	 */
	public static final int USER_REGISTERE = 2;
	public static final int USER_INFO_SAVE = 3;
	public static final int REGISTER_SUCCESS = 4;
	public static final int REGISTER_FAILURE = 5;
	public static final int USER_REGISTERP = 121;
	public static final int USER_CHECKPHONE = 128;
	public static final int USER_ICON = 256;

	public static final int WDATA_DATE_UP = 9;
	public static final int WDATA_DATE_SHOW = 16;
	public static final int CDATA_DATE_UP = 17;
	public static final int CDATA_DATE_SHOW = 18;
	public static final int SDATA_DATE_UP = 19;
	public static final int SDATA_DATE_SHOW = 20;
	public static final int REPORT_DATE_UP = 21;
	public static final int REPORT_DATE_SHOW = 22;
	public static final int RANKING_SHOW_LIST = 23;

	public static final int BINDS_BIND_HARD = 6;
	public static final int BINDS_REMOVE_HARD = 7;
	public static final int BINDS_INFO_SHOW = 8;

	public static final int GAMEDATA_DOWN_SUSSCS = 34;
	public static final int GAMEDATA_UP_SUSSCS = 33;

	public static final int TITA_UPLOAD_SUSSCS = 36;
	public static final int TITA_DATA_UPLOAD_SUSSCS = 37;
	public static final int TITA_DOWNLOAD_SUSSCS = 38;
	public static final int TITA_FILTERS_DOWNLOAD_SUSSCS = 39;

	public static final int GAMEDATA_UP_FAIL = 35;
	public static final int PASSRIND_PASS_RESET = 32;
	public static final int PASSRIND_CODE_CHECK = 25;
	public static final int PASSRIND_FORGET_PASS = 24;

	/**
	 * Computed once when the class loads, as the MD5 of TokenSource's value, and sent under
	 * TOKEN_STRING with every request.
	 */
	public static final String TOKEN = MD5.getMD5(TokenSource.getTokenSource());
	private static String Solrania_LM_URL = "https://platform.healthapp.example/app/";
	private static String Solrania_LM_URL_USA = "https://usa.healthapp.example/app/";
	private static String Solrania_LM_URL_ASIA = "https://cn.healthapp.example/app/";

	public static final int USA_URL = 1;
	public static final int CN_URL = 0;
	public static final int DEFULAT_URL = -1;
	/**
	 * 版本是美国的还是中国的
	 */
	public static int SOLRANIA_URL = DEFULAT_URL;

	public static final String PTOKEN = "YOUR_APP_ID";
	public static final String PTYPE = "";

	public static String getSolraniaURL() {
		// A run on this machine points the app at the server stand-in (README)
		String server = System.getProperty("solrania.server");
		// A system property, when present, wins over SOLRANIA_URL and is returned as is, so it
		// must end with a slash for the path constants to join correctly.
		if (server != null) {
			return server;
		}
		// Example: SOLRANIA_URL 0 returns the CN base, 1 returns the USA base, and -1 falls
		// through to the default.
		switch (SOLRANIA_URL) {
		case USA_URL:
			return Solrania_LM_URL_USA;
		case CN_URL:
			return Solrania_LM_URL_ASIA;
		default:
			break;
		}
		return Solrania_LM_URL;
	}

	/**
	 * 显示等待对话框
	 * 
	 * @param context
	 */
	public static void dialogShow(Context context) {
		// The field keeps only the latest dialog, and dialogCancel dismisses that one.
		dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_waiting, null);
		dialog.setContentView(view);
		// Not cancelable, so it stays up until dialogCancel runs; this class calls that only on
		// failure, leaving success to the listener.
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void dialogCancel() {
		// Does nothing when no dialog has been shown or it is already hidden.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getClient() {
		// Recreates the client if the public field was cleared, so callers should go through
		// getClient rather than the field.
		if (client == null)
			client = new AsyncHttpClient();
		return client;
	}

	public static void sendHttpRequest(final Context context,
			final RequestParams params, final String url, final int responseType) {
		// android-async-http 1.4.4 hands the reply to the looper of the sending thread, and a worker
		// thread (the filter sync) has none: such a request is sent from the main thread.
		if (Looper.myLooper() == null) {
			// The reposted call runs on the main thread, finds a looper and continues past this
			// check; the original call returns before anything is sent.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					sendHttpRequest(context, params, url, responseType);
				}
			});
			return;
		}
		// The timeout is set on the shared client each time, so it also applies to posts that
		// other classes make through getClient.
		getClient().setTimeout(TIMEOUT);
		getClient().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject obj) {
				super.onSuccess(obj);
				// With no listener set, a success is dropped and the changeTips broadcast below is
				// skipped as well.
				if (requestListener != null) {
					requestListener.onSuccess(obj, responseType);
					// Only bind and remove change the device list, so only those codes send
					// "changeTips", after the listener has handled the reply.
					if ((responseType == BINDS_BIND_HARD)
							|| (responseType == BINDS_REMOVE_HARD)) {
						LocalBroadcastManager lm = LocalBroadcastManager
								.getInstance(context);
						lm.sendBroadcast(new Intent("changeTips"));
					}
				}
			}

			@Override
			public void onSuccess(JSONArray array) {
				super.onSuccess(array);
				if (requestListener != null) {
					requestListener.onSuccess(array, responseType);
					
				}
			}

			// All three failure variants go to the private helper, so the listener, dialog and
			// toast are handled the same whatever body type came back.
			@Override
			public void onFailure(Throwable error, JSONArray content) {
				super.onFailure(error, content);
				onFailure(context, responseType);
			}

			@Override
			public void onFailure(Throwable error, JSONObject content) {
				super.onFailure(error, content);
				onFailure(context, responseType);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				onFailure(context, responseType);
			}

			private void onFailure(Context context, int responseType) {
				if (requestListener != null) {
					requestListener.onFailure(responseType);
				}

				// The dialog is dismissed and the toast shown even when no listener is set, unlike
				// the success paths.
				dialogCancel();
				UiCommon.theToast(context,context.getString(R.string.the_network_is_not_to_force));
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Hands a reply that a worker thread has parsed to requestListener on the main thread, so that
	 * a request the listener starts (the login's download chain) gets its reply: android-async-http
	 * 1.4.4 delivers a JSON reply to the looper of the thread that sent the request, and a worker
	 * thread has none.
	 */
	public static void onSuccessOnMain(final JSONArray array, final int responseType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (requestListener != null) {
					requestListener.onSuccess(array, responseType);
				}
			}
		});
	}

	public static void onSuccessOnMain(final JSONObject obj, final int responseType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (requestListener != null) {
					requestListener.onSuccess(obj, responseType);
				}
			}
		});
	}

	/**
	 * Replaces rather than adds: the previous listener stops receiving replies, including those of
	 * requests it started.
	 */
	public static void setUserListener(RequestListener requestListener) {
		HttpOpt.requestListener = requestListener;
	}

	public interface RequestListener {
		void onSuccess(JSONArray array, int requestCode);

		void onSuccess(JSONObject obj, int requestCode);

		void onFailure(int responseType);

	}

	public interface StepUploadListener {
		void onSuccess();

		void onFail();
	}

}
