package com.solrania.platform.entity.report;

//健康风险测评
public class HealthRiskConstitution {
    /**
     * Each value equals its field name. Lookups go by value.
     */
    public static final String healthHyperlipidemiaNormal01 = "healthHyperlipidemiaNormal01";//高脂血症 正常
    public static final String healthHyperlipidemiaAbNormal01 = "healthHyperlipidemiaAbNormal01";//高脂血症 重度
    public static final String healthHyperlipidemiaAbNormal02 = "healthHyperlipidemiaAbNormal02";//高脂血症 轻度
    public static final String healthKidneyStonesNormal01 = "healthKidneyStonesNormal01";//肾结石 正常
    public static final String healthKidneyStonesAbNormal01 = "healthKidneyStonesAbNormal01";//肾结石 异常
    public static final String healthKidneyStonesAbNormal02 = "healthKidneyStonesAbNormal02";//肾结石 异常
    public static final String healthHighBloodPressureNormal01 = "healthHighBloodPressureNormal01";//高血压 正常
    public static final String healthHighBloodPressureAbNormal01 = "healthHighBloodPressureAbNormal01";//高血压 轻度
    public static final String healthHighBloodPressureAbNormal02 = "healthHighBloodPressureAbNormal02";//高血压 重度
    public static final String healthLumbarCervicalVertebraDiseaseNormal01 = "healthLumbarCervicalVertebraDiseaseNormal01";//腰颈椎病 正常
    public static final String healthLumbarCervicalVertebraDiseaseAbNormal01 = "healthLumbarCervicalVertebraDiseaseAbNormal01";//腰颈椎病 异常
    public static final String healthLumbarCervicalVertebraDiseaseAbNormal02 = "healthLumbarCervicalVertebraDiseaseAbNormal02";//腰颈椎病 异常
    public static final String healthRespiratorySystemDiseasNormal01 = "healthRespiratorySystemDiseasNormal01";//呼吸系统疾病 正常
    public static final String healthRespiratorySystemDiseasAbNormal01 = "healthRespiratorySystemDiseasAbNormal01";//呼吸系统疾病 异常
    public static final String healthRespiratorySystemDiseasAbNormal02 = "healthRespiratorySystemDiseasAbNormal02";//呼吸系统疾病 异常
}
