/*
 * Talks to the step-data endpoints of the server whose base address comes from
 * HttpOpt.getSolraniaURL(). getSport posts the token and a user id to sdata/data-show. When the
 * reply is an array, StepDao parses and stores it on a separate thread, and then
 * HttpOpt.onSuccessOnMain delivers the reply under SDATA_DATE_SHOW. uploadStep posts one Step to
 * sdata/data-up, marks the step finished through StepDao when the server accepts it, and reports
 * to the caller's StepUploadListener. test posts the same upload form synchronously from an
 * AsyncTask with a fixed calorie value and keeps no result.
 */
package com.solrania.platform.httprequest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.HttpUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportHttp {

    /**
     * The reply may arrive as an array or as an object; loopj calls the matching onSuccess
     * overload, and both paths report under HttpOpt.SDATA_DATE_SHOW.
     */
    public static void getSport(final Context context, final User user) {
        String URL = HttpOpt.getSolraniaURL() + "sdata/data-show";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uid", user.uid);

        // Timeout in milliseconds for the loopj client, set again before each post in this class.
        HttpOpt.getClient().setTimeout(8000);
        HttpOpt.getClient().post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode,final JSONArray response) {
                super.onSuccess(statusCode, response);
                // StepDao.parsingSportData runs on a new thread so that parsing and storage stay
                // off the thread loopj delivers callbacks on; onSuccessOnMain then hands the raw
                // array back to the main thread.
                new Thread(){
                    public void run() {
                        try {
                            StepDao.parsingSportData(response, context, user);
                            // Runs only after parsing succeeded: a JSONException skips this line,
                            // so listeners get no array result for that reply.
                            HttpOpt.onSuccessOnMain(response, HttpOpt.SDATA_DATE_SHOW);
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    };
                }.start();
            }
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // An object reply is passed straight to the shared HttpOpt.requestListener and
                // nothing is stored; with a null listener the reply goes nowhere.
                if (HttpOpt.requestListener != null) {
                    HttpOpt.requestListener.onSuccess(response,
                            HttpOpt.SDATA_DATE_SHOW);
                }
            }
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * locationDate is sent unchanged in the filedata field. The listener may be null, and every
     * notify call checks for that first.
     */
    public static final void uploadStep(final Context context, final Step step,String locationDate,final HttpOpt.StepUploadListener listener) {
        String URL = HttpOpt.getSolraniaURL() + "sdata/data-up";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uid", step.uid);
        // Calories are worked out from the step together with the stored user profile read through
        // User.getUserInfo, whose string argument is passed as given. Numeric fields become
        // strings by appending "".
        params.put("cal", step.getCalories(User.getUserInfo(context,"SportHttp uploadStep()"))+"");
        params.put("steps", step.step + "");
        params.put("distance", step.distance + "");
        params.put("date", step.date);
        params.put("filedata", locationDate);
        HttpOpt.getClient().setTimeout(8000);
        HttpOpt.getClient().post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                Log.v("SportHttp", "-----"+response);
                try {
                     // An object without err_code counts as accepted; one that has err_code counts
                     // as rejected, and only listener.onFail runs.
                     if(response.has("err_code") == false){
                         // The server returns the date it recorded, and
                         // StepDao.updateStepUpdateFinish receives that value rather than
                         // step.date. If date is missing, getString throws, the catch below logs
                         // it, and the listener hears neither onSuccess nor onFail.
                         String date = response.getString("date");
                         StepDao.updateStepUpdateFinish(context, step,date);
                         // Besides the caller's listener, the shared requestListener also sees the
                         // upload reply, under the same SDATA_DATE_SHOW code that getSport uses.
                         if (HttpOpt.requestListener != null) {
                             HttpOpt.requestListener.onSuccess(response,
                                     HttpOpt.SDATA_DATE_SHOW);
                         }
                        if(listener!=null) listener.onSuccess();
                     } else {
                        if(listener!=null) listener.onFail();
                     }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An array reply to an upload is not inspected and notifies nobody.
            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                if(listener!=null) listener.onFail();
            }

            // Only the string, array and object failure variants call listener.onFail; this
            // bare-Throwable variant just defers to loopj.
            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
            }

            @Override
            public void onFailure(Throwable arg0, JSONArray arg1) {
                super.onFailure(arg0, arg1);
                Log.v("SportHttp", "-----"+arg0);
                if(listener!=null) listener.onFail();
            }

            @Override
            public void onFailure(Throwable arg0, JSONObject arg1) {
                super.onFailure(arg0, arg1);
                Log.v("SportHttp", "-----"+arg0);
                if(listener!=null) listener.onFail();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * Unlike uploadStep, the request goes through HttpUtils.getEntity and blocks, which is why it
     * runs in doInBackground. cal is fixed at 20, and the step is not marked as uploaded.
     */
    public static void test(final Context context, final Step step,final String locationDate) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                String URL = HttpOpt.getSolraniaURL() + "sdata/data-up";
                List<NameValuePair> pair = new ArrayList<NameValuePair>();
                pair.add(new BasicNameValuePair("token", HttpOpt.TOKEN));
                pair.add(new BasicNameValuePair("uid", step.uid));
                pair.add(new BasicNameValuePair("cal", 20+""));
                pair.add(new BasicNameValuePair("steps", step.step + ""));
                pair.add(new BasicNameValuePair("distance", step.distance + ""));
                pair.add(new BasicNameValuePair("date", step.date));
                pair.add(new BasicNameValuePair("filedata", locationDate));
                // request and parse errors are ignored
                try {
                    HttpEntity entity = HttpUtils.getEntity(URL, pair);
                    // Starts empty so that a null entity leaves nothing to search; a body that is
                    // present is decoded as UTF-8.
                    String jsonString = "";
                    if (entity != null && !entity.equals("")) {
                        jsonString = EntityUtils.toString(entity, "UTF-8");
                    }
                    // The text is parsed as JSON only when it contains err_code, so an ordinary
                    // reply is never parsed.
                    if (jsonString.indexOf("err_code") != -1) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.has("err_code")) {
                            jsonObject.get("msg").toString();
                        }
                    }
                } catch (ConnectTimeoutException e) {
                } catch (ConnectException e) {
                } catch (IOException e) {
                } catch (JSONException e) {
                }
                return null;
            }

        }.execute();
    }
}
