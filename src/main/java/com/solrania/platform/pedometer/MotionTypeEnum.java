package com.solrania.platform.pedometer;

/**
 * States of the step decider, from first start through stable output to timeout.
 */
public class MotionTypeEnum
{
	/*判决器当前状态变量定义*/
	enum StepCntStatusDef
	{
		STATUS_START, //判决器初始状态，第一次启动时使用该状态。
		STATUS_SEARCH, //判决器搜索状态，
		STATUS_NORMAL, //进入判决器步数稳定输出状态
		STATUS_TIMEOUT, //判决器计时超时，进行时间超时处理
		STATUS_TIME //进入判决器步数稳定输出后的超时状态
	}

}
