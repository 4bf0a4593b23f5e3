/*
 * Holds one food item's name, amount and measurement, plus nutrient fields with fixed defaults,
 * and serialises them through getItems into a JSON array string with one element. Only name,
 * amount and measurement have accessors; the other fields keep their starting values (type 2,
 * sub_type 1, zeros and empty strings) unless code in the same package assigns them.
 */
package com.solrania.platform.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealItem {
    String name = "";
    String description = "";
    float amount = 0;
    String measurement = "";
    int type = 2;
    int sub_type = 1;
    List<?> food_categories = null;
    String category = "";
    int food_type = 0;
    int calcium = 0;
    int calories = 0;
    float carbohydrate = 0;
    float cholesterol = 0;
    float fiber = 0;
    float protein = 0;
    float saturated_fat = 0;
    float sodium = 0;
    float sugar = 0;
    float unsaturated_fat = 0;
    float caffeine = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getMeasurement() {
        return measurement;
    }

    public void setMeasurement(String measurement) {
        this.measurement = measurement;
    }

    /**
     * Wraps the single object in an array, so the result has the form
     * [{"name":...,"caffeine":...}]. With org.json, putting a null value removes the key, so
     * food_categories never appears in the output. If a JSONException is thrown, the trace is
     * printed and "[]" is returned, because the object is added to the array last.
     */
    public String getItems() {
        JSONObject jsonObject = new JSONObject();
        JSONArray dataArray = new JSONArray();
        try {
            jsonObject.put("name", name);
            jsonObject.put("description", description);
            jsonObject.put("amount", amount);
            jsonObject.put("measurement", measurement);
            jsonObject.put("type", type);
            jsonObject.put("sub_type", sub_type);
            jsonObject.put("food_categories", null);
            jsonObject.put("category", category);
            jsonObject.put("food_type", food_type);
            jsonObject.put("calcium", calcium);
            jsonObject.put("calories", calories);
            jsonObject.put("carbohydrate", carbohydrate);
            jsonObject.put("cholesterol", cholesterol);
            jsonObject.put("fiber", fiber);
            jsonObject.put("protein", protein);
            jsonObject.put("saturated_fat", saturated_fat);
            jsonObject.put("sodium", sodium);
            jsonObject.put("sugar", sugar);
            jsonObject.put("unsaturated_fat", unsaturated_fat);
            jsonObject.put("caffeine", caffeine);
            dataArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataArray.toString();
    }
}
