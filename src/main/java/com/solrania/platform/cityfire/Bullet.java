/*
 * Runs one shot through four states: BulletReInit launches it from the bottom centre, BulletOnDeal
 * moves it up each tick, plays its explosion, and on the last frame damages the first overlapping
 * flame, and BulletOnDraw renders the current phase. Putting out a flame may give a bonus through
 * the shared csv.reward list.
 */
package com.solrania.platform.cityfire;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;

public class Bullet {
	
	/**
	 * States advance BULLET_MOVE, BULLET_DIE, BOM_ACTION, then BOM_DIE, which stays idle until
	 * BulletReInit fires again.
	 */
	public static final int BULLET_MOVE = 0x88;
	public static final int BULLET_DIE = 0x89;
	
	public static final int BOM_ACTION = 0x66;
	public static final int BOM_DIE = 0x67;
	CitySurfaceView csv;
	
	/**
	 * Damage taken from a flame's flamehp per explosion; 100 drops a flame exactly one level.
	 */
	int 	power = 100;
	boolean boolBlanker = true;

	int 	bulletIndex;
	Bitmap 	bullet;
	float 	bulletW,bulletH;
	float 	bulletX,bulletY;
	
	int 	bulletSpeed;
	float 	distance;
	float 	angle;
	int 	BulletState;
	
	int 	bomCol;
	Bitmap 	bom;
	float 	bomW,bomH;
	float 	bomX,bomY;
	
	int 	bulletTame;
	
	public Bullet(CitySurfaceView csv){
		this.csv = csv;
		BulletInit();
	}

	public void BulletInit(){
		bulletX = -1000;
		bulletY = -1000;
		bulletW = 34*csv.dp;
		bulletH = 77.33f*csv.dp;
		bulletSpeed = (int)(20*csv.dp);
		BulletState = BOM_DIE;
		bullet = csv.iu.getBitmap("/assets/bullet/bullet.png");
		bullet = csv.iu.zoomBitmap(bullet, bulletW, bulletH);
		
		bomX = -1000;
		bomY = -1000;
		float temp = 93*csv.dp;
		bom = csv.iu.getBitmap("/assets/bullet/buttet_bom.png");
		bom = csv.iu.zoomBitmap(bom, temp*9, temp);
		bomW = bom.getWidth()/9;
		bomH = bom.getHeight();		
	}
	public void BulletReInit(float angle,float distance,float distanceX,int count){
		bulletIndex = count;
		bulletX = csv.screenW/2 - bulletW/2;
		bulletY = csv.screenH - 130*csv.dp;
		this.angle = angle;
		// distanceX serves as the target y: the bullet stops once its top rises above it by half
		// the bullet length, and the blast frame is placed around (distance, distanceX).
		this.distance = distanceX - bulletH/2;
		
		bomX = distance - bomW*0.6f;
		bomY = distanceX - bomH*0.6f;
		BulletState = BULLET_MOVE;
	}
	public void BulletOnDeal(){
		
		switch(BulletState){
	
			case BULLET_MOVE:
				bulletY -= bulletSpeed;
				if(bulletY <= distance){
					BulletState = BULLET_DIE;
				}
				break;
		
			case BULLET_DIE:
				bulletX = -1000;
				bulletY = -1000;
				csv.loadSound.soundPool.play(csv.loadSound.BulletBomSound, 1, 1, 0, 0, 1);
				BulletState = BOM_ACTION;
				break;
		
			case BOM_ACTION:
				// One explosion frame per tick; the hit is settled only once bomCol reaches 9.
				if(bomCol < 9){
					bomCol++;
				}
				else{
					//记录子弹爆炸时间(打中目标)
					bulletTame = csv.globalCount;
					// The break after a hit means one explosion damages at most one house.
					for(int i=0; i<csv.house.length; i++){
						boolean boolRam = csv.isRam(bomX, bomY, bomW, bomH, 
								csv.house[i].flameX, csv.house[i].flameY, csv.house[i].flameW, csv.house[i].flameH);
						if(boolRam){
							boolBlanker = false;
							csv.house[i].flamehp -= power;
							if(csv.house[i].flamehp > 0){
								// A level drops only when the remaining hp equals a level's full
								// hp: 300 becomes 200 and resets to level 2, and 200 becomes 100
								// and resets to level 1.
								switch(csv.house[i].flamehp){
								case 100:
									csv.house[i].setFlameLevel(1);
									break;
								case 200:
									csv.house[i].setFlameLevel(2);
									break;
								}
							}
							else{
								csv.wipeFlameNumber++;
								csv.wipeFlameNumberCount++;
								// A flame put out on a standing house shows its points in the
								// first free score slot and returns the house to normal.
								if(csv.house[i].househp > 0){
									//显示分数
									for(int j=0; j<csv.scoreShow.length; j++){
										if(csv.scoreShow[j].scoreState == 49){
											csv.scoreShow[j].setScore(csv.house[i].flameX+csv.house[i].flameW/2, 
													csv.house[i].flameY,csv.house[i].points);
											csv.house[i].flameX = -1000;
											csv.house[i].flameY = -1000;
											break;
										}
									}
									csv.house[i].houseState = House.HOUSE_NML;
								}
								//摧毁房屋积分(奖励子弹 or 不奖励)
								BulletRewards();
							}
							break;
						}
					}
					bomCol = 0;
					bomX = -1000;
					bomY = -1000;
					BulletState = BOM_DIE;
					// With no bullets left, message 3 goes to dialogHandler after 50 ms.
					if(csv.bulletNumber<=0){
						Message msg = Message.obtain(csv.dialogHandler,3);
						csv.dialogHandler.sendMessageDelayed(msg,50);
					}
					
				}
				break;
			case BOM_DIE:
				break;
		}
	}
	/**
	 * 
	 * 子弹摧毁房屋奖励
	 */
	public void BulletRewards(){
		// Keeps at most one pending kill: with none, the kill is stored, with one, the two are
		// compared, and other sizes do nothing.
		switch(csv.reward.size()){
		case 0:
			BulletReward b = new BulletReward();
			b.bulletIndex = bulletIndex;
			b.bulletTame = csv.globalCount;
			csv.reward.add(b);
			break;
		case 1:
			BulletReward b0 = new BulletReward();
			b0.bulletIndex = bulletIndex;
			b0.bulletTame = csv.globalCount;
			csv.reward.add(b0);
			BulletReward b1 = csv.reward.get(0);
			BulletReward b2 = csv.reward.get(1);
			int temp = b2.bulletTame - b1.bulletTame;
            int abs = Math.abs(b2.bulletIndex - b1.bulletIndex);
	
			// Kills under 80 ticks apart by consecutive bullets, e.g. bullet 3 at tick 500 and
			// bullet 4 at 560, earn a bullet and 100 points; otherwise only the newer kill is
			// kept.
			if(temp < 80 && abs == 1){
				csv.bulletNumber++;
				csv.gameScore += 100;
				csv.loadSound.soundPool.play(csv.loadSound.BulletRewardSound, 1, 1, 0, 0, 1);
				csv.reward.clear();
			}
			else{
				csv.reward.remove(0);
			}
			break;
		}
		
	}
	public void BulletOnDraw(){
		
		switch(BulletState){
		
			case BULLET_MOVE:
				Matrix matrix = csv.getMatrix(bulletX, bulletY, angle, csv.rotatX, csv.rotatY);
				csv.canvas.drawBitmap(bullet, matrix, null);
				break;

			case BULLET_DIE:
				break;
		
			case BOM_ACTION:
				int FrameW = (int)bomW;
				int FrameH = (int)bomH;										
				int col = 9;
				// Frame bomCol is shown by clipping to one frame's rectangle and shifting the
				// whole strip left by bomCol frame widths, e.g. frame 3 is drawn at bomX - 3*bomW.
				int x = bomCol%col*FrameW;
				int y = bomCol/col*FrameH;
				csv.canvas.save();
				csv.canvas.clipRect(bomX, bomY, bomX+bomW, bomY+bomH);
				csv.canvas.drawBitmap(bom, bomX-x, bomY-y, csv.paint);
				csv.canvas.restore();
				break;
				
			case BOM_DIE:
				break;
		}
	}
}
