/*
 * Step flags that DAS_CaculateB and DAS_Decision set, which the decision modes in StepDetector
 * then read and clear.
 */
package com.solrania.platform.pedometer;

public class StepAnalyseTypeDef
{
	public int	NewStep;	//步伐检测标志位
	public int	StepTemp;	//计步结果暂存单元
	public int	StepValid;	//是否是有效步伐标志位
}
