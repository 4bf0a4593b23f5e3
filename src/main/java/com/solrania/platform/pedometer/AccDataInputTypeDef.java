/*
 * Raw three-axis acceleration buffers for StepDetector; slots 0–19 hold the previous and current
 * ten-sample batches, and DataNum counts batches up to 2.
 */
package com.solrania.platform.pedometer;

public class AccDataInputTypeDef
{
	public int	DataNum;		//加速度数据缓存的个数
	public int[]	AccX=new int[30];		//X轴加速度数据缓存
	public int[]	AccY=new int[30];		//Y轴加速度数据缓存
	public int[]	AccZ=new int[30];		//Z轴加速度数据缓存
}
