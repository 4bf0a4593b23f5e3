/*
 * Loads bitmaps from the classpath or from Android resources and rescales them to a target size.
 */
package com.solrania.platform.rocket.until;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

public class ImageUtil
{
	public Bitmap getBitmap(String xmlPlace)
	{
		InputStream is = this.getClass().getResourceAsStream(xmlPlace);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		// Sample size 2 halves width and height, so a 400x200 image decodes as 200x100, a quarter
		// of the pixels.
		opts.inSampleSize = 2;
		Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
		return bmp;
	}

	public Bitmap getBitmap(Resources res, int id)
	{
		Bitmap bmp = BitmapFactory.decodeResource(res, id);
		return bmp;
	}

	public Bitmap zoomBitmap(Bitmap bmp, float new_Width, float new_Height)
	{
		// Each scale is target over source for its axis: a 100x50 bitmap zoomed to 300x100 gets
		// 3.0 and 2.0, and filtering is on for smoother results.
		float width_Ratio = new_Width * 1.0f / bmp.getWidth();
		float height_ratio = new_Height * 1.0f / bmp.getHeight();
		Matrix mt = new Matrix();
		mt.setScale(width_Ratio, height_ratio);
		Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mt, true);
		return newBmp;
	}
}
