/*
 * Frees the resources a RocketSurfaceView holds when the game ends. ClearAllRes stores the view
 * and then runs four steps in a fixed order. First each sprite resets its own bitmaps while the
 * references still exist. Then the references are nulled, the sound players are released, and the
 * gd field is dropped.
 */
package com.solrania.platform.rocket.until;

import com.solrania.platform.rocket.activity.RocketSurfaceView;
import com.solrania.platform.rocket.entity.Nebula;

public class ClearRes
{
	RocketSurfaceView mainSurfaceView;

	/**
	 * The view must have loadSound set, because ClearSoundRes reads it without a null check; the
	 * other steps skip or overwrite null fields.
	 */
	public void ClearAllRes(RocketSurfaceView mainSurfaceView)
	{
		this.mainSurfaceView = mainSurfaceView;
		// Must run before ClearArrayRes: once the fields are nulled, the null checks in
		// ClearBitmapRes would skip every reset.
		ClearBitmapRes();
		ClearArrayRes();
        ClearSoundRes();
		ClearOtherRes();

	}

	public void ClearBitmapRes()
	{
		if (mainSurfaceView.background != null)
		{
			mainSurfaceView.background.resetBitmap();
		}
		if (mainSurfaceView.rocket != null)
		{
			mainSurfaceView.rocket.resetRocket();
		}
		if (mainSurfaceView.fire != null)
		{
			mainSurfaceView.fire.resetBitmap();
		}
		if (mainSurfaceView.progress != null)
		{
			mainSurfaceView.progress.resetBitmap();
		}
		if (mainSurfaceView.nebulas != null)
		{
			for (Nebula nebula : mainSurfaceView.nebulas)
			{
				nebula.resetBitmap();
			}
		}
		System.gc();
		System.out.println("回收图片资源成功");
	}

	public void ClearArrayRes()

	{
		mainSurfaceView.background = null;
		mainSurfaceView.rocket = null;
		mainSurfaceView.fire = null;
		mainSurfaceView.progress = null;
		mainSurfaceView.nebulas = null;
		mainSurfaceView.lines = null;
		mainSurfaceView.normalTypeface = null;
		mainSurfaceView.boldTypeface = null;
		mainSurfaceView.textRect = null;
		System.gc();
		System.out.println("回收数组资源成功");
	}

	public void ClearSoundRes()
	{
		// Released players cannot play again, so sound needs a new LoadSound after this.
		mainSurfaceView.loadSound.soundPool.release();
		mainSurfaceView.loadSound.GameBackGroundSound.release();
		mainSurfaceView.loadSound.ShutSound.release();
		System.gc();
		System.out.println("音效资源回收成功");
	}

	public void ClearOtherRes()
	{
		mainSurfaceView.gd = null;
		System.gc();
		System.out.println("回收其他资源成功");
	}

}
