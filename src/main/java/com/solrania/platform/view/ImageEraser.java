/*
 * Shows a scaled ring image and hides a clockwise arc of it, growing from the top, by stroking
 * that arc onto a transparent mask and subtracting the mask when drawing. init must run after
 * MenuReport.bitmapWidth and bitmapHeight are set and before eraseTheCircle, since it sizes both
 * bitmaps from them and creates the mask canvas, the path and the paint. uninit recycles both
 * bitmaps, after which onDraw draws nothing.
 */
package com.solrania.platform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.fragment.MenuReport;

public class ImageEraser extends View{  

	private Bitmap mImgBitmap = null; 
	private Bitmap mEraseMaskBitmap = null;  
	private Path mErasePath = null; 
	private Paint mErasePaint = null; 
	private Canvas mCanvas = null; 
	private RectF mImgDesRect;
	private int bitmapWidth,bitmapHeigh;
	private float scaleWidth;

	public ImageEraser(Context context) {
		super(context); 
	}  

	public ImageEraser(Context context, AttributeSet attrs) { 
		super(context, attrs); 
	}  

	public void init(){  
		decodeBitmap();
		mImgDesRect = new RectF(0, 0,  
				bitmapWidth, 
				bitmapHeigh); 
		initBmpMask(); 
		mErasePath = new Path(); 
		initErasePaint(); 
		mErasePaint.setXfermode(null);  
		invalidate();  
	}

	public void decodeBitmap(){
		try{
			Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.circle_progress_white);
			int width = bm.getWidth();  
			int height = bm.getHeight();  

			// The scale factors fit the resource to the size held in MenuReport; e.g. a
			// 200-pixel-wide image and a width of 400 give scaleWidth 2.
			scaleWidth = (float) MenuReport.bitmapWidth/width;  
			float scaleHeight = (float) MenuReport.bitmapHeight/height;  
			Matrix matrix = new Matrix(); 
			matrix.postScale(scaleWidth, scaleHeight);  
			// 创建新的图片  
			mImgBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
			bitmapWidth = MenuReport.bitmapWidth;
			bitmapHeigh = MenuReport.bitmapHeight;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override  
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		if (null != mImgBitmap) { 
			Paint dstOutPaint = new Paint();  
			// An offscreen layer confines the DST_OUT cut to the ring; without it the mask would
			// also clear whatever lies beneath this view.
			int sc = canvas.saveLayer(mImgDesRect.left, mImgDesRect.top, mImgDesRect.right, mImgDesRect.bottom, null,Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);  
			dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));  
			canvas.drawBitmap(mImgBitmap, new Rect(0, 0, bitmapWidth, bitmapHeigh), mImgDesRect, null);  
			// Opaque mask pixels remove the image pixels under them.
			canvas.drawBitmap(mEraseMaskBitmap, new Rect(0, 0,  
					bitmapWidth, 
					bitmapHeigh),  
					mImgDesRect, dstOutPaint);  
			dstOutPaint.setXfermode(null);  
			canvas.restoreToCount(sc);  
		}  



	}  

	public void eraseTheCircle(int angle){

		// The arc inset and the stroke width scale with the bitmap width; e.g. 400 pixels give a
		// 19.8-pixel inset and a 41.08-pixel stroke.
		float padding = bitmapWidth*0.0495f;
		RectF mScoreRect = new RectF(padding, 
				padding, 
				bitmapWidth-padding, 
				bitmapHeigh-padding);
		mErasePath.reset(); 
		// The sweep starts at 12 o'clock (-90 degrees) and runs clockwise by angle degrees.
		mErasePath.arcTo(mScoreRect, -90, angle);
		// The mask is never cleared, so strokes accumulate and a smaller angle cannot bring erased
		// parts back.
		mCanvas.drawPath(mErasePath, mErasePaint); 
		invalidate(); 

	}

	private void initBmpMask(){  
		if (null == mEraseMaskBitmap){  
			mEraseMaskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeigh,  
					Bitmap.Config.ARGB_8888); 
			mEraseMaskBitmap.eraseColor(0x00000000);  
		}  
		if (null != mEraseMaskBitmap){  
			mCanvas = new Canvas(mEraseMaskBitmap);  
		}  
	}  


	private void initErasePaint(){  
		mErasePaint = new Paint();  
		mErasePaint.setAntiAlias(true);  
		mErasePaint.setDither(true);  
		// Only the alpha of this colour matters under DST_OUT, so it is fully opaque.
		mErasePaint.setColor(0xff000000);  
		mErasePaint.setStyle(Paint.Style.STROKE);  
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);  
		mErasePaint.setStrokeCap(Paint.Cap.SQUARE);
		mErasePaint.setStrokeWidth(bitmapWidth*0.1027f);
	} 

	public void uninit(){
		if (mImgBitmap!=null) {
			mImgBitmap.recycle();
			mImgBitmap = null;
		}
		
		if (mEraseMaskBitmap!=null) {
			mEraseMaskBitmap.recycle();
			mEraseMaskBitmap = null;
		}
	}


}
