/*
 * Computes a health score and a body-composition snapshot for a date. calculateScore builds one
 * UserModel and runs six body-composition detections, then takes one of two paths. In physical
 * mode it copies each detection's message, display text and min/max into caller arrays at fixed
 * indexes. Otherwise it groups body, lifestyle, eating and environment detections into weighted
 * parts and also appends every detection to the caller's allList. Both paths score a root
 * DataModel, cap that score at 100, and copy rounded UserModel values into a new Physical.
 * physicalAlgorithm uses physical mode to refill a TempPhysical list.
 */
package com.solrania.platform.entity;

import android.content.Context;

import com.solrania.platform.R;
import com.solrania.platform.entity.report.BodyConstitution;
import com.solrania.platform.entity.report.DataModel;
import com.solrania.platform.entity.report.EatingHabitsConstitution;
import com.solrania.platform.entity.report.LifeConstitution;
import com.solrania.platform.entity.report.LivingEnvironmentConstitution;
import com.solrania.platform.entity.report.UserModel;
import com.solrania.platform.util.CtUtils;

import java.util.List;

public class Physical {

    public static final int UPDATE_FAIL = 1;
    public static final int UPDATE_DONE = 0;

    public int score;
    public String date = "";

    public float weight = 0;
    public float fat = 0;
    public float muscle = 0;
    public float wet = 0;
    public float bone = 0;
    public float viscera = 0;
    public float base = 0;
    public float bmi = 0;
    public float resistance = 0;
    public String time = "";
    /**
     * New instances start as UPDATE_FAIL; nothing in this class changes it.
     */
    public int isUpdate = UPDATE_FAIL;

    /**
     * child, der, min and max are filled only in physical mode, and each may be null. When one is
     * given it needs at least eight slots, because index 7 is written. allList is used only in the
     * other mode and must not be null there. user is read only for min and max index 7.
     */
    public static Physical calculateScore(Context context, String[] child, String[] der, float[] min, float[] max,
                                          List<DataModel> allList, String date, User user, boolean isPhysicalActivity) {
        Physical sum = new Physical();

        // Every detection and the returned values read from this single UserModel, built from the
        // context and date.
        UserModel userModel = new UserModel(context, date);
        DataModel total = new DataModel();

        DataModel weight = BodyConstitution.weightDetection(context, userModel);
        // Each detection's message is set from its own key before it is read into child or grouped
        // below.
        weight.setMessage(weight.key, context);

        DataModel fat = BodyConstitution.fatMassDetection(context, userModel);

        fat.setMessage(fat.key, context);
        DataModel viscus = BodyConstitution.viscusFatMassDetection(context, userModel);

        viscus.setMessage(viscus.key, context);

        DataModel wet = BodyConstitution.bodyWaterDetection(context, userModel);
        wet.setMessage(wet.key, context);

        DataModel muscle = BodyConstitution.muscleDetection(context, userModel);
        muscle.setMessage(muscle.key, context);


        DataModel bone = BodyConstitution.boneDetection(context, userModel);
        bone.setMessage(bone.key, context);

        if (isPhysicalActivity) {

            // In this mode the root gets the six detections directly, without the weighted groups
            // used in the other branch.
            total.messagePackgets.add(weight);
            total.messagePackgets.add(fat);
            total.messagePackgets.add(viscus);
            total.messagePackgets.add(wet);
            total.messagePackgets.add(muscle);
            total.messagePackgets.add(bone);
            if (child != null) {
                child[0] = weight.getMessage();
                child[1] = fat.getMessage();
                // Slot 7 reuses the weight message and display text, while min and max slot 7
                // convert the weight bounds to BMI with user.uheight.
                child[7] = weight.getMessage();
                child[5] = viscus.getMessage();
                child[4] = bone.getMessage();
                child[2] = muscle.getMessage();
                child[3] = wet.getMessage();
            }
            if (der != null) {
                der[0] = weight.physicalDisplay;
                der[7] = weight.physicalDisplay;
                der[1] = fat.physicalDisplay;
                der[5] = viscus.physicalDisplay;
                der[3] = wet.physicalDisplay;
                der[2] = muscle.physicalDisplay;
                der[4] = bone.physicalDisplay;
                // Slot 6 has no detection. Its text depends only on whether the UserModel's bmr is
                // 0, and min and max slot 6 are left untouched.
                if (userModel.bmr == 0) {
                    der[6] = context.getString(R.string.heigh);
                } else {
                    der[6] = context.getString(R.string.normal);
                }
            }
            if (min != null) {
                min[0] = weight.min;
                min[7] = CtUtils.calculateBmi(weight.min, user.uheight);
                min[1] = fat.min;
                min[5] = viscus.min;
                min[3] = wet.min;
                min[2] = muscle.min;
                min[4] = bone.min;
            }
            if (max != null) {
                max[0] = weight.max;
                max[7] = CtUtils.calculateBmi(weight.max, user.uheight);
                max[1] = fat.max;
                max[5] = viscus.max;
                max[3] = wet.max;
                max[2] = muscle.max;
                max[4] = bone.max;
            }

        } else {

            DataModel bodyconstitution = new DataModel();
            // The group weights 0.375, 0.275, 0.225 and 0.125 add up to 1. Each group's x is
            // computed from its own members before the group is added to the root.
            bodyconstitution.proportion = 0.375f;
            allList.add(weight);
            bodyconstitution.messagePackgets.add(weight);
            allList.add(fat);
            bodyconstitution.messagePackgets.add(fat);
            allList.add(viscus);
            bodyconstitution.messagePackgets.add(viscus);
            allList.add(wet);
            bodyconstitution.messagePackgets.add(wet);
            allList.add(muscle);
            bodyconstitution.messagePackgets.add(muscle);
            allList.add(bone);
            bodyconstitution.messagePackgets.add(bone);
            bodyconstitution.x = bodyconstitution.getScore();
            total.messagePackgets.add(bodyconstitution);

            DataModel lifestyle = new DataModel();
            lifestyle.proportion = 0.275f;
            DataModel sleepTimeDetection = LifeConstitution.sleepTimeDetection(userModel);
            allList.add(sleepTimeDetection);
            lifestyle.messagePackgets.add(sleepTimeDetection);
            DataModel sleepQualityDetection = LifeConstitution.sleepQualityDetection(userModel);
            allList.add(sleepQualityDetection);
            lifestyle.messagePackgets.add(sleepQualityDetection);
            DataModel sleepHabitsDetection = LifeConstitution.sleepHabitsDetection(userModel);
            allList.add(sleepHabitsDetection);
            lifestyle.messagePackgets.add(sleepHabitsDetection);
            DataModel momentumDetection = LifeConstitution.momentumDetection(context, userModel);
            allList.add(momentumDetection);
            lifestyle.messagePackgets.add(momentumDetection);
            DataModel sportCustomDetection = LifeConstitution.sportCustomDetection(userModel);
            allList.add(sportCustomDetection);
            lifestyle.messagePackgets.add(sportCustomDetection);
            lifestyle.x = lifestyle.getScore();
            total.messagePackgets.add(lifestyle);

            DataModel eatinghabits = new DataModel();
            eatinghabits.proportion = 0.22500001f;
            DataModel waterQuantityDetection = EatingHabitsConstitution.waterQuantityDetection(userModel);
            allList.add(waterQuantityDetection);
            eatinghabits.messagePackgets.add(waterQuantityDetection);
            DataModel eatingHabitsDetection = EatingHabitsConstitution.eatingHabitsDetection(userModel);
            allList.add(eatingHabitsDetection);
            eatinghabits.messagePackgets.add(eatingHabitsDetection);
            DataModel fatIntakeDetection = EatingHabitsConstitution.fatIntakeDetection(userModel);
            allList.add(fatIntakeDetection);
            eatinghabits.messagePackgets.add(fatIntakeDetection);
            eatinghabits.x = eatinghabits.getScore();
            total.messagePackgets.add(eatinghabits);

            // The environment part is a single detection that gets its weight directly, with no
            // wrapping group, and its x is not set here.
            DataModel living = LivingEnvironmentConstitution.pm2Detection(userModel);
            living.proportion = 0.125f;
            allList.add(living);
            total.messagePackgets.add(living);

        }

        // Truncated to int and capped at 100 with no lower bound, e.g. 103.7 becomes 103 and then
        // 100.
        int tempScore = (int) total.getScore();
        if (tempScore > 100) {
            tempScore = 100;
        }
        // The returned values come from the UserModel, not the detections, each rounded to one
        // decimal; time and isUpdate keep their defaults.
        sum.weight = CtUtils.bigDecimals(userModel.weight, 1);
        sum.fat = CtUtils.bigDecimals(userModel.bodyFatRate, 1);
        sum.muscle = CtUtils.bigDecimals(userModel.muscleMass, 1);
        sum.wet = CtUtils.bigDecimals(userModel.bodyMoistureRate, 1);
        sum.bone = CtUtils.bigDecimals(userModel.boneContent, 1);
        sum.viscera = CtUtils.bigDecimals(userModel.internalBodyFatRate, 1);
        sum.base = CtUtils.bigDecimals(userModel.bmr, 1);
        sum.bmi = CtUtils.bigDecimals(userModel.bmi, 1);
        sum.resistance = CtUtils.bigDecimals(userModel.humanImpedance, 1);
        sum.date = date;
        sum.score = tempScore;
        return sum;
    }

    /**
     * Clears and refills the caller's list in place; a null list returns without doing anything.
     */
    public static final void physicalAlgorithm(Context mContext, List<TempPhysical> physicals, User user, String date) {
        if (physicals != null) {
            physicals.clear();
        } else {
            return;
        }

        // card_physical needs at least eight entries, because der is sized from it and
        // calculateScore writes der[7].
        String[] name = mContext.getResources().getStringArray(R.array.card_physical);

        String der[] = new String[name.length];
        Physical physical = calculateScore(mContext, null, der, null, null, null, date, user, true);

        // Six entries are added in order, pairing name and der at indexes 1 to 6 with fat, muscle,
        // wet, bone, viscera and base. Indexes 0 and 7 are computed but not listed.
        TempPhysical temp = new TempPhysical();
        temp.name = name[1];
        temp.der = der[1];
        temp.value = physical.fat;
        physicals.add(temp);

        temp = new TempPhysical();
        temp.name = name[2];
        temp.der = der[2];
        temp.value = physical.muscle;
        physicals.add(temp);

        temp = new TempPhysical();
        temp.name = name[3];
        temp.der = der[3];
        temp.value = physical.wet;
        physicals.add(temp);

        temp = new TempPhysical();
        temp.name = name[4];
        temp.der = der[4];
        temp.value = physical.bone;
        physicals.add(temp);

        temp = new TempPhysical();
        temp.name = name[5];
        temp.der = der[5];
        temp.value = physical.viscera;
        physicals.add(temp);

        temp = new TempPhysical();
        temp.name = name[6];
        temp.der = der[6];
        temp.value = physical.base;
        physicals.add(temp);

    }
}
