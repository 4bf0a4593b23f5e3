/*
 * Draws the rocket's flame from a three-column sprite sheet, clipping to one cell so only the
 * current frame shows. Engine and assistor sheets are picked by equipment level and drawn at the
 * same origin, assistor over engine. Position is copied from msv.rocket in initParam, so the
 * rocket must exist first. logic steps the frame back and forth each tick, and resetBitmap
 * recycles the sheets.
 */
package com.solrania.platform.rocket.entity;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.solrania.platform.rocket.activity.RocketSurfaceView;

/**
 * 火焰
 * 
 * 
 */
public class Fire {
	private RocketSurfaceView msv;
	private Resources resources;

	private Bitmap assistorFire; // 助推器
	private Bitmap engineFire; // 发动机
	
	private float zFireW; //装备火焰图片宽度
	private float zFireH; //装备火焰图片高度
	private float fireW; //火焰当前显示图片宽
	
	private float fireY; //火焰y坐标
	private float rocketX;
	private float rocketY;
	
	private int state;
	private int flameCol;
	private final int flameColInterval = 4; //火苗图片切换间隔
	private int flameColCount; //火苗图片切换计数器
	private int imageCount = 3; //火苗动画帧数
	
	public Fire(RocketSurfaceView msv) {
		this.msv = msv;
		resources = msv.getResources();
		init();
	}

	private void init(){
		
		zFireW = 190 * msv.dp;
		// Both sheets are scaled to 190dp by a third of 346dp; fireW is one third of that width,
		// the width of one frame.
		zFireH = (346f / 3f) * msv.dp;
		
		fireW = zFireW/imageCount;
		
		initParam();
		getFireBitmap();
	}
	
	public void initParam(){
		state = 0;
		flameCol = 0;
		rocketX = msv.rocket.rocketX ;
		rocketY = msv.rocket.moveAgainY;
		// The flame sits 120dp below the rocket's second-stage stop, not its current Y.
		fireY =  rocketY + 120 * msv.dp ;
	}
	
	public void draw(){
		int FrameW = (int)fireW;
		int FrameH = (int)zFireH;
		
		// Column offset of the frame; with flameCol below imageCount, y stays 0.
		int x = (flameCol%imageCount)*FrameW;
		int y = (flameCol/imageCount)*FrameH;
		
		msv.canvas.save(); //保存画布快照1
		msv.canvas.clipRect(rocketX, fireY, rocketX+fireW, fireY+zFireH); //cell区裁断,这样就不需要理会后面特效等图片的destRect设置(减少cell图片自带的空白导致的美术偏移)
		if (engineFire != null){
			// Shifting the sheet left by x puts the chosen column inside the clip rectangle.
			msv.canvas.drawBitmap(engineFire, rocketX - x, fireY- y, msv.paint);
		}
		
		if(assistorFire != null){
			msv.canvas.drawBitmap(assistorFire, rocketX - x, fireY- y, msv.paint);
		}
		msv.canvas.restore(); //恢复快照1
		
	}
	
	public void logic(){
		
		// State 0 climbs frames and state 1 descends; the counter moves one per tick and the frame
		// changes on multiples of 4. Trace: count 4 gives frame 1 and 8 gives frame 2. State 1
		// then counts back to 4 for frame 1 and to 0 for frame 0, so the count swings between 0
		// and 8.
		switch (state) {
		case 0:
			if(flameCol < imageCount-1){
				if((++flameColCount) % flameColInterval == 0) 
					flameCol ++;
			}else{
				flameCol = imageCount-1;
				state = 1;
			}
			break;
		case 1:
			if(flameCol > 0){
				if((--flameColCount) % flameColInterval == 0)
					flameCol --;
			}else{
				flameCol = 0;
				state = 0;
			}
			break;
		}
	}
	
	//根据等级加载不同的火焰图片
	private void getFireBitmap(){
		// Levels 0 to 4 and any unlisted level share one sheet, 5 and 6 share another, and 7 and 8
		// have their own; the assistor switch below maps the same way.
		String ENGINE_FIRE_ONE="";
		int engineLevel = msv.rocket.engine.level;
		//发动机火焰
		switch(engineLevel){
		case 0:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_0_4.png";
			break;
		case 1:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_0_4.png";
			break;
		case 2:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_0_4.png";
			break;
		case 3:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_0_4.png";
			break;
		case 4:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_0_4.png";
			break;
		case 5:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_5_6.png";
			break;
		case 6:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_5_6.png";
			break;
		case 7:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_7.png";
			break;
		case 8:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_8.png";
			break;
		default:
			ENGINE_FIRE_ONE = "/assets/rocket/rocket_fire_engine_0_4.png";
			break;
		}
		getEngineFire(ENGINE_FIRE_ONE);
		
		String ASSISTOE_FIRE_ONE="";
		int assistorLevel  = msv.rocket.assistor.level;
		//助推器火焰
		switch(assistorLevel){
		case 0:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_0_4.png";
			break;
		case 1:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_0_4.png";
			break;
		case 2:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_0_4.png";
			break;
		case 3:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_0_4.png";
			break;
		case 4:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_0_4.png";
			break;
		case 5:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_5_6.png";
			break;
		case 6:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_5_6.png";
			break;
		case 7:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_7.png";
			break;
		case 8:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_8.png";
			break;
		default:
			ASSISTOE_FIRE_ONE = "/assets/rocket/rocket_fire_assistor_0_4.png";
			break;
		}
		getAssistorFire(ASSISTOE_FIRE_ONE);
	}
		
	private void getEngineFire(String fengAssetFile){
		// Loads only when the field is null, so an already loaded sheet is kept.
		if (engineFire == null) {
			engineFire = msv.imageUtil.getBitmap(fengAssetFile);
			engineFire = msv.imageUtil.zoomBitmap(engineFire, zFireW, zFireH);
		}
	}
	
	
	private void getAssistorFire(String fengAssetFile){
		if (assistorFire == null) {
			assistorFire = msv.imageUtil.getBitmap(fengAssetFile);
			assistorFire = msv.imageUtil.zoomBitmap(assistorFire, zFireW, zFireH);
		}
	}
	
	/**
	 * After recycling, the fields are nulled so draw skips them.
	 */
	public void resetBitmap(){
		if (assistorFire != null){
			assistorFire.recycle();
			assistorFire = null;
		}
		
		if (engineFire != null){
			engineFire.recycle();
			engineFire = null;
		}
	}
}
