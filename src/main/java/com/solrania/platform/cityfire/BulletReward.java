/*
 * Pairs a bullet's index with the globalCount tick at which it put out a flame.
 */
package com.solrania.platform.cityfire;

/**
 * 子弹摧毁房屋奖励
 *
 */
public class BulletReward {
	
	int bulletIndex;
	int bulletTame;
	
}
