/*
 * Names 21 report checks: six body measures whose ordinals BodyConstitution stores as
 * DataModel.type, then sleep, exercise, intake, pm2 and disease-risk checks; reordering constants
 * changes those stored ordinals.
 */
package com.solrania.platform.entity.report;

public enum Comment {
    weightDetection,
    fatMassDetection,
    viscusFatMassDetection,
    bodyWaterDetection,
    muscleDetection,
    boneDetection,
    sleepTimeDetection,
    sleepQualityDetection,
    sleepHabitsDetection,
    momentumDetection,
    sportCustomDetection,
    waterQuantityDetection,
    eatingHabitsDetection,
    fatIntakeDetection,
    pm2Detection,
    riskOfKidneyStones,
    riskOfHighBloodPressure,
    riskOfHyperlipidemia,
    riskOfRespiratorySystemDiseas,
    riskOfLumbarCervicalVertebraDisease,
    obesityPhysicalConstitution
}
