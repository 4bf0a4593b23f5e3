/*
 * Produces the lifestyle items of the report as DataModel results under
 * BigComment.lifeConstitution: sleep duration, sleep quality, sleep habits, activity over the last
 * seven days, and sport habit. Each detection method derives a score x and passes it to the
 * matching DataModel factory. The score comes from UserModel fields, or, for activity, from step
 * records fetched through StepDao. When the inputs are 0 or the records are empty, the method
 * fills in a placeholder with state 2 instead. The placeholder weights are 0.15, 0.2, 0.2, 0.2 and
 * 0.25, which add up to 1. The constants' values equal their names and appear as keys in
 * DescriptionTable.
 */
package com.solrania.platform.entity.report;

import android.content.Context;

import com.solrania.platform.R;
import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//生活习惯测评
public class LifeConstitution {
    public static final String liveSleepTimeAbNormal01 = "liveSleepTimeAbNormal01";//偏多
    public static final String liveSleepTimeAbNormal02 = "liveSleepTimeAbNormal02";//过多
    public static final String liveSleepTimeNormal01 = "liveSleepTimeNormal01";//正常
    public static final String liveSleepTimeAbNormal03 = "liveSleepTimeAbNormal03";//偏少
    public static final String liveSleepTimeAbNormal04 = "liveSleepTimeAbNormal04";//过少

    public static final String liveSleepQualityAbNormal01 = "liveSleepQualityAbNormal01";//一般
    public static final String liveSleepQualityAbNormal02 = "liveSleepQualityAbNormal02";//差
    public static final String liveSleepQualityNormal01 = "liveSleepQualityNormal01";//正常

    public static final String liveSleepHabitsAbNormal01 = "liveSleepHabitsAbNormal01";//偏差
    public static final String liveSleepHabitsAbNormal02 = "liveSleepHabitsAbNormal02";//规律属相等等
    public static final String liveSleepHabitsNormal01 = "liveSleepHabitsNormal01";//正常

    public static final String liveMomentumAbNormal01 = "liveMomentumAbNormal01";//偏差
    public static final String liveMomentumAbNormal02 = "liveMomentumAbNormal02";//等等
    public static final String liveMomentumNormal01 = "liveMomentumNormal01";//正常
    public static final String liveMomentumNormal02 = "liveMomentumNormal02";//正常
    public static final String liveMomentumNormal03 = "liveMomentumNormal03";//正常

    public static final String liveSportCustomAbNormal01 = "liveSportCustomAbNormal01";//偏差
    public static final String liveSportCustomAbNormal02 = "liveSportCustomAbNormal02";//等等
    public static final String liveSportCustomNormal01 = "liveSportCustomNormal01";//正常
    public static final String liveSportCustomNormal02 = "liveSportCustomNormal02";//正常
    public static final String liveSportCustomNormal03 = "liveSportCustomNormal03";//正常


    public static final DataModel sleepTimeDetection(UserModel data) {
        DataModel model;
        // 休息时长测评  根据年龄取得标准睡眠时长，x = 100 - |标准时长 - 实际时长| * 25
        if (data.sleepTime != 0 && data.age != 0) {
            int sleepTime = UserModel.getBasicSleepTime(data);
            // A positive gap means less sleep than the basic time and a negative gap means more.
            // The signed gap goes to the factory alongside x.
            int SleepTemp = sleepTime - data.sleepTime;
            // Each unit of gap costs 25 points. Basic 8 and actual 6 give a gap of 2 and x = 50. A
            // gap of 5 gives -25, because x has no lower bound here.
            int x = 100 - Math.abs(SleepTemp) * 25;
            model = DataModel.getSleepTimeDetectionResult(x, SleepTemp, data.context);
        } else {
            model = new DataModel();
            model.type = Comment.sleepTimeDetection.ordinal();
            model.groupType = BigComment.lifeConstitution.ordinal();
            model.message = "睡眠时长";
            model.title = data.context.getString(R.string.sleep_time_test);
            model.x = 100;
            model.proportion = 0.15f;
            model.state = 2;
        }

        return model;
    }

    public static final DataModel sleepQualityDetection(UserModel data) {
        DataModel model;
        // 睡眠质量测评  此类测评 都是按照标准值进行的比较 误差反应在X值上 X= 睡眠效率*100
        if (data.effectiveRateOfSleep == 0) {
            model = new DataModel();
            model.type = Comment.sleepQualityDetection.ordinal();
            model.groupType = BigComment.lifeConstitution.ordinal();
            model.message = "睡眠质量";
            model.title = data.context.getString(R.string.sleep_qul_test);
            model.proportion = 0.2f;
            model.x = 100;
            model.state = 2;
        } else {
            // Rates in (0, 1] become percentages, so 0.85 gives 85. Negative rates and rates above
            // 1 score a full 100.
            float gapX = data.effectiveRateOfSleep <= 1.0f && data.effectiveRateOfSleep > 0 ? data.effectiveRateOfSleep * 100 : 100;
            model = DataModel.getSleepQualityDetectionResult(gapX, data.context);
        }
        return model;
    }

    //睡眠习惯测评
    public static final DataModel sleepHabitsDetection(UserModel data) {
        DataModel model;
        // Wake-up time, fall-asleep time and age must all be non-zero, so a clock time of 0 is
        // treated as missing.
        if (data.getUpTime != 0 && data.timeToFallAsleep != 0 && data.age != 0) {
            int fellInSleep = UserModel.getBasicFallInSleepTime(data);
            int weekUp = UserModel.getBasicWeekUpTime(data);
            int fellInTemp = fellInSleep - data.timeToFallAsleep;
            // The fall-asleep gap is folded into the range -12..12 so that times on either side of
            // midnight compare correctly. For example, basic 23 and actual 1 give 22, which folds
            // to -2. The wake-up gap below is not folded.
            if (fellInTemp > 12) fellInTemp -= 24;
            else if (fellInTemp < -12) fellInTemp += 24;
            int weekUpTemp = weekUp - data.getUpTime;
            // Each unit of combined gap costs 25 points from 200 before the result is halved. Gaps
            // of -2 and 1 give (200 - 75) / 2 = 62.5.
            float x = (200 - (Math.abs(fellInTemp) + Math.abs(weekUpTemp)) * 25) / 2f;
            model = DataModel.getSleepHabitsDetectionResult(x, fellInTemp, weekUpTemp, data.context);
        } else {
            model = new DataModel();
            model.type = Comment.sleepHabitsDetection.ordinal();
            model.groupType = BigComment.lifeConstitution.ordinal();
            model.message = "睡眠习惯";
            model.title = data.context.getString(R.string.sleep_habits_test);
            model.proportion = 0.2f;
            model.x = 100;
            model.state = 2;

        }

        return model;
    }

    //最近7天运动量测评
    public static final DataModel momentumDetection(Context context, UserModel data) {
        // The user record supplies the height used for stride length and is also passed to
        // getCalories.
        User userAccount = User.getUserInfo(context, "LifeConstitution");
        String date = CtUtils.getDateToday();
        // endDate holds the date six days before today and is passed to the query before today's
        // date.
        String endDate = CtUtils.getBeforeDate(date, 6);

        List<Step> listStep = StepDao.queryStepBefor7(context, endDate, date, data.uid);
        int sumCalories = 0;
        for (Step s : listStep) {
            // Each Step's distance is overwritten in place from the height-based stride before its
            // calories are read.
            s.distance = sumDistance(userAccount, s.step);
            int calories = s.getCalories(userAccount);
            sumCalories += calories;
        }
        DataModel dataModel;
        if (listStep.size() > 0) {
            // The average is taken over the records returned, not a fixed seven days, and integer
            // division happens before the halving. For example, 2100 calories over 3 records gives
            // 700, then 350.
            int weekendAvg = (int) (sumCalories / listStep.size() * 0.5);
            dataModel = DataModel.getMomentumDetectionResult(weekendAvg, data.context);
        } else {
            dataModel = new DataModel();
            dataModel.type = Comment.momentumDetection.ordinal();
            dataModel.groupType = BigComment.lifeConstitution.ordinal();
            dataModel.message = "运动量";
            dataModel.title = context.getString(R.string.moment_detection_test);
            dataModel.proportion = 0.2f;
            // Unlike the other placeholders, a missing activity record gives x = 0 rather than
            // 100.
            dataModel.x = 0;
            dataModel.state = 2;
        }

        return dataModel;
    }

    /**
     * 计算距离
     *
     * @param userAccount
     * @param step
     * @return 距离 单位：米
     */
    public static float sumDistance(User userAccount, int step) {
        // The stride is 0.45 times uheight/100. A uheight of 170 gives 0.765 per step, so 1000
        // steps give 765.
        return (userAccount.uheight / 100f) * .45f * step;//步幅
    }

    //最近一个月运动习惯测评
    public static final DataModel sportCustomDetection(UserModel data) {
        DataModel dataModel;
        float mildSportTime = getThirtyOfMildScores();
        float moderateSportTime = getThirtyOfModerateScores();
        float heavySportTime = getThirtyOfHeavyScores();
        // This holds the sum of the three intensity figures, and that sum is what the factory
        // receives.
        float sportTimeAvg = mildSportTime + moderateSportTime + heavySportTime;
        if (sportTimeAvg == 0) {
            dataModel = new DataModel();
            dataModel.type = Comment.sportCustomDetection.ordinal();
            dataModel.groupType = BigComment.lifeConstitution.ordinal();
            dataModel.message = "运动习惯";
            dataModel.title = data.context.getString(R.string.sport_test);
            dataModel.x = 100;
            dataModel.proportion = 0.25f;
            dataModel.state = 2;
        } else {
            dataModel = DataModel.getSportCustomDetectionResult(sportTimeAvg, data.context);
        }
        return dataModel;
    }

    public static final float getThirtyOfMildScores() {
        //TODO 最近30天轻度强度的运动平均值
        long begineTime = System.currentTimeMillis();
        long endTime = -1702967296L;
        long temp = Math.abs(begineTime - endTime);
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        Date begineDate = new Date(temp);
        Date endDate = new Date(begineTime);
        sd.format(begineDate);
        sd.format(endDate);

        //TODO 返回轻度运动评测结果
        return 0;
    }

    public static final float getThirtyOfModerateScores() {
        //TODO 最近30天中度强度的运动平均值
        //TODO 返回中度运动评测结果
        return 0;
    }


    public static final float getThirtyOfHeavyScores() {
        //TODO 最近30天重度强度的运动平均值
        //TODO 返回重度运动评测结果
        return 0;
    }
}
