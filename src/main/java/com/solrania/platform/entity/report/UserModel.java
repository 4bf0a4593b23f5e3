/*
 * Builds a body-composition snapshot for the logged-in user and derives report metrics from it.
 * The constructor loads the stored profile and the physical records for the given date. It then
 * runs a fixed-order chain of instance estimators that fill the fat, muscle, water, bone,
 * visceral-fat and BMR fields. The static helpers only read a finished model and return target
 * values, level grades or age-based sleep defaults.
 */
package com.solrania.platform.entity.report;

import android.content.Context;

import com.solrania.platform.common.CardCommon;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 用户专用体质报告数据源
 *
 */
public class UserModel implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * 用户id
	 */
	public int uid;
	/**
	 * 用户年龄
	 */
	public int age;

	/**
	 * 1:女性，0:男性
	 * */
	public int sex;
	/**
	 * Sex codes stored in sex; NULL_DATA marks a field with no data, such as familyGeneticData.
	 */
	public static final int FEMALE = 1;
	public static final int MALE = 0;
	public static final int NULL_DATA = -1;
	
	/**
	 * 运动强度类型：轻度、中等、剧烈
	 */
	public static final int MILD_SPORT = 0;
	/**
	 * Intensity codes that getSportType maps to daily minutes.
	 */
	public static final int MODERATE_SPOT = 1;
	public static final int HEAVY_SPOT = 2;
	
	/**
	 * 体重
	 */
	public float weight;

	/**
	 * 身高，单位cm
	 */
	public float height;
	
	/**
	 * bmi标准指数
	 */
	public float bmi;
	
	/**
	 * 基础代谢
	 */
	public float bmr;
	/**
	 * 人体阻抗
	 */
	public int humanImpedance = 1;
	/**
	 * 脂肪
	 */
	public float bodyFatRate;
	/**
	 * 肌肉
	 */
	public float muscleMass;
	/**
	 * 水分比率
	 */
	public float bodyMoistureRate;
	/**
	 * 测试骨含量
	 * */
	public float boneContent;
	/**
	 * 内脏脂肪
	 */
	public float internalBodyFatRate;
	/** 水温 */
	public float WaterTemperature = -1;
	/**当天饮水量**/
	public float dailyDrinking;
	/**当天运动消耗**/
	public float dayCal = -1;
	/**天缺失时间**/
	public int dayStopTime = -1;
	/**减脂减肥计划类型**/
	public int type = -1;
	/**每日卡路里摄入量**/
	public int dayInCal = -1;
	/**每日碳水化合物（含糖类）摄入量**/
	public int carbohydrateIntake = -1;
	/**每日维生素c摄入量**/
	public int vitaminCIn = -1;
	/**胸**/
	public int bust = -1; 
	/**腰 **/
	public int waistline = -1;
	/**臀**/
	public int hipline = -1;
	/**大腿**/
	public int thigh = -1;
	/**小腿**/
	public int calf = -1;
	/**手臂**/
	public int upperArm = -1;
	
	/**
	 * 参数2
	 * 剧烈运动时间 单位分钟
	 */
	public int dayHeavySportTime;
	/**
	 * 参数3
	 * 中等运动时间 单位分钟
	 */
	public int dayModerateSportTime;
	/**
	 * 参数4
	 * 轻度运动时间 单位分钟
	 */
	public int dayMildSportTime;
	/**
	 * 参数5
	 * 每日睡眠质量,深睡+浅睡
	 */
	public int dayInAxunge;
	/**
	 * 参数6
	 * 每日入睡时间,单位小时
	 */
	public int timeToFallAsleep;
	/**
	 * 参数7
	 * 每日起床时间,单位小时
	 */
	public int getUpTime;
	/**
	 * 参数8
	 * 一般入睡时间被干扰次数
	 */
	public int pm = 30;
	
	public int sleepTime;
	
	/**
	 * 参数9
	 * 睡眠质量
	 */
	public float effectiveRateOfSleep;
	
	/**
	 * 家族基因
	 */
	public int familyGeneticData = NULL_DATA;

	public Context context;

	public UserModel(Context context, String loginTime) {
		User user = User.getUserInfo(context, "UserModel");
		
		this.context = context;
		// Integer.parseInt throws NumberFormatException if the stored uid is not numeric.
		this.uid = Integer.parseInt(user.uid);
		// Any usex other than "0" is treated as female.
		this.sex = user.usex.equals("0") ? MALE : FEMALE;
		this.age = CtUtils.getAgeForBirthday(user.ubirthday);
		this.height = user.uheight;
		
		List<Physical> pList = PhysicalDao.queryPhysicalByDate(context, uid + "", loginTime);
		// Takes the last record in the returned list, or falls back to the profile weight when the
		// date has no records.
		this.weight = pList.size()>0?pList.get(pList.size() - 1).weight:user.uweight;
		this.humanImpedance = (int) (pList.size()>0?pList.get(pList.size() - 1).resistance:0);
		// bmi comes from CtUtils here, not from the instance getBmi.
		this.bmi = CtUtils.calculateBmi(weight, height);
		this.dailyDrinking = WaterDao.queryWater(context, CtUtils.getDateToday(), user.uid).sum;
		// Replaces the field default of 30 with the stored "pm" setting, or 0 when it is absent.
		this.pm = CtUtils.getInteger(context, "pm", 0);
		// Impedance at or below 200, or at or above 900, is replaced by CardCommon.resistance;
		// this includes the 0 set when there are no records.
		if (humanImpedance <= 200 || humanImpedance >= 900) {
			this.humanImpedance = (int) CardCommon.resistance;
		}
		// Order matters: getBodyMoistureRate and getInternalBodyFatRate read bodyFatRate, so
		// getBodyFatRate must run first. With zero weight or impedance, all derived fields stay 0.
		if (this.weight != 0 && this.humanImpedance != 0) {
			getBodyFatRate();
			getMuscleMass();
			getBodyMoistureRate();
			getBoneContent();
			getInternalBodyFatRate();
			getBMR();
		}
	}

	/**
	 * 身高算bmi体质指标
	 * 
	 * @param weight
	 * @param height
	 * @return
	 */
	public float getBmi(float weight, float height) {
		// Converts centimetres to metres; 70 kg at 175 cm gives 70 / 3.0625 ≈ 22.86.
		height /= 100;
		float bmi = weight / (height * height);
		// A zero height makes the quotient infinite, or NaN when the weight is also zero; either
		// case returns 0.
		if(Float.isInfinite(bmi)|| Float.isNaN(bmi)) bmi = 0;
		return bmi;
	}
	
	/***
	 * 我的愿望体重
	 * @param userModel
	 * @return
	 */
	public final static float getDreamWeight(UserModel userModel) {
		// Target weight is 0.9 × (height − 100), minus 2.5 for females: 170 cm gives 63 for a male
		// and 60.5 for a female.
		float result = 0;
		if (userModel.sex == UserModel.MALE)
			result = (0.9f * (userModel.height - 100));
		else
			result = 0.9f * (userModel.height - 100) - 2.5f;
		return result;
	}
	
	public final static float getDreamWeight(User user) {
		// Same formula, read from the raw User profile, where usex "0" means male.
		float result = 0;
		if (user.usex.equals("0"))
			result = (0.9f * (user.uheight - 100));
		else
			result = 0.9f * (user.uheight - 100) - 2.5f;
		return result;
	}

	/**
	 * 愿望脂肪率
	 * 
	 * @param userModel
	 * @return
	 */
	public final static float getDreamFM(UserModel userModel) {
		float result = 0;
		if (userModel.sex == UserModel.MALE)
			result = 21;
		else
			result = 27;
		return result;
	}
	
	
	/***
	 * 愿望身体水分
	 * @param user
	 * @return
	 */
	public final static float getDreamBodyWater(UserModel user){
		float result=0;
		if(user.sex==UserModel.MALE)
			result=65;
		else
			result=60;
		return result;
	}
	
	/**
	 * 愿望内脏脂肪
	 * 
	 * @param userModel
	 * @return
	 */
	public final static float getDreamViscusFM(UserModel userModel) {
		// Male example at 170 cm: 63 × 21 × 0.45 × 0.01 ≈ 5.95.
		float weight = getDreamWeight(userModel);
		float fM = getDreamFM(userModel);
		float result = 0;
		if (userModel.sex == UserModel.MALE)
			result = weight * fM * 0.45f * 0.01f;
		else
			result = weight * fM * 0.2f * 0.01f;
		return result;
	}

	/**
	 * 愿望肌肉含量
	 * 
	 * @param userModel
	 * @return
	 */
	public final static float getDreamMuscle(UserModel userModel) {
		// Male at 170 cm: 63 × 0.7 = 44.1.
		float weight = getDreamWeight(userModel);
		float result = 0;
		if (userModel.sex == UserModel.MALE)
			result = weight * 0.7f;
		else
			result = weight * 0.65f - 2.5f;
		return result;
	}

	/**
	 * 愿望骨含量
	 * 
	 * @param userModel
	 * @return
	 */
	public final static float getDreamBoneContent(UserModel userModel) {
		float result = 0f;
		float weight = getDreamWeight(userModel);
		// Target weight bands are below 60, from 60 up to but excluding 75, and above 75.
		if (userModel.sex == UserModel.MALE) {
			if (weight < 60)
				result = 2.5f;
			else if (60 <= weight && weight < 75)
				result = 2.9f;
			else if (75 < weight)
				result = 3.2f;
		} else {
			if (weight < 60)
				result = 1.8f;
			else if (60 <= weight && weight < 75)
				result = 2.2f;
			else if (75 < weight)
				result = 2.5f;
		}
		return result;
	}
	
	/**
	 * 基本睡眠时间
	 * @param userModel
	 * @return
	 */
	public final static int getBasicSleepTime(UserModel userModel){
		// Ages under 4 match no band and return 0; the same holds for the two methods below.
		int result=0;
		int age=userModel.age;
		if(age>60)
			result=6;
		else if(30<=age&&age<=60)
			result=7;
		else if(13<=age&&age<=29)
			result=8;
		else if(11<=age&&age<=12)
			result=10;
		else if(4<=age&&age<=10)
			result=12;
		return result;
	}
	
	/***
	 * 基本入睡时间
	 * @param userModel
	 * @return
	 */
	public final static int getBasicFallInSleepTime(UserModel userModel){
		int result=0;
		int age=userModel.age;
		if(age>60)
			result=23;
		else if(30<=age&&age<=60)
			result=22;
		else if(13<=age&&age<=29)
			result=23;
		else if(11<=age&&age<=12)
			result=22;
		else if(4<=age&&age<=10)
			result=20;
		return result;
	}

	/**
	 * 基本起床时间
	 * @param userModel
	 * @return
	 */
	public final static int getBasicWeekUpTime(UserModel userModel){
		int result=0;
		int age=userModel.age;
		if(age>60)
			result=5;
		else if(30<=age&&age<=60)
			result=5;
		else if(13<=age&&age<=29)
			result=7;
		else if(11<=age&&age<=12)
			result=8;
		else if(4<=age&&age<=10)
			result=8;
		return result;
	}
	
	/**
	 * 运动时间（依据运动强度类型获取每天运动时间）
	 * @return
	 */
	public static final int getSportType(int dayTime){
		// Code 0 gives 60 minutes, 1 and 2 give 30, and any other value gives 0.
		int iTime=0;
		
		if(dayTime == 0)
			iTime=60;
		else if(dayTime == 1)
			iTime=30;
		else if(dayTime == 2)
			iTime=30;
		return iTime;
	}
	
	/**
	 * 每日饮水量
	 * @param userModel
	 * @return
	 */
	public static final float getDayWaterDinke(UserModel userModel){
		// Returns 2000 for every user; the argument is not read.
		return 2000;
	}
	
	/**
	 * 获得脂肪等级
	 * @param userModel
	 * @return
	 */
	public static final int getFatLevel(UserModel userModel){
		int result=0;
		// Grades body fat 0 to 3, with female cut-offs 7 points higher at each of the first two
		// steps.
		if(userModel.sex==UserModel.MALE){
			// 男性体脂肪标准
			if (userModel.bodyFatRate <= 18)
				result = 0;
			else if (18 < userModel.bodyFatRate && userModel.bodyFatRate <= 25)
				result = 1;
			else if (25 < userModel.bodyFatRate && userModel.bodyFatRate <= 30)
				result = 2;
			else if (30 < userModel.bodyFatRate)
				result = 3;
		}else{
			// 女性体脂肪标准
			if (userModel.bodyFatRate <= 25)
				result = 0;
			else if (25 < userModel.bodyFatRate && userModel.bodyFatRate <= 31)
				result = 1;
			else if (31 < userModel.bodyFatRate && userModel.bodyFatRate <= 35)
				result = 2;
			else if (35 < userModel.bodyFatRate)
				result = 3;
		}
		return result;
	}
	
	/**
	 * 获得肥胖等级
	 * @param userModel
	 * @return
	 */
	public static final int getBMILevel(UserModel userModel){
		int result=0;
		// Grades BMI 0 to 3; a male at 28 lands in level 2.
		if(userModel.sex==UserModel.MALE){
			// 男性bmi标准
			if (userModel.bmi <= 26.5)
				result = 0;
			else if (26.5< userModel.bmi && userModel.bmi <= 27.5)
				result = 1;
			else if (27.5 < userModel.bmi && userModel.bmi <= 31.1)
				result = 2;
			else if (31.1 < userModel.bmi)
				result = 3;
		}else{
			// 女性bmi标准
			if (userModel.bmi <= 23)
				result = 0;
			else if (23 < userModel.bmi && userModel.bmi <= 24.9)
				result = 1;
			else if (24.9 < userModel.bmi && userModel.bmi <= 29.9)
				result = 2;
			else if (29.9 < userModel.bmi)
				result = 3;
		}
		return result;
	}

	/**
	 * 体脂率计算公式
	 */
	public void getBodyFatRate() {
		float ratio = 0.0f;// 体脂百分比

		if (sex == MALE) {
			// Linear estimate from age, height, weight and impedance: a male aged 30, 175 cm, 70
			// kg, impedance 500 gives about 17.64.
			ratio = 24.1911f + 0.0463f * age - 0.460888f * height + 0.6341581f * weight + 0.0566524f * humanImpedance;
		} else {
			ratio = 43.1912f + 0.0443f * age - 0.5008f * height + 0.7042f * weight + 0.0449f * humanImpedance;
		}

		// The result is floored at 6.
		if (ratio < 6) {
			bodyFatRate = 6;
		} else {
			bodyFatRate = ratio;
		}
	}

	/**
	 * 肌肉重量计算公式
	 */
	public void getMuscleMass() {
		float muscle = 0.0f;// 肌肉重量

		if (sex == MALE) {
			// The same male gives about 46.78; results below 46 are raised to 46.
			muscle = 66.4907f - age * 0.1919f + 0.2279f * height - weight * 0.402f - humanImpedance * 0.0514f;
		} else {
			muscle = 58.4907f - age * 0.1919f + 0.2278f * height - weight * 0.402f - humanImpedance * 0.0514f;
		}

		if (muscle < 46) {
			muscleMass = 46;

		} else {
			muscleMass = muscle;
		}
	}

	/**
	 * 水分存在量算法
	 */
	public void getBodyMoistureRate() {
		float water = 0.0f;// 水分重量
		if (sex == MALE) {
			// Derived from bodyFatRate: the male above gives (80 − 17.64) × 0.96 ≈ 59.87, floored
			// at 30.
			water = (80 - bodyFatRate) * 0.96f;
		} else {
			water = 80 - bodyFatRate;
		}
		if (water < 30) {
			bodyMoistureRate = 30;
		} else {
			bodyMoistureRate = water;
		}
	}

	/**
	 * 骨含量算法
	 */
	public void getBoneContent() {
		float content = 0.0f;// 骨含量
		if (sex == MALE) {
			// The same male gives about 3.02; the floor is 0.5.
			content = 2.1191f - age * 0.00213f + 0.0059f * height + 0.010501f * weight - 0.001599f * humanImpedance;
		} else {
			content = 1.3991f - age * 0.00213f + 0.0105f * height + 0.0205f * weight - 0.0026f * humanImpedance;
		}
		if (content < 0.5) {
			boneContent = 0.5f;
		} else {
			boneContent = content;
		}
	}

	/**
	 * 内脏脂肪算法
	 */
	public void getInternalBodyFatRate() {
		float a = 0.0f; // 内脏脂肪系数
		float result = 0.0f;// 内脏脂肪
		// After getBodyFatRate the rate is at least 6, so this zero branch applies only if the
		// method runs before the fat estimate.
		if (bodyFatRate == 0) {
			internalBodyFatRate = 0;
		} else {
			if (sex == MALE) {
				a = 0.45f;
				// Male example: 70 × 0.1764 × 0.45 ≈ 5.56; results below 3 are raised to 3.
				result = weight * (bodyFatRate * 0.01f) * a;
			} else {
				a = 0.2f;
				result = weight * (bodyFatRate * 0.01f) * a;
			}
			if (result < 3) {
				internalBodyFatRate = 3;
			} else {
				internalBodyFatRate = result;
			}

		}
	}

	/**
	 * BMR算法：由年龄、身高、体重和人体阻抗估算基础代谢
	 */
	public void getBMR() {
		float content = 0.0f;// 基础代谢
		if (sex == MALE) {
			// The same male gives about 1587.19; unlike the other estimators, this result has no
			// floor.
			content = 382.3347f - 2.441487f * age + 4.5998f * height + 14.5974f * weight - 1.097371f * humanImpedance;
		} else {
			content = -180.3347f - 2.4414f * age + 6.7997f * height + 12.5974f * weight - 0.6073f * humanImpedance;
		}
		bmr = content;
	}
}
