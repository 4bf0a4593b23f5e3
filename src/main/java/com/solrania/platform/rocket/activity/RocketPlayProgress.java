/*
 * Draws the rocket game's energy bar on the owning surface view's canvas and moves its fill edge
 * `x` each logic tick. The constructor loads four bitmaps: three are scaled to the screen width
 * and 20 dp high, and one is an icon. `initParam` must run before `draw`, because it sets the
 * bar's `y`. In UP state the fill follows the view's `touchCount` over `maxCount`. In DOWN state
 * the fill shrinks by `speed` each tick, and `sumSpeed` derives that speed from the current fill
 * width and the view's `finishTime`.
 */
package com.solrania.platform.rocket.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class RocketPlayProgress {
	private Bitmap bg, bg1, progressImage, icon;
	float iconW, iconH, w, h, x;
	private float progressValue, progressFloorValue, y, maxCount;
	public float speed, jianSpeed;
	private RocketSurfaceView msv;
	private Resources resources;
	private int maxProgress = 100;
	public int state;
	public static final int UP = 0, DOWN = 1;

	public RocketPlayProgress(RocketSurfaceView msv) {
		this.msv = msv;
		resources = msv.getResources();
		init();
	}

	private void init() {
		w = msv.Screen_w;
		h = 20 * msv.dp;
		iconW = 40f / 3f * msv.dp;
		iconH = 98f / 3f * msv.dp;
		if (bg == null) {
			bg = msv.imageUtil
					.getBitmap("/assets/rocket/rocket_launch_energy_bg1.png");
			bg = msv.imageUtil.zoomBitmap(bg, w, h);
		}
		if (bg1 == null) {
			bg1 = msv.imageUtil
					.getBitmap("/assets/rocket/rocket_launch_energy_bg2.png");
			bg1 = msv.imageUtil.zoomBitmap(bg1, w, h);
		}
		if (progressImage == null) {
			progressImage = msv.imageUtil
					.getBitmap("/assets/rocket/rocket_launch_energy.png");
			progressImage = msv.imageUtil.zoomBitmap(progressImage, w, h);
		}
		if (icon == null) {
			icon = msv.imageUtil
					.getBitmap("/assets/rocket/rocket_launch_icon_energy.png");
			icon = msv.imageUtil.zoomBitmap(icon, iconW, iconH);
		}
	}

	public void initParam() {
		y = 65 * msv.dp;

		maxCount = 60f;
		state = UP;
	}

	public void draw() {
		if (null != msv.canvas) {
			if (bg != null) {
				msv.canvas.drawBitmap(bg, 0, y, msv.paint);
			}
			msv.canvas.save();
			// Clipping to `x` shows only the left `x` pixels of the full-width fill bitmap, so the
			// bar can grow without rescaling the image.
			msv.canvas.clipRect(0, y, x, y + h);

			if (progressImage != null) {
				msv.canvas.drawBitmap(progressImage, 0, y, msv.paint);
			}
			msv.canvas.restore();

			if (bg1 != null) {
				msv.canvas.drawBitmap(bg1, 0, y, msv.paint);
			}

			if (icon != null) {
				msv.canvas.drawBitmap(icon, 10 * msv.dp, y - iconH / 3f + 2f
						* msv.dp, msv.paint);
			}

		}
	}

	public void logic() {
		switch (state) {
		case UP:
			sumProgressValue();
			// This reduces to `progressValue * w`. For example, 30 swipes with `maxCount` 60 give
			// 0.5, so on a 1080 px wide screen `x` is 540.
			x = w - (1 - progressValue) * w;
			break;
		case DOWN:
			if (x > 0) {
				x -= speed;
			}

			break;
		}
	}

	public void sumProgressValue() {

		// The float division means the bar fills in steps of 1/60 of its width per counted swipe.
		progressValue = msv.touchCount / maxCount;
	}

	public void sumSpeed() {

		// `speed` is pixels per tick, chosen so the bar empties over `finishTime` ms. For example,
		// with `x` 540, `finishTime` 5000 and 40 ticks a second, it is 540 / 5 / 40 = 2.7. If
		// `finishTime` is 0 and `x` is above 0, the float division gives infinity and the first
		// DOWN tick empties the bar.
		speed = (x / (msv.finishTime / 1000f)) / msv.timeBySecond;

		// Applies the same time scaling a second time, this time to `speed`, giving a per-tick
		// change of that speed.
		jianSpeed = (speed / (msv.finishTime / 1000f)) / msv.timeBySecond;

	}

	/**
	 * Nulling each bitmap after recycling makes `draw` skip it instead of drawing a recycled
	 * bitmap.
	 */
	public void resetBitmap() {
		if (null != bg) {
			bg.recycle();
			bg = null;
		}
		if (null != bg1) {
			bg1.recycle();
			bg1 = null;
		}
		if (null != progressImage) {
			progressImage.recycle();
			progressImage = null;
		}
		if (null != icon) {
			icon.recycle();
			icon = null;
		}
	}

}
