/*
 * Holds one health-report entry and builds these entries from scores. Each static builder takes a
 * raw score, and for some items a signed deviation or time arguments, then picks a result key and
 * a state of 0 or 1. The body-constitution builders also pick a localized normal, high or low
 * label. Every builder tags the entry with a weighting proportion and the ordinals of its item and
 * group enums. A parent instance gathers such entries in messagePackgets, where getScore sums each
 * child's x times its proportion, and setMessage(key, context) turns a key into description text
 * through PlatApp.descriptionMap.
 */
package com.solrania.platform.entity.report;

import android.content.Context;
import android.util.Log;

import com.solrania.platform.R;
import com.solrania.platform.common.PlatApp;
import com.solrania.platform.util.CtUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataModel implements Serializable {

    /**
     * An explicit value keeps the serialization stream identifier from being recomputed when
     * fields of this class change.
     */
    private static final long serialVersionUID = 1L;
    //普通的
    public final static int NORMAL = 0;
    //异常的
    public final static int ABNORMAL = 1;
    //不可测
    public final static int UNDETECTABLE = 2;
    //设备绑定
    public final static int BIND = 1;
    //设备解除绑定
    public final static int UNBIND = 0;
    //数据是最新
    public final static int UPDATE_DONE = 0;
    public final static int UPDATE_FAIL = 1;

    //数据所属的大组合  （大的健康项分类）
    public int groupType;
    //项目名称
    public String title;
    //检测项目的测量结果
    public float x;
    /**
     * key
     */
    public String key;
    /**
     * 描述
     */
    public String message;
    /**
     * 检测结果
     */
    public int state;
    /**
     * 类型
     */
    public int type;
    /**
     * 结果
     */
    public List<DataModel> messagePackgets = new ArrayList<>();

    /**
     * No builder fills message, so this returns null until one of the setters has run.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Resolves the key through the shared PlatApp.descriptionMap; the builders set key but leave
     * message alone, so this is how an entry gets its description text.
     */
    public void setMessage(String key, Context context) {

        // A key missing from the map yields an empty string rather than null, so message is never
        // null after this overload runs.
        if (PlatApp.descriptionMap.containsKey(key))
            message = PlatApp.descriptionMap.get(key);
        else
            message = "";
    }

    /**
     * Signed deviation whose sign picked the high or low key. Only the weight, fat, visceral fat
     * and sleep-time builders set it; every other builder leaves it at 0.
     */
    public float littleX;
    public String date;
    /**
     * Localized normal, high or low label. Only the six body-constitution builders fill it; the
     * lifestyle, eating and PM2 builders leave it null.
     */
    public String physicalDisplay;
    /**
     * Filled only by the six body-constitution builders, from their max and min arguments passed
     * through CtUtils.bigDecimals with 1 as the second argument.
     */
    public float max;
    public float min;
    public float total;
    /**
     * Weight of this entry in its parent's getScore. The six body builders use 0.2, 0.2, 0.2,
     * 0.15, 0.15 and 0.1, which sum to 1.0. The five life builders use 0.15, 0.2, 0.2, 0.2 and
     * 0.25, and the three eating builders use 0.5, 0.4 and 0.1, each set also summing to 1.0.
     */
    public float proportion;

    public int isUpdate;
    public String deviceList;

    /**
     * Compares weightDetection as given, without Math.abs. A score of 80 or more is normal
     * whatever x is. Below 80, the band (60 to 80, or under 60) picks the key number, and the sign
     * of x picks high or low. Example: 72 with x = 3.5 gives bodyWeightAbNormal01 and the high
     * label. Below 80 with x exactly 0, no branch matches, so state stays 0 and key and
     * physicalDisplay stay null.
     */
    public static final DataModel getWeightDetectionResult(Context context, float weightDetection, float x, float max, float min) {

        DataModel messagePackget = new DataModel();
        messagePackget.x = weightDetection;
        messagePackget.title = context.getString(R.string.weight_test);

        if (80f <= messagePackget.x) {
            // Builders only ever assign 0 or 1 to state, the values of NORMAL and ABNORMAL;
            // UNDETECTABLE is never assigned here.
            messagePackget.state = 0;
            messagePackget.key = "bodyWeightNormal01";

            messagePackget.physicalDisplay = context.getString(R.string.normal);

        } else if (60 <= messagePackget.x && messagePackget.x < 80 && x > 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyWeightAbNormal01";

            messagePackget.physicalDisplay = context.getString(R.string.heigh);
        } else if (60 <= messagePackget.x && messagePackget.x < 80 && x < 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyWeightAbNormal02";

            messagePackget.physicalDisplay = context.getString(R.string.low);
        } else if (messagePackget.x < 60 && x > 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyWeightAbNormal03";

            messagePackget.physicalDisplay = context.getString(R.string.heigh);
        } else if (messagePackget.x < 60 && x < 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyWeightAbNormal04";

            messagePackget.physicalDisplay = context.getString(R.string.low);

        }

        // The signed deviation is kept in littleX so the display can tell high from low after the
        // key is chosen.
        messagePackget.max = CtUtils.bigDecimals(max, 1);
        messagePackget.min = CtUtils.bigDecimals(min, 1);
        messagePackget.littleX = x;

        messagePackget.proportion = 0.2f;
        // type and groupType store enum ordinals, so reordering the constants of Comment or
        // BigComment changes the numbers these entries carry, serialized copies included.
        messagePackget.type = Comment.weightDetection.ordinal();
        messagePackget.groupType = BigComment.bodyConstitution.ordinal();

        return messagePackget;
    }

    /**
     * Uses the same banding and sign rule on x as the weight builder, with thresholds of 75 and 50
     * instead of 80 and 60.
     */
    public static final DataModel getFMDetectionResult(Context context, float fMAssDetection, float x, float max, float min) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = fMAssDetection;
        messagePackget.title = context.getString(R.string.fat_test);
        Log.v("Report", messagePackget.title);


        if (75 <= messagePackget.x) {
            messagePackget.state = 0;
            messagePackget.key = "bodyFatMassNormal01";

            messagePackget.physicalDisplay = context.getString(R.string.normal);

        } else if (50 <= messagePackget.x && messagePackget.x < 75 && x > 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyFatMassAbnormal01";

            messagePackget.physicalDisplay = context.getString(R.string.heigh);
        } else if (50 <= messagePackget.x && messagePackget.x < 75 && x < 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyFatMassAbnormal02";

            messagePackget.physicalDisplay = context.getString(R.string.low);
        } else if (messagePackget.x < 50 && x > 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyFatMassAbnormal03";

            messagePackget.physicalDisplay = context.getString(R.string.heigh);
        } else if (messagePackget.x < 50 && x < 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyFatMassAbnormal04";
            messagePackget.physicalDisplay = context.getString(R.string.low);

        }

        // The absolute value is taken only after the branch is chosen. So -60 is banded by its
        // signed value into the below-50 branch, yet it is stored as x = 60 and counts as 60 in
        // getScore.
        messagePackget.x = Math.abs(fMAssDetection);
        messagePackget.max = CtUtils.bigDecimals(max, 1);
        messagePackget.min = CtUtils.bigDecimals(min, 1);
        messagePackget.littleX = x;

        messagePackget.proportion = 0.2f;
        messagePackget.type = Comment.fatMassDetection.ordinal();
        messagePackget.groupType = BigComment.bodyConstitution.ordinal();


        return messagePackget;
    }

    /**
     * Uses the weight thresholds of 80 and 60 and the same sign rule on x. Like the fat builder,
     * it applies Math.abs to the stored x only after the branch is chosen.
     */
    public static final DataModel getViscusFMDetectionResult(Context context, float visViscusFMDetection, float x, float max, float min) {

        DataModel messagePackget = new DataModel();
        messagePackget.x = visViscusFMDetection;
        messagePackget.title = context.getString(R.string.viscus_test);

        if (80f <= messagePackget.x) {
            messagePackget.state = 0;
            messagePackget.key = "bodyViscusFatMassNormal01";
            messagePackget.physicalDisplay = context.getString(R.string.normal);
        } else if (60 <= messagePackget.x && messagePackget.x < 80 && x > 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyViscusFatMassAbNormal01";

            messagePackget.physicalDisplay = context.getString(R.string.heigh);
        } else if (60 <= messagePackget.x && messagePackget.x < 80 && x < 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyViscusFatMassAbNormal02";
            messagePackget.physicalDisplay = context.getString(R.string.low);
        } else if (messagePackget.x < 60 && x > 0) {
            messagePackget.state = 1;
            messagePackget.key = "bodyViscusFatMassAbNormal03";
            messagePackget.physicalDisplay = context.getString(R.string.heigh);
        } else if (messagePackget.x < 60 && x < 0) {
            messagePackget.state = 1;

            messagePackget.key = "bodyViscusFatMassAbNormal04";
            messagePackget.physicalDisplay = context.getString(R.string.low);
        }

        messagePackget.x = Math.abs(visViscusFMDetection);
        messagePackget.max = CtUtils.bigDecimals(max, 1);
        messagePackget.min = CtUtils.bigDecimals(min, 1);
        messagePackget.littleX = x;

        messagePackget.proportion = 0.2f;
        messagePackget.type = Comment.viscusFatMassDetection.ordinal();
        messagePackget.groupType = BigComment.bodyConstitution.ordinal();
        return messagePackget;
    }

    /**
     * Math.abs runs before the comparisons, so the sign of waterDetection never matters. The
     * 90-and-up and 80-to-90 bands are both normal with different keys, while 60 to 80 and below
     * 60 are low. Example: -85 becomes 85 and gets bodyWaterNormal02. The four bands cover every
     * non-NaN value, so key is always set here.
     */
    public static final DataModel getWaterDetectionResult(Context context, float waterDetection, float max, float min) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(waterDetection);
        messagePackget.title = context.getString(R.string.body_water_test);


        if (90f <= messagePackget.x) {
            messagePackget.state = 0;
            messagePackget.key = "bodyWaterNormal01";
            messagePackget.physicalDisplay = context.getString(R.string.normal);
        } else if (80 <= messagePackget.x && messagePackget.x < 90) {
            messagePackget.state = 0;
            messagePackget.key = "bodyWaterNormal02";
            messagePackget.physicalDisplay = context.getString(R.string.normal);
        } else if (60 <= messagePackget.x && messagePackget.x < 80) {
            messagePackget.state = 1;
            messagePackget.key = "bodyWaterAbnormal01";
            messagePackget.physicalDisplay = context.getString(R.string.low);
        } else if (messagePackget.x < 60) {
            messagePackget.state = 1;
            messagePackget.key = "bodyWaterAbnormal02";
            messagePackget.physicalDisplay = context.getString(R.string.low);
        }

        messagePackget.max = CtUtils.bigDecimals(max, 1);
        messagePackget.min = CtUtils.bigDecimals(min, 1);
        messagePackget.proportion = 0.15f;
        messagePackget.type = Comment.bodyWaterDetection.ordinal();
        messagePackget.groupType = BigComment.bodyConstitution.ordinal();

        return messagePackget;
    }

    /**
     * Takes the absolute value first and splits at 70 only. Every non-NaN value lands in one of
     * the two bands, 70 and up being normal and anything below it low.
     */
    public static final DataModel getMuscleDetectionResult(Context context, float muscleDetection, float max, float min) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(muscleDetection);

        messagePackget.title = context.getString(R.string.muscle_test);

        if (70f <= messagePackget.x) {
            messagePackget.state = 0;
            messagePackget.key = "bodyMuscleNormal01";

            messagePackget.physicalDisplay = context.getString(R.string.normal);
        } else if (messagePackget.x < 70) {
            messagePackget.state = 1;
            messagePackget.key = "bodyMuscleAbNormal01";
            messagePackget.physicalDisplay = context.getString(R.string.low);
        }
        messagePackget.max = CtUtils.bigDecimals(max, 1);
        messagePackget.min = CtUtils.bigDecimals(min, 1);

        messagePackget.proportion = 0.15F;
        messagePackget.type = Comment.muscleDetection.ordinal();
        messagePackget.groupType = BigComment.bodyConstitution.ordinal();


        return messagePackget;
    }

    /**
     * Takes the absolute value first. 80 and up is normal; 60 to 80 and below 60 both get the low
     * label but different keys, so the key number records how far below 80 the score fell.
     */
    public static final DataModel getBonesDetectionResult(Context context, float bonesDetection, float max, float min) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(bonesDetection);


        messagePackget.title = context.getString(R.string.bone_test);


        if (80f <= messagePackget.x) {
            messagePackget.state = 0;
            messagePackget.key = "bodyBoneNormal01";
            messagePackget.physicalDisplay = context.getString(R.string.normal);
        } else if (60 <= messagePackget.x && messagePackget.x < 80) {
            messagePackget.state = 1;

            messagePackget.key = "bodyBoneAbNormal01";

            messagePackget.physicalDisplay = context.getString(R.string.low);
        } else if (messagePackget.x < 60) {
            messagePackget.state = 1;
            messagePackget.key = "bodyBoneAbNormal02";
            messagePackget.physicalDisplay = context.getString(R.string.low);
        }
        messagePackget.max = CtUtils.bigDecimals(max, 1);
        messagePackget.min = CtUtils.bigDecimals(min, 1);
        messagePackget.proportion = 0.1f;
        messagePackget.type = Comment.boneDetection.ordinal();
        messagePackget.groupType = BigComment.bodyConstitution.ordinal();


        return messagePackget;
    }

    /**
     * Below 90, the sign of st picks the key: positive gives AbNormal01 or 02, negative gives 03
     * or 04. From 90 to 100 the key is normal whatever st is. Example: 40 with st = -2 gives
     * liveSleepTimeAbNormal04. A score above 100, or below 90 with st of 0, matches nothing and
     * leaves state 0 and key null.
     */
    public static final DataModel getSleepTimeDetectionResult(int sleepTimeDetection, int st, Context context) {

        DataModel messagePackget = new DataModel();

        messagePackget.x = Math.abs(sleepTimeDetection);
        messagePackget.title = context.getString(R.string.sleep_time_test);

        if (0 <= messagePackget.x && messagePackget.x < 50 && st > 0) {
            messagePackget.state = 1;
            messagePackget.key = "liveSleepTimeAbNormal01";

        } else if (50 <= messagePackget.x && messagePackget.x < 90 && st > 0) {
            messagePackget.state = 1;
            messagePackget.key = "liveSleepTimeAbNormal02";

        } else if (90 <= messagePackget.x && messagePackget.x <= 100) {
            messagePackget.state = 0;
            messagePackget.key = "liveSleepTimeNormal01";

        } else if (50 <= messagePackget.x && messagePackget.x < 90 && st < 0) {
            messagePackget.state = 1;
            messagePackget.key = "liveSleepTimeAbNormal03";

        } else if (0 <= messagePackget.x && messagePackget.x < 50 && st < 0) {
            messagePackget.state = 1;
            messagePackget.key = "liveSleepTimeAbNormal04";

        }
        messagePackget.littleX = st;
        messagePackget.proportion = 0.15f;

        messagePackget.type = Comment.sleepTimeDetection.ordinal();
        messagePackget.groupType = BigComment.lifeConstitution.ordinal();


        return messagePackget;
    }

    /**
     * The bands are open below and closed above: (0,50], (50,80] and (80,100]. So 50 gets
     * AbNormal01 while 50.5 gets AbNormal02. A score of 0 or above 100 matches nothing, leaving
     * state 0 and key null.
     */
    public static final DataModel getSleepQualityDetectionResult(float sleepQulDetection, Context context) {
        DataModel messagePackget = new DataModel();

        messagePackget.x = Math.abs(sleepQulDetection);


        messagePackget.title = context.getString(R.string.sleep_qul_test);


        if (0 < messagePackget.x && messagePackget.x <= 50) {
            messagePackget.state = 1;
            messagePackget.key = "liveSleepQualityAbNormal01";

        } else if (50 < messagePackget.x && messagePackget.x <= 80) {
            messagePackget.state = 1;
            messagePackget.key = "liveSleepQualityAbNormal02";

        } else if (80 < messagePackget.x && messagePackget.x <= 100) {
            messagePackget.state = 0;
            messagePackget.key = "liveSleepQualityNormal01";

        }
        messagePackget.proportion = 0.2f;

        messagePackget.groupType = BigComment.lifeConstitution.ordinal();
        messagePackget.type = Comment.sleepQualityDetection.ordinal();


        return messagePackget;
    }

    /**
     * @param fallInSleep 入睡时间
     * @param weekUp      起床时间
     */
    public static final DataModel getSleepHabitsDetectionResult(float sleepHabitDetection, int fallInSleep, int weekUp, Context context) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(sleepHabitDetection);


        messagePackget.title = context.getString(R.string.sleep_habits_test);


        // Taken together, the four sign tests only require fallInSleep and weekUp to both be
        // nonzero. If either is 0, a score below 90 leaves state 0 and key null. From 90 to 100
        // the times are ignored. Example: 70 with fallInSleep = 1 and weekUp = -1 gives
        // liveSleepHabitsAbNormal02.
        if (0 <= messagePackget.x && messagePackget.x < 50) {
            if ((fallInSleep > 0 && weekUp < 0)
                    || (fallInSleep < 0 && weekUp > 0)
                    || (fallInSleep < 0 && weekUp < 0)
                    || (fallInSleep > 0 && weekUp > 0)) {
                messagePackget.state = 1;
                messagePackget.key = "liveSleepHabitsAbNormal01";
            }
        } else if (50 <= messagePackget.x && messagePackget.x < 90) {
            if ((fallInSleep > 0 && weekUp < 0)
                    || (fallInSleep < 0 && weekUp > 0)
                    || (fallInSleep < 0 && weekUp < 0)
                    || (fallInSleep > 0 && weekUp > 0)) {
                messagePackget.state = 1;
                messagePackget.key = "liveSleepHabitsAbNormal02";
            }
        } else if (90 <= messagePackget.x && messagePackget.x <= 100) {
            messagePackget.state = 0;
            messagePackget.key = "liveSleepHabitsNormal01";
        }
        messagePackget.proportion = 0.2f;

        messagePackget.groupType = BigComment.lifeConstitution.ordinal();
        messagePackget.type = Comment.sleepHabitsDetection.ordinal();


        return messagePackget;
    }

    /**
     * Scores below 100 are abnormal in two bands split at 50. From 100 up, the key is normal, with
     * three keys split at 150 and 200, so larger amounts still get distinct descriptions.
     */
    public static final DataModel getMomentumDetectionResult(int momentumDetection, Context context) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(momentumDetection);

        messagePackget.title = context.getString(R.string.moment_detection_test);


        if (0 <= messagePackget.x && messagePackget.x < 50) {
            messagePackget.state = 1;
            messagePackget.key = "liveMomentumAbNormal01";

        } else if (50 <= messagePackget.x && messagePackget.x < 100) {
            messagePackget.state = 1;
            messagePackget.key = "liveMomentumAbNormal02";

        } else if (100 <= messagePackget.x && messagePackget.x <= 150) {
            messagePackget.state = 0;
            messagePackget.key = "liveMomentumNormal01";

        } else if (150 < messagePackget.x && messagePackget.x <= 200) {
            messagePackget.state = 0;
            messagePackget.key = "liveMomentumNormal02";

        } else if (messagePackget.x > 200) {
            messagePackget.state = 0;
            messagePackget.key = "liveMomentumNormal03";

        }

        // x is capped only after the key is chosen. So 180 still gets liveMomentumNormal02 but
        // counts as 100 in getScore, adding 100 * 0.2 = 20.
        if (messagePackget.x > 100)
            messagePackget.x = 100;
        // 设置应该的值
        messagePackget.proportion = 0.2f;

        messagePackget.groupType = BigComment.lifeConstitution.ordinal();
        messagePackget.type = Comment.momentumDetection.ordinal();

        return messagePackget;
    }

    /**
     * Shares the momentum banding and the cap at 100, but the lowest band starts strictly above 0.
     * An input of 0 therefore matches no branch and leaves key null; a capped entry adds 100 *
     * 0.25 = 25 to getScore.
     */
    public static final DataModel getSportCustomDetectionResult(float momentumDetection, Context context) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(momentumDetection);

        messagePackget.title = context.getString(R.string.sport_test);


        if (0 < messagePackget.x && messagePackget.x < 50) {
            messagePackget.state = 1;
            messagePackget.key = "liveSportCustomAbNormal01";

        } else if (50 <= messagePackget.x && messagePackget.x < 100) {
            messagePackget.state = 1;
            messagePackget.key = "liveSportCustomAbNormal02";

        } else if (100 <= messagePackget.x && messagePackget.x <= 150) {
            messagePackget.state = 0;
            messagePackget.key = "liveSportCustomNormal01";

        } else if (150 < messagePackget.x && messagePackget.x <= 200) {
            messagePackget.state = 0;
            messagePackget.key = "liveSportCustomNormal02";

        } else if (messagePackget.x > 200) {
            messagePackget.state = 0;
            messagePackget.key = "liveSportCustomNormal03";

        }

        if (messagePackget.x > 100)
            messagePackget.x = 100;
        // 设置应该的值
        messagePackget.proportion = 0.25f;

        messagePackget.groupType = BigComment.lifeConstitution.ordinal();
        messagePackget.type = Comment.sportCustomDetection.ordinal();


        return messagePackget;
    }

    /**
     * Compares the absolute value but reads the sign of the raw argument. Positive scores below 90
     * are abnormal. Negative scores below 90, and any score from 90 to 100, all map to
     * eatingWaterQuantityNormal01 with state 0. Example: 60 gives AbNormal02 but -60 gives the
     * normal key. A raw 0 is neither positive nor negative and above 100 no band exists, so both
     * leave key null.
     */
    public static final DataModel getWaterQuantityDetectionResult(float momentumDetection, Context context) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(momentumDetection);

        messagePackget.title = context.getString(R.string.water_quantity_test);


        if (0 <= messagePackget.x && messagePackget.x < 50 && momentumDetection > 0) {
            messagePackget.state = 1;
            messagePackget.key = "eatingWaterQuantityAbNormal01";

        } else if (50 <= messagePackget.x && messagePackget.x < 90 && momentumDetection > 0) {
            messagePackget.state = 1;
            messagePackget.key = "eatingWaterQuantityAbNormal02";

        } else if (90 <= messagePackget.x && messagePackget.x <= 100) {
            messagePackget.state = 0;
            messagePackget.key = "eatingWaterQuantityNormal01";
        } else if (50 <= messagePackget.x && messagePackget.x < 90 && momentumDetection < 0) {
            messagePackget.state = 0;
            messagePackget.key = "eatingWaterQuantityNormal01";
        } else if (0 <= messagePackget.x && messagePackget.x < 50 && momentumDetection < 0) {
            messagePackget.state = 0;
            messagePackget.key = "eatingWaterQuantityNormal01";

        }


        // 设置应该的值
        messagePackget.proportion = 0.5f;

        messagePackget.groupType = BigComment.eatingHabitsConstitution.ordinal();
        messagePackget.type = Comment.waterQuantityDetection.ordinal();


        return messagePackget;
    }

    /**
     * Takes the absolute value and uses three bands: below 50 and 50 to 90 are abnormal, 90 to 100
     * is normal. Above 100, no key is set.
     */
    public static final DataModel getEatingHabitsDetectionResult(float eatingHabitsDetection, Context context) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(eatingHabitsDetection);


        messagePackget.title = context.getString(R.string.eating_habits_test);


        if (0 <= messagePackget.x && messagePackget.x < 50) {
            messagePackget.state = 1;
            messagePackget.key = "eatingHabitsQuantityAbNormal01";

        } else if (50 <= messagePackget.x && messagePackget.x < 90) {
            messagePackget.state = 1;
            messagePackget.key = "eatingHabitsQuantityAbNormal02";

        } else if (90 <= messagePackget.x && messagePackget.x <= 100) {
            messagePackget.state = 0;
            messagePackget.key = "eatingHabitsQuantityNormal01";

        }


        // 设置应该的值
        messagePackget.proportion = 0.4f;

        messagePackget.groupType = BigComment.eatingHabitsConstitution.ordinal();
        messagePackget.type = Comment.eatingHabitsDetection.ordinal();


        return messagePackget;
    }

    /**
     * Below 90, the sign of the raw argument picks the key: positive gives AbNormal01 or 02,
     * negative gives 03 or 04. Both signs stay abnormal, and 90 to 100 is normal. A raw 0
     * satisfies neither sign test, so it leaves key null.
     */
    public static final DataModel getFatIntakeDetectionResult(float fatIntakeDetection, Context context) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(fatIntakeDetection);

        messagePackget.title = context.getString(R.string.fat_intake_test);


        if (0 <= messagePackget.x && messagePackget.x < 50 && fatIntakeDetection > 0) {
            messagePackget.state = 1;
            messagePackget.key = "eatingFatIntakeAbNormal01";
        } else if (50 <= messagePackget.x && messagePackget.x < 90 && fatIntakeDetection > 0) {
            messagePackget.state = 1;
            messagePackget.key = "eatingFatIntakeAbNormal02";
        } else if (90 <= messagePackget.x && messagePackget.x <= 100) {
            messagePackget.state = 0;
            messagePackget.key = "eatingFatIntakeNormal01";
        } else if (50 <= messagePackget.x && messagePackget.x < 90 && fatIntakeDetection < 0) {
            messagePackget.state = 1;
            messagePackget.key = "eatingFatIntakeAbNormal03";
        } else if (0 <= messagePackget.x && messagePackget.x < 50 && fatIntakeDetection < 0) {
            messagePackget.state = 1;
            messagePackget.key = "eatingFatIntakeAbNormal04";

        }

        // 设置应该的值
        messagePackget.proportion = 0.1f;

        messagePackget.groupType = BigComment.eatingHabitsConstitution.ordinal();
        messagePackget.type = Comment.fatIntakeDetection.ordinal();


        return messagePackget;
    }

    /**
     * Matches by exact float equality after Math.abs. Only 0, 20, 40, 60, 80 and 100 get a key,
     * and 100 is the only normal one. Any other value, such as 35, leaves state 0 and key null.
     * This is the only builder that tags its entry with the livingEnvironmentConstitution group.
     */
    public static final DataModel getPM2DetectionResult(float pm2Detection, Context context) {
        DataModel messagePackget = new DataModel();
        messagePackget.x = Math.abs(pm2Detection);


        messagePackget.title = context.getString(R.string.pm2_test);


        if (messagePackget.x == 0) {
            messagePackget.state = 1;
            messagePackget.key = "environmentPm2AbNormal01";
        } else if (messagePackget.x == 20) {
            messagePackget.state = 1;
            messagePackget.key = "environmentPm2AbNormal02";
        } else if (messagePackget.x == 40) {
            messagePackget.state = 1;
            messagePackget.key = "environmentPm2AbNormal03";

        } else if (messagePackget.x == 60) {
            messagePackget.state = 1;
            messagePackget.key = "environmentPm2AbNormal04";

        } else if (messagePackget.x == 80) {
            messagePackget.state = 1;
            messagePackget.key = "environmentPm2AbNormal05";

        } else if (messagePackget.x == 100) {
            messagePackget.state = 0;
            messagePackget.key = "environmentPm2Normal01";
        }
        messagePackget.proportion = 0.1f;

        messagePackget.groupType = BigComment.livingEnvironmentConstitution.ordinal();

        messagePackget.type = Comment.pm2Detection.ordinal();


        return messagePackget;
    }

    /**
     * Reads only the children in messagePackgets; the parent's own x and proportion play no part.
     * An empty list gives 0. Example: children with x 80 at 0.2 and x 0 at 0.15 give 16 + 100 *
     * 0.15 = 31.
     */
    public float getScore() {
        float result = 0;
        for (DataModel messagePackget : messagePackgets) {
            // 未测的项目（x 为 0）按满分 100 计算
            result += (messagePackget.x != 0 ? messagePackget.x : 100) * messagePackget.proportion;
        }
        return result;
    }
}
