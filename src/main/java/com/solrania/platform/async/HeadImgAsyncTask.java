/*
 * Downloads an image from the URL in params[0] on a background thread, decodes it into a Bitmap
 * and saves it under FileUtils.SDPATH_HEAD with params[1] plus ".JPEG" as the file name. When the
 * stream closes without error in the finally block, progress is published. onProgressUpdate then
 * tells HttpOpt.requestListener with the USER_ICON code.
 */
package com.solrania.platform.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.FileUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HeadImgAsyncTask extends AsyncTask<String, Integer, Void> {
	// 超时时间由自己去定义
	private final int READTIMEOUT = 15 * 1000;
	private final int CONNECTIMEOUT = 15 * 1000;

	private Context context;

	public HeadImgAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(String... params) {
		InputStream is = null;
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(READTIMEOUT);
			conn.setConnectTimeout(CONNECTIMEOUT);
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// params[1] names the file, e.g. "42" is saved as "42.JPEG".
			FileUtils.saveBitmap(bitmap, FileUtils.SDPATH_HEAD, params[1]
					+ ".JPEG");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (HttpOpt.requestListener != null) {
			// An empty JSONObject is passed; the USER_ICON code alone tells the listener which
			// step finished.
			HttpOpt.requestListener.onSuccess(new JSONObject(), HttpOpt.USER_ICON);
		}
	}

}
