/*
 * Syncs drink records. getWater asks the server for records from a start position, and uploadWater
 * posts a JSON batch to the server and then mirrors the stored records elsewhere. After the post,
 * uploadWater reads the user's records from WaterDao and creates a meal event for the first record
 * through ApiManager's RestApiInterface, using a saved access token. When the account-binding flag
 * is 1, it also writes each record into health data through SamSungHealthHelper.
 * genericCallbackListener only logs the results of those API calls.
 */
package com.solrania.platform.httprequest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pridarix.upplatformsdk.api.ApiManager;
import com.pridarix.upplatformsdk.api.RestApiInterface;
import com.loopj.android.http.RequestParams;
import com.solrania.platform.R;
import com.solrania.platform.activity.DrinkingAddWaterIntake;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.MealItem;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.Water;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.SamSungHealthHelper;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WaterHttp {
    /**
     * Uses DrinkingAddWaterIntake's simple name, so log lines from this class carry that screen's
     * tag.
     */
    public final static String TAG = DrinkingAddWaterIntake.class.getSimpleName();
    public static void getWater(Context context,User user,String startPos)
    {
        String URL = HttpOpt.getSolraniaURL() + "cdata/show";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uid", user.uid);
        params.put("startpos", startPos);
        HttpOpt.sendHttpRequest(context,params, URL, HttpOpt.CDATA_DATE_SHOW);
    }

    /**
     * The older form, from a screen (an Activity) that keeps no health-data connection: one is
     * opened for this upload, as the drinking page opens its own.
     */
    public static void uploadWater(Context context, User user, String json)
    {
        // The cast means context has to be an Activity here. The helper is connected before the
        // upload code uses it.
        SamSungHealthHelper helper = new SamSungHealthHelper((Activity) context, null);
        helper.connect();
        uploadWater(context, user, json, helper);
    }

    public static void uploadWater(final Context context,User user,String json,SamSungHealthHelper helper)
    {
        String URL = HttpOpt.getSolraniaURL() + "cdata/up-data";
        RequestParams params = new RequestParams();
        params.put("token", HttpOpt.TOKEN);
        params.put("uid", user.uid);
        params.put("drinkdata", json);
        // The server post is queued first. Everything after it works on local records and does not
        // wait for the reply.
        HttpOpt.sendHttpRequest(context,params, URL, HttpOpt.CDATA_DATE_UP);
        //pridarix create meal
        List<Water> wat = WaterDao.getArrayList(context, user.uid);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String mAccessToken = sp.getString("access_token", null);

        // When no token is saved, the interceptor keeps whatever token it already had.
        if (mAccessToken != null)
        {
            ApiManager.getRequestInterceptor().setAccessToken(mAccessToken);
        }


        // With no local records, neither the meal event nor the health-data writes happen.
        if (wat.isEmpty()) {
            return;
        }
        // Only the first record feeds the meal event. Its date is turned into seconds (for
        // example, 86,400,000 ms gives 86,400), and its sum appears in the note through
        // mlToOzString.
        int timeCreated = (int) (CtUtils.getTimeByDate(wat.get(0).date) / 1000);
        String mealNote = context.getString(R.string.How_much_did_you_drink_today, CtUtils.mlToOzString(context,wat.get(0).sum));
        String waterName = context.getString(R.string.card_text_water);
        RestApiInterface api = ApiManager.getRestApiInterface();

        HashMap<String, Object> queryparameter = getCreateOrUpdateMealEventRequestParams(timeCreated,mealNote,waterName);

        api.createMealEvent("v.1.1", queryparameter, genericCallbackListener);

        int bindsamsung = CtUtils.getInteger(context, "AccountBindingSamSung", 0);
        if (wat.size() > 0) {
            // Only the value 1 triggers the writes; any other value, including the default 0, does
            // nothing.
            switch (bindsamsung) {
                case 1:
                    for(Water water:wat)
                    {
                        if (water.date.equals(CtUtils.getDateToday())) {
                            sendDataToSamsungHealth(user, water,context,helper);
                        } else {
                            // Past days are written in whole units of 400 using integer division,
                            // stamped with that record's date; for example, a sum of 1000 gives 2
                            // and 399 gives 0.
                            int ozValue = water.sum / 400;
                            helper.insertWaterToSamSung(ozValue, CtUtils.getTimeByDate(water.date));
                        }
                    }
                    break;
            }

        }
    }

    // logs the result of Pridarix API calls
    public static Callback genericCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
            Log.e(TAG,"api call successful, json output: " + o.toString());
        }
        @Override
        public void failure(RetrofitError retrofitError) {
            Log.e(TAG,"api call failed, error message: " + retrofitError.getMessage());
        }
    };


    private static void sendDataToSamsungHealth(User user, Water wat,Context context,SamSungHealthHelper helper) {

        // The stored count is kept per user and per today's date, and defaults to 0 when absent.
        int samsung_uploaded = CtUtils.getInteger(context, "SamSung_uploaded_" + user.uid + "_" + CtUtils.getDateToday(), 0);

        // The gap to what was already uploaded today must reach 400. For example, a sum of 1300
        // with 500 stored gives 800, so 2 units are written along with the full 1300 and the
        // current time.
        int value = Math.abs(wat.sum - samsung_uploaded);
        int ozValue = value / 400;

        if (value >= 400) {
            helper.insertWaterToSamSung(ozValue, wat.sum, System.currentTimeMillis(), user.uid);
        }
    }

    /*
    Builds the request parameters for a meal event.
	 */
    public static HashMap<String, Object> getCreateOrUpdateMealEventRequestParams(int timeCreated,String mealNote,String waterName) {
        HashMap<String, Object> queryparameter = new HashMap<>();
        queryparameter.put("time_created", timeCreated);
        queryparameter.put("note", mealNote);
        // sub_type is fixed at 3, and items holds a single MealItem named waterName, in the form
        // its getItems returns.
        queryparameter.put("sub_type", 3);

        MealItem mealItem1 = new MealItem();

        mealItem1.setName(waterName);


        queryparameter.put("items", mealItem1.getItems());
        return queryparameter;

    }
}
