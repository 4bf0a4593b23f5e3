/*
 * Checks a manually entered drink amount and saves it as a drink record. drinkingGuard converts
 * the entry with a unit ratio and rejects it, with a toast, when it is empty, zero, over 2000 in
 * one entry, or when it would push today's manual total past maxWater. Only then does it call
 * addWater, which writes one record marked manual through WaterDao. getManualDrinkToDay supplies
 * that running total by parsing today's stored JSON.
 */
package com.solrania.platform.entity;

import android.app.Activity;
import android.content.Context;

import com.solrania.platform.R;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.drink.Data;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.UiCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWater {
    public static final int maxWater= 3000;
    public int goal;
    public static Activity act;

    /**
     * Sums the amounts of today's records whose manualadd is "1". The total is truncated back to
     * int after each addition: 250.7 then 100.6 gives 250, then 350. The method returns 0 when the
     * stored string is null, empty, has no "data", or fails to parse.
     */
    public static int getManualDrinkToDay(Context c, String uid){
        int manualdrinktems = 0;
        Water water = WaterDao.queryWater(c, CtUtils.getDateToday(), uid);
        try {
            List<Data> manualdrinks = new ArrayList<Data>();
            if (water.waterdrink!=null && !water.waterdrink.equals("")&&water.waterdrink.contains("data")) {
                JSONObject jsonWater = new JSONObject(water.waterdrink);
                JSONArray jsonWaterArray = jsonWater.getJSONArray("data");

                manualdrinks = WaterDao.transitionFormat(jsonWaterArray);
                for (int i = 0; i < manualdrinks.size(); i++) {
                    Data d = manualdrinks.get(i);
                    if (d.getManualadd().equals("1")) {
                        manualdrinktems += Float.parseFloat(manualdrinks.get(i).getAmount());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return manualdrinktems;
    }

    public static boolean drinkingGuard(Context c, String uid, String st, int goal){
        float ratio = 1;
        // When getWaterUnit is false, the entry is multiplied by OZ_RATIO_ML so that it is checked
        // against the limits below in the same unit as maxWater; otherwise ratio 1 leaves it as
        // entered.
        if (!CtUtils.getWaterUnit(c)) {
            ratio = CtUtils.OZ_RATIO_ML;
        }
        boolean success= false;
        if(st.equals("")){
            UiCommon.theToast(c, c.getString(R.string.you_have_no_input));
            return success;
        }
        // The cast truncates, so an entry that scales to less than 1 becomes 0 and is rejected as
        // no input.
        int drinking = (int) (Float.parseFloat(st)*ratio);
        if(drinking==0){
            UiCommon.theToast(c, c.getString(R.string.you_have_no_input));
            return success;
        }
        int everytimemax = 2000;//单次记录饮水上限
        if(drinking>everytimemax) {
            // The limit is shown in the user's unit: it is divided by ratio and rounded to one
            // decimal.
            UiCommon.theToast(c, c.getString(R.string.a_single_water_quantity_cannot_exceed)+CtUtils.bigDecimals(everytimemax/ratio, 1)+CtUtils.mlToOZUnit(c));
            return success;
        }

        int todaymax = maxWater; //当日饮水上限
        int sum = getManualDrinkToDay(c, uid); //获取当日手动记录
        // Example with ratio 1: sum 2800 plus entry 300 is 3100, which is over 3000, so the toast
        // reports 200 left. The remainder is cast to a whole number, and any remainder of 0 or
        // below is shown as "0".
        if(sum+drinking>todaymax) {
            String  srg = String.valueOf((int)Float.parseFloat(CtUtils.mlToOZ(c, todaymax-sum)));
            if(todaymax-sum<=0){
                srg ="0";
            }
            UiCommon.theToast(c, c.getString(R.string.More_than_the_amount) + " "+srg+CtUtils.mlToOZUnit(c));
            return success;
        }
        success = true;
        addWater(drinking, c, uid, goal);
        return success;
    }

    /**
     * Builds a single Data record with the current system seconds as its time, temp "-1", and
     * manualadd "1" (the flag getManualDrinkToDay counts). The amount is stored as float text, so
     * 300 becomes "300.0".
     */
    public static void addWater(float water, Context c, String uid, int goal){
        List<Data> datas = new ArrayList<Data>();

        Data data = new Data();
        data.setTime(new StringBuilder().append(CtUtils.getSecondsForSystemTime()).toString());
        data.setTemp("-1");
        data.setAmount(new StringBuilder().append(water).toString());
        data.setManualadd("1");
        datas.add(data);

        WaterDao.saveDrinkData(c, uid, datas, goal);
    }
}
