/*
 * Runs the rocket launch mini-game on a SurfaceView. `surfaceCreated` starts a logic thread and a
 * draw thread, and each loops every `ThreadSleepTime` ms while `flag` is set. The logic thread
 * calls `logic4Game` and the draw thread calls `draw4Game`, both switching on `currentState`.
 * `Game_Init` builds the nebulas, distance, rocket, energy bar, wind lines, fire and background,
 * then moves to `Game_ROCKET_UP`. Vertical swipes during `Game_ROCKET_DAOSHU` add to `touchCount`,
 * and `startGame` turns that count into speeds and switches to `Game_ROCKET_RUN`. Scene objects
 * read this view's public fields (`canvas`, `paint`, `dp`, screen size, `touchCount`,
 * `finishTime`) directly, and events are reported through `RocketUpListener`.
 */
package com.solrania.platform.rocket.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.solrania.platform.R;
import com.solrania.platform.entity.User;
import com.solrania.platform.rocket.entity.Distance;
import com.solrania.platform.rocket.entity.Fire;
import com.solrania.platform.rocket.entity.Nebula;
import com.solrania.platform.rocket.entity.Rocket;
import com.solrania.platform.rocket.entity.RocketBackground;
import com.solrania.platform.rocket.entity.rocketitem.WindLine;
import com.solrania.platform.rocket.until.BitmapUtil;
import com.solrania.platform.rocket.until.ClearRes;
import com.solrania.platform.rocket.until.ImageUtil;
import com.solrania.platform.rocket.until.LoadSound;
import com.solrania.platform.rocket.until.LogicUtil;

@SuppressLint("ClickableViewAccessibility")
public class RocketSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, GestureDetector.OnGestureListener,
		View.OnTouchListener {

	public int currentState, ThreadSleepTime, timeBySecond, backgroundColor;
	public Canvas canvas;
	/**
	 * `dp` is the game's size unit taken from a dimension resource, and every scene size is a
	 * multiple of it. `touchCount` holds the number of counted swipes.
	 */
	public float dp, Screen_w, Screen_h, textSize, touchCount;
	public GestureDetector gd;
	public Typeface boldTypeface, normalTypeface;
	public Paint paint;
	public ImageUtil imageUtil;
	public LogicUtil logicUtil;
	public BitmapUtil bitmapUtil;
	public Rect textRect;
	public User user;
	public LoadSound loadSound;
	private SurfaceHolder surfaceHolder;
	private boolean flag;
	private GameActivity gameActivity;
	private Context context;
	private Thread drawThread;

	public RocketUpListener upListener;

	/**
	 * Swipe tracking state: `starY` is the anchor y, `cha` is the distance from that anchor, and
	 * `touchDistance` is the distance that counts as one swipe.
	 */
	private float touchDistance, cha, starY;

	// 初始化状态
	public static final int Game_Init = 17;
	// 开始游戏
	public static final int Game_ROCKET_RUN = 19;
	// 火箭升空
	public static final int Game_ROCKET_UP = 20;
	// 火箭倒数
	public static final int Game_ROCKET_DAOSHU = 21;
	// 火箭蓄力
	public static final int Game_ROCKET_XULI = 22;
	// 游戏暂停
	public static final int Game_Pause = 23;
	// 游戏准备
	public static final int Game_REALDY = 24;
	// 第二次升空
	public static final int Game_ROCKET_UP_AGAIN = 25;
	// 游戏结束
	public static final int Game_EXIT = 32;

	/**
	 * Keeps the swipe tip callback to one call per `initGame`.
	 */
	private int tipsCount;

	public float finishTime = 5000f;// 完成时间,设置成0只是为了第一次惯性升空

	public Nebula nebulas[] = null;

	public WindLine lines[] = null;

	public RocketPlayProgress progress;

	public Distance distance;

	public Rocket rocket;

	public RocketBackground background;

	public Fire fire;

	// 逻辑线程
	Runnable DealRunnable = new Runnable() {
		@Override
		public void run() {
			while (flag) {
				logic4Game();
				try {
					Thread.sleep(ThreadSleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 绘制线程
	Runnable DrawRunnable = new Runnable() {
		@Override
		public void run() {
			while (flag) {
				// Resetting to null means the finally block only posts a canvas locked in this
				// same pass. `lockCanvas` can also return null, and `draw4Game` checks for that.
				canvas = null;
				try {
					canvas = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						draw4Game();
					}
					Thread.sleep(ThreadSleepTime);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					if (null != canvas) {
						// Posting in finally means the canvas is released even when drawing
						// throws.
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	};

	public RocketSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public RocketSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RocketSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setRocketUpListener(RocketUpListener upListener) {
		this.upListener = upListener;
	}

	public void init(Context context) {
		// The context must be a `GameActivity`, otherwise this cast throws `ClassCastException`.
		gameActivity = (GameActivity) context;
		user = User.getUserInfo(context, "");/* 获取用户信息 */
		touchCount = 0;
		this.context = context;
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		this.setOnTouchListener(this);
		gd = new GestureDetector(context, this);
		gd.setIsLongpressEnabled(false);
		this.setFocusableInTouchMode(true);// 设置能够接受触屏事件
		this.setFocusable(true);// 设置可获得焦点
		this.setLongClickable(true);// 设置长按事件可用

		// Placeholder canvas; the draw thread replaces it with the surface's locked canvas on each
		// pass.
		canvas = new Canvas();

		paint = new Paint();

		textRect = new Rect();

		imageUtil = new ImageUtil();

		logicUtil = new LogicUtil();

		bitmapUtil = new BitmapUtil();

		boldTypeface = getTypeFace(context, "AGENCYB.TTF");
		normalTypeface = getTypeFace(context, "AGENCYR.TTF");

		backgroundColor = Color.rgb(4, 21, 39);

		dp = getResources().getDimension(R.dimen.game_unit);

		textSize = getResources().getDimension(R.dimen.text_size);

		loadSound = new LoadSound(context);

		currentState = Game_Init;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Screen size is read here, once the surface exists, instead of in `init`.
		Screen_w = this.getWidth();
		Screen_h = this.getHeight();

		touchDistance = 200f * dp;

		flag = true;

		ThreadSleepTime = 25;

		// Ticks per second used by speed calculations: 1000 / 25 = 40.
		timeBySecond = 1000 / ThreadSleepTime;

		// 启动逻辑和绘制线程
		new Thread(DealRunnable).start();
		drawThread = new Thread(DrawRunnable);
		drawThread.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing `flag` ends both loops. Only the draw thread is joined, so nothing draws on the
		// surface after this returns.
		flag = false;
		if (null != drawThread) {
			try {
				drawThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	// 初始化星云，距离，火箭，能量条，风线，火焰，背景
	public void initGame() {
		// Resetting both counters lets a replay start with an empty bar and the tip available
		// again.
		tipsCount = 0;
		touchCount = 0;
		initNebula();
		initDistance();
		initGameMain();
		initProgress();
		initWindLine();
		initFire();

		initBackground();

		if (null != upListener) {

			// The listener is told only after every scene object has been created and reset.
			upListener.gameInitFinish();
		}
		// `Game_Init` runs only once per `initGame` call, because the state is moved on here.
		currentState = Game_ROCKET_UP;
	}

	// 状态机
	public void logic4Game() {

		switch (currentState) {

		case Game_Init:

			initGame();

			break;

		case Game_ROCKET_RUN:

			loadSound.GameBackGroundSound.start();
			logicGamePlay();
			break;

		case Game_ROCKET_UP:
			// Rocket state 0 is the first rise and 1 is the second. The bar is kept in UP so it
			// tracks `touchCount`.
			rocket.state = 0;
			logicGameMain();
			progress.state = RocketPlayProgress.UP;

			break;
		case Game_ROCKET_UP_AGAIN:
			rocket.state = 1;
			logicGameMain();

			break;

		case Game_Pause:

			logicGamePause();

			break;
		case Game_EXIT:
			// Ends both thread loops after this tick. Passing false releases resources without the
			// `gameClear` callback.
			flag = false;
			clear(false);

			if (null != upListener) {

				upListener.gameExit();
			}

			break;

		default:
			break;

		}

	}

	// 清楚图片和声音资源
	public void clear(boolean isRset) {
		// Null and isPlaying checks let `clear` run even if a sound was never started.
		if ((loadSound.GameBackGroundSound != null)
				&& loadSound.GameBackGroundSound.isPlaying()) {
			loadSound.GameBackGroundSound.pause();
		}
		if ((loadSound.ShutSound != null) && loadSound.ShutSound.isPlaying()) {
			loadSound.ShutSound.pause();
		}
		new ClearRes().ClearAllRes(RocketSurfaceView.this);

		// `gameClear` fires only for a reset, not for an exit.
		if (isRset && null != upListener) {
			upListener.gameClear();
		}

	}

	private void draw4Game() {
		// Clears the frame to black, then resets `paint` so scene objects start from default paint
		// settings.
		paint.setColor(Color.BLACK);

		if (null != canvas) {

			canvas.drawRect(0, 0, Screen_w, Screen_h, paint);
		}
		paint.reset();

		// States without a case here, such as `Game_EXIT`, show only the black frame.
		switch (currentState) {

		case Game_Init:

			draw4Background();
			draw4Progress();

			break;

		case Game_ROCKET_RUN:

			drawGamePlay();
			break;

		case Game_ROCKET_UP:
			drawGameMain();

			break;

		case Game_ROCKET_UP_AGAIN:
			rocket.state = 1;
			drawGameMain();

			break;
		case Game_Pause:

			drawGamePlay();
			break;

		// Countdown and ready share the rocket-and-bar scene, while swipes are handled in
		// `onTouch`.
		case Game_ROCKET_DAOSHU:
		case Game_REALDY:

			drawGameMain();

			break;

		}

	}

	// 暂停
	private void logicGamePause() {

		if (loadSound.GameBackGroundSound.isPlaying()) {

			loadSound.GameBackGroundSound.pause();
		}

		if (loadSound.ShutSound.isPlaying()) {

			loadSound.ShutSound.pause();
		}

	}

	// 发射后的游戏动画
	private void drawGamePlay() {

		draw4Background();

		draw4Nebula();
		draw4WindLine();
		draw4Distance();

		rocket.rocketDraw();

		draw4Fire();
		draw4Progress();

	}

	// 发射后的游戏动画
	private void logicGamePlay() {

		// Switching to DOWN makes the bar drain by the speed computed in `startGame`.
		progress.state = RocketPlayProgress.DOWN;
		logic4Nebula();
		logic4Distance();
		logic4Progress();
		logic4Background();
		logic4WindLine();
		logic4Fire();

	}

	// 初始化火箭
	private void initGameMain() {

		if (null == rocket) {
			rocket = new Rocket(this);
		}
		rocket.reset();

	}

	// 火箭升起的动画
	private void drawGameMain() {

		draw4Background();
		if (rocket != null) {
			rocket.rocketDraw();
		}

		draw4Progress();

	}

	// 更新火箭升起的动画参数
	private void logicGameMain() {

		rocket.rocketLogic();

	}

	// 云团
	private void initNebula() {

		if (null == nebulas) {

			// Five nebulas are created once and reused. Each `initGame` only reinitializes them.
			nebulas = new Nebula[4 + 1];
			for (int i = 0; i < nebulas.length; i++) {
				Nebula nebula = new Nebula(RocketSurfaceView.this, 0);

				nebulas[i] = nebula;
			}
		}

		for (int i = 0; i < nebulas.length; i++) {
			nebulas[i].initParameters();

		}
	}

	// 更新云团
	private void logic4Nebula() {

		for (int i = 0; i < nebulas.length; i++) {
			nebulas[i].logic();
		}
	}

	// 绘制云团
	private void draw4Nebula() {

		for (int i = 0; i < nebulas.length; i++) {
			nebulas[i].draw();
		}
	}

	// 设置云团的播放速度
	private void resetNebulaSpeed() {

		for (int i = 0; i < nebulas.length; i++) {
			nebulas[i].setSpeed();
		}
	}

	// 设置距离
	private void initDistance() {

		if (null == distance) {

			distance = new Distance(RocketSurfaceView.this);
		}

		distance.distanceInit();

	}

	private void draw4Distance() {

	}

	// 更新距离
	private void logic4Distance() {

		distance.distanceLogic();

	}

	// 设置能量条
	private void initProgress() {

		if (null == progress) {

			progress = new RocketPlayProgress(RocketSurfaceView.this);
		}

		progress.initParam();

	}

	// 显示能量条
	private void draw4Progress() {
		if (null != progress) {
			progress.draw();
		}

	}

	// 更新能量条
	private void logic4Progress() {
		if (null != progress) {
			progress.logic();
		}

	}

	// 初始化背景
	private void initBackground() {

		if (null == background) {

			background = new RocketBackground(RocketSurfaceView.this);
		}

		background.initParameters();

	}

	// 绘制背景
	private void draw4Background() {

		if (null != background) {

			background.draw();
		}

	}

	// 更新背景参数
	private void logic4Background() {

		if (null != background) {

			background.logic();

			background.logic4Earth();
		}

	}

	// 设置风线各种参数
	private void initWindLine() {

		if (null == lines) {

			// Two wind lines, created once and reinitialized on each game.
			lines = new WindLine[1 + 1];
			for (int i = 0; i < lines.length; i++) {
				WindLine line = new WindLine(RocketSurfaceView.this);

				lines[i] = line;
			}
		}

		for (int i = 0; i < lines.length; i++) {
			lines[i].initParam();

		}
	}

	// 绘制风线
	private void draw4WindLine() {

		for (int i = 0; i < lines.length; i++) {
			lines[i].draw();
		}
	}

	// 更新风线参数
	private void logic4WindLine() {

		for (int i = 0; i < lines.length; i++) {
			lines[i].logic();
		}
	}

	// 设置风线速度
	private void resetLine() {

		for (int i = 0; i < lines.length; i++) {
			lines[i].setSpeed();
		}
	}

	// 初始化火焰效果
	private void initFire() {

		if (null == fire) {

			fire = new Fire(RocketSurfaceView.this);
		}

		fire.initParam();

	}

	// 绘制火焰效果
	private void draw4Fire() {

		fire.draw();

	}

	// 更新火焰参数
	private void logic4Fire() {

		fire.logic();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean return1 = false;
		float y;

		// During the countdown, each `touchDistance` of vertical travel from the anchor counts one
		// swipe, and the anchor then moves to the current y. For example, with `dp` 1.5 the
		// threshold is 300 px, so a 650 px drag counts 2.
		if (Game_ROCKET_DAOSHU == currentState) {
			return1 = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				starY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:

				y = event.getY();

				cha = Math.abs(starY - y);

				if (cha >= touchDistance) {
					touchCount++;
					// Updates the bar right away from the touch thread, since the bar is in UP
					// state and reads `touchCount`.
					logic4Progress();
					starY = y;
					cha = 0;
				}

				break;

			case MotionEvent.ACTION_UP:

				starY = 0;
				cha = 0;
				break;

			}

		} else if (Game_REALDY == currentState) {
			return1 = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				starY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:

				y = event.getY();

				cha = Math.abs(starY - y);

				// Only the first full-length swipe in the ready state fires `tipsFling`, because
				// `tipsCount` then becomes 1.
				if (cha >= touchDistance && tipsCount == 0) {
					tipsCount++;
					starY = y;
					cha = 0;
					if (null != upListener) {
						upListener.tipsFling();
					}

				}

				break;

			case MotionEvent.ACTION_UP:
				starY = 0;
				cha = 0;
				break;

			}

		}

		// Returns true only in the countdown and ready states, consuming those touch events.
		return return1;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

		return;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		float sumY = Math.abs(distanceY);

		return false;
	}

	public void onLongPress(MotionEvent e) {

		return;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	// 字体样式
	public final Typeface getTypeFace(Context context, String typefaceName) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				typefaceName);
		return tf;
	}

	public final float getChangeSize(float size) {

		// Scales a size by 1/3 of `dp`; for example, 30 becomes 10 dp.
		float result = size / 2f / 1.5f * dp;
		return result;

	}

	// 开始游戏
	public void startGame() {

		// 火箭的惯性升空
		if (touchCount <= 1f) {

			// With at most one swipe, `finishTime` 0 makes `sumSpeed` give a speed that empties
			// the bar on the first run tick, provided the bar is not already at 0.
			finishTime = 0f;

		} else {

			finishTime = 5000f;
		}

		// `finishTime` must be set before `resetProgressSpeed`, because `sumSpeed` reads it. All
		// resets must finish before the state switch lets the logic thread use the new speeds.
		resetDistance();

		resetNebulaSpeed();

		resetProgressSpeed();

		resetBackground();

		resetLine();

		currentState = Game_ROCKET_RUN;

	}

	private void resetDistance() {

		// The total distance comes from the rocket and is handed to the distance display.
		int totalDistance = rocket.getDistance();

		distance.setDistance(totalDistance);

	}

	private void resetProgressSpeed() {

		progress.sumSpeed();
	}

	private void resetBackground() {

		background.setSpeed();

	}

}
