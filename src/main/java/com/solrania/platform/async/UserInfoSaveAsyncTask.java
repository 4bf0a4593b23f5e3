/*
 * Sends a user's profile as a multipart form to the server's users/info-save endpoint on a
 * background thread and reports the outcome. doInBackground builds the form from the User fields
 * and HttpOpt.TOKEN, and attaches the cropped avatar if one is in the temp folder. It posts the
 * form through HttpUtils.getEntity and reads the JSON reply. A reply with "err_code" counts as
 * failure; one with "code" saves the head image and counts as success; each caught exception maps
 * to failure with a message. Messages go through publishProgress to a Toast, and the finally block
 * passes the result code to HttpOpt.requestListener via sendMgsToAct.
 */
package com.solrania.platform.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solrania.platform.R;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.FileUtils;
import com.solrania.platform.util.HttpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;

import org.apache.http.ParseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;
import org.json.JSONObject;

public class UserInfoSaveAsyncTask extends AsyncTask<Void, String, String> {

	private Context context;
	private User user;
	/**
	 * Chooses only which success toast is shown; the request is the same either way.
	 */
	private boolean register;

	public UserInfoSaveAsyncTask(User user, Context context, boolean register) {
		this.context = context;
		this.user = user;
		this.register = register;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays 0 when the reply has neither "err_code" nor "code", and that 0 is what the
		// listener receives.
		int code = 0;
		try {
			MultipartEntity reqEntity = new MultipartEntity();

			reqEntity.addPart("token", new StringBody(HttpOpt.TOKEN));
			// Numeric fields are turned into text by appending "" because StringBody takes a
			// string.
			reqEntity.addPart("uid", new StringBody(user.uid + ""));

			// uname and location are given an explicit UTF-8 charset, so names and regions with
			// non-ASCII characters keep their text.
			reqEntity.addPart(
					"uname",
					new StringBody(user.uname, CharsetUtil
							.getCharset("UTF-8")));
			reqEntity.addPart("sex", new StringBody(user.usex));
			reqEntity.addPart("height",
					new StringBody(user.uheight + ""));
			reqEntity.addPart("weight",
					new StringBody(user.uweight + ""));
			reqEntity.addPart("birthday", new StringBody(user.ubirthday));
			reqEntity.addPart("accuracy", new StringBody("1"));
			// Age is derived from the birthday string by CtUtils rather than read from User.
			reqEntity.addPart("age", new StringBody(CtUtils
					.getAgeForBirthday(user.ubirthday) + ""));

			reqEntity.addPart("location", new StringBody(user.ucity, CharsetUtil.getCharset("UTF-8")));

			// province and city are sent as the fixed value "1"; the user's city text travels in
			// location.
			reqEntity.addPart("province", new StringBody("1"));
			reqEntity.addPart("city", new StringBody("1"));

			// A cropped avatar left in the temp folder means the head image was changed
			File file = new File(FileUtils.SDPATH_TEMP+FileUtils.HEAD_TEMP_NAME);
			if(file.exists()){
				Log.i("UserInfoSaveAsyncTask", "Avatars have change");
				FileBody imgBody=new  FileBody(file,"image/jpeg");
				if(imgBody!=null){
					reqEntity.addPart("file", imgBody);
				}
			}
			String SolraniaLMApi = HttpOpt.getSolraniaURL() + "users/info-save";
			// The response is read as UTF-8 text and parsed as JSON; a body that isn't JSON throws
			// and lands in the generic catch below.
			String contentString = EntityUtils.toString(
					HttpUtils.getEntity(SolraniaLMApi, reqEntity), "UTF-8");
			JSONObject json = new JSONObject(contentString);
			if (json.has("err_code")) {
				String errResponse = context.getString(R.string.input_sure_info);
				publishProgress(errResponse);
				code=HttpOpt.REGISTER_FAILURE;
			} else if (json.has("code")) {
				// The head image for this uid is saved only after the server accepted the data.
				FileUtils.saveUserHead(context, user.uid);
				code=HttpOpt.REGISTER_SUCCESS;
				if (register) {
					publishProgress(context.getString(R.string.Registered_successfully));
				} else {
					publishProgress(context.getString(R.string.Save_successfully));
				}
			}
		} catch (ConnectTimeoutException e) {
			code=HttpOpt.REGISTER_FAILURE;
			publishProgress(context.getString(R.string.Network_connection_timeout));
		}catch(java.net.ConnectException e){
			code=HttpOpt.REGISTER_FAILURE;
			publishProgress(context.getString(R.string.The_server_connection_is_not_successful));
		} catch (UnsupportedEncodingException e) {
			code=HttpOpt.REGISTER_FAILURE;
			publishProgress(context.getString(R.string.The_network_is_not_to_force));
			e.printStackTrace();
		} catch (ParseException e) {
			code=HttpOpt.REGISTER_FAILURE;
			publishProgress(context.getString(R.string.The_network_is_not_to_force));
			e.printStackTrace();
		} catch (Exception e) {
			code=HttpOpt.REGISTER_FAILURE;
			publishProgress(context.getString(R.string.The_network_is_not_to_force));
			e.printStackTrace();
		}finally {
			// Runs on the background thread, so the listener is called off the UI thread, after
			// any publishProgress calls have been queued.
			sendMgsToAct(code);
		}
		return "";
	}
	public void sendMgsToAct(int code){
		if(HttpOpt.requestListener != null){
			HttpOpt.requestListener.onSuccess(new JSONObject(),code);
		}
	}
	@Override
	protected void onProgressUpdate(String... values) {
		// Each publishProgress call carries one message, shown from values[0].
		Toast.makeText(context, values[0], 1000).show();
		super.onProgressUpdate(values);
	}

}
