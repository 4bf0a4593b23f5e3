/*
 * Runs a tap-to-shoot firefighting game on a SurfaceView, driven by two threads that start when
 * the surface appears. One thread advances game logic through cusOnDeal and the other locks the
 * canvas and renders through cusOnDraw; each repeats every 25 ms until flag is cleared. The static
 * currentState picks the phase on each tick. The Init phase loads and scales bitmaps, builds
 * houses, cars, bullets and score pop-ups, then switches to Play, where houses catch fire at a
 * level-dependent pace and taps aim and fire bullets. Once wipeFlameNumber or houseBurnedNumber
 * reaches its limit, a Handler opens a result dialog that uploads and stores the score and leads
 * back to Init or on to Exit.
 */
package com.solrania.platform.cityfire;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.httprequest.GameHttp;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

@SuppressLint({"ViewConstructor", "UseSparseArrays", "HandlerLeak"})
public class CitySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	// Pixel size of the dp1 dimension resource; every offset and bitmap size below is a multiple
	// of it, so the layout scales with screen density.
	float dp;
	CityFireActivity main;
	Context context;
	private Thread drawThread;
	SurfaceHolder surfaceHolder;
	Canvas canvas;
	Paint paint;
	Random random;
	ImageUtil iu;
	LoadSound loadSound;

	boolean flag;
	int ThreadSleepTime;
	// Static, so all instances share it; cityInit resets it to Game_Init, and the deal thread,
	// draw thread, touch handlers and dialog listeners all read or write it.
	public static int currentState = 1;
	public final static int Game_Init = 1, Game_Guize = 2, Game_Play = 3,
			Game_Exit = 4;
	int screenW, screenH;
	// Map bitmaps are scaled to screenW wide and screenW / screenRatio tall, e.g. 720 px wide
	// gives about 1286 px tall.
	float screenRatio = 0.56f;

	int clickCount;
	float progressX, progressY, progressW, progressH;
	float progressGreenX, progressGreenY;
	float progressWhiteX, progressWhiteY, progressWhiteW, progressWhiteH;
	Bitmap cityBmpGrass, cityBmpLamp;
	Bitmap progress, progressWhite, progressGreen, progressFlags;
	Bitmap shelfBase;
	float shelfBaseH;
	Bitmap shelfGuiZeUnfocused, shelfGuiZefocused, shelfGuiZe;
	float shelfGuiZeX, shelfGuiZeY;
	Bitmap shelfExitUnfocused, shelfExitfocused, shelfExit;
	float shelfExitX, shelfExitY;
	Bitmap shelfNumber, shelfJia, shelfBubble, shelfBubbleButton,
			shelfBubbleReload;
	float shelfJiaX, shelfJiaY;
	float shelfNumberX, shelfNumberY;
	float shelfBubbleX, shelfBubbleY, shelfBubbleW, shelfBubbleH;
	float shelfBubbleReloadX, shelfBubbleReloadY;
	int loading;
	int playLevel = 1;
	int bulletNumber, gameScore;
	int houseBurnedNumber, wipeFlameNumber, wipeFlameNumberCount;
	boolean dialogBool, dialogExitBool;
	int shelfBubbleReloadCount;

	float rotatX, rotatY;
	float Angle;
	public float lastX, lastY;
	House house[] = new House[8];
	Car car[] = new Car[4];
	Bullet bullet[] = new Bullet[10];
	List<com.solrania.platform.cityfire.BulletReward> reward;
	ScoreShow scoreShow[] = new ScoreShow[5];
	float textSize;

	// Number of deal ticks between two ignitions, one value per playLevel from 1 to 4; with the 25
	// ms sleep, level 1's 120 ticks take at least 3 seconds.
	public final int flameIntervalTime1 = 120;
	public final int flameIntervalTime2 = 90;
	public final int flameIntervalTime3 = 60;
	public final int flameIntervalTime4 = 40;
	int flameIntervalCount;
	int flameInterval;
	int globalCount;

	// Replaced by each result dialog; a message sent to it hides that dialog's progress bar and
	// shows msg.what as the ranking.
	Handler handler;

	public CitySurfaceView(Context context, CityFireActivity main) {
		super(context);
		cityInit(context, main);
	}

	// Sets up only what doesn't need the screen size; bitmaps and game objects wait for the Init
	// phase, because width and height are known only after surfaceCreated.
	public void cityInit(Context context, CityFireActivity main) {
		this.context = context;
		this.main = main;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		setFocusableInTouchMode(true);
		paint = new Paint();
		random = new Random();
		iu = new ImageUtil();
		dp = getResources().getDimension(R.dimen.dp1);
		loadSound = new LoadSound(context);
		currentState = 1;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Screen size is captured here, before the deal thread's first Init tick uses it for every
		// position.
		screenW = getWidth();
		screenH = getHeight();
		flag = true;
		ThreadSleepTime = 25;
		// The deal thread isn't kept, so surfaceDestroyed cannot join it; it stops by itself at
		// its next check of flag.
		new Thread(DealRunnable).start();
		drawThread = new Thread(DrawRunnable);
		drawThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing flag ends both loops; joining the draw thread makes sure it no longer holds the
		// canvas once the surface is gone.
		flag = false;
		if (null != drawThread) {
			try {
				drawThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true for every action keeps the MOVE and UP events of the gesture coming to
		// this view.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveStart(ev);
			break;
		case MotionEvent.ACTION_UP:
			moveEnd();
			break;
		case MotionEvent.ACTION_MOVE:
			moveView(ev);
			break;
		}
		return true;
	}

	public void moveStart(MotionEvent ev) {
		// clickCount counts MOVE events from here on, so moveEnd can tell a tap from a drag.
		clickCount = 0;
		lastX = ev.getRawX();
		lastY = ev.getRawY();
		if (currentState == Game_Play) {
			// Hit tests use raw screen coordinates shifted up by 20 dp; the button under the
			// finger switches to its focused bitmap until release.
			if (isCollision(shelfGuiZeX, shelfGuiZeY, dp * 45,
					dp * 45, lastX, lastY - 20 * dp)) {
				shelfGuiZe = shelfGuiZefocused;
			} else if (isCollision(shelfExitX, shelfExitY, dp * 45,
					dp * 45, lastX, lastY - 20 * dp)) {
				shelfExit = shelfExitfocused;
			}
		}
	}

	public void moveView(MotionEvent ev) {
		clickCount++;
	}

	public void moveEnd() {
		// Ignores gestures with more than 8 MOVE events, touches during Init and touches whose raw
		// Y is within the top 20 dp.
		if (!(clickCount > 8 || currentState == Game_Init || lastY <= 20
				* dp)) {
			// With no bullets left the method returns here, before any hit test, so the shelf
			// buttons don't react to a tap either.
			if (bulletNumber <= 0)
				return;
			// The play area is the whole screen except the bottom 75 dp shelf band.
			if (isCollision(0, 0, screenW, screenH - 75 * dp, lastX,
					lastY - 20 * dp)) {
				// Aims from the launcher pivot: a tap 100 px left of and 100 px above the pivot
				// gives atan(100/100) = 0.785 rad, and multiplying by about 180/π and negating
				// gives Angle = -45 degrees.
				float a = (float) Math.atan((rotatX - lastX)
						/ (rotatY - lastY));
				float degree = -(a * 57.295826f);
				Angle = degree;
				// Fires the first bullet whose BulletState is 103; if none matches, no bullet is
				// spent.
				for (int i = 0; i < bullet.length; i++) {
					if (bullet[i].BulletState == 103) {
						bulletNumber--;
						bullet[i].BulletReInit(Angle, lastX, lastY,
								bulletNumber);
						// Lifts the reload icon 32 dp; DrawBubble puts it back on an even frame,
						// which gives a short kick.
						shelfBubbleReloadY -= 32 * dp;
						break;
					}
				}
			} else if (isCollision(shelfGuiZeX, shelfGuiZeY, dp * 45,
					dp * 45, lastX, lastY - 20 * dp)) {
				dialogRules();
			} else if (isCollision(shelfExitX, shelfExitY, dp * 45,
					dp * 45, lastX, lastY - 20 * dp)) {
				currentState = Game_Exit;
			}
		}
		// Cleared so the next gesture starts without stale coordinates.
		lastX = 0;
		lastY = 0;
	}

	public void cusOnDeal() {
		switch (currentState) {
		case Game_Init:
			CusDeal_Init();
			break;
		case Game_Guize:
			CusDeal_Guize();
			break;
		case Game_Play:
			CusDeal_Play();
			break;
		case Game_Exit:
			CusDeal_Exit();
			break;
		}
	}

	public void cusOnDraw() {
		// Paints the whole surface black before each phase draws over it.
		refresh();
		switch (currentState) {
		case Game_Init:
			CusDraw_Init();
			break;
		case Game_Guize:
			CusDraw_Guize();
			break;
		case Game_Play:
			CusDraw_Play();
			break;
		case Game_Exit:
			CusDraw_Exit();
			break;
		}
	}

	public void CusDeal_Init() {
		// Starts from 5 bullets; e.g. water 750 with 300 stored gives b = 4, so 9 bullets, and 750
		// is stored, so the leftover 50 is not carried to the next game; at most 15 bullets.
		bulletNumber = 5;
		// every 100 units of water since the last recorded amount give one extra bullet, at most 10
		int number=CtUtils.getInteger(context, main.uAccount+"cityfiredrinking", 0);
		int b = (main.water-number)/100;
		if (b>0) {
			if (b>=10) {
				b=10;
			}
			CtUtils.saveInteger(context, main.uAccount+"cityfiredrinking", main.water);
			bulletNumber+=b;
		}
		textSize = 40;
		// Re-armed here so that each game opens the result dialog only once.
		dialogBool = true;
		Angle = 0;
		loading = 0;
		playLevel = 1;
		flameInterval = 0;
		flameIntervalCount = 0;
		wipeFlameNumberCount = 1;
		houseBurnedNumber = 0;
		wipeFlameNumber = 0;
		gameScore = 0;
		reward = new ArrayList<com.solrania.platform.cityfire.BulletReward>();
		// progressGreenX moves 16.66 dp after each of the ten loading steps spread over these four
		// init methods.
		progressInit();
		cityBmpInit();
		shelfInit();
		OtherInit();
		// Play starts on the next deal tick right after the assets are built.
		currentState = Game_Play;
	}

	public void progressInit() {
		progressX = 0;
		progressY = screenH / 2 - 6 * dp;
		progressW = screenW;
		progressH = 16.66f * dp;
		progress = iu.getBitmap("/assets/progress/progress.png");
		progress = iu.zoomBitmap(progress, progressW, progressH);

		progressWhiteW = 166.66f * dp;
		progressWhiteH = 5 * dp;
		progressWhiteX = (screenW - progressWhiteW) / 2;
		progressWhiteY = screenH / 2;
		progressWhite = iu.getBitmap("/assets/progress/progress_white.png");
		progressWhite = iu.zoomBitmap(progressWhite, progressWhiteW,
				progressWhiteH);

		// The green strip starts one full strip width left of the white one, plus 16.66 dp; the
		// ten later steps add 166.6 dp, which ends it almost exactly on the white strip.
		progressGreenX = progressWhiteX - progressWhiteW;
		progressGreenY = progressWhiteY;
		progressGreen = iu.getBitmap("/assets/progress/progress_green.png");
		progressGreen = iu.zoomBitmap(progressGreen, 166.66f * dp, 5 * dp);
		progressGreenX += 16.66f * dp;

		progressFlags = iu.getBitmap("/assets/progress/progress_flags.png");
		progressFlags = iu.zoomBitmap(progressFlags, 11 * dp,
				16 * dp);
	}

	public void cityBmpInit() {
		cityBmpGrass = iu.getBitmap("/assets/map/city_map_grass.png");
		cityBmpGrass = iu.zoomBitmap(cityBmpGrass, screenW, screenW
				/ screenRatio);
		cityBmpLamp = iu.getBitmap("/assets/map/city_map_lamp.png");
		cityBmpLamp = iu.zoomBitmap(cityBmpLamp, screenW, screenW
				/ screenRatio);
		progressGreenX += 16.66f * dp;
	}

	public void shelfInit() {
		shelfBaseH = 100 * dp;
		shelfBase = iu.getBitmap("/assets/shelf/shelf_base.png");
		shelfBase = iu.zoomBitmap(shelfBase, screenW, shelfBaseH);

		shelfGuiZeX = screenW - 115 * dp;
		shelfGuiZeY = screenH - 42 * dp;
		shelfGuiZeUnfocused = iu.getBitmap("/assets/shelf/icon_city_help_bt_1.png");
		shelfGuiZeUnfocused = iu.zoomBitmap(shelfGuiZeUnfocused,
				36 * dp, 36 * dp);
		shelfGuiZefocused = iu.getBitmap("/assets/shelf/icon_city_help_bt_2.png");
		shelfGuiZefocused = iu.zoomBitmap(shelfGuiZefocused,
				36 * dp, 36 * dp);
		shelfGuiZe = shelfGuiZeUnfocused;
		progressGreenX += 16.66f * dp;

		shelfExitUnfocused = iu.getBitmap("/assets/shelf/icon_city_close_bt_1.png");
		shelfExitUnfocused = iu.zoomBitmap(shelfExitUnfocused,
				36 * dp, 36 * dp);
		shelfExitfocused = iu.getBitmap("/assets/shelf/icon_city_close_bt_2.png");
		shelfExitfocused = iu.zoomBitmap(shelfExitfocused,
				36 * dp, 36 * dp);
		shelfExitX = screenW - 60 * dp;
		shelfExitY = screenH - 42 * dp;
		shelfExit = shelfExitUnfocused;

		shelfJiaX = screenW / 2 - 26 * dp;
		shelfJiaY = screenH - 40 * dp;
		shelfJia = iu.getBitmap("/assets/shelf/shelf_button.png");
		shelfJia = iu
				.zoomBitmap(shelfJia, 52 * dp, 43 * dp);
		progressGreenX += 16.66f * dp;

		shelfNumberX = 28 * dp;
		shelfNumberY = screenH - 40 * dp;
		shelfNumber = iu.getBitmap("/assets/shelf/shelf_ball_number_bg.png");
		shelfNumber = iu.zoomBitmap(shelfNumber, 78 * dp,
				36 * dp);
		progressGreenX += 16.66f * dp;

		// Pivot for aiming and for rotating the launcher bitmaps: horizontal centre, 38 dp above
		// the bottom.
		rotatX = screenW / 2;
		rotatY = screenH - 38 * dp;
		shelfBubbleX = screenW / 2 - 65 / 2f * dp;
		shelfBubbleY = screenH - (65 + 40) * dp;
		shelfBubbleW = 65 * dp;
		shelfBubbleH = 105 * dp;
		shelfBubbleReloadX = screenW / 2 - 29 / 2f * dp;
		shelfBubbleReloadY = screenH - (29 + 50) * dp;

		shelfBubbleButton = iu.getBitmap("/assets/shelf/shelf_bubble_button.png");
		shelfBubbleButton = iu.zoomBitmap(shelfBubbleButton,
				shelfBubbleW, shelfBubbleH);
		shelfBubbleReload = iu.getBitmap("/assets/shelf/shelf_bubble_reload.png");
		shelfBubbleReload = iu.zoomBitmap(shelfBubbleReload,
				29 * dp, 29 * dp);
		shelfBubble = iu.getBitmap("/assets/shelf/shelf_bubble.png");
		shelfBubble = iu.zoomBitmap(shelfBubble, shelfBubbleW,
				shelfBubbleH);

		progressGreenX += 16.66f * dp;
	}

	public void OtherInit() {
		for (int i = 0; i < scoreShow.length; i++) {
			scoreShow[i] = new ScoreShow(this);
		}
		for (int i = 0; i < house.length; i++) {
			house[i] = new House(this, i);
		}
		progressGreenX += 16.66f * dp;
		for (int i = 0; i < car.length; i++) {
			car[i] = new Car(this);
			car[i].CarInit(i);
		}
		for (int i = 0; i < house.length; i++) {
			house[i].flameInit();
		}
		progressGreenX += 16.66f * dp;
		progressGreenX += 16.66f * dp;
		progressGreenX += 16.66f * dp;
		for (int i = 0; i < bullet.length; i++) {
			bullet[i] = new Bullet(this);
		}
		// Background music starts once every object exists; the rules dialog and Exit pause it,
		// and closing the rules dialog starts it again.
		loadSound.PlayBackGroundSound.start();
	}

	public void CusDraw_Init() {
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, screenW, screenH, paint);
		paint.reset();
		if (progressWhite != null) {
			canvas.drawBitmap(progressWhite, progressWhiteX, progressWhiteY,
					paint);
		}
		if (progressGreen != null) {
			canvas.drawBitmap(progressGreen, progressGreenX, progressGreenY,
					paint);
		}
		if (progress != null) {
			canvas.drawBitmap(progress, progressX, progressY, paint);
		}
		if (progressFlags != null) {
			// The flag sits 5 dp before the right end of the green strip's width, measured from
			// the white strip's left edge.
			canvas.drawBitmap(progressFlags, progressWhiteX+progressGreen.getWidth()-5*dp, progressWhiteY-10*dp, paint);
		}
	}

	public void CusDeal_Play() {
		int activeFlame;
		globalCount++;
		for (int i = 0; i < car.length; i++) {
		}
		for (int j = 0; j < house.length; j++) {
			house[j].HouseOnDeal();
		}
		// Once wipeFlameNumberCount reaches a multiple of 7 it goes back to 1 and the level rises,
		// up to 4.
		if (playLevel < 4 && wipeFlameNumberCount % 7 == 0) {
			wipeFlameNumberCount = 1;
			playLevel++;
		}
		switch (playLevel) {
		case 1:
			flameInterval = flameIntervalTime1;
			break;
		case 2:
			flameInterval = flameIntervalTime2;
			break;
		case 3:
			flameInterval = flameIntervalTime3;
			break;
		case 4:
			flameInterval = flameIntervalTime4;
			break;
		}
		flameIntervalCount++;

		// flameInterval was just set from playLevel, so the modulo never divides by zero.
		if (flameIntervalCount % flameInterval == 0) {
			activeFlame = 0;
			for (int i = 0; i < house.length; i++) {
				if (house[i].houseState == 33) {
					activeFlame++;
				}
			}
			// Only houses with houseState 33 can be lit; the retry loop below ends because at
			// least one such house exists.
			if (activeFlame > 0) {
				int flame_number = -1;
				do {
					flame_number = (int) (house.length * Math.random());
				} while (!(house[flame_number].houseState == 33));

				// percent is 1 to 10, so flame level 1 is certain at level 1, has an 8 in 10
				// chance at level 2, 7 in 10 at level 3 and 6 in 10 at level 4; level 3 flames
				// first appear at playLevel 3.
				int percent = getRandom(1, 10);
				switch (playLevel) {
				case 1:
					house[flame_number].setFlameLevel(1);
					house[flame_number].points = 100;
					break;
				case 2:
					if (percent >= 1 && percent <= 8) {
						house[flame_number].setFlameLevel(1);
						house[flame_number].points = 100;
					}
					if (percent >= 9 && percent <= 10) {
						house[flame_number].setFlameLevel(2);
						house[flame_number].points = 200;
					}
					break;
				case 3:
					if (percent >= 1 && percent <= 7) {
						house[flame_number].setFlameLevel(1);
						house[flame_number].points = 100;
					}
					if (percent >= 8 && percent <= 9) {
						house[flame_number].setFlameLevel(2);
						house[flame_number].points = 200;
					}
					if (percent == 10) {
						house[flame_number].setFlameLevel(3);
						house[flame_number].points = 300;
					}
					break;
				case 4:
					if (percent >= 1 && percent <= 6) {
						house[flame_number].setFlameLevel(1);
						house[flame_number].points = 100;
					}
					if (percent >= 7 && percent <= 8) {
						house[flame_number].setFlameLevel(2);
						house[flame_number].points = 200;
					}
					if (percent >= 9 && percent <= 10) {
						house[flame_number].setFlameLevel(3);
						house[flame_number].points = 300;
					}
					break;
				}
				// The chosen house leaves state 33, so later ignitions pick other houses.
				house[flame_number].houseState = 34;
			}
		}
		for (int j = 0; j < bullet.length; j++) {
			bullet[j].BulletOnDeal();
		}
		for (int i = 0; i < scoreShow.length; i++) {
			scoreShow[i].scoreOnDeal();
		}
		// After Init the bullet count text shrinks by 1 per tick from 40 to 20, a 20-tick pop
		// effect.
		if (textSize != 20) {
			textSize -= 1;
		}
		// wipeFlameNumber is tested first, so when both limits are reached the message code is 1,
		// not 2.
		if ((houseBurnedNumber>=3) || (wipeFlameNumber>=26)) {
			int e = 0;
			if (wipeFlameNumber>=26) {
				e = 1;
			}else if (houseBurnedNumber>=3) {
				e = 2;
			}
			// A message is sent on every tick while the condition holds; dialogHandler's
			// dialogBool check lets only the first one open the dialog.
			Message msg = Message.obtain(dialogHandler,e);
			dialogHandler.sendMessageDelayed(msg, 50);
			
		}
	}

	public void CusDraw_Play() {
		canvas.drawBitmap(cityBmpGrass, 0, 0, paint);
		for (int i = 0; i < house.length; i++) {
			house[i].HouseOnDraw();
		}
		// ARGB black with alpha 0x64 (100 of 255) darkens the grass and houses; lamps and flames
		// are drawn after it, so they stay bright.
		paint.setColor(0x64000000);
		canvas.drawRect(0, 0, screenW, screenH, paint);
		paint.reset();
		canvas.drawBitmap(cityBmpLamp, 0, 0, paint);
		for (int i = 0; i < house.length; i++) {
			house[i].LampOnDraw();
			house[i].FlameOnDraw();
		}
		for (int i = 0; i < car.length; i++) {
			car[i].CarOnDraw();
		}
		for (int i = 0; i < scoreShow.length; i++) {
			scoreShow[i].scoreOnDraw();
		}
		DrawShelf();
		DrawBubble();
	}

	public void DrawShelf() {
		// Uses getHeight() for the shelf base, while the buttons use screenH from surfaceCreated.
		canvas.drawBitmap(shelfBase, 0, getHeight() - shelfBaseH, paint);
		canvas.drawBitmap(shelfNumber, shelfNumberX, shelfNumberY, paint);
		paint.setTextSize(dp * textSize);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("x" + bulletNumber, shelfNumberX + 48 * dp,
				shelfNumberY + dp * 21, paint);
		paint.reset();
		canvas.drawBitmap(shelfGuiZe, shelfGuiZeX, shelfGuiZeY, paint);
		canvas.drawBitmap(shelfExit, shelfExitX, shelfExitY, paint);
		canvas.drawBitmap(shelfJia, shelfJiaX, shelfJiaY, paint);
	}

	// Translating first and then rotating about (rX, rY) swings the placed bitmap around the
	// screen pivot, not around its own corner.
	public Matrix getMatrix(float dx, float dY, float angle, float rX, float rY) {
		Matrix matrix = new Matrix();
		matrix.setTranslate(dx, dY);
		matrix.postRotate(angle, rX, rY);
		return matrix;
	}

	public void DrawBubble() {
		Matrix matirx, matirxReload;
		for (int i = 0; i < bullet.length; i++) {
			bullet[i].BulletOnDraw();
		}
		matirx = getMatrix(shelfBubbleX, shelfBubbleY, Angle, rotatX, rotatY);
		shelfBubbleReloadCount++;
		// Every even frame puts the reload icon back at its rest height, undoing the 32 dp lift
		// from moveEnd.
		if (shelfBubbleReloadCount % 2 == 0) {
			shelfBubbleReloadY = screenH - 79 * dp;
		}
		matirxReload = getMatrix(shelfBubbleReloadX, shelfBubbleReloadY,
				Angle, rotatX, rotatY);
		// Draw order puts the button under the reload icon and the bubble on top of both.
		canvas.drawBitmap(shelfBubbleButton, matirx, null);
		canvas.drawBitmap(shelfBubbleReload, matirxReload, null);
		canvas.drawBitmap(shelfBubble, matirx, null);
	}

	public void CusDeal_Guize() {
		// Game_Guize does no game logic, so houses, bullets and the end check stay frozen while a
		// dialog is open.
		if (loadSound.PlayBackGroundSound.isPlaying()) {
			loadSound.PlayBackGroundSound.pause();
		}
	}

	public void CusDraw_Guize() {
		// Redraws the play scene, frozen, behind the dialog.
		CusDraw_Play();
	}

	public void CusDeal_Exit() {
		if (loadSound.PlayBackGroundSound.isPlaying()) {
			loadSound.PlayBackGroundSound.pause();
		}
		// cityBmpGrass being non-null is the test for whether resources still need clearing.
		if (cityBmpGrass != null) {
			new ClearRes().ClearAllRes(this);
		}
		// Sent on every deal tick for as long as the state stays Game_Exit.
		main.handler.sendEmptyMessage(293);
	}

	public void CusDraw_Exit() {

	}

	Runnable DealRunnable = new Runnable() {

		@Override
		public void run() {
			// Logic ticks run about every 25 ms plus their own work time, separately from the draw
			// loop.
			while (flag) {
				cusOnDeal();
				try {
					Thread.sleep(ThreadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Runnable DrawRunnable = new Runnable() {

		@Override
		public void run() {
			while (flag) {
				// Reset so that the finally block doesn't post a canvas from an earlier frame if
				// lockCanvas fails.
				canvas = null;
				try {
					canvas = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						cusOnDraw();
					}
					Thread.sleep(ThreadSleepTime);
				} catch (Throwable t) {
				} finally {
					// Each locked canvas is posted, even when drawing throws, so the surface is
					// not left locked.
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	};

	public final void refresh() {
		if (!(paint == null || canvas == null)) {
			paint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, screenW, screenH, paint);
			paint.reset();
		}
	}

	public Button getButton(int x, int y, int w, int h, int background) {
		Button bt = new Button(context);
		bt.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		return bt;
	}

	public int getRandom(int min, int max) {
		// Maps a random int into [min, max] with modulo, e.g. min 1 and max 10 gives the value mod
		// 10, plus 1, which is 1 to 10.
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	public boolean isCollision(float x, float y, float w, float h,
			float point_x, float point_y) {
		// Float bounds are cut down to ints, and Rect excludes its right and bottom edges, so a
		// point exactly at x + w is outside.
		Rect rt = new Rect((int) x, (int) y, (int) (x + w), (int) (y + h));
		Region region = new Region(rt);
		return region.contains((int) point_x, (int) point_y);
	}

	public boolean isRam(float tx, float ty, float tw, float th, float rx,
			float ry, float rw, float rh) {
		// Rectangle overlap test; rectangles that only touch at an edge, e.g. tx = 0, tw = 10, rx
		// = 10, don't count.
		return !(tx + tw <= rx || tx >= rx + rw || ty + th <= ry || ty >= ry
				+ rh);
	}

	public void dialogRules() {
		shelfGuiZe = shelfGuiZeUnfocused;
		// Moving to Game_Guize pauses the music and freezes play until the dialog's layout is
		// tapped.
		currentState = Game_Guize;
		final Dialog dialog = new Dialog(main, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) main
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.city_dialog_help, null);
		RelativeLayout re = (RelativeLayout) view.findViewById(R.id.rules_re);
		re.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentState = Game_Play;
				loadSound.PlayBackGroundSound.start();
				dialog.cancel();
			}
		});
		// The dialog can't be dismissed by the back key or an outside touch, so the rules_re tap
		// is the only way back to Play.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();
	}

	public void dialogExit(int value) {
		// The upload always gets at least 1; the stored best and the shown score treat 1 as 0
		// again below.
		if (gameScore<=0) gameScore = 1;
		GameHttp.gameUpload(context, main.user.uid, 1, new JSONArray().toString(), gameScore);
		
		shelfExit = shelfExitUnfocused;
		currentState = Game_Guize;
		final Dialog dialog = new Dialog(main, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) main
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.city_dialog_exit, null);
		dialogExitBool = true;
		TextView text = (TextView) view
				.findViewById(R.id.city_dialog_exit_star);
		TextView city_dialog_exit_Win_or_lose = (TextView) view
				.findViewById(R.id.city_dialog_exit_Win_or_lose);
		final TextView city_dialog_exit_ranking = (TextView) view
				.findViewById(R.id.city_dialog_exit_ranking);
		TextView city_dialog_exit_thepoints = (TextView) view
				.findViewById(R.id.city_dialog_exit_thepoints);
		TextView city_dialog_exit_bestpoints = (TextView) view
				.findViewById(R.id.city_dialog_exit_bestpoints);
		final ProgressBar city_dialog_progressBar = (ProgressBar)view.findViewById(R.id.city_dialog_progressBar);
		// Created while the dialog is built, so it lives on that thread's Looper and can update
		// these views.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				city_dialog_progressBar.setVisibility(View.GONE);
				city_dialog_exit_ranking.setText(String.valueOf(msg.what));
			}
		};
		// Code 1 shows city_fail_1 with the GameSucceed sound; codes 2 and 3 play GameOver.
		switch (value) {
		case 1:
			city_dialog_exit_Win_or_lose.setText(context
					.getString(R.string.city_fail_1));
			loadSound.soundPool.play(loadSound.GameSucceed, 1, 1, 0, 0, 1);
			break;
		case 2:
			city_dialog_exit_Win_or_lose.setText(context
					.getString(R.string.city_fail_2));
			loadSound.soundPool.play(loadSound.GameOver, 1, 1, 0, 0, 1);
			break;
		case 3:
			city_dialog_exit_Win_or_lose.setText(context
					.getString(R.string.city_fail_3));
			loadSound.soundPool.play(loadSound.GameOver, 1, 1, 0, 0, 1);
			break;
		}
		// The best score is stored per account key and saved only when beaten.
		int b = CtUtils.getInteger(context, main.uAccount+"cityfire", 0);
		if (gameScore>b) {
			if (gameScore<=1) gameScore = 0;
			CtUtils.saveInteger(context, main.uAccount+"cityfire", gameScore);
		}
		city_dialog_exit_bestpoints.setText(String.valueOf(CtUtils.getInteger(context, main.uAccount+"cityfire", 0)));
		// Star tiers: 1 or less gives 0 stars and the score is shown as 0, 100 to 1000 gives 1,
		// 1100 to 1800 gives 2, above 1800 gives 3; any other score keeps 0 stars.
		int i = 0;
		if (gameScore<=1) {
			gameScore = 0;
			i = 0;
		}else if (gameScore>=100 && gameScore <=1000) {
			i = 1;
		}else if (gameScore>=1100 && gameScore <=1800) {
			i = 2;
		}else if (gameScore>1800) {
			i = 3;
		}
		switch (i) {
		case 0:
			text.setBackgroundResource(R.drawable.icon_city_exit_star_0);
			break;
		case 1:
			text.setBackgroundResource(R.drawable.icon_city_exit_star_1);
			break;
		case 2:
			text.setBackgroundResource(R.drawable.icon_city_exit_star_2);
			break;
		case 3:
			text.setBackgroundResource(R.drawable.icon_city_exit_star_3);
			break;
		}
		city_dialog_exit_thepoints.setText(""+gameScore);
		Button again = (Button) view.findViewById(R.id.icon_city_exit_bt_again);
		Button exit = (Button) view.findViewById(R.id.icon_city_exit_bt_exit);
		// Again returns to Init, which resets counters, rebuilds all objects and re-arms
		// dialogBool; Exit hands over to CusDeal_Exit.
		again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialogExitBool = false;
				currentState = Game_Init;
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				dialogExitBool = false;
				currentState = Game_Exit;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		dialog.show();

	}

	// Created while the view is constructed, so it runs on the Looper of the constructing thread,
	// and the deal thread never builds dialogs itself.
	Handler dialogHandler = new Handler() {

		public void handleMessage(Message m) {
			if (dialogBool) {
				dialogBool = false;
				dialogExit(m.what);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during play asks to exit; true is returned for every key, so all key presses stop
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentState == Game_Play) {
				currentState = Game_Exit;
			}
			
		}
		return true;
	}

}
