/*
 * Scores six body-composition readings of a UserModel (weight, body fat rate, visceral fat, body
 * water, muscle and bone), each against an ideal value that UserModel computes for that user.
 * Every method first checks for a reading of exactly zero and returns a fixed placeholder
 * DataModel with state 2, score 100 and the low label. Otherwise it turns the relative gap to the
 * ideal into a score x and passes x and two bounds to a matching DataModel builder. The methods
 * share no state and can be called in any order.
 */
package com.solrania.platform.entity.report;

import android.content.Context;

import com.solrania.platform.R;

public class BodyConstitution {
    public static final String bodyBoneAbNormal01 = "bodyBoneAbNormal01";
    public static final String bodyBoneAbNormal02 = "bodyBoneAbNormal02";
    public static final String bodyBoneNormal01 = "bodyBoneNormal01";
    public static final String bodyFatMassAbnormal01 = "bodyFatMassAbnormal01";
    public static final String bodyFatMassAbnormal02 = "bodyFatMassAbnormal02";
    public static final String bodyFatMassAbnormal03 = "bodyFatMassAbnormal03";
    public static final String bodyFatMassAbnormal04 = "bodyFatMassAbnormal04";
    public static final String bodyFatMassNormal01 = "bodyFatMassNormal01";
    public static final String bodyMuscleAbNormal01 = "bodyMuscleAbNormal01";
    public static final String bodyMuscleNormal01 = "bodyMuscleNormal01";
    public static final String bodyViscusFatMassAbNormal01 = "bodyViscusFatMassAbNormal01";
    public static final String bodyViscusFatMassAbNormal02 = "bodyViscusFatMassAbNormal02";
    public static final String bodyViscusFatMassAbNormal03 = "bodyViscusFatMassAbNormal03";
    public static final String bodyViscusFatMassAbNormal04 = "bodyViscusFatMassAbNormal04";
    public static final String bodyViscusFatMassNormal01 = "bodyViscusFatMassNormal01";
    public static final String bodyWaterAbNormal01 = "bodyWaterAbnormal01";
    public static final String bodyWaterAbNormal02 = "bodyWaterAbnormal02";
    public static final String bodyWaterNormal01 = "bodyWaterNormal01";
    public static final String bodyWaterNormal02 = "bodyWaterNormal02";
    public static final String bodyWeightAbNormal01 = "bodyWeightAbNormal01";
    public static final String bodyWeightAbNormal02 = "bodyWeightAbNormal02";
    public static final String bodyWeightAbNormal03 = "bodyWeightAbNormal03";
    public static final String bodyWeightAbNormal04 = "bodyWeightAbNormal04";
    public static final String bodyWeightNormal01 = "bodyWeightNormal01";

    public static final DataModel weightDetection(Context context, UserModel userModel) {
        // An exact zero reading is taken as not measured, so no ratio is computed and the builder
        // is bypassed; the Chinese message says weight cannot be detected.
        if (userModel.weight == 0.0f) {
            DataModel dataModel = new DataModel();
            dataModel.type = Comment.weightDetection.ordinal();
            dataModel.groupType = BigComment.bodyConstitution.ordinal();
            dataModel.message = "体重无法检测";
            dataModel.title = context.getString(R.string.weight_test);
            dataModel.x = 100.0f;
            dataModel.physicalDisplay = context.getString(R.string.low);
            dataModel.proportion = 0.2f;
            dataModel.state = 2;
            return dataModel;
        }
        float dreamWeight = UserModel.getDreamWeight(userModel);
        float difference = userModel.weight - dreamWeight;
        // The score drops two points per percent of deviation in either direction and is not
        // clamped: ideal 60 and weight 66 give difference 6 and x = 100 − 10 × 2 = 80, while any
        // gap over 50 percent makes x negative.
        float x = 100.0f - (((Math.abs(difference) / dreamWeight) * 100.0f) * 2.0f);
        // The bounds are the ideal plus 10 percent and 0.1 × ideal minus the ideal, that is −0.9 ×
        // ideal; for ideal 60 the builder gets 66 and −54.
        float max = dreamWeight + (0.1f * dreamWeight);
        float min = (0.1f * dreamWeight) - dreamWeight;
        return DataModel.getWeightDetectionResult(context, x, difference, max, min);
    }

    public static final DataModel fatMassDetection(Context context, UserModel userModel) {
        // This placeholder mirrors the weight case, with the same 0.2 proportion and a message
        // saying body fat rate cannot be detected.
        if (userModel.bodyFatRate == 0.0f) {
            DataModel dataModel = new DataModel();
            dataModel.type = Comment.fatMassDetection.ordinal();
            dataModel.groupType = BigComment.bodyConstitution.ordinal();
            dataModel.message = "体脂率无法检测";
            dataModel.title = context.getString(R.string.fat_test);
            dataModel.physicalDisplay = context.getString(R.string.low);
            dataModel.x = 100.0f;
            dataModel.proportion = 0.2f;
            dataModel.state = 2;
            return dataModel;
        }
        float dreamFM = UserModel.getDreamFM(userModel);
        float difference = userModel.bodyFatRate - dreamFM;
        // The penalty factor is 1.5: ideal rate 20 and reading 25 give difference 5, which is 25
        // percent off, so x = 100 − 37.5 = 62.5; x reaches 0 at about 67 percent off.
        float x = 100.0f - (((Math.abs(difference) / dreamFM) * 100.0f) * 1.5f);
        // The offset is a sixth of the ideal, so ideal 20 yields bounds of about 23.33 and −16.67.
        float max = dreamFM + ((1.0f / 6.0f) * dreamFM);
        float min = ((1.0f / 6.0f) * dreamFM) - dreamFM;
        return DataModel.getFMDetectionResult(context, x, difference, max, min);
    }

    public static final DataModel viscusFatMassDetection(Context context, UserModel userModel) {
        if (userModel.internalBodyFatRate == 0.0f) {
            DataModel dataModel = new DataModel();
            dataModel.type = Comment.viscusFatMassDetection.ordinal();
            dataModel.groupType = BigComment.bodyConstitution.ordinal();
            dataModel.message = "内脏体质无法检测";
            dataModel.title = context.getString(R.string.fat_test);
            dataModel.physicalDisplay = context.getString(R.string.low);
            dataModel.x = 100.0f;
            dataModel.proportion = 0.2f;
            dataModel.state = 2;
            return dataModel;
        }
        float dreamViscusFM = UserModel.getDreamViscusFM(userModel);
        float difference = userModel.internalBodyFatRate - dreamViscusFM;
        // This uses the same 1.5 factor as body fat: ideal 9 and reading 12 are 33.3 percent off,
        // so x = 100 − 50 = 50.
        float x = 100.0f - ((Math.abs(difference) / dreamViscusFM) * 100.0f * 1.5f);
        // The offset is two fifteenths of the ideal; for ideal 9 it is 1.2, so the builder gets
        // 10.2 and −7.8 as its last two arguments.
        float offset = (2.0f / 15.0f) * dreamViscusFM;
        return DataModel.getViscusFMDetectionResult(context, x, difference, dreamViscusFM + offset, offset - dreamViscusFM);
    }

    public static final DataModel bodyWaterDetection(Context context, UserModel userModel) {
        // The zero placeholder here uses proportion 0.15 rather than 0.2.
        if (userModel.bodyMoistureRate == 0.0f) {
            DataModel dataModel = new DataModel();
            dataModel.type = Comment.bodyWaterDetection.ordinal();
            dataModel.groupType = BigComment.bodyConstitution.ordinal();
            dataModel.message = "体水分率无法检测";
            dataModel.title = context.getString(R.string.body_water_test);
            dataModel.physicalDisplay = context.getString(R.string.low);
            dataModel.x = 100.0f;
            dataModel.proportion = 0.15f;
            dataModel.state = 2;
            return dataModel;
        }
        float dreamBodyWater = UserModel.getDreamBodyWater(userModel);
        float difference = userModel.bodyMoistureRate - dreamBodyWater;
        // Factor 1.0 means one point per percent, so x turns negative only beyond a 100 percent
        // gap, which for positive readings can happen only above twice the ideal.
        float x = 100.0f - (((Math.abs(difference) / dreamBodyWater) * 100.0f) * 1.0f);
        // The lower bound is 80 percent of the ideal, and 0 is passed in place of a second bound;
        // ideal 55 gives 44.
        float min = 0.8f * dreamBodyWater;
        // isAbs is 0 below the ideal and 1 at or above it; it only decides whether a negative x is
        // replaced.
        int isAbs = difference < 0.0f ? 0 : 1;
        // A value far above the ideal still scores full marks
        if (x < 0.0f && isAbs == 1) {
            // For example, ideal 55 and reading 120 give x of about −18.2 and are sent as 100,
            // while reading 105 gives x of about 9.1 and keeps that lower score.
            return DataModel.getWaterDetectionResult(context, 100.0f, 0.0f, min);
        }
        return DataModel.getWaterDetectionResult(context, x, 0.0f, min);
    }

    public static final DataModel muscleDetection(Context context, UserModel userModel) {
        if (userModel.muscleMass == 0.0f) {
            DataModel dataModel = new DataModel();
            dataModel.type = Comment.muscleDetection.ordinal();
            dataModel.groupType = BigComment.bodyConstitution.ordinal();
            dataModel.message = "肌肉含量";
            dataModel.title = context.getString(R.string.muscle_test);
            dataModel.physicalDisplay = context.getString(R.string.low);
            dataModel.x = 100.0f;
            dataModel.proportion = 0.15f;
            dataModel.state = 2;
            return dataModel;
        }
        float dreamMuscle = UserModel.getDreamMuscle(userModel);
        float difference = userModel.muscleMass - dreamMuscle;
        // Factor 2 as for weight: ideal 40 and reading 65 are 62.5 percent off, giving x = −25,
        // which the check below raises to 100; a reading under half the ideal keeps its negative
        // x.
        float x = 100.0f - (((Math.abs(difference) / dreamMuscle) * 100.0f) * 2.0f);
        // The bounds follow the weight formulas, giving 44 and −36 for ideal 40.
        float max = dreamMuscle + (0.1f * dreamMuscle);
        float min = (0.1f * dreamMuscle) - dreamMuscle;
        int isAbs = difference < 0.0f ? 0 : 1;
        // A value far above the ideal still scores full marks
        if (x < 0.0f && isAbs == 1) {
            return DataModel.getMuscleDetectionResult(context, 100.0f, max, min);
        }
        return DataModel.getMuscleDetectionResult(context, x, max, min);
    }

    public static final DataModel boneDetection(Context context, UserModel userModel) {
        // The bone placeholder uses proportion 0.1.
        if (userModel.boneContent == 0.0f) {
            DataModel dataModel = new DataModel();
            dataModel.type = Comment.boneDetection.ordinal();
            dataModel.groupType = BigComment.bodyConstitution.ordinal();
            dataModel.message = "骨骼含量";
            dataModel.title = context.getString(R.string.bone_test);
            dataModel.physicalDisplay = context.getString(R.string.low);
            dataModel.x = 100.0f;
            dataModel.proportion = 0.1f;
            dataModel.state = 2;
            return dataModel;
        }
        float dreamBoneContent = UserModel.getDreamBoneContent(userModel);
        float difference = userModel.boneContent - dreamBoneContent;
        // Factor 1.4 makes x negative past about 71.4 percent off: ideal 3.0 and reading 1.0 give
        // x of about 6.7, and reading 5.4 gives x = −12, which is sent as 100.
        float x = 100.0f - (((Math.abs(difference) / dreamBoneContent) * 100.0f) * 1.4f);
        // Only a lower bound of 60 percent of the ideal is passed, with 0 as the other bound, as
        // in the water check.
        float min = 0.6f * dreamBoneContent;
        int isAbs = difference < 0.0f ? 0 : 1;
        // A value far above the ideal still scores full marks
        if (x < 0.0f && isAbs == 1) {
            return DataModel.getBonesDetectionResult(context, 100.0f, 0.0f, min);
        }
        return DataModel.getBonesDetectionResult(context, x, 0.0f, min);
    }
}
