/*
 * Builds a lookup from report result keys to localized description text, reading every value
 * through Context.getString in init while the constructor runs. Most keys equal the string values
 * of the result constants in the other report classes, such as
 * LifeConstitution.liveSleepTimeNormal01 or LivingEnvironmentConstitution.environmentPm2Normal01,
 * so a caller holding such a constant can fetch its text from getMap. The strings are resolved
 * once, against the Context's resources at build time, and are not refreshed later; a new table,
 * or a new queryDescription call, is needed to pick up another locale.
 */
package com.solrania.platform.entity.report;

import android.content.Context;

import com.solrania.platform.R;

import java.util.HashMap;

public class DescriptionTable {

    /**
     * Filled only by init. getMap hands out this same instance rather than a copy, so a change
     * made by any caller is seen by every other holder of the table. HashMap.get returns null for
     * a key that was never put.
     */
    private HashMap<String, String> descriptions = new HashMap<String, String>();

    /**
     * The Context is used only while init runs and is not kept in a field, so the table holds no
     * reference to it afterwards.
     */
    public DescriptionTable(Context context) {

        init(context);
    }

    public HashMap<String, String> getMap() {
        return descriptions;
    }

    /**
     * The older form: a new table's map.
     */
    public static HashMap<String, String> queryDescription(Context context) {
        // Each call builds a whole new table and reads every string from resources again, so
        // callers that look up many keys should keep the returned map rather than call this once
        // per key.
        return new DescriptionTable(context).getMap();
    }

    /**
     * Runs once, from the constructor. Keys are grouped by measure, with normal results next to
     * abnormal ones; the order of the puts has no effect on lookups because HashMap keeps no
     * order.
     */
    private void init(Context context) {
        descriptions.put("bodyWeightNormal01", context.getString(R.string.bodyWeightNormal01));

        descriptions.put("bodyWeightAbNormal01", context.getString(R.string.bodyWeightAbNormal01));
        descriptions.put("bodyWeightAbNormal02", context.getString(R.string.bodyWeightAbNormal02));
        descriptions.put("bodyWeightAbNormal03", context.getString(R.string.bodyWeightAbNormal03));
        descriptions.put("bodyWeightAbNormal04", context.getString(R.string.bodyWeightAbNormal04));


        descriptions.put("bodyFatMassNormal01", context.getString(R.string.bodyFatMassNormal01));


        descriptions.put("bodyFatMassAbnormal01", context.getString(R.string.bodyFatMassAbnormal01));
        descriptions.put("bodyFatMassAbnormal02", context.getString(R.string.bodyFatMassAbnormal02));
        descriptions.put("bodyFatMassAbnormal03", context.getString(R.string.bodyFatMassAbnormal03));
        descriptions.put("bodyFatMassAbnormal04", context.getString(R.string.bodyFatMassAbnormal04));


        descriptions.put("bodyViscusFatMassNormal01", context.getString(R.string.bodyViscusFatMassNormal01));


        descriptions.put("bodyViscusFatMassAbNormal01", context.getString(R.string.bodyViscusFatMassAbNormal01));
        descriptions.put("bodyViscusFatMassAbNormal02", context.getString(R.string.bodyViscusFatMassAbNormal02));
        descriptions.put("bodyViscusFatMassAbNormal03", context.getString(R.string.bodyViscusFatMassAbNormal03));
        descriptions.put("bodyViscusFatMassAbNormal04", context.getString(R.string.bodyViscusFatMassAbNormal04));


        descriptions.put("bodyWaterNormal01", context.getString(R.string.bodyWaterNormal01));
        descriptions.put("bodyWaterNormal02", context.getString(R.string.bodyWaterNormal02));


        // These keys spell Abnormal with a lower-case n while the resource names use AbNormal.
        // Lookups must use the key spelling: "bodyWaterAbNormal01" finds nothing.
        descriptions.put("bodyWaterAbnormal01", context.getString(R.string.bodyWaterAbNormal01));
        descriptions.put("bodyWaterAbnormal02", context.getString(R.string.bodyWaterAbNormal02));


        descriptions.put("bodyMuscleNormal01", context.getString(R.string.bodyMuscleNormal01));


        descriptions.put("bodyMuscleAbNormal01", context.getString(R.string.bodyMuscleAbNormal01));


        descriptions.put("bodyBoneNormal01", context.getString(R.string.bodyBoneNormal01));


        descriptions.put("bodyBoneAbNormal01", context.getString(R.string.bodyBoneAbNormal01));
        descriptions.put("bodyBoneAbNormal02", context.getString(R.string.bodyBoneAbNormal02));


        descriptions.put("liveSleepTimeAbNormal01", context.getString(R.string.liveSleepTimeAbNormal01));
        descriptions.put("liveSleepTimeAbNormal02", context.getString(R.string.liveSleepTimeAbNormal02));


        descriptions.put("liveSleepTimeNormal01", context.getString(R.string.liveSleepTimeNormal01));


        descriptions.put("liveSleepTimeAbNormal03", context.getString(R.string.liveSleepTimeAbNormal03));
        descriptions.put("liveSleepTimeAbNormal04", context.getString(R.string.liveSleepTimeAbNormal04));


        descriptions.put("liveSleepQualityAbNormal01", context.getString(R.string.liveSleepQualityAbNormal01));
        descriptions.put("liveSleepQualityAbNormal02", context.getString(R.string.liveSleepQualityAbNormal02));


        descriptions.put("liveSleepQualityNormal01", context.getString(R.string.liveSleepQualityNormal01));


        descriptions.put("liveSleepHabitsAbNormal01", context.getString(R.string.liveSleepHabitsAbNormal01));
        descriptions.put("liveSleepHabitsAbNormal02", context.getString(R.string.liveSleepHabitsAbNormal02));


        descriptions.put("liveSleepHabitsNormal01", context.getString(R.string.liveSleepHabitsNormal01));


        descriptions.put("liveMomentumAbNormal01", context.getString(R.string.liveMomentumAbNormal01));
        descriptions.put("liveMomentumAbNormal02", context.getString(R.string.liveMomentumAbNormal02));


        descriptions.put("liveMomentumNormal01", context.getString(R.string.liveMomentumNormal01));
        descriptions.put("liveMomentumNormal02", context.getString(R.string.liveMomentumNormal02));
        descriptions.put("liveMomentumNormal03", context.getString(R.string.liveMomentumNormal03));


        descriptions.put("liveSportCustomAbNormal01", context.getString(R.string.liveSportCustomAbNormal01));
        descriptions.put("liveSportCustomAbNormal02", context.getString(R.string.liveSportCustomAbNormal02));


        descriptions.put("liveSportCustomNormal01", context.getString(R.string.liveSportCustomNormal01));
        descriptions.put("liveSportCustomNormal02", context.getString(R.string.liveSportCustomNormal02));
        descriptions.put("liveSportCustomNormal03", context.getString(R.string.liveSportCustomNormal03));


        descriptions.put("eatingWaterQuantityAbNormal01", context.getString(R.string.eatingWaterQuantityAbNormal01));
        descriptions.put("eatingWaterQuantityAbNormal02", context.getString(R.string.eatingWaterQuantityAbNormal02));


        descriptions.put("eatingWaterQuantityNormal01", context.getString(R.string.eatingWaterQuantityNormal01));


        // These keys contain "Quantity" although the resource names do not. They equal the values
        // of EatingHabitsConstitution.eatingHabitsAbNormal01, eatingHabitsAbNormal02 and
        // eatingHabitsNormal01, whose field names leave it out.
        descriptions.put("eatingHabitsQuantityAbNormal01", context.getString(R.string.eatingHabitsAbNormal01));
        descriptions.put("eatingHabitsQuantityAbNormal02", context.getString(R.string.eatingHabitsAbNormal02));


        descriptions.put("eatingHabitsQuantityNormal01", context.getString(R.string.eatingHabitsNormal01));


        descriptions.put("eatingFatIntakeAbNormal01", context.getString(R.string.eatingFatIntakeAbNormal01));
        descriptions.put("eatingFatIntakeAbNormal02", context.getString(R.string.eatingFatIntakeAbNormal02));


        descriptions.put("eatingFatIntakeNormal01", context.getString(R.string.eatingFatIntakeNormal01));


        descriptions.put("eatingFatIntakeAbNormal03", context.getString(R.string.eatingFatIntakeAbNormal03));
        descriptions.put("eatingFatIntakeAbNormal04", context.getString(R.string.eatingFatIntakeAbNormal04));


        descriptions.put("eatingFatIntakeAbNormal04", context.getString(R.string.eatingFatIntakeAbNormal04));


        // Five abnormal keys and one normal key, the same six strings that
        // LivingEnvironmentConstitution declares as constants.
        descriptions.put("environmentPm2AbNormal01", context.getString(R.string.environmentPm2AbNormal01));
        descriptions.put("environmentPm2AbNormal02", context.getString(R.string.environmentPm2AbNormal02));
        descriptions.put("environmentPm2AbNormal03", context.getString(R.string.environmentPm2AbNormal03));
        descriptions.put("environmentPm2AbNormal04", context.getString(R.string.environmentPm2AbNormal04));
        descriptions.put("environmentPm2AbNormal05", context.getString(R.string.environmentPm2AbNormal05));


        descriptions.put("environmentPm2Normal01", context.getString(R.string.environmentPm2Normal01));
    }
}
