/*
 * Scores the PM2.5 reading as the only item under BigComment.livingEnvironmentConstitution, so its
 * placeholder carries the group's full weight of 1.0. A reading of 0 counts as missing and gives
 * the placeholder. Any other reading is mapped to a banded score that goes to
 * DataModel.getPM2DetectionResult.
 */
package com.solrania.platform.entity.report;

import com.solrania.platform.R;

//生活环境测评
public class LivingEnvironmentConstitution {
    public static final String environmentPm2AbNormal01 = "environmentPm2AbNormal01";//中度 身体消耗增加  适当减少运动量
    public static final String environmentPm2AbNormal02 = "environmentPm2AbNormal02";//重度 骤跑，患病儿童应停留在户内
    public static final String environmentPm2AbNormal03 = "environmentPm2AbNormal03";//严重污染 老人和小孩应该停留在户内（儿童老人患病应该安排留在房间）
    public static final String environmentPm2AbNormal04 = "environmentPm2AbNormal04";//爆表 减少出门，外出需戴口罩（减少儿童老人户外活动）
    public static final String environmentPm2AbNormal05 = "environmentPm2AbNormal05";//爆表 减少出门，外出需戴口罩（减少儿童老人户外活动）
    public static final String environmentPm2Normal01 = "environmentPm2Normal01";//正常 适宜呼吸

    //污染指数测评 优 100分 良 80分 轻度 60分  中度  40分 重度 20分  严重污染 0分
    public static final DataModel pm2Detection(UserModel data) {
        DataModel model;
        // TODO PM测评
        if (data.pm == 0) {
            //则返回空。等着计算
            model = new DataModel();
            model.type = Comment.pm2Detection.ordinal();
            model.groupType = BigComment.livingEnvironmentConstitution.ordinal();
            model.setMessage("PM2.5");
            model.title = data.context.getString(R.string.pm2_test);
            model.x = 100;
            model.proportion = 1.0f;
            model.state = 2;
        } else {
            float x = 0.0f;
            int uPm = data.pm;
            // Bands include their upper edge: 35 gives 100, 36 gives 80 and 90 gives 60. A reading
            // of 250 matches the 150–250 band first, so it gets 20. A negative reading matches no
            // band and leaves x at 0.
            if (uPm >=0 && uPm <= 35) {
                x = 100.0f;
            } else if (35 < uPm && uPm <= 75) {
                x = 80.0f;
            } else if (75 < uPm && uPm <= 115) {
                x = 60.0f;
            } else if (115 < uPm && uPm <= 150) {
                x = 40.0f;
            } else if (150 < uPm && uPm <= 250) {
                x = 20.0f;
            } else if (uPm >= 250) {
                x = 0.0f;
            }
            model = DataModel.getPM2DetectionResult(x, data.context);
        }
        return model;
    }
}
