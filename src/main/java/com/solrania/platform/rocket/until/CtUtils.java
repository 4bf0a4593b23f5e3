/*
 * Screen-size lookups and a shared pair of custom fonts for TextViews; initTypeFace loads both
 * Typefaces from assets into static fields, and the two setters reuse them.
 */
package com.solrania.platform.rocket.until;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.TextView;

@SuppressLint({ "WorldReadableFiles", "SimpleDateFormat" })
public class CtUtils
{

	public static Typeface normal;
	public static Typeface bold;

	/**
	 * 获得屏幕高度
	 */
	public static int getScreenHeight(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the application context's display metrics, so the value is the whole display's
		// size in pixels.
		return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;

	}

	/**
	 * 获得屏幕宽度
	 */

	public static int getScreenWidth(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

	}

	// Each font is created only while its field is still null, so repeated calls reuse the cached
	// instance.
	public static final void initTypeFace(Context mContext)
	{
		if (normal == null)
		{
			normal = Typeface.createFromAsset(mContext.getAssets(), "AGENCYR.TTF");
		}
		if (bold == null)
		{
			bold = Typeface.createFromAsset(mContext.getAssets(), "AGENCYB.TTF");
		}
	}

	public static final void setNormalTypeFace(Context mContext, TextView tv)
	{
		// Applies whatever is cached, so initTypeFace has to run first for the custom font to
		// appear.
		tv.setTypeface(normal);

	}

	public static final void setBoldTypeFace(Context mContext, TextView tv)
	{
		tv.setTypeface(bold);

	}

}
