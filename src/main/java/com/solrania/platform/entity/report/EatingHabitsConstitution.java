/*
 * Produces the eating items of the report as DataModel results under
 * BigComment.eatingHabitsConstitution: water intake, eating regularity and fat intake. When the
 * UserModel fields a method needs are non-zero, it works out a score x and passes it, together
 * with the Context, to a DataModel factory. Otherwise it fills in a placeholder directly, with x
 * 100 and state 2. The placeholder weights are 0.5, 0.4 and 0.1, which add up to 1 for the group.
 * Most of the string constants equal keys in DescriptionTable's map.
 */
package com.solrania.platform.entity.report;

import com.solrania.platform.R;

//饮食习惯测评
public class EatingHabitsConstitution {
    public static final String eatingWaterQuantityAbNormal01 = "eatingWaterQuantityAbNormal01";//不足
    public static final String eatingWaterQuantityAbNormal02 = "eatingWaterQuantityAbNormal02";//偏少
    public static final String eatingWaterQuantityAbNormal03 = "eatingWaterQuantityAbNormal03";//饮水过量
    public static final String eatingWaterQuantityAbNormal04 = "eatingWaterQuantityAbNormal04";//超出正常需求 高血压患者慎服的食材
    public static final String eatingWaterQuantityNormal01 = "eatingWaterQuantityNormal01";//正常

    /**
     * Unlike the other constants, these values differ from their field names because they contain
     * "Quantity". They match the keys that DescriptionTable stores.
     */
    public static final String eatingHabitsAbNormal01 = "eatingHabitsQuantityAbNormal01";//不足
    public static final String eatingHabitsAbNormal02 = "eatingHabitsQuantityAbNormal02";//偏少
    public static final String eatingHabitsNormal01 = "eatingHabitsQuantityNormal01";//正常

    public static final String eatingFatIntakeAbNormal01 = "eatingFatIntakeAbNormal01";//不足
    public static final String eatingFatIntakeAbNormal02 = "eatingFatIntakeAbNormal02";//偏少
    public static final String eatingFatIntakeNormal01 = "eatingFatIntakeNormal01";//正常

    public static final String eatingFatIntakeAbNormal03 = "eatingFatIntakeAbNormal03";//偏高
    public static final String eatingFatIntakeAbNormal04 = "eatingFatIntakeAbNormal04";//超出正常需求高血压患者慎服的食材

    public static final DataModel waterQuantityDetection(UserModel data) {
        DataModel dataModel;
        // 饮水量测评  饮水量>=2000为100分 否则50分
        if (data.weight != 0 && data.dailyDrinking != 0) {
            // Weight only decides whether this branch runs; the score depends on drinking alone.
            // For example, 1800 gives 50 and 2000 gives 100.
            float x = data.dailyDrinking >= 2000 ? 100 : 50;
            dataModel = DataModel.getWaterQuantityDetectionResult(x, data.context);
        } else {
            // If weight or drinking is 0, the result is this placeholder rather than a low score.
            dataModel = new DataModel();
            dataModel.type = Comment.waterQuantityDetection.ordinal();
            dataModel.groupType = BigComment.eatingHabitsConstitution.ordinal();
            dataModel.setMessage("饮水量");
            dataModel.title = data.context.getString(R.string.water_quantity_test);
            dataModel.x = 100;
            dataModel.proportion = 0.5f;
            dataModel.state = 2;
        }
        return dataModel;
    }

    //饮食规律测评(默认占比40%)
    public static final DataModel eatingHabitsDetection(UserModel data) {
        //先返回空。等着计算
        DataModel dataModel = new DataModel();
        // No field of the UserModel except its Context is read, so every call returns the same
        // placeholder values.
        dataModel.groupType = BigComment.eatingHabitsConstitution.ordinal();
        dataModel.type = Comment.eatingHabitsDetection.ordinal();
        dataModel.setMessage("饮食习惯");
        dataModel.title = data.context.getString(R.string.eating_habits_test);
        dataModel.x = 100;
        dataModel.proportion = 0.4f;
        dataModel.state = 2;
        return dataModel;
    }

    public static final DataModel fatIntakeDetection(UserModel data) {
        DataModel dataModel;
        // 脂肪摄入基准为体重*0.45，按实际摄入与基准的偏差比例扣分
        if (data.weight != 0 && data.dayInAxunge != 0) {
            // Example: weight 60 gives a base of 27. An intake of 30 is 3 off the base, and
            // 3*100/27 ≈ 11.1, so x ≈ 88.9.
            float baseAxunge = data.weight * 0.45f;
            // Intake above and below the base costs the same per unit. Nothing here bounds x from
            // below, so an intake of 81 against a base of 27 gives x = -100.
            float x = 100 - Math.abs(baseAxunge - data.dayInAxunge) * 100 / baseAxunge;
            dataModel = DataModel.getFatIntakeDetectionResult(x, data.context);
        } else {
            dataModel = new DataModel();
            dataModel.type = Comment.fatIntakeDetection.ordinal();
            dataModel.groupType = BigComment.eatingHabitsConstitution.ordinal();
            dataModel.setMessage("脂肪摄入");
            dataModel.title = data.context.getString(R.string.fat_intake_test);
            dataModel.x = 100;
            dataModel.proportion = 0.1f;
            dataModel.state = 2;
        }
        return dataModel;
    }
}
