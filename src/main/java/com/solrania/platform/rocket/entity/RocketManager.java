/*
 * Builds the six bitmaps of a rocket from its part objects and draws them as one stacked shape.
 * Each update method asks its part for the width and height that match the big or small flag and
 * stores them. It then recycles the previous bitmap and asks the part for a new one at that size;
 * updateAll runs all five in turn. Both draw methods place the pieces from the stored sizes:
 * cowling on top, control under it, then a row holding one assistor image, the accelerator and the
 * second assistor image, with the engine under the accelerator. reset recycles and nulls every
 * bitmap.
 */
package com.solrania.platform.rocket.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solrania.platform.rocket.entity.rocketitem.Accelerator;
import com.solrania.platform.rocket.entity.rocketitem.Assistor;
import com.solrania.platform.rocket.entity.rocketitem.Control;
import com.solrania.platform.rocket.entity.rocketitem.Cowling;
import com.solrania.platform.rocket.entity.rocketitem.Engine;
import com.solrania.platform.rocket.until.BitmapUtil;

/* 
 * 这里是火箭的各部件的管理类
 */
public class RocketManager {
	public Bitmap cowlingImage;
	public Bitmap controlImage;
	public Bitmap acceleratorImage;
	public Bitmap engineImage;
	public Bitmap assistorAImage;
	public Bitmap assistorBImage;
	float cowlingW;
	float cowlingH;
	
	float controlW;
	float controlH;
	
	float accelertorW;
	float accelertorH;

	float engineW;
	float engineH;
	
	float assistorW;
	float assistorH;
	
	Canvas canvas;

	/**
	 * The size fields are written before the image is built, so the layout used by the draw
	 * methods matches the bitmap just produced.
	 */
	public void updateCowling(BitmapUtil mUtil, boolean isBig,Cowling cowling){
		cowlingW = cowling.getWitdh(isBig);
		cowlingH = cowling.getHeight(isBig);
		// Recycling frees the old bitmap's pixel memory before the replacement is allocated. The
		// null check lets the first call, or a call after reset, skip this step.
		if(cowlingImage!=null){
			cowlingImage.recycle();
			cowlingImage = null;
		}
		cowlingImage = cowling.getImage(mUtil,cowlingW, cowlingH);
	}
	
	public void updateControl(BitmapUtil mUtil, boolean isBig,Control control){

		controlW = control.getWitdh(isBig);
		controlH = control.getHeight(isBig);
		if(controlImage!=null){
			controlImage.recycle();
			controlImage = null;
		}
		controlImage = control.getImage(mUtil,controlW, controlH);
	}
	
	public void updateAccelertor(BitmapUtil mUtil, boolean isBig,Accelerator accelerator){

		accelertorW = accelerator.getWitdh(isBig);
		accelertorH = accelerator.getHeight(isBig);
		if(acceleratorImage!=null){
			acceleratorImage.recycle();
			acceleratorImage = null;
		}
		acceleratorImage = accelerator.getImage(mUtil,accelertorW, accelertorH);
	}
	
	/**
	 * Both side images share one width and height, so the middle row is assistorW + accelertorW +
	 * assistorW wide.
	 */
	public void updateAssistor(BitmapUtil mUtil, boolean isBig,Assistor assistor){
		assistorW = assistor.getWitdh(isBig);
		assistorH = assistor.getHeight(isBig);
		if(assistorAImage!=null){
			assistorAImage.recycle();
			assistorAImage = null;
		}
		if(assistorBImage!=null){
			assistorBImage.recycle();
			assistorBImage = null;
		}
		assistorAImage = assistor.getImage(mUtil,assistorW, assistorH);
		assistorBImage = assistor.getImage2(mUtil,assistorW, assistorH);
	}
	
	private boolean isBig;
	public void updateEngine(BitmapUtil mUtil, boolean isBig,Engine engine){
		engineW = engine.getWitdh(isBig);
		engineH = engine.getHeight(isBig);
		if(engineImage!=null){
			engineImage.recycle();
			engineImage = null;
		}
		engineImage = engine.getImage(mUtil,engineW, engineH);
	}
	
	public void updateAll(BitmapUtil mUtil, boolean isBig,Cowling cowling,Control control,Accelerator accelerator,Engine engine,Assistor assistor){
		this.isBig = isBig;
		updateCowling(mUtil,isBig,cowling);
		updateControl(mUtil,isBig,control);
		updateAccelertor(mUtil,isBig,accelerator);
		updateAssistor(mUtil, isBig, assistor);
		updateEngine(mUtil, isBig, engine);
	}
	
	
	/**
	 * Unlike drawByGame, this has no null checks, so every image must be built (for example by
	 * updateAll) before it is called, and not after reset. Example: with cowlingH 50, controlH 30,
	 * assistorW 20 and accelertorW 40, the side row sits at y 80. The accelerator is at x 20, the
	 * second assistor at x 60, and the engine at (20, 80 + accelertorH).
	 */
	public void draw(Canvas canvas, Paint paint){
		canvas.drawBitmap(cowlingImage, 0, 0, paint);
		canvas.drawBitmap(controlImage, 0, cowlingH, paint);
		canvas.drawBitmap(acceleratorImage, assistorW, cowlingH+controlH, paint);
		canvas.drawBitmap(engineImage, assistorW, cowlingH+controlH+accelertorH, paint);
		canvas.drawBitmap(assistorAImage, 0, cowlingH+controlH, paint);
		canvas.drawBitmap(assistorBImage, assistorW+accelertorW, cowlingH+controlH, paint);
	}
	
	/**
	 * Same layout as draw, shifted by (starX, starY). Images that are still null are skipped, so
	 * the rocket can be drawn before or between updates.
	 */
	public void drawByGame(float starX,float starY,Canvas canvas, Paint paint){
		if(cowlingImage!=null){
			canvas.drawBitmap(cowlingImage, starX, starY, paint);
		}
		
		if(controlImage!=null){
			canvas.drawBitmap(controlImage, starX, cowlingH+starY, paint);
		}
		if(acceleratorImage!=null){
			canvas.drawBitmap(acceleratorImage, assistorW+starX, cowlingH+starY+controlH, paint);
		}
		if(engineImage!=null){
			canvas.drawBitmap(engineImage, assistorW+starX, cowlingH+starY+controlH+accelertorH, paint);
		}
		
		if(assistorAImage!=null){
			canvas.drawBitmap(assistorAImage, starX, cowlingH+starY+controlH, paint);
		}
		if(assistorBImage!=null){
			canvas.drawBitmap(assistorBImage, assistorW+starX+accelertorW, cowlingH+starY+controlH, paint);
		}
		
	}
	public void reset(){
		if(cowlingImage!=null){
		cowlingImage.recycle();
		cowlingImage = null;
		}
		if(controlImage!=null){
		controlImage.recycle();
		controlImage = null;
		}
		if(acceleratorImage!=null){
		acceleratorImage.recycle();
		acceleratorImage = null;
		}
		if(engineImage!=null){
		engineImage.recycle();
		engineImage = null;
		}
		if(assistorAImage!=null){
		assistorAImage.recycle();
		assistorAImage = null;
		}
		if(assistorBImage!=null){
		assistorBImage.recycle();
		assistorBImage = null;
		}
	}
}
