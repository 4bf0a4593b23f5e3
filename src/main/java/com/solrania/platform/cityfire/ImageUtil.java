/*
 * Loads bitmaps from classpath resources and rescales them to exact pixel sizes.
 */
package com.solrania.platform.cityfire;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

public class ImageUtil {
	
	
	public Bitmap getBitmap(String path) {		
		InputStream is = getClass().getResourceAsStream(path);
		Bitmap bmp = BitmapFactory.decodeStream(is);
		return bmp;
	}
	
	public Bitmap zoomBitmap(Bitmap bmp,float new_Width,float new_Height){
		// Scale factors are target size over source size, e.g. 68 px to 34 px gives 0.5; filtering
		// smooths the resize.
		float width = new_Width*1.0f/bmp.getWidth();
		float height = new_Height*1.0f/bmp.getHeight();
		Matrix mt = new Matrix();
		mt.setScale(width, height);
		Bitmap  newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mt, true);
		return newBmp;
	}

}
