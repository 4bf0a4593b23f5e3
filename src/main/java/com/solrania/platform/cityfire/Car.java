/*
 * Animates one decorative car along a looping diagonal path: CarInit picks the bitmap, start point
 * and per-tick speed for one of four types, CarOnDeal steps it each tick, and CarOnDraw paints it
 * where it is.
 */
package com.solrania.platform.cityfire;

import android.graphics.Bitmap;

/**
 * 
 *汽车
 */
public class Car {
	
	CitySurfaceView csv;
	int carType;
	float startX, startY;
	float speedX;
	float speedY;
	float carX,carY;
	Bitmap carBmp;
	float carBorder;
	
	public Car(CitySurfaceView csv){
		this.csv = csv;
	}
	/**
	 * Must run before CarOnDeal or CarOnDraw, since the constructor loads nothing; speedY is 0.575
	 * of speedX in every type, so all cars keep the same slope.
	 */
	public void CarInit(int carType){
		this.carType = carType;
		switch(carType){
		case 0:
			carBmp = csv.iu.getBitmap("/assets/car/car_1.png");
			carBmp = csv.iu.zoomBitmap(carBmp, 40*csv.dp, 36*csv.dp);
			startX = 500*csv.dp;
			startY = 5*csv.dp;
			speedX = 1*csv.dp;
			speedY = 0.575f*csv.dp;
			carBorder = 140*csv.dp;
			break;
		case 1:
			carBmp = csv.iu.getBitmap("/assets/car/car_2.png");
			carBmp = csv.iu.zoomBitmap(carBmp, 4*csv.dp, 3.6f*csv.dp);
			startX = 4.5f*csv.dp;
			startY = 20*csv.dp;
			speedX = 0.1f*csv.dp*0.9f;
			speedY = 0.0575f*csv.dp*0.9f;
			carBorder = 47*csv.dp;
			break;
		case 2:
			carBmp = csv.iu.getBitmap("/assets/car/car_3.png");
			carBmp = csv.iu.zoomBitmap(carBmp, 3*csv.dp, 1.89f*csv.dp);
			startX = 20*csv.dp;
			startY = 39.5f*csv.dp;
			speedX = 0.1f*csv.dp*0.6f;
			speedY = 0.0575f*csv.dp*0.6f;
			carBorder = 0;
			break;
		case 3:
			carBmp = csv.iu.getBitmap("/assets/car/car_4.png");
			carBmp = csv.iu.zoomBitmap(carBmp, 3*csv.dp, 1.89f*csv.dp);
			startX = 50*csv.dp;
			startY = 49*csv.dp;
			speedX = 0.1f*csv.dp;
			speedY = 0.0575f*csv.dp;
			carBorder = 0;
			break;
		}
		carX = startX;
		carY = startY;
	}
	public void CarOnDeal(){
		// Type 1 drives right until carX passes carBorder, and the others drive left until carX
		// drops below it; type 0, at one csv.dp per tick, covers 500 to 140 in 360 ticks and then
		// restarts.
		if(carType == 1){
			if(carX <= carBorder){
				carX +=speedX;
				carY += speedY;
			}else{
				carX = startX;
				carY = startY;
			}
		}else{
			if(carX >= carBorder){
				carX -= speedX;
			    carY += speedY;
			}else{
				carX = startX;
				carY = startY;
			}
			
		}
	}
	public void CarOnDraw(){
		csv.canvas.drawBitmap(carBmp, carX, carY, csv.paint);
	}
}
