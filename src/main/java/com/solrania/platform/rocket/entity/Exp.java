/*
 * Holds one level-table row: the experience needed to reach a level and the gap to the next
 * threshold.
 */
package com.solrania.platform.rocket.entity;

public class Exp {

	/**
	 * 升级所需要的经验值
	 */
	public int upLevelExp;
	
	/**
	 * 达到所需要的经验值之后升级所能获得的经验值增量
	 */
	public int upLevalAdd;
	
	public Exp(int upLevelExp,int upLevalAdd){
		this.upLevelExp = upLevelExp;
		this.upLevalAdd = upLevalAdd;
	}
}
