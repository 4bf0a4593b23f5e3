package com.solrania.platform.pedometer;

/*在运动识别开启状态，关闭状态之间保持数值不变*/
public class MotionTypeDef
{
	/**
	 * Filled at indices 0..9 before each block is moved into the input window.
	 */
	public int	DataNum;		//加速度数据缓存的个数
	public int[]	AccX=new int[30];		//X轴加速度数据缓存
	public int[]	AccY=new int[30];		//Y轴加速度数据缓存
	public int[]	AccZ=new int[30];		//Z轴加速度数据缓存
}
