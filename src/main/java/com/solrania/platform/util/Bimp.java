/*
 * Performs two independent bitmap steps. revitionImageSize decodes a file at a power-of-two sample
 * size so that both sides fit within MAX_SIZE. getRoundedCornerBitmap draws a bitmap through a
 * rounded-rectangle mask into a new bitmap of the same size and leaves the input unchanged.
 */
package com.solrania.platform.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 头像图片处理
 */
public class Bimp {
	/**
	 * Longest side revitionImageSize lets through. With the radius of 300 the callers pass, an
	 * image up to this size comes out of getRoundedCornerBitmap as a full circle.
	 */
	private static final int MAX_SIZE = 600;

	/**
	 * 读取图片，按2的幂缩小到宽高都不超过MAX_SIZE。读取失败时返回null。
	 */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight and allocates no pixels;
		// the second decode below reads the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		// Example: 2400 x 1800 needs i = 2, since 2400 >> 1 is 1200 and 2400 >> 2 is 600, which no
		// longer exceeds 600. inSampleSize is then 4, giving about 600 x 450.
		while ((options.outWidth >> i) > MAX_SIZE
				|| (options.outHeight >> i) > MAX_SIZE) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 圆角图片。Android clamps a radius larger than half a side, so a square image no wider than
	 * 2 * roundPx becomes a circle.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Starts from fully transparent pixels, so whatever lies outside the rounded rectangle
		// stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the image only where the rounded rectangle was drawn, so the shape must be
		// drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
