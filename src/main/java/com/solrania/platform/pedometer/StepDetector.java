/*
 * Counts steps from accelerometer events. Each event's three axes are truncated to int and stored;
 * every eleventh event runs the stored ten through StepCntCore instead of being stored. A batch
 * slides into a 20-sample window, a running mean is updated, the axis with the largest mean
 * magnitude is smoothed with an 8-sample moving sum, and sign runs are scanned for strong positive
 * half-waves. A three-mode decision then adds found steps to StepCounter, and when it reports a
 * new step StepListener.onStep is called. All state lives in the fields below and carries across
 * batches.
 */
package com.solrania.platform.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class StepDetector implements SensorEventListener {
    public static final int SENSOR_DELAY_FASTEST = 20 * 1000;
    /**
     * DCS_GetTimeRemain reports time left while timeout is at most this value.
     */
    int MAX_TIME_OUT = 10;
    //变量定义
    private StepListener stepListener;

    /**
     * Compared with MAX_TIME_OUT; DCS_SetTimeWindow clears it and DCS_TimeAdd increments it.
     */
    private int timeout;		//计时器

    /**
     * Divisor in PRP_DataMean: 1 on the first batch, so the first mean is taken as is, then 2, so
     * each later mean is averaged with the previous one.
     */
    private int NumOfData=1; //求平均值时的除数

    private StepDateHead head=new StepDateHead();/*运动识别头部文件*/
    private StepDecisionTypeDef stStepDecision=new StepDecisionTypeDef();/*用于计步结果输出*/
    private DataAnalyseTypeDef stDataAnalyse=new DataAnalyseTypeDef();/*用于加速度的数据处理分析*/
    private AccDataInputTypeDef stAccInput=new AccDataInputTypeDef();	/*用于输入输出加速度原始数据*/
    private AccDataProcsTypeDef stAccData=new AccDataProcsTypeDef();	/*用于存放实时加速度输出指针*/
    private StepAnalyseTypeDef stStepAnalyseRecord=new StepAnalyseTypeDef();	/*用于存放计步判决输出指针*/
    private StepCntTypeDef stStepCntGlobal=new StepCntTypeDef();	/*用于存放计步器系统结构数据*/
    private MotionTypeDef stMotioData=new MotionTypeDef();	 /*在运动识别开启状态，关闭状态之间保持数值不变*/

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The int cast truncates toward zero, e.g. 9.81 becomes 9 and -0.6 becomes 0.
        accr_x=(int) event.values[0];
        accr_y=(int) event.values[1];
        accr_z=(int) event.values[2];
        calculate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private int accr_x, accr_y, accr_z;
    /**
     * Next write slot in stMotioData; reaching 10 triggers a batch.
     */
    private int index;

    public StepListener getStepListener() {
        return stepListener;
    }

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    public void calculate() {

        // Ten events fill slots 0–9. The eleventh resets index and runs the batch, and its own
        // reading is not stored.
        if(index<10){
            stMotioData.AccX[index] = accr_x;
            stMotioData.AccY[index] = accr_y;
            stMotioData.AccZ[index] = accr_z;
            ++index;}else {
            index=0;
            int i = StepCntCore();
            // Non-zero means the decision returned DCS_NEW_STEP; there is one onStep per batch,
            // however many steps were added to StepCounter.
            if (i != 0) {
                if (stepListener != null) {
                    stepListener.onStep();

                }
            }
        }
    }

    /**
     * The previous batch moves from slots 10–19 to 0–9 and the new ten samples fill 10–19. DataNum
     * stops at 2, so the first batch only fills the buffer and returns 0, and analysis starts once
     * both halves hold samples.
     */
    public int StepCntCore() {
        int result = 0;
        int k;
        for (k = 0; k < 10; k++) {
            stAccInput.AccX[k] = stAccInput.AccX[k + 10];
            stAccInput.AccY[k] = stAccInput.AccY[k + 10];
            stAccInput.AccZ[k] = stAccInput.AccZ[k + 10]; // 实现数组的移位
        }
        for (k = 0; k < 10; k++) {
            stAccInput.AccX[k+10] = stMotioData.AccX[k];
            stAccInput.AccY[k+10] = stMotioData.AccY[k];
            stAccInput.AccZ[k+10] = stMotioData.AccZ[k]; // 实现数组的移位
        }

        if (stAccInput.DataNum < 2) {
            stAccInput.DataNum++;
        }
        if (stAccInput.DataNum == 2) {
            STEPCNT_PreProcess();
            STEPCNT_DataAnalyse();
            result = STEPCNT_Decision();
        }
        return result;
    }

    /**
     * Runs one mode handler per batch. StartMode sets no Result, so on that batch the value left
     * before is returned; that is DCS_NO_STEP (0) both initially and after NormalMode's timeout.
     */
    public int STEPCNT_Decision()
    {
        if (stStepDecision.Mode == head.MODE_FIRST_START)
        {
            DCS_StartMode();
        }
        else if (stStepDecision.Mode == head.MODE_SEARCHING)
        {
            DCS_SearchMode();
        }
        else if (stStepDecision.Mode == head.MODE_NORMAL)
        {
            DCS_NormalMode();
        }

        return (stStepDecision.Result) /*stepflag*/;

    }


    public void DCS_StartMode()
    {
        DCS_SetTimeWindow();
        DAS_RecordReset();
        stStepDecision.Mode = head.MODE_SEARCHING;
    }

    /**
     * With time left, a batch ending in NewStep banks its steps and switches to normal mode;
     * because MAX_SEARCH_STEPS is 0, any StepTemp passes. Without time left, the pending steps are
     * discarded.
     */
    public void DCS_SearchMode()
    {

        if (DCS_GetTimeRemain() == true)//判断是否有计时剩余
        {
            if (stStepAnalyseRecord.NewStep == 1) /*新步伐到达标志位为
			真*/
            {
                DCS_SetTimeWindow();

                if (stStepAnalyseRecord.StepTemp >= head.MAX_SEARCH_STEPS)
                {
                    stStepCntGlobal.StepCounter +=
                            stStepAnalyseRecord.StepTemp;

                    DAS_RecordReset();

                    stStepDecision.Mode = head.MODE_NORMAL;
                    /*切换到正常运行模式*/

                    stStepDecision.Result = head.DCS_NEW_STEP;
                }
            }
            else
            {
                stStepDecision.Result = head.DCS_NO_STEP;
            }
        }
        else
        {
            DCS_SetTimeWindow(); /*重设计时器*/
            DAS_RecordReset();
            stStepDecision.Result = head.DCS_NO_STEP;
        }
    }


    /**
     * Banks StepTemp on each batch flagged NewStep. Once the window has expired, pending steps are
     * dropped and the mode returns to first-start, which the next batch turns back into searching.
     */
    public void DCS_NormalMode()
    {

        if (DCS_GetTimeRemain() == true)
        {
            if (stStepAnalyseRecord.NewStep == 1) //上一次采集到一个新步伐
            {
                DCS_SetTimeWindow();

                stStepCntGlobal.StepCounter += stStepAnalyseRecord.StepTemp;/*记录步伐*/

                DAS_RecordReset();
                stStepDecision.Result = head.DCS_NEW_STEP; /*输出结果*/
            }
            else
            {
                stStepDecision.Result = head.DCS_NO_STEP;
            }
        }

        else
        {
            DCS_SetTimeWindow();
            DAS_RecordReset();

            stStepDecision.Mode = head.MODE_FIRST_START;/*切换到第一次运行模式*/
            stStepDecision.Result = head.DCS_NO_STEP;
        }
    }

    /**
     * Clears pending steps; it runs after steps are banked and when a window expires, so unbanked
     * steps are lost then.
     */
    public void DAS_RecordReset()
    {

        stStepAnalyseRecord.StepTemp = 0;
        stStepAnalyseRecord.NewStep = 0;
    }
    public void DCS_SetTimeWindow()	{
        timeout = 0; /*cleared timeout*/
    }

    public  void DCS_TimeAdd(){
        timeout++;
    }

    /**
     * With MAX_TIME_OUT 10, a timeout of 10 still passes and 11 fails.
     */
    public boolean DCS_GetTimeRemain() {
        if(timeout > MAX_TIME_OUT)
            return false;
        else
            return true;
    }

    /*
### 	数据处理分析结构体变量
DataAnalyse=DataAnalyse

### 	数据处理分析内部变量
DataAnalyse.k	0			遍历的指针
DataAnalyse.length	0			负半轴区间长度，正半轴区间长度
DataAnalyse.sum	0			正半轴区间值得和
DataAnalyse.SystemStatus	0			当前半轴(正，负)
DataAnalyse.result	0			完成一组数据的遍历标志位，当一组数据遍历完毕清数据缓存
*/

    public void STEPCNT_DataAnalyse()
    {
        // k restarts each batch, but SystemStatus, length and sum carry over, so a half-wave that
        // spans two batches continues instead of restarting.
        stDataAnalyse.k = 0;

        // Only the first analysed batch picks a starting half from the sign of the first filtered
        // value; zero counts as negative.
        if (stDataAnalyse.SystemStatus == 0)	//初始化条件
        {
            if (stAccData.AccFilter[0] > 0)
            {
                stDataAnalyse.SystemStatus	= 2;	//正半轴
            }
            else
            {
                stDataAnalyse.SystemStatus = 1;	//负半轴
            }
        }

        // A run ends either at the batch end (result 1: stop and wait for the next batch) or at a
        // sign change, which flips the status and lets DAS_Decision judge the completed run.
        while ( stDataAnalyse.k<10 )
        {
            if (stDataAnalyse.SystemStatus == 1)	//负半轴
            {
                stDataAnalyse.result = DAS_CaculateA();
                if (stDataAnalyse.result == 1)	//中断运行
                {
                    break;
                }
                else
                {
                    stDataAnalyse.SystemStatus	= 2; //更改为正半轴
                }
            }
            else if (stDataAnalyse.SystemStatus == 2) //正半轴
            {
                stDataAnalyse.result = DAS_CaculateB();

                if (stDataAnalyse.result == 1) //中断运行
                {
                    break;
                }
                else
                {
                    stDataAnalyse.SystemStatus	= 1; //更改为负半轴
                }
            }
            DAS_Decision();
        }
    }


    /**
     * Each valid run adds one to StepTemp and sets NewStep; any other completed run clears NewStep
     * without touching StepTemp, so NewStep reflects the latest completed run.
     */
    public void DAS_Decision()
    {
        if (stStepAnalyseRecord.StepValid == 1) //若为可信步伐
        {
            stStepAnalyseRecord.StepValid = 0;
            stStepAnalyseRecord.StepTemp++; //计步器自增1
            stStepAnalyseRecord.NewStep = 1; //有新步伐出现标志位置1
        }
        else
        {
            stStepAnalyseRecord.NewStep = 0; /*无新步伐出现*/

        }
    }

    public int DAS_CaculateA()
    {
        int result = 0;

/*负半轴数据预处理*/
        while ((stAccData.AccFilter[stDataAnalyse.k] <= 0)
                && (stDataAnalyse.k < 10) && (stDataAnalyse.length < 200))
        {
            stDataAnalyse.length++;
            stDataAnalyse.k++;
        }

        // The 200 cap bounds a run to 20 batches of ten; reaching it clears the length and ends
        // the run.
        if (stDataAnalyse.length == 200 )
        {
            stDataAnalyse.length = 0;
        }
        else
        {
            if (stDataAnalyse.k == 10)
            {
                result = 1; //退出进行下一个读数比较
            }
            else
            {
                stDataAnalyse.length = 0;
            }
        }
        return result;
    }

    public  int DAS_CaculateB()
    {
        int result = 0;

/*正半轴数据预处理*/
        while ((stAccData.AccFilter[stDataAnalyse.k] >= 0)
                && (stDataAnalyse.k < 10)
                && (stDataAnalyse.length < 200))
        {
            stDataAnalyse.sum += stAccData.AccFilter[stDataAnalyse.k];
            stDataAnalyse.length++;
            stDataAnalyse.k++;
        }
        if (stDataAnalyse.length == 200) {
            stStepAnalyseRecord.StepValid = 0;
            stDataAnalyse.length = 0;
        }
        else
        {
            if (stDataAnalyse.k == 10)
            {
                result = 1; //退出进行下一个读数比较
            }
            else
            {
                // A positive run of 1–50 samples is a step if sum*20/length reaches 235 (integer
                // division): sum 60 over 5 samples gives 240, valid; sum 50 gives 200, rejected.
                if ((stDataAnalyse.length <= 50) && (stDataAnalyse.length >= 1))
                {
                    stDataAnalyse.sum *= 20;
                    stDataAnalyse.sum /= stDataAnalyse.length;
                    if (stDataAnalyse.sum >= 235) {
                        stStepAnalyseRecord.StepValid = 1;
                    } else {
                        stStepAnalyseRecord.StepValid = 0;
                    }
                }
                else
                {
                    stStepAnalyseRecord.StepValid = 0;
                } //以上判断是否为人走路的步伐
                stDataAnalyse.sum = 0;
                stDataAnalyse.length = 0;
            }
        }
        return result;
    }


    /**
     * Order matters: the axis is chosen from the updated means, and the mean is subtracted only
     * after the 8-sample sums exist.
     */
    public void STEPCNT_PreProcess()
    {
        PRP_DataMean();
        PRP_AxisChoose();
        PRP_PassFilter();
        PRP_DataConv();
    }


    /*消除数据中的直流分量*/
    public void PRP_DataMean()
    {
        int k = 0;
        int tempx=0,tempy=0,tempz=0;

        // Only the new batch (slots 10–19) is averaged. Scaling by 8 matches the 8-sample sums
        // from PRP_PassFilter. For X averaging 9 and then 10: first 72/1 = 72, then (72+80)/2 =
        // 76.
        for (k = 10; k < 20; k++)
        {
            tempx += stAccInput.AccX[k];
            tempy +=stAccInput.AccY[k];
            tempz += stAccInput.AccZ[k];
        }
        tempx /= 10;  /*求平均值*/
        tempy /= 10;  /*求平均值*/
        tempz /= 10;  /*求平均值*/

        stAccData.AccAverX +=tempx * 8;
        stAccData.AccAverY +=tempy * 8;
        stAccData.AccAverZ +=tempz * 8;

        stAccData.AccAverX /= NumOfData;
        stAccData.AccAverY /= NumOfData;
        stAccData.AccAverZ /= NumOfData;

        NumOfData=2;

    }

    /*取用能量最大轴上的数据*/
    public void PRP_AxisChoose() {
        // Absolute means are compared, and pData points at the raw input array with the largest;
        // array assignment shares the array. Ties keep the earlier axis, e.g. |X| equal to |Y|
        // keeps X.
        int tempx = stAccData.AccAverX;
        int tempy = stAccData.AccAverY;
        int tempz = stAccData.AccAverZ;

        if (tempx < 0)
            tempx = 0 - tempx;
        if (tempy < 0)
            tempy = 0 - tempy;
        if (tempz < 0)
            tempz = 0 - tempz;

        stAccData.pData = stAccInput.AccX;		//将AccDataInputTypeDef.AccX的元素值赋值给AccDataProcsTypeDef.pData
        stAccData.AccAver = stAccData.AccAverX;

        if(tempx < tempy)
        {
            stAccData.pData = stAccInput.AccY;	//将AccDataInputTypeDef.AccY的元素值赋值给AccDataProcsTypeDef.pData
            stAccData.AccAver = stAccData.AccAverY;
            if (tempy < tempz)
            {
                stAccData.pData = stAccInput.AccZ;	//将AccDataInputTypeDef.AccZ的元素值赋值给AccDataProcsTypeDef.pData
                stAccData.AccAver = stAccData.AccAverZ;
            }
        }
        else if (tempx < tempz)
        {
            stAccData.pData = stAccInput.AccZ;	//将AccDataInputTypeDef.AccZ的元素值赋值给AccDataProcsTypeDef.pData
            stAccData.AccAver = stAccData.AccAverZ;
        }

    }

    /*对数据进行滤波处理*/
    public  void PRP_PassFilter() {
        int i, j;	      //i，j循环变量声明
        int k;	      //k循环变量声明
        int temp = 0;

        // AccFilter[i] becomes the sum of pData[i..i+7], so the ten outputs cover slots 0–16 of
        // the window.
        for (k = 0; k < 8; k++) {
            temp += stAccData.pData[k];  //对8次求得的数据进行求和操作
        }

        stAccData.AccFilter[0] = temp;  /*8个数据求和，即做低通变换*/

        // 滑动窗口：加入新数据，减去移出窗口的旧数据
        for(i =1,j=0; i < 10;i++,j++) {
            stAccData.AccFilter[i] = stAccData.AccFilter[i - 1] + (stAccData.pData[j+8] - stAccData.pData[j]);
        }
    }

    /*对数据组做几个特征变换*/
    public   void PRP_DataConv() {
        int k;  //k循环变量声明

        // With a negative mean the difference is negated, so in both branches a positive value
        // means the sum's magnitude exceeds the mean's: mean -80 with sum -100 gives 20, as does
        // mean 80 with sum 100.
        if (stAccData.AccAver < 0)
        {
            for (k = 0; k < 10; k++)
            {
                stAccData.AccFilter[k] = stAccData.AccAver - stAccData.AccFilter[k];
            }
        }
        else
        {
            for (k = 0; k < 10; k++) {
                stAccData.AccFilter[k] = stAccData.AccFilter[k] - stAccData.AccAver;
            }
        }
    }
}
