/*
 * Moves water-bottle data between the device and the server. The two upload methods post the uid
 * plus a JSON string and leave sending and result dispatch to HttpOpt.sendHttpRequest, each with
 * its own result code. The two download methods post through HttpOpt's client directly. They turn
 * an object reply into rows through TitaDao or FilterDao on a new thread, then report through
 * HttpOpt.onSuccessOnMain or the shared requestListener.
 */
package com.solrania.platform.httprequest;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.dao.water.TitaDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitaHttp {

    /**
     * data goes out unchanged as changedata. Success is reported under TITA_UPLOAD_SUSSCS, while
     * the 24-hour upload below uses TITA_DATA_UPLOAD_SUSSCS.
     */
    public static final void uploadTitaFilter(Context context, final String uid, String data) {
        String URL = HttpOpt.getSolraniaURL() + "tchange/up-data";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uid", uid);
        params.put("changedata", data);
        HttpOpt.sendHttpRequest(context,params, URL, HttpOpt.TITA_UPLOAD_SUSSCS);
    }

    public static final void uploadTitaBy24H(Context context, final String uid, String json) {
        String URL = HttpOpt.getSolraniaURL() + "tdata/up-data";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uid", uid);
        params.put("drinkdata", json);
        HttpOpt.sendHttpRequest(context,params, URL, HttpOpt.TITA_DATA_UPLOAD_SUSSCS);
    }

    public static final void downloadTitaData(final Context context, final String uid) {
        String URL = HttpOpt.getSolraniaURL() + "tdata/show";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uid", uid);
        // startpos is always 0 in this request.
        params.put("startpos", 0 + "");
        HttpOpt.getClient().setTimeout(8000);
        HttpOpt.getClient().post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(final JSONObject response) {
                super.onSuccess(response);
                // Storage runs on a new thread. onSuccessOnMain sits outside the try, so it still
                // runs when parsing stops early.
                new Thread() {
                    public void run() {
                        try {
                            if (response.has("info")) {
                                // info holds its array as a string, hence the second parse. Each
                                // element's cdata is again a JSON string and is parsed before
                                // TitaDao.saveTitaData gets it, along with uid, cdate, the scorce
                                // text and totalwater.
                                String data = response.getString("info");
                                JSONArray array = new JSONArray(data);
                                // A malformed element throws and ends the loop at that point, and
                                // rows already saved stay saved; for example, a fault at element 3
                                // of 5 leaves elements 0 to 2 stored.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    String titaDataJsonString = json.getString("cdata");
                                    String date = json.getString("cdate");
                                    String score = json.getString("scorce");
                                    int totalWater = json.getInt("totalwater");
                                    JSONObject jsontData = new JSONObject(titaDataJsonString);
                                    TitaDao.saveTitaData(context, jsontData, uid, date, totalWater, score);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HttpOpt.onSuccessOnMain(response, HttpOpt.TITA_DOWNLOAD_SUSSCS);
                    }
                }.start();

            }

            @Override
            public void onSuccess(final JSONArray response) {
                super.onSuccess(response);
                new Thread() {
                    public void run() {
                        HttpOpt.onSuccessOnMain(response, HttpOpt.TITA_DOWNLOAD_SUSSCS);
                    }
                }.start();

            }
        });
    }

    public static final void downloadTitaFilterData(final Context context, final String uid) {
        String URL = HttpOpt.getSolraniaURL() + "tchange/show";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uid", uid);
        HttpOpt.getClient().setTimeout(8000);
        HttpOpt.getClient().post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(final JSONObject response) {
                super.onSuccess(response);
                new Thread() {
                    public void run() {
                        try {
                            if (response.has("info")) {
                                // Here info is an object, and changedata is stored only when its
                                // text starts with "["; any other text is skipped but still
                                // reported.
                                JSONObject info = response.getJSONObject("info");
                                String data = info.getString("changedata");
                                if (data.startsWith("[")) {
                                    JSONArray array = info.getJSONArray("changedata");
                                    // The array is stored back as its JSON text, with 0 as the
                                    // last argument.
                                    FilterDao.saveFilterData(context, array.toString(), uid, 0);
                                }
                            }
                            // This call is inside the try, so any exception above, including a
                            // missing changedata, prevents the report.
                            HttpOpt.onSuccessOnMain(response, HttpOpt.TITA_FILTERS_DOWNLOAD_SUSSCS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }

            @Override
            public void onSuccess(final JSONArray response) {
                super.onSuccess(response);
                // Delivered straight from the callback, with no thread and no storage; a null
                // requestListener means the reply goes nowhere.
                if (HttpOpt.requestListener != null) {
                    HttpOpt.requestListener.onSuccess(response, HttpOpt.TITA_FILTERS_DOWNLOAD_SUSSCS);
                }
            }
        });
    }
}
