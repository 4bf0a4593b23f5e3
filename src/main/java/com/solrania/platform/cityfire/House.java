/*
 * Models one house and the flame that can burn on it. HouseInit sets the image and rectangle from
 * an index, and flameInit prepares three sizes of a five-frame flame strip. HouseOnDeal runs a
 * per-tick state machine: a burning house grows its flame every 120 ticks and loses hp every 40,
 * switching to its burned image at zero. Bullet lowers flamehp from outside and calls
 * setFlameLevel.
 */
package com.solrania.platform.cityfire;

import android.graphics.Bitmap;

public class House {
	
	public static final int HOUSE_NML = 0x21;
	public static final int HOUSE_BMG = 0x22;
	public static final int HOUSE_DIE = 0x23;
	
	final int damageInterval = 40;
	final int flameColInterval = 12;
	
	final int level1score = 100;
	final int level2score = 200;
	final int level3score = 300;
	final int levelCountInterval = 120;
	
	CitySurfaceView csv;
	/**
	 * Stays 0 until flameInit sets HOUSE_NML; 0 matches no case, so HouseOnDeal and LampOnDraw do
	 * nothing before then.
	 */
	int houseState;
	Bitmap house, lamp;
	Bitmap house_normal, house_burned;
	String houseAddress = "", houseBurnedAddress = "";
	String lampAddress = "";
	float houseX,houseY;
	float houseW,houseH;
	int  damageCount;
	int househp;
	
	int  points;
	
	Bitmap flame;
	Bitmap flameSmall, flameCentre, flameBig;
	int flamehp;
	int  flamelevel;
	int  flamepower;
	float flameX,flameY;
	float flameW,flameH;
	int  flameCol;						 
	int  flameColCount;
	int  levelCount;
	
	public House(CitySurfaceView csv,int houseIndex){
		this.csv = csv;
		HouseInit(houseIndex);
	}
	
	/**
	 * 房屋初始化
	 * @param houseIndex(索引)
	 */
	public void HouseInit(int houseIndex){
		// Indices 0 to 7 fix the layout; 3, 5 and 7 set no lamp path, so lampAddress stays empty
		// and no lamp bitmap is loaded.
		switch(houseIndex){
		
			case 0:houseAddress="/assets/house/house_1.png";
			houseBurnedAddress="/assets/house/house_burned_1.png";
			lampAddress="/assets/house/house_lamp_1.png";
			houseW = 156*csv.dp;
			houseH = 149*csv.dp;
			houseX = 173*csv.dp;
			houseY = 0*csv.dp;
			break;
			
			case 1:houseAddress="/assets/house/house_2.png";
			houseBurnedAddress="/assets/house/house_burned_2.png";
			lampAddress="/assets/house/house_lamp_2.png";
			houseW = 108*csv.dp;
			houseH = 76*csv.dp;
			houseX = 70*csv.dp;
			houseY = 66*csv.dp;
			break;
			
			case 2:houseAddress="/assets/house/house_3.png";
			houseBurnedAddress="/assets/house/house_burned_3.png";
			lampAddress="/assets/house/house_lamp_3.png";
			houseW = 108*csv.dp;
			houseH = 73*csv.dp;
			houseX = 198*csv.dp;
			houseY = 140*csv.dp;
			break;
			
			case 3:houseAddress="/assets/house/house_4.png";
			houseBurnedAddress="/assets/house/house_burned_4.png";
			houseW = 92.33f*csv.dp;
			houseH = 75.33f*csv.dp;
			houseX = 31.3f*csv.dp;
			houseY = 177.3f*csv.dp;
			break;
			
			case 4:houseAddress="/assets/house/house_5.png";
			houseBurnedAddress="/assets/house/house_burned_5.png";
			lampAddress="/assets/house/house_lamp_5.png";
			houseW = 129.33f*csv.dp;
			houseH = 114*csv.dp;
			houseX = 63.3f*csv.dp;
			houseY = 244.3f*csv.dp;
			break;
			
			case 5:houseAddress="/assets/house/house_6.png";
			houseBurnedAddress="/assets/house/house_burned_6.png";
			houseW = 109.33f*csv.dp;
			houseH = 95.66f*csv.dp;
			houseX = 237*csv.dp;
			houseY = 282*csv.dp;
			break;
			
			case 6:houseAddress="/assets/house/house_7.png";
			houseBurnedAddress="/assets/house/house_burned_7.png";
			lampAddress="/assets/house/house_lamp_7.png";
			houseW = 116.6f*csv.dp;
			houseH = 107.6f*csv.dp;
			houseX = 36*csv.dp;
			houseY = 379.33f*csv.dp;
			break;
			
			case 7:houseAddress="/assets/house/house_8.png";
			houseBurnedAddress="/assets/house/house_burned_8.png";
			houseW = 91.33f*csv.dp;
			houseH = 86*csv.dp;
			houseX = 250*csv.dp;
			houseY = 439.33f*csv.dp;
			break;			
		}
		
		if(!lampAddress.equals("")){
			lamp = csv.iu.getBitmap(lampAddress);
			lamp = csv.iu.zoomBitmap(lamp, houseW, houseH);
		}		
		
		house_normal=csv.iu.getBitmap(houseAddress);
		house_normal = csv.iu.zoomBitmap(house_normal, houseW, houseH);
		house_burned=csv.iu.getBitmap(houseBurnedAddress);	
		house_burned = csv.iu.zoomBitmap(house_burned, houseW, houseH);
		
		house = house_normal;	
	}
	
	/**
	 * 火苗初始化
	 */
	public void flameInit(){
		flame = csv.iu.getBitmap("/assets/flame/flame.png");
		// Each of the strip's five frames is 0.8 of its height wide; the small, centre and big
		// strips are 40, 50 and 60 times csv.dp tall.
		flameSmall = csv.iu.zoomBitmap(flame, 40*csv.dp*0.8f*5, 40*csv.dp);
		flameCentre = csv.iu.zoomBitmap(flame, 50*csv.dp*0.8f*5, 50*csv.dp);
		flameBig = csv.iu.zoomBitmap(flame, 60*csv.dp*0.8f*5, 60*csv.dp);
		setFlameLevel(1);
		houseState = HOUSE_NML;
	}
	/**
	 * Resets the level timer and gives the flame its level's full hp and damage (1: 100/20, 2:
	 * 200/30, 3: 300/50); the flame stays off-screen until HouseOnDeal places it again.
	 */
	public void setFlameLevel(int Level){
		levelCount = 0;
		flamelevel = Level;
		switch(flamelevel){
		case 1:
			flame = flameSmall;
			flamehp = 100;
			flamepower = 20;
			break;
			
		case 2:
			flame = flameCentre;
			flamehp = 200;
			flamepower = 30;
			break;
			
		case 3:
			flame = flameBig;
			flamehp = 300;
			flamepower = 50;
			break;
		}
		flameW = flame.getWidth()/5;
		flameH = flame.getHeight();
		flameX = -1000;
		flameY = -1000;
	}
	
	/**
	 * 房屋逻辑
	 */
	public void HouseOnDeal(){
		
		switch(houseState){
		
			case HOUSE_NML:
				// Refilled each tick while normal, so a house lit again after its flame is put out
				// starts over at 120.
				househp = 120;
				break;
		
			case HOUSE_BMG:			
				// Centres the flame horizontally, with two thirds of its height above the house's
				// vertical middle.
				flameX = houseX + houseW/2 - flameW/2;
				flameY = houseY + houseH/2 - flameH/3*2;
				
				// Steps frames 0 to 4 every 12 ticks; from frame 4 it goes back to 0 on the next
				// tick, and flameColCount is never reset.
				if(flameCol < 4){
					flameColCount++;
					if(flameColCount % flameColInterval == 0){
						flameCol++;
					}
				}
				else{
					flameCol = 0;
				}
				
				// Grows to level 3 at most; since setFlameLevel zeroes levelCount, a flame knocked
				// down by a bullet needs another 120 ticks to grow.
				if(flamelevel < 3){
					levelCount++;
					if(levelCount % levelCountInterval == 0){
						flamelevel++;
						setFlameLevel(flamelevel);
					}
				}
				
				// At level 3 the house loses 50 hp per 40 ticks, so 120 hp goes 70, 20, then -30.
				damageCount++;
				if(damageCount % damageInterval == 0){
					househp -=flamepower;
				}
				// Counted once, because the state leaves HOUSE_BMG right away; each burned house
				// costs 100 points.
				if(househp<=0){			
					csv.houseBurnedNumber++;
					csv.gameScore -= 100;
					houseState = HOUSE_DIE;
				}
				break;
		
			case HOUSE_DIE:		
				house = house_burned;
				flameX = -1000;
				flameY = -1000;
				break;
		}
	}

	/**
	 * 房屋绘图
	 */
	public void HouseOnDraw(){
		csv.canvas.drawBitmap(house, houseX, houseY, csv.paint);
	}
	
	public void LampOnDraw(){
		switch(houseState){
		case HOUSE_NML:
		case HOUSE_BMG:
			if(!lampAddress.equals("")){
				csv.canvas.drawBitmap(lamp, houseX, houseY, csv.paint);
			}
			break;
		}
	}
	/**
	 * 火苗绘图
	 */
	public void FlameOnDraw(){
		switch(houseState){
		
			case HOUSE_BMG:					
				int FrameW = (int)flameW;
				int FrameH = (int)flameH;
				int col = 5;
				// flameCol never exceeds 4, so y is always 0 and x shifts the strip by whole
				// frames.
				int x = flameCol%col*FrameW;
				int y = flameCol/col*FrameH;								
				csv.canvas.save();
				csv.canvas.clipRect(flameX, flameY, flameX+flameW, flameY+flameH);			
				csv.canvas.drawBitmap(flame, flameX-x, flameY-y, csv.paint);
				csv.canvas.restore();						
				break;				
		}
	}
}
