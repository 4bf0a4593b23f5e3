/*
 * Builds a token source string from today's date, formatted yyyy:MM:dd in the default time zone
 * and followed by ".lemons".
 */
package com.solrania.platform.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TokenSource {

	/***
	 * yyyy:MM:dd.lemons
	 * @return
	 */
	public static String getTokenSource(){
		String format = "yyyy:MM:dd";
		// A new formatter on every call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date now = new Date();
		String nowStr = sdf.format(now);
		String tokenSourse = nowStr +".lemons";	
		return tokenSourse;
	}
	
}
