/*
 * Decision state for StepDetector: Mode cycles first-start, searching, normal, and Result is what
 * StepCntCore returns.
 */
package com.solrania.platform.pedometer;

public class StepDecisionTypeDef
{
	public int	Result;	//计步结果
	public int	Mode;	//工作模式，存放不同工作模式的编号
}
