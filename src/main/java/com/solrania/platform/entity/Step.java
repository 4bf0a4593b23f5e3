/*
 * Serializable day record of steps, distance, targets and calories. calories is private and is set
 * either by setCalories or by getCalories(User), which stores the value it computes.
 */
package com.solrania.platform.entity;

import java.io.Serializable;

public class Step implements Serializable {

    public static final int UPDATE_FAIL = 1;
    public static final int UPDATE_DONE = 0;
    private static final long serialVersionUID = 1L;

    public String date;//日期

    public int step;//步数

    private int calories;//卡路里

    public float distance;//距离

    public String uid;
    public int web_id;
    public int targetStep;
    public int targetDistance;
    public int targetCalories;
    public int isUpdate=UPDATE_FAIL;

    /**
     * Recomputes and stores calories as user weight × distance × 1.036, truncated to int. For
     * example, 60 and 5 give 310.8, which is stored as 310; later calls to getCalories() return
     * that stored value.
     */
    public int getCalories(final User user) {
        calories = (int) (user.uweight * distance * 1.036F);
        return calories;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }
}
