/*
 * Small geometry and random helpers for the game: point-in-rectangle and rectangle-overlap tests,
 * Euclidean distance, and a bounded random integer.
 */
package com.solrania.platform.rocket.until;

import android.graphics.Rect;
import android.graphics.Region;

import java.util.Random;

public class LogicUtil
{
	Random r = new Random();

	public boolean isCollision(float x, float y, float w, float h, float point_x, float point_y)
	{
		// Coordinates are truncated to int before the test, so fractions are dropped.
		Rect rt = new Rect((int) x, (int) y, (int) (x + w), (int) (y + h));
		Region region = new Region(rt);
		return region.contains((int) point_x, (int) point_y);
	}

	public int GetRandomDate(int count, int last)
	{
		// Returns a value from count to last inclusive. For 3 and 7 the remainder lies in -4..4,
		// its absolute value in 0..4, and adding 3 gives 3..7.
		return Math.abs(r.nextInt() % (last - count + 1)) + count;
	}

	/**
	 * 矩形碰撞检测
	 */
	public boolean isCollsionWithRect(float Rect_x1, float Rect_y1, float Rect_w1, float Rect_h1, float Rect_x2, float Rect_y2, float Rect_w2, float Rect_h2)
	{

		// Only a strict gap returns false, so rectangles whose edges just touch count as
		// colliding.
		if (Rect_x1 + Rect_w1 < Rect_x2)
		{
			return false;
		}
		else if (Rect_x2 + Rect_w2 < Rect_x1)
		{
			return false;
		}
		else if (Rect_y1 + Rect_h1 < Rect_y2)
		{
			return false;
		}
		else if (Rect_y2 + Rect_h2 < Rect_y1)
		{
			return false;
		}
		else
		{
			return true;
		}

	}

	public float PointLength(float px1, float py1, float px2, float py2)
	{
		float x = px2 - px1;
		float y = py1 - py2;
		float length = (float) Math.sqrt((Math.pow(x, 2) + Math.pow(y, 2)));
		return length;
	}
}
