package com.solrania.platform.pedometer;

public class AccDataProcsTypeDef
{
	public int	AccAver;	//某个轴的加速度均值(选取的轴均值)
	public int	AccAverX;	//X轴数据均值
	public int	AccAverY;	//Y轴数据均值
	public int	AccAverZ;	//Z轴数据均值
	/**
	 * Points at one of the input axis arrays itself, not a copy.
	 */
	public int[]	pData;		//能量最大轴数据指针
	/**
	 * StepDetector fills and reads only indices 0..9.
	 */
	public int[]	AccFilter=new int[20];		//滤波后的加速度数据缓存[10]
}
