package com.solrania.platform.pedometer;

public class DataAnalyseTypeDef
{
	public int  k;		//遍历的指针
	public int  length;	//负半轴区间长度，正半轴区间长度
	public int  sum;	//正半轴区间值得和
	/**
	 * 0 = not yet set, 1 = negative half-wave, 2 = positive half-wave.
	 */
	public int  SystemStatus;	//当前半轴(正，负)
	public int  result;	//完成一组数据的遍历标志位，当一组数据遍历完毕清数据缓存
}
