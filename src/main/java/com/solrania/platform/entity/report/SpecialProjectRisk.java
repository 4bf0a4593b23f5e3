/*
 * Grades a user's obesity risk by adding the fat-rate level and the BMI level from UserModel, each
 * 0 to 3, into an index from 0 to 6. It maps that index to a state flag and a message, and tags
 * the result with this check's group and type ordinals.
 */
package com.solrania.platform.entity.report;

public class SpecialProjectRisk {
	
	// 肥胖体质
	/**
	 * 1.肥胖体质：脂肪等级 + BMI等级 = 肥胖指数
		x<=1：正常
		1<x<=2：您的肥胖风险判断为轻度肥胖
		2<x<=4：您的肥胖风险判断为中度肥胖
		4<x：您的肥胖风险判断为重度肥胖
	 * @param user
	 * @return
	 */
	public static final DataModel obesityPhysicalConstitution(UserModel user){
		// Example: a male with body fat 27 (level 2) and BMI 28 (level 2) gives 4, so the moderate
		// band with state 1.
		int fatBig = UserModel.getFatLevel(user) + UserModel.getBMILevel(user);
		DataModel dm = new DataModel();
		dm.x = fatBig;
		// The chain covers every int, so state and message are always set; only the 0 or 1 case
		// gets state 0.
		if(fatBig <= 1){
			dm.state = 0;
			dm.message = "正常";
		}else if(1 < fatBig && fatBig <= 2){
			dm.state = 1;
			dm.message = "您的肥胖风险判断为轻度肥胖";
		}else if(2 < fatBig && fatBig <= 4){
			dm.state = 1;
			dm.message = "您的肥胖风险判断为中度肥胖";
		}else if(4 < fatBig){
			dm.state = 1;
			dm.message = "您的肥胖风险判断为重度肥胖";
		}
		dm.groupType = BigComment.specialProjectRisk.ordinal();
		dm.type = Comment.obesityPhysicalConstitution.ordinal();
		return dm;
	}

}
