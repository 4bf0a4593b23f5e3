/*
 * Assembles the rocket from the player's saved part levels and animates its two-stage rise. The
 * constructor loads RocketEntity for the current user, builds five parts, sums their startPower
 * and hands them to RocketManager for drawing. reset must run before rocketLogic to place it.
 * state is switched from MOVE to MOVEAGAIN from outside, and each stage reports its finish once
 * per reset.
 */
package com.solrania.platform.rocket.entity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.solrania.platform.rocket.activity.RocketSurfaceView;
import com.solrania.platform.rocket.entity.rocketitem.Accelerator;
import com.solrania.platform.rocket.entity.rocketitem.Assistor;
import com.solrania.platform.rocket.entity.rocketitem.Control;
import com.solrania.platform.rocket.entity.rocketitem.Cowling;
import com.solrania.platform.rocket.entity.rocketitem.Engine;
import com.solrania.platform.rocket.entity.rocketitem.RocketEquip;

import java.util.ArrayList;
import java.util.List;

/**
 * 航天飞机类
 * 
 * 
 */
public class Rocket {

	public static final int MOVE = 0;
	public static final int MOVEAGAIN = 1;

	private RocketManager manager; //火箭管理类
	public RocketEntity rocketEntity;
	private List<RocketEquip> equips;
	private Cowling cowling; //外壳
	private Control control; //驾控仓
	private Accelerator accelerator; //加速器
	public Engine engine; //发动机
	public Assistor assistor; //助推器
	public int totalPower; // 火箭总动力(火力)
	
	public int state;
	/**
	 * Ticks spent at a stage's stop; the listener is called only when it equals 1.
	 */
	private int upCount; //第一段上升完成标志
	private int upAganiCount; //第二段上升完成标志

	private Bitmap rocketBitmap; //火箭BMP
	public float rocketX; //X坐标
	public float rocketY; //Y坐标
	
	public float moveY; //第一次上升Y坐标
	public float moveAgainY; //第二次上升Y坐标
	
	private RocketSurfaceView msv;
	private Resources resources;
	
	public Rocket (RocketSurfaceView msv){
		this.msv = msv;
		resources = msv.getResources();
		manager = new RocketManager();
		this.rocketEntity = new RocketEntity();
		rocketEntity.getRocketData(msv.getContext(), msv.user.uid);
		equips = new ArrayList<RocketEquip>();
		setRocket(msv.getContext());
	}
	
	//初始化火箭参数
	public void reset(){
		upCount = 0;
		upAganiCount =0;
		state = 0;
		// Centered using the cowling width, starting with its top at the bottom edge of the
		// screen.
		rocketX = ( msv.Screen_w - cowling.getWitdh(false) ) / 2;
		rocketY = msv.Screen_h;
		// The first stop is 190dp above the bottom, the second 100dp higher.
		moveY =  msv.Screen_h - 190 * msv.dp;
		moveAgainY = moveY - 100 * msv.dp;
	}
	
	//根据玩家当前装备等级加载对应的火箭
	private void setRocket(Context context) {
		//设置外壳
		cowling = new Cowling(context, rocketEntity.cowling);
		//设置控制仓
		control = new Control(context, rocketEntity.control);
		//设置加速器
		accelerator = new Accelerator(context, rocketEntity.accelerator);
		//设置发动机
		engine = new Engine(context, rocketEntity.engine);
		//设置助推器
		assistor = new Assistor(context, rocketEntity.assistor);
		
		// All five parts go into equips for the power sum.
		equips.add(cowling);
		equips.add(control);
		equips.add(accelerator);
		equips.add(engine);
		equips.add(assistor);

		//计算火箭总火力
		totalPower = rocketEntity.getTotalPower(equips);
		
		manager.updateAll(msv.bitmapUtil,false,cowling,control,accelerator,engine,assistor);
	}
	//绘制自身
	public void rocketDraw(){
		manager.drawByGame(rocketX, rocketY, msv.canvas,msv.paint);
	}
	
	//分阶段处理上升
	public void rocketLogic(){
		switch(state){
		case MOVE:
			// Rises 15dp per tick and snaps to moveY: Screen_h 1920 and dp 3 give moveY 1350 and
			// 45 per tick, so 13 ticks with the last overshoot clamped.
			if (rocketY > moveY){
				rocketY -= (15 * msv.dp);
			}else{
				rocketY = moveY;
				upCount++;
				if(msv.upListener!=null&&upCount==1){
					msv.upListener.rocketUpFinish();
				}
			}
			break;
		case MOVEAGAIN:
			if (rocketY > moveAgainY){
				// The second stage rises faster, 20dp per tick.
				rocketY -= (20 * msv.dp);
			}else{
				rocketY = moveAgainY;
				upAganiCount++;
				if(msv.upListener != null && upAganiCount == 1){
					msv.upListener.rocketUpAgainFinish();
				}
			}
			break;
		}
	}
	
	//根据当前玩家敲击数和火力值,计算距离
	public int getDistance(){
		// Power 50 with 30 taps gives 1500.
		int distance = (int)(totalPower * msv.touchCount);
		return distance;
	}
	
	public void resetRocket(){
		manager.reset();
	}
}
