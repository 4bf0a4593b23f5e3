/*
 * Running step data; StepDetector adds each confirmed batch's StepTemp to StepCounter.
 */
package com.solrania.platform.pedometer;

public class StepCntTypeDef
{
	public int	ThreshHold;	//加速度波动将可信与不可信的分割值
	public int	TimeWindow;	//步伐可信之间的最长时间分隔
	public int	StepCounter;	//累计步数
}
