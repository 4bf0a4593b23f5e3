package com.solrania.platform.pedometer;

public class StepDateHead
{
	public int	STEP_ACC_BUF_READY = 2;	//新步伐缓存标志位

	/**
	 * These mode numbers are the values stored in StepDecisionTypeDef.Mode.
	 */
	public int	MODE_FIRST_START = 0;	//第一次开启动态系统预处理标志位
	public int	MODE_SEARCHING = 1;	//步伐搜索模式切换标志位
	public int	MODE_NORMAL = 2;	//步伐正常模式切换标志位
	public int	DCS_NEW_STEP = 1;	//有新步伐正常输出标志位
	public int	DCS_NO_STEP = 0;	//无步伐正常输出标志位
	public int	intSTATIC_THRESH = 1600;	//静止动作阙值
	/**
	 * With 0, the first new step found in search mode switches to normal mode.
	 */
	public int	MAX_SEARCH_STEPS = 0;	//搜索最大步伐数
}
