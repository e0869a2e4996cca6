/*
 * Runs the game loop of a two-bat ball game on its own thread, drawing each frame onto a
 * SurfaceHolder's canvas. The constructor loads the saved level and score from SharedPreferences,
 * decodes that level's backgrounds and builds the ball, bat and result sprites. setSurfaceSize
 * must follow before frames run, because it scales those backgrounds to the canvas. Each frame in
 * run() checks bat, wall and level-specific obstacle collisions, moves the ball and the
 * computer-driven top bat, then draws; touch input reaches the thread through setBatPosition and
 * gamingSurfaceViewTouched. A shared frame counter, indexBackground, picks both the background
 * drawn and the obstacle tested, and a finished game saves the score, advances the level and may
 * pause the loop for an interstitial.
 */
package com.dalsalix.pinkoespongoes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.TimeoutException;

public class GamingThread extends Thread {

	private static final String MSG_KEY = "yo";

	/*
	 * State-tracking constants
	 */
	public static final int STATE_PAUSE = 2;
	// number of frames each background bitmap is shown before switching to the next one
	private static final int numFramesPerBitmap = 100;

	/**
	 * Also the lock object: run() and setSurfaceSize both synchronize on it, so a resize cannot
	 * interleave with a frame's collision, movement and drawing steps.
	 */
	private final SurfaceHolder surfaceHolder;
	private Context context;

	private Canvas canvas = null;

	// holds the index of which image must be drawn in our case it's the number of frames
	private int indexBackground;
	/**
	 * Base size handed to every sprite's constructor before the real canvas size is known; the
	 * sprites get the real size later through canvasChanges in setSurfaceSize.
	 */
	private int backgroundImageWidth = 480, backgroundImageHeight = 800;

	/**
	 * Loaded from preferences by getScore; while playing, run() keeps it in 1 to 7 by wrapping to
	 * 1 after 7, and the per-level collision, movement and drawing branches test it for 5, 6 and
	 * 7.
	 */
	public int currentLevel;
	/**
	 * Holds the last level under CURLEVEL and one top/bottom score pair per level under the
	 * L<n>TOPSC and L<n>BOTSC keys, written by saveScore and read by getScore.
	 */
	public SharedPreferences savedStatusSettings;
	public static final String STATUS_FILE = "PinkoesPongoesStatus";
	public static final String CURLEVEL = "curLevel";
	public static final String L1TOPSC = "L1TopSc";
	public static final String L1BOTSC = "L1BotSc";
	public static final String L2TOPSC = "L2TopSc";
	public static final String L2BOTSC = "L2BotSc";
	public static final String L3TOPSC = "L3TopSc";
	public static final String L3BOTSC = "L3BotSc";
	public static final String L4TOPSC = "L4TopSc";
	public static final String L4BOTSC = "L4BotSc";
	public static final String L5TOPSC = "L5TopSc";
	public static final String L5BOTSC = "L5BotSc";
	public static final String L6TOPSC = "L6TopSc";
	public static final String L6BOTSC = "L6BotSc";
	public static final String L7TOPSC = "L7TopSc";
	public static final String L7BOTSC = "L7BotSc";
	public static final String L8TOPSC = "L8TopSc";
	public static final String L8BOTSC = "L8BotSc";
	public static final String L9TOPSC = "L9TopSc";
	public static final String L9BOTSC = "L9BotSc";
	public static final String L10TOPSC = "L10TopSc";
	public static final String L10BOTSC = "L10BotSc";
	public static final String L11TOPSC = "L11TopSc";
	public static final String L11BOTSC = "L11BotSc";
	public static final String L12TOPSC = "L12TopSc";
	public static final String L12BOTSC = "L12BotSc";

	/**
	 * SetUpLevel and FirstSetUpLevel pick the background set by level % MAX_LEVEL; MAX_RESULT is
	 * passed to the Score constructor.
	 */
	public final static int MAX_LEVEL = 12;
	public final static int MAX_RESULT = 12;
	/*
	 * Current state of game
	 */
	public int currentState;
	public final static int STATE_RUNNING_1P = 4;
	public final static int STATE_RUNNING_2P = 5;
	public final static int STATE_RUNNING_0P = 6;

	/**
	 * One-shot flags for the seven propeller lines tested on level 6: a line deflects the ball
	 * only while its flag is false, the deflection sets it, and doDraw clears all seven when the
	 * 400-frame background cycle wraps, so each line deflects the ball at most once per cycle.
	 */
	private boolean firstPosHit = false;
	private boolean secondPosHit = false;
	private boolean thirdPosHit = false;
	private boolean fourthPosHit = false;
	private boolean fifthPosHit = false;
	private boolean sixthPosHit = false;
	private boolean seventhPosHit = false;

	private int canvasWidth; // stores canvas width
	private int canvasHeight; // stores canvas height

	/**
	 * Volatile so that a write from another thread, such as through setRunning, is seen by both
	 * loop conditions in run().
	 */
	private volatile boolean isRunning; // the game has started
	/**
	 * Seconds since the previous frame, set at the start of each frame in run(); all movement is
	 * scaled by it and it is passed to the bats' CollidesWith.
	 */
	private double frameTime;

	private Sprite ball;

	private Sprite resTop;
	private Sprite resBottom;
	private Sprite batTop;
	private Sprite batBottom;
	private TrajectoryPolyline trajectoryPolyline;

	/**
	 * Record which bat struck last and when; the next hit by the other bat scales the ball's speed
	 * by the square root of the seconds in between, and a point clears both flags.
	 */
	private boolean batTopHit;
	private long batTopHitTime;
	private boolean batBottomHit;
	private long batBottomHitTime;

	private Score score;

	/**
	 * Lines are held as {A, B, C} for A*x + B*y = C, as built by ComputeABC; intersection results
	 * are {x, y, flag}, where flag 1 means the lines are parallel and no point was computed.
	 */
	private double[] beamLineABC;
	private double[] ballLineABC;
	private double[] intersectionPoint1;
	private double[] intersectionPoint2;
	/**
	 * Reused by ReflectBallFromBeam on every reflection instead of being allocated per call.
	 */
	private double[] perpendicularFromBeamLineABC = new double[3];
	private double[] parallelFromBeamLineABC = new double[3];
	private double[] reflectionPoint = new double[2];

	/**
	 * Seconds the ball stays frozen after a point; run() moves nothing while it is above 0 and
	 * re-centres the ball once it falls to 2 or below. delayTimeBat counts down the seconds until
	 * the top bat picks a new velocity.
	 */
	private double delayTimeBall = 0;
	private double delayTimeBat = 0;
	private Random random;

	/**
	 * Set by the interstitial methods and by run() when a finished game changes level with the
	 * network available; the inner loop in run() stops drawing while it is true.
	 */
	private volatile boolean pauseThreadForInterstitial = false;

	private Handler handler;

	private static boolean exceptionHandlerSet = false;

	private Bitmap backgroundImage1;
	private Bitmap backgroundImage2;
	private Bitmap backgroundImage3;
	private Bitmap backgroundImage4;
	private Bitmap backgroundBeam;

	/**
	 * Set by run() after it frees the backgrounds for an interstitial, so the first frame after
	 * resuming loads the current level's backgrounds and saved score before drawing.
	 */
	private boolean flagBitmapFree = false;

	/**
	 * Set to true by gamingSurfaceViewTouched; no frame runs before that, and nothing in this
	 * class sets it back to false.
	 */
	private volatile boolean isGamingSurfaceViewTouched = false;

	/**
	 * Chooses between the two level-change paths in run(): true pauses for an interstitial and
	 * reloads afterwards, false loads the new level at once.
	 */
	private boolean isNetworkAvailable = true;

	public GamingThread(SurfaceHolder surfaceHolder, Context context) {
		// get handles to some important objects
		this.surfaceHolder = surfaceHolder;
		this.context = context;

		// This replaces the process-wide default handler, not just this thread's. A
		// TimeoutException on the thread named "FinalizerWatchdogDaemon" is silently dropped.
		// Every other exception goes to the handler that was the default before this one. Only the
		// first GamingThread of the process sets it, so handlers don't stack up with each game.
		if (!exceptionHandlerSet) {
			exceptionHandlerSet = true;
			final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable ex) {
					if (thread.getName().equals("FinalizerWatchdogDaemon")
							&& ex instanceof TimeoutException) {
						return;
					}
					defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
				}
			});
		}

		// Mode 0 is Context.MODE_PRIVATE. getScore must run before FirstSetUpLevel, because it
		// sets currentLevel, which chooses the backgrounds to decode.
		savedStatusSettings = context.getSharedPreferences(STATUS_FILE, 0);
		score = new Score(MAX_RESULT);

		getScore();

		Resources res = context.getResources();

		// canvasWidth and canvasHeight are still 0 here, so FirstSetUpLevel only decodes;
		// setSurfaceSize later scales the bitmaps to the surface.
		FirstSetUpLevel(currentLevel, context);
		indexBackground = 0;
		random = new Random();

		/*
		 * Create the various sprites
		 */
		LinkedList<Drawable> ballFrames = CreateBallCollection(res);
		ball = new Sprite("ball", ballFrames, backgroundImageWidth, backgroundImageHeight, 30, true);
		ball.setInitialVelocity();
		ball.center();
		// The ball starts frozen for 4 seconds, as after a point, and run() re-centres it once the
		// countdown falls to 2.
		delayTimeBall = 4.0f;

		// Both result sprites share one list of 13 frames, r00 to r12.
		LinkedList<Drawable> resultFrames = CreateResultCollection(res);
		resTop = new Sprite("resTop", resultFrames, backgroundImageWidth, backgroundImageHeight, 30, true);
		resBottom = new Sprite("resBottom", resultFrames, backgroundImageWidth, backgroundImageHeight, 30, true);


		// Each bat has a single frame; the bottom bat follows touch input and the top bat is
		// driven by AdjustBatPosition and AdvanceTopBat.
		LinkedList<Drawable> frameOfBottomBatSprite = new LinkedList<Drawable>();
		frameOfBottomBatSprite.add(ContextCompat.getDrawable(context,R.drawable.redbat1));
		LinkedList<Drawable> frameOfTopBatSprite = new LinkedList<Drawable>();
		frameOfTopBatSprite.add(ContextCompat.getDrawable(context,R.drawable.purrplebat1));
		batBottom = new Sprite("bat", frameOfBottomBatSprite, backgroundImageWidth, backgroundImageHeight, 0, false);
		batTop = new Sprite("bat", frameOfTopBatSprite, backgroundImageWidth, backgroundImageHeight, 0, false);

		// Built from the top bat's size; it gives the y value a bat rides at for a given x and
		// level.
		trajectoryPolyline = new TrajectoryPolyline(batTop.width, batTop.height);

		// SoundManager must be set up and its sounds loaded before any playSound call in the
		// collision methods.
		SoundManager.getInstance();

		SoundManager.initSounds(context);
		SoundManager.loadSounds();
	}

	private void resetBatPositions() {
		batBottom.xPosition = (canvasWidth - batBottom.width) / 2.0f;
		batTop.xPosition = batBottom.xPosition;
	}

	/**
	 * Called by the View so that the new Locations of the touched bat via the myTouchListener can be set in the Thread and used in CheckBallBatCollision to calculate the correct ball
	 * movement.
	 */
	public void setBatPosition(float x, float y, float xv, float yv) {

		// Turns the touch x into the bat's left edge and clamps it to the canvas. Example: canvas
		// 480 wide, bat 100 wide; a touch at x = 30 gives -20, clamped to 0, and one at x = 470
		// gives 420, clamped to 380.
		int xPos = (int) x - batBottom.width / 2;

		if (xPos <= 0) {
			xPos = 0;
		}
		if (xPos > canvasWidth - batBottom.width) {
			xPos = canvasWidth - batBottom.width ;
		}

		batBottom.xPosition = xPos;

		// the y value for the touched center of the bottom bat is
		// calculated by taking the y value of the trajectory at the touched x value
		batBottom.yPosition = trajectoryPolyline.getY((int) x, currentLevel);

	}

	private LinkedList<Drawable> CreateBallCollection(Resources res) {
		LinkedList<Drawable> spriteFrames = new LinkedList<Drawable>();

		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.pp7));

		return spriteFrames;
	}

	private LinkedList<Drawable> CreateResultCollection(Resources res) {
		LinkedList<Drawable> spriteFrames = new LinkedList<Drawable>();

		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r00));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r01));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r02));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r03));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r04));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r05));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r06));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r07));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r08));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r09));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r10));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r11));
		spriteFrames.add(ContextCompat.getDrawable(context, R.drawable.r12));

		return spriteFrames;
	}

	/** Sets whether the game loop keeps running. */
	public void setRunning(boolean on) {
		isRunning = on;
	}

	/**
	 * These only flip the volatile flag; run() checks it on each pass of its inner loop, so a
	 * frame already in progress still completes.
	 */
	public void stopGamingThreadForInterstitial() {
		pauseThreadForInterstitial = true;
	}

	public void startGamingThreadAfterInterstitial() {
		pauseThreadForInterstitial = false;
	}

	public boolean isPausedThreadForInterstitial() {
		return pauseThreadForInterstitial;
	}

	public void helpStopThread() {
		// Blanks the screen on a canvas of its own: the one run() last locked is already posted,
		// and null before the first frame.
		Canvas blankCanvas = surfaceHolder.lockCanvas();
		if (blankCanvas != null) {
			blankCanvas.drawColor(Color.BLACK);
			surfaceHolder.unlockCanvasAndPost(blankCanvas);
		}
		isRunning = false;
		freeBitmaps();
	}

	public void gamingSurfaceViewTouched() {
		isGamingSurfaceViewTouched = true;
	}

	public void setNetworkAvailable(boolean isNetworkAvailable) {
		this.isNetworkAvailable = isNetworkAvailable;
	}

	/**
	 * Stores the current level's score pair and also makes currentLevel the level getScore
	 * restores next time.
	 */
	public void saveGameScore() {
		saveScore(currentLevel, score.getPlayerTopScore(), score.getPlayerBottomScore());
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Checks whether an interstitial should be displayed: this is the case when the current score is (0/0)
	 * and the current level is above 1, i.e. at the beginning of a new level.
	 */
	public boolean isTimeToShowInterstitial() {
		if (score.getPlayerTopScore() == 0 && score.getPlayerBottomScore() == 0 && currentLevel > 1) {
			return true;
		}

		return false;
	}

	public boolean isScoreZero() {
		return score.getPlayerTopScore() == 0 && score.getPlayerBottomScore() == 0;
	}

	public int getCurrentGameLevel() {
		return currentLevel;
	}

	/**
	 * Recycles the background bitmaps.
	 */
	public void freeBitmaps() {
		// Recycles then nulls each bitmap, so a second call, or a call before the bitmaps exist,
		// leaves them alone; SetUpLevel and FirstSetUpLevel call it first so a level change
		// releases the previous images.
		if (backgroundImage1 != null) {
			backgroundImage1.recycle();
			backgroundImage1 = null;
		}
		if (backgroundImage2 != null) {
			backgroundImage2.recycle();
			backgroundImage2 = null;
		}
		if (backgroundImage3 != null) {
			backgroundImage3.recycle();
			backgroundImage3 = null;
		}
		if (backgroundImage4 != null) {
			backgroundImage4.recycle();
			backgroundImage4 = null;
		}
		if (backgroundBeam != null) {
			backgroundBeam.recycle();
			backgroundBeam = null;
		}
	}

	/** Callback invoked when the surface dimensions change. */
	public void setSurfaceSize(int width, int height) {
		// synchronized to make sure these all change atomically
		synchronized (surfaceHolder) {
			// Scales the images from FirstSetUpLevel or SetUpLevel without filtering, passes the
			// new size to every sprite and to the trajectory, and last centres the bottom bat,
			// which needs the trajectory already resized.
			canvasWidth = width;
			canvasHeight = height;

			backgroundImage1 = Bitmap.createScaledBitmap(backgroundImage1, width, height, false);
			backgroundImage2 = Bitmap.createScaledBitmap(backgroundImage2, width, height, false);
			backgroundImage3 = Bitmap.createScaledBitmap(backgroundImage3, width, height, false);
			backgroundImage4 = Bitmap.createScaledBitmap(backgroundImage4, width, height, false);

			ball.canvasChanges(width, height, score);
			batBottom.canvasChanges(width, height, score);
			batTop.canvasChanges(width, height, score);
			resTop.canvasChanges(width, height, score);
			resBottom.canvasChanges(width, height, score);
			trajectoryPolyline.canvasChanges(width, height, currentLevel);
			setBatPosition(canvasWidth / 2.0f, canvasHeight / 2.0f, canvasWidth / 2.0f, canvasHeight / 2.0f);
		}
	}

	/**
	 * Draws one frame and advances the shared frame counter; the collision checks of levels 5 and
	 * 6 read the same counter, so the obstacle they test matches the picture on screen.
	 */
	private void doDraw(Canvas canvas) {
		// Draw the background image. Operations on the Canvas accumulate
		// so this is like clearing the screen.
		try {
			Paint p = new Paint();
			p.setDither(true);

			// Outside level 7 each background shows for 100 frames: counter 0 to 99 draws image 1,
			// 100 to 199 image 2, 200 to 299 image 3, 300 to 399 image 4.
			if (currentLevel != 7) {
				if (indexBackground < numFramesPerBitmap) {
					canvas.drawBitmap(backgroundImage1, 0, 0, p);
				}
				else if (indexBackground < 2 * numFramesPerBitmap) {
					canvas.drawBitmap(backgroundImage2, 0, 0, p);
				}
				else if (indexBackground < 3 * numFramesPerBitmap) {
					canvas.drawBitmap(backgroundImage3, 0, 0, p);
				}
				else if (indexBackground < 4 * numFramesPerBitmap) {
					canvas.drawBitmap(backgroundImage4, 0, 0, p);
				}
			}
			else {
				// alternate between the two backgrounds every 10 frames
				if (indexBackground % 20 < 10) {
					// Example: counter 0 to 9 shows image 1, 10 to 19 image 2, 20 to 29 image 1
					// again.
					canvas.drawBitmap(backgroundImage1, 0, 0, p);
				}
				else {
					canvas.drawBitmap(backgroundImage2, 0, 0, p);
				}

			}

			// After counter 399 it wraps to 0, starting a new cycle, and the propeller flags reset
			// so each line of level 6 can deflect the ball once more.
			indexBackground++;
			if (indexBackground >= 4 * numFramesPerBitmap) {
				indexBackground = 0;

				firstPosHit = false;
				secondPosHit = false;
				thirdPosHit = false;
				fourthPosHit = false;
				fifthPosHit = false;
				sixthPosHit = false;
				seventhPosHit = false;
			}

			// Drawn after the background so the sprites appear on top, with the bats last.
			resTop.draw(canvas, score);
			resBottom.draw(canvas, score);
			ball.draw(canvas, score);
			batBottom.draw(canvas, score);
			batTop.draw(canvas, score);
		}
		catch (Exception e) {

		}

	}

	public void sendMessageToGamingActivity(long value) {
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString(MSG_KEY, Long.toString(value));
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	public void run() {

		// Frame timing uses uptime milliseconds, which do not advance while the device sleeps.
		long previousFrameTime = SystemClock.uptimeMillis();
		long currentTime;

		while (isRunning) {
			// Frames run only while the thread runs, the game is not paused for an interstitial and
			// the surface has been touched. Otherwise the outer loop keeps cycling without drawing
			// or advancing time.
			while (isRunning && !pauseThreadForInterstitial && isGamingSurfaceViewTouched) {

				// The interstitial path freed the backgrounds; the first frame after resuming
				// decodes the new level and reloads its saved score, the reset pair stored before
				// pausing.
				if (flagBitmapFree) {
					flagBitmapFree = false;
					SetUpLevel(currentLevel, context);
					getScore();
				}

				try {
					// Get the elapsed time from the last frame
					currentTime = SystemClock.uptimeMillis();
					// Example: 16 ms since the previous frame gives frameTime 0.016.
					frameTime = ((double) (currentTime - previousFrameTime)) / 1000;
					previousFrameTime = currentTime;

					// lockCanvas can return null when the surface is not available; the finally
					// block only posts a non-null canvas.
					canvas = surfaceHolder.lockCanvas();

					synchronized (surfaceHolder) {

						// While the ball is frozen after a point, no collision, ball movement or
						// bat movement happens, only the countdown and drawing. Collisions run
						// before movement so the velocities they set apply to this frame's move.
						if (delayTimeBall <= 0) {
							CheckBallBatCollision(score);
							CheckBallBoundsCollision();

							// Level 5 has the rotating beam and level 6 the propeller lines, both
							// timed by indexBackground.
							if (currentLevel == 5) {
								CheckBallBeamCollision1();
							}

							if (currentLevel == 6) {
								checkBallPropellerCollision();
							}
							AdvanceBall(frameTime);

							// The top bat may first pick a new velocity, then moves and is placed
							// on the trajectory.
							AdjustBatPosition(frameTime);

							AdvanceTopBat(frameTime);
						}

						if (delayTimeBall > 0) {
							delayTimeBall -= frameTime;
							// If the delay time is running out put the sprite ball back to the center of the canvas

							if (delayTimeBall <= 2) {

								// Re-centring on every frame from 2 seconds down to 0 holds the
								// ball at the center for the last part of the pause.
								ball.center();

								// When a game ends, the finished level's score is saved, the rally
								// history and score are cleared, and play moves to the next level,
								// wrapping from 7 back to 1.
								if (score.isGameFinished()) {

									saveScore(currentLevel, score.getPlayerTopScore(), score.getPlayerBottomScore());

									batTopHit = false;
									batBottomHit = false;

									score.reset();

									currentLevel++;

									if (currentLevel > 7) {
										currentLevel = 1;
									}

									if (isNetworkAvailable) {
										// Saves the new level with its reset score, so getScore()
										// restores that level when play resumes.
										saveScore(currentLevel, score.getPlayerTopScore(), score.getPlayerBottomScore());
										// The backgrounds are released and the canvas blanked for
										// this frame; flagBitmapFree makes the first frame after
										// the interstitial reload, and the pause flag stops the
										// inner loop after this frame.
										freeBitmaps();
										canvas.drawColor(Color.BLACK);
										flagBitmapFree = true;

										pauseThreadForInterstitial = true;
									}
									else {
										// Without the network the new level's backgrounds decode
										// and scale at once, inside this frame.
										SetUpLevel(currentLevel, context);
									}
									// New velocity, trajectory shape and bottom-bat position for
									// the new level; the trajectory must change before
									// setBatPosition, which reads it.
									ball.setInitialVelocity();
									trajectoryPolyline.canvasChanges(canvasWidth, canvasHeight, currentLevel);
									setBatPosition(canvasWidth / 2.2f, canvasHeight / 2.0f, canvasWidth / 2.0f, canvasHeight / 2.0f);

									SoundManager.playSound(5, 1);

								}

							}
						}

						doDraw(canvas);
					}

				}
				finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			} /* END while (isRunning && !pauseThreadForInterstitial && isGamingSurfaceViewTouched) { */
		} /* reached once the thread is no longer running */

		// If the loop ends while paused for an interstitial, the backgrounds are kept; otherwise
		// they are recycled.
		if (!pauseThreadForInterstitial) {
			freeBitmaps();
		}

	}

	/**
	 * Writes the level and that level's pair through one editor and commits synchronously; a level
	 * outside 1 to 12 stores only CURLEVEL.
	 */
	private void saveScore(int level, int topScore, int botScore) {
		SharedPreferences.Editor ed = savedStatusSettings.edit();
		ed.putInt(CURLEVEL, level);
		switch (level) {

			case 1:
				ed.putInt(L1TOPSC, topScore);
				ed.putInt(L1BOTSC, botScore);
				break;

			case 2:
				ed.putInt(L2TOPSC, topScore);
				ed.putInt(L2BOTSC, botScore);
				break;

			case 3:
				ed.putInt(L3TOPSC, topScore);
				ed.putInt(L3BOTSC, botScore);
				break;

			case 4:
				ed.putInt(L4TOPSC, topScore);
				ed.putInt(L4BOTSC, botScore);
				break;

			case 5:
				ed.putInt(L5TOPSC, topScore);
				ed.putInt(L5BOTSC, botScore);
				break;

			case 6:
				ed.putInt(L6TOPSC, topScore);
				ed.putInt(L6BOTSC, botScore);
				break;

			case 7:
				ed.putInt(L7TOPSC, topScore);
				ed.putInt(L7BOTSC, botScore);
				break;

			case 8:
				ed.putInt(L8TOPSC, topScore);
				ed.putInt(L8BOTSC, botScore);
				break;

			case 9:
				ed.putInt(L9TOPSC, topScore);
				ed.putInt(L9BOTSC, botScore);
				break;

			case 10:
				ed.putInt(L10TOPSC, topScore);
				ed.putInt(L10BOTSC, botScore);
				break;

			case 11:
				ed.putInt(L11TOPSC, topScore);
				ed.putInt(L11BOTSC, botScore);
				break;

			case 12:
				ed.putInt(L12TOPSC, topScore);
				ed.putInt(L12BOTSC, botScore);
				break;

		}

		ed.commit();
	}

	/**
	 * Reads the saved level, default 1, and its score pair, default 0/0, into currentLevel and
	 * score; a level outside 1 to 12 gets 0/0.
	 */
	private void getScore() {
		currentLevel = 1;
		int topScore = 0;
		int botScore = 0;

		currentLevel = savedStatusSettings.getInt(CURLEVEL, 1);

		switch (currentLevel) {

			case 1:
				topScore = savedStatusSettings.getInt(L1TOPSC, 0);
				botScore = savedStatusSettings.getInt(L1BOTSC, 0);
				break;

			case 2:
				topScore = savedStatusSettings.getInt(L2TOPSC, 0);
				botScore = savedStatusSettings.getInt(L2BOTSC, 0);
				break;

			case 3:
				topScore = savedStatusSettings.getInt(L3TOPSC, 0);
				botScore = savedStatusSettings.getInt(L3BOTSC, 0);
				break;

			case 4:
				topScore = savedStatusSettings.getInt(L4TOPSC, 0);
				botScore = savedStatusSettings.getInt(L4BOTSC, 0);
				break;

			case 5:
				topScore = savedStatusSettings.getInt(L5TOPSC, 0);
				botScore = savedStatusSettings.getInt(L5BOTSC, 0);
				break;

			case 6:
				topScore = savedStatusSettings.getInt(L6TOPSC, 0);
				botScore = savedStatusSettings.getInt(L6BOTSC, 0);
				break;

			case 7:
				topScore = savedStatusSettings.getInt(L7TOPSC, 0);
				botScore = savedStatusSettings.getInt(L7BOTSC, 0);
				break;

			case 8:
				topScore = savedStatusSettings.getInt(L8TOPSC, 0);
				botScore = savedStatusSettings.getInt(L8BOTSC, 0);
				break;
			case 9:
				topScore = savedStatusSettings.getInt(L9TOPSC, 0);
				botScore = savedStatusSettings.getInt(L9BOTSC, 0);
				break;

			case 10:
				topScore = savedStatusSettings.getInt(L10TOPSC, 0);
				botScore = savedStatusSettings.getInt(L10BOTSC, 0);
				break;

			case 11:
				topScore = savedStatusSettings.getInt(L11TOPSC, 0);
				botScore = savedStatusSettings.getInt(L11BOTSC, 0);
				break;

			case 12:
				topScore = savedStatusSettings.getInt(L12TOPSC, 0);
				botScore = savedStatusSettings.getInt(L12BOTSC, 0);
				break;

		}

		score.setScore(topScore, botScore);

	}

	/**
	 * Handles a hit on either bat: picks the new speed, aims the ball by where it struck the bat,
	 * and moves it clear of the bat.
	 */
	private void CheckBallBatCollision(Score sc) {

		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

		// Base speeds come from the screen density and grow with the points scored so far.
		// Example: densityDpi 320 and a 2-1 score give hSpeed 320 * 1.1 + 4 * 3 = 364 and vSpeed
		// 320 + 5 * 3 = 335 pixels per second.
		double hSpeed = (((metrics.densityDpi * 1.1) + 4 * (sc.getPlayerTopScore() + sc.getPlayerBottomScore())));
		double vSpeed = ((metrics.densityDpi + 5 * (sc.getPlayerTopScore() + sc.getPlayerBottomScore())));

		// Only one bat is handled per frame, the top one first.
		if (batTop.CollidesWith(ball, frameTime)) {
			batTopHit = true;
			long now = SystemClock.uptimeMillis();
			batTopHitTime = now;
			// Returning a ball the other bat struck scales both speeds by the square root of the
			// seconds between hits: 0.25 s gives 0.5, 1 s gives 1, 4 s gives 2. If the other bat
			// has not hit since the last point, the base speeds apply.
			if (batBottomHit) {
				long timeSpent = now - batBottomHitTime;
				double secondsSpent = ((double) timeSpent) / 1000;
				double f = Math.sqrt(secondsSpent);

				hSpeed *= (f);
				vSpeed *= (f);
				batBottomHit = false;
			}

			// Positive when the ball's center is left of the bat's center.
			double difference = batTop.GetCentroidX() - ball.GetCentroidX();

			// now scale it. This means that if the ball is closer to the edge
			// it will have a much larger effect than it does near the center.
			double scale = (Math.abs(difference) / ((batTop.width + ball.width) / 2.0f));

			// scale is 0 at the bat's center and 1 when the centers are half the combined widths
			// apart. Example: bat 100 and ball 30 wide, centers 39 apart: scale 39 / 65 = 0.6, so
			// xVelocity is 0.6 * hSpeed, pointing left as the ball is left of center.
			if (difference >= 0) {
				ball.xVelocity = -(scale * Math.abs(hSpeed)); // notice that this
				// is in the
				// opposite direction
			}
			else {
				ball.xVelocity = (scale * Math.abs(hSpeed));
			}
			// The vertical speed is replaced rather than reflected: its size becomes vSpeed and
			// its sign flips.
			ball.yVelocity = (ball.yVelocity > 0 ? -vSpeed : vSpeed);

			// swap directions
			ball.animationForward = !ball.animationForward;

			// Moves the ball 10 pixels clear of the bat so it starts the next frame outside it;
			// both face cases place it below the top bat.
			if (batTop.CollidesAtLeftEndWith(ball, 5)) {
				ball.xPosition -= 10;
			}
			else if (batTop.CollidesAtRightEndWith(ball, 5)) {
				ball.xPosition += 10;
			}
			else if (batTop.CollidesAtTopWith(ball, 5)) {
				ball.yPosition = batTop.yPosition + batTop.height + 10;
			}
			else if (batTop.CollidesAtBottomWith(ball, 5)) {
				ball.yPosition = batTop.yPosition + batTop.height + 10;
			}

			SoundManager.playSound(4, 1);
		}
		else if (batBottom.CollidesWith(ball, frameTime)) {
			// Same handling for the bottom bat, with the top bat's last hit time as the interval.
			batBottomHit = true;
			long now = SystemClock.uptimeMillis();
			batBottomHitTime = now;
			if (batTopHit) {
				// Time Based recalculation
				long timeSpent = now - batTopHitTime;
				double secondsSpent = ((double) timeSpent) / 1000;
				double f = Math.sqrt(secondsSpent);

				hSpeed *= (f);
				vSpeed *= (f);
				batTopHit = false;
			}

			// correct the horizontal ball speed depending on where the ball hits the bat
			double difference = batBottom.GetCentroidX() - ball.GetCentroidX();

			// now scale it. This means that if the ball is closer to the edge
			// it will tend to go in that direction.
			double scale = (Math.abs(difference) / ((batBottom.width + ball.width) / 2.0f));

			if (difference >= 0) {
				ball.xVelocity = (-(scale * Math.abs(hSpeed))); // notice that this
				// is in the
				// opposite direction
			}
			else {
				ball.xVelocity = ((scale * Math.abs(hSpeed)));
			}
			ball.yVelocity = (ball.yVelocity > 0 ? -vSpeed : vSpeed);

			// swap directions
			ball.animationForward = !ball.animationForward;

			if (batBottom.CollidesAtLeftEndWith(ball, 5)) {
				ball.xPosition -= 10;
			}
			else if (batBottom.CollidesAtRightEndWith(ball, 5)) {
				ball.xPosition += 10;
			}
			else if (batBottom.CollidesAtTopWith(ball, 5)) {
				// A hit on the top face places the ball above the bat, one on the bottom face
				// below it, each 10 pixels clear.
				ball.yPosition = batBottom.yPosition - ball.height - 10;
			}
			else if (batBottom.CollidesAtBottomWith(ball, 5)) {
				ball.yPosition = batBottom.yPosition + batBottom.height + 10;
			}

			SoundManager.playSound(1, 1);
		}
	}

	/**
	 * Handles collisions with the walls.
	 */
	private void CheckBallBoundsCollision() {

		// Side walls reflect the ball and set it 4 pixels inside the edge so the same test does
		// not catch it again on the next frame.
		if (ball.xPosition > canvasWidth - ball.getWidth() && ball.xPosition > 0) {
			ball.xPosition = canvasWidth - ball.getWidth() - 4;
			ball.xVelocity = -ball.xVelocity;
			// swap directions

			ball.animationForward = !ball.animationForward;
			SoundManager.playSound(2, 1);
		}
		else if (ball.xPosition < 0) {
			ball.xPosition = 4;
			ball.xVelocity = -ball.xVelocity;
			// swap directions

			ball.animationForward = !ball.animationForward;
			SoundManager.playSound(3, 1);

		}

		// Passing the bottom edge is a point for the top player and passing the top edge one for
		// the bottom player; either way the rally history clears, the ball freezes for 4 seconds,
		// and its vertical direction flips so once released from the center it heads toward the
		// scorer's side.
		if (ball.yPosition > (canvasHeight - ball.getHeight()) && ball.yPosition > 0) {
			batTopHit = false;
			batBottomHit = false;
			score.PlayerTopScored();
			SoundManager.playSound(6, 1);

			delayTimeBall = 4.0f;

			// Ball hits bottom
			ball.yVelocity = -ball.yVelocity;
			// swap directions
			ball.animationForward = !ball.animationForward;
		}
		else if (ball.yPosition < 0) {
			batTopHit = false;
			batBottomHit = false;
			score.PlayerBottomScored();
			SoundManager.playSound(6, 1);

			delayTimeBall = 4.0f;

			// Ball hits top
			ball.yVelocity = -ball.yVelocity;
			// swap directions
			ball.animationForward = !ball.animationForward;
		}
	}

	private void CheckBallBeamCollision() {

		int radius = ball.getWidth() / 2;

		double ratioW = ((float) canvasHeight) * ball.width / canvasWidth;
		double ratioBallXH = ((float) canvasHeight) * ball.xPosition / canvasWidth;

		if (indexBackground < numFramesPerBitmap) {

			double xPosNow = ball.xPosition + ((ball.xVelocity > 0) ? ball.width : 0);

			if (radius > Math.abs(xPosNow - canvasWidth / 2.0f)) {
				ball.xVelocity = -ball.xVelocity;
				SoundManager.playSound(9, 1);
			}
		}
		else if (indexBackground < 2 * numFramesPerBitmap) {

			if (ball.yVelocity > 0 || ball.xVelocity < 0) {
				if (radius > Math.abs(ball.yPosition + ((ball.height)) - ratioBallXH)) {
					ReflectBallFromBeam(0, 0, canvasWidth, canvasHeight);

				}
			}
			else if (ball.yVelocity < 0 || ball.xVelocity > 0) {
				if (radius > Math.abs(ball.yPosition - (ratioW) - ratioBallXH)) {
					ReflectBallFromBeam(0, 0, canvasWidth, canvasHeight);
				}
			}
		}
		else if (indexBackground < 3 * numFramesPerBitmap) {
			double yPosNow = ball.yPosition + ((ball.yVelocity > 0) ? ball.height : 0);
			if (radius > Math.abs(yPosNow - canvasHeight / 2.0f)) {
				ball.yVelocity = -ball.yVelocity;
				SoundManager.playSound(9, 1);
			}
		}
		else if (indexBackground < 4 * numFramesPerBitmap) {
			ratioBallXH = canvasHeight - ((float) canvasHeight) * ball.xPosition / canvasWidth;

			if (ball.yVelocity > 0 || ball.xVelocity > 0) {
				if (radius > Math.abs(ball.yPosition + ((ball.height)) + (ratioW) - ratioBallXH)) {
					ReflectBallFromBeam(0, canvasHeight, canvasWidth, 0);
				}
			}
			else if (ball.yVelocity < 0 || ball.xVelocity < 0) {
				if (radius > Math.abs(ball.yPosition - ratioBallXH)) {
					ReflectBallFromBeam(0, canvasHeight, canvasWidth, 0);
				}
			}
		}
	}

	/**
	 * Tests the level-5 beam where the current background shows it: vertical through the center
	 * for counter 0 to 99, the line from (0, 0) to (canvasWidth, canvasHeight) for 100 to 199,
	 * horizontal through the center for 200 to 299, and the line from (0, canvasHeight) to
	 * (canvasWidth, 0) for 300 to 399. A hit is an edge within half the ball's width of the line.
	 */
	private void CheckBallBeamCollision1() {

		int radius = ball.getWidth() / 2;

		double ratioW = ((float) canvasHeight) * ball.width / canvasWidth;
		double ratioBallXH = ((float) canvasHeight) * ball.xPosition / canvasWidth;

		if (indexBackground < numFramesPerBitmap) {

			// Uses the ball's leading edge, its right edge when moving right and its left edge
			// otherwise; the straight beams flip only one velocity component.
			double xPosNow = ball.xPosition + ((ball.xVelocity > 0) ? ball.width : 0);

			if (radius > Math.abs(xPosNow - canvasWidth / 2.0f)) {
				ball.xVelocity = -ball.xVelocity;
				SoundManager.playSound(7, 1);
			}
		}
		else if (indexBackground < 2 * numFramesPerBitmap) {

			// ratioBallXH is the diagonal's y at the ball's left x and ratioW its rise over one
			// ball width; the bottom edge is compared with the line at the left x, the top edge
			// with it at the right x. Example: canvas 480 by 800, ball 30 wide at x = 240: the
			// line is at 400 and ratioW is 50, so a bottom edge within 15 of 400 or a top edge
			// within 15 of 450 hits.
			double distance = Math.min(Math.abs(ball.yPosition + ball.height - ratioBallXH), Math.abs(ball.yPosition - ratioW - ratioBallXH));
			if (radius > distance) {
				ReflectBallFromBeam(0, 0, canvasWidth, canvasHeight);

			}
		}
		else if (indexBackground < 3 * numFramesPerBitmap) {

			double yPosNow = ball.yPosition + ((ball.yVelocity > 0) ? ball.height : 0);
			if (radius > Math.abs(yPosNow - canvasHeight / 2.0f)) {
				ball.yVelocity = -ball.yVelocity;
				SoundManager.playSound(7, 1);
			}
		}
		else if (indexBackground < 4 * numFramesPerBitmap) {

			// Here the line's y falls as x grows: the ball's bottom edge is compared with the line
			// at its right edge, canvasHeight - ratioW - ratioBallXH, and its top edge with the
			// line at its left edge.
			double distance = Math.min(Math.abs(ball.yPosition + ball.height - (canvasHeight - ratioW - ratioBallXH)),
					Math.abs(ball.yPosition - (canvasHeight - ratioBallXH)));
			if (radius > distance) {
				ReflectBallFromBeam(0, canvasHeight, canvasWidth, 0);
			}
		}
	}

	/**
	 * Deflects the ball off the level-6 propeller lines of the current phase: one line for counter
	 * 0 to 99 and two for each later 100-frame phase. Each test uses a / c, the distance from the
	 * ball's top-left point to a line p*x + q*y + r = 0, with a = |p*x + q*y + r| and c = sqrt(p*p
	 * + q*q), and fires within 20 pixels.
	 */
	private void checkBallPropellerCollision() {

		if (indexBackground < numFramesPerBitmap) {

			// Horizontal line through the canvas center, tested with the ball's leading vertical
			// edge; xVelocity becomes minus the ball's full speed and yVelocity is kept.
			double yPosNow = ball.yPosition + ((ball.yVelocity > 0) ? ball.height : 0);
			int hitDistance = 20;
			if (!firstPosHit && hitDistance > Math.abs(yPosNow - canvasHeight / 2.0f)) {

				ball.xVelocity = -Math.sqrt((ball.xVelocity * ball.xVelocity) + (ball.yVelocity * ball.yVelocity));
				firstPosHit = !firstPosHit;
				SoundManager.playSound(8, 1);
			}
		}
		else if (indexBackground < 2 * numFramesPerBitmap) {

			double height = canvasHeight;
			double width = canvasWidth;
			double c = (Math.sqrt((height * height) / 4.0f + (width * width) / 16.0f));
			double a = (Math.abs((canvasHeight / 2.0) * ball.xPosition - (canvasWidth / 4.0) * ball.yPosition - (canvasHeight * canvasWidth * 3.0f
					/ 8.0f)));

			int hitDistance = 20;

			if (!secondPosHit && hitDistance > (a / c)) {

				// The new velocity keeps the ball's speed and points along the line toward smaller
				// x: direction (-canvasWidth/4, -canvasHeight/2) divided by its length c1.
				// Example: canvas 480 by 800 and speed 500: c1 = sqrt(14400 + 160000) ≈ 417.6,
				// giving xVelocity ≈ -143.7 and yVelocity ≈ -478.9, still 500 in total.
				double c1 = (Math.sqrt((width * width) / 16.0f + (height * height) / 4.0f));
				double speed = Math.sqrt((ball.xVelocity * ball.xVelocity) + (ball.yVelocity * ball.yVelocity));
				ball.xVelocity = -speed * canvasWidth / (4 * c1);
				ball.yVelocity = -speed * canvasHeight / (2 * c1);

				secondPosHit = !secondPosHit;
				SoundManager.playSound(8, 1);
			}

			// Second line of this phase, with normal (-canvasHeight/4, -canvasWidth); the ball
			// leaves along it toward smaller x and larger y.
			c = (Math.sqrt((height * height) / 16.0f + (width * width)));
			a = (Math.abs(-(canvasHeight / 4.0) * ball.xPosition - (canvasWidth) * ball.yPosition + ((canvasHeight * canvasWidth * 3.0f) / 4.0f)));

			if (!thirdPosHit && hitDistance > (a / c)) {

				double c1 = (Math.sqrt((height * height) / 16.0f + (width * width)));
				double speed = Math.sqrt((ball.xVelocity * ball.xVelocity) + (ball.yVelocity * ball.yVelocity));
				ball.xVelocity = -speed * canvasWidth / (c1);
				ball.yVelocity = speed * canvasHeight / (4 * c1);

				thirdPosHit = !thirdPosHit;
				SoundManager.playSound(8, 1);
			}

		}
		else if (indexBackground < 3 * numFramesPerBitmap) {

			// Third phase: lines with normals (canvasHeight/2, -3*canvasWidth/4) and
			// (-canvasHeight/2, -3*canvasWidth/4); the first sends the ball toward smaller x and
			// y, the second toward smaller x and larger y, each along its line at unchanged speed.
			double height = canvasHeight;
			double width = canvasWidth;
			double c = (Math.sqrt((height * height) / 4.0f + (width * width * 9.0f) / 16.0f));
			double a = (Math.abs((canvasHeight / 2.0) * ball.xPosition - (canvasWidth * 3.0 / 4.0) * ball.yPosition - (canvasHeight * canvasWidth
					/ 8.0f)));
			int hitDistance = 20;

			if (!fourthPosHit && hitDistance > (a / c)) {

				double c1 = (Math.sqrt((width * width * 9.0f) / 16.0f + (height * height) / 4.0f));
				double speed = Math.sqrt((ball.xVelocity * ball.xVelocity) + (ball.yVelocity * ball.yVelocity));
				ball.xVelocity = -speed * canvasWidth * 3 / (4 * c1);
				ball.yVelocity = -speed * canvasHeight / (2 * c1);

				fourthPosHit = !fourthPosHit;
				SoundManager.playSound(8, 1);
			}

			c = (Math.sqrt((height * height) / 4.0f + (width * width * 9.0f) / 16.0f));
			a = (Math.abs(-(canvasHeight / 2.0) * ball.xPosition - (canvasWidth * 3.0 / 4.0) * ball.yPosition + (canvasHeight * canvasWidth)
					- (canvasHeight * canvasWidth / 8.0f)));

			if (!fifthPosHit && hitDistance > (a / c)) {

				double c1 = (Math.sqrt((height * height) / 4.0f + (width * width * 9.0f) / 16.0f));
				double speed = Math.sqrt((ball.xVelocity * ball.xVelocity) + (ball.yVelocity * ball.yVelocity));
				ball.xVelocity = -speed * canvasWidth * 3 / (4 * c1);
				ball.yVelocity = speed * canvasHeight / (2 * c1);

				fifthPosHit = !fifthPosHit;
				SoundManager.playSound(8, 1);
			}
		}
		else if (indexBackground < 4 * numFramesPerBitmap) {

			double height = canvasHeight;
			double width = canvasWidth;
			// Last phase: normals (canvasHeight/4, -canvasWidth) and (-canvasHeight/2,
			// -canvasWidth/4); the ball again leaves along the line toward smaller x, upward for
			// the first line and downward for the second.
			double c = (Math.sqrt((height * height) / 16.0f + (width * width)));
			double a = (Math.abs((canvasHeight / 4.0) * ball.xPosition - (canvasWidth) * ball.yPosition + (canvasWidth * canvasHeight / 4.0f)));
			int hitDistance = 20;

			if (!sixthPosHit && hitDistance > (a / c)) {

				double c1 = (Math.sqrt((height * height) / 16.0f + (width * width))); // height/4.0, width
				double speed = Math.sqrt((ball.xVelocity * ball.xVelocity) + (ball.yVelocity * ball.yVelocity));
				ball.xVelocity = -speed * canvasWidth / (c1);
				ball.yVelocity = -speed * canvasHeight / (4 * c1);

				sixthPosHit = !sixthPosHit;
				SoundManager.playSound(8, 1);
			}

			c = (Math.sqrt((height * height) / 4.0f + (width * width) / 16.0f));
			a = (Math.abs(-(canvasHeight / 2.0) * ball.xPosition - (canvasWidth / 4.0) * ball.yPosition + (canvasWidth * canvasHeight)
					- (canvasHeight * canvasWidth * 3.0f / 8.0f)));

			if (!seventhPosHit && hitDistance > (a / c)) {

				double c1 = (Math.sqrt((width * width) / 16.0f + (height * height) / 4.0f));
				double speed = Math.sqrt((ball.xVelocity * ball.xVelocity) + (ball.yVelocity * ball.yVelocity));
				ball.xVelocity = -speed * canvasWidth / (4 * c1);
				ball.yVelocity = speed * canvasHeight / (2 * c1);

				seventhPosHit = !seventhPosHit;
				SoundManager.playSound(8, 1);
			}
		}
	}

	private void ReflectBallFromBeam(double x1, double y1, double x2, double y2) {

		beamLineABC = ComputeABC(x1, y1, x2, y2);
		// The ball's path line runs through its position and the point one second of velocity
		// ahead.
		ballLineABC = ComputeABC(ball.xPosition, ball.yPosition, ball.xPosition + ball.xVelocity, ball.yPosition + ball.yVelocity);

		intersectionPoint1 = ComputeIntersectionPointFromTwoLines(beamLineABC, ballLineABC);
		double x = computeAngleBetweenTwoLines(beamLineABC, ballLineABC);

		if (intersectionPoint1[2] != 1 && x > 30) {
			perpendicularFromBeamLineABC[0] = -beamLineABC[1];
			perpendicularFromBeamLineABC[1] = beamLineABC[0];
			perpendicularFromBeamLineABC[2] = intersectionPoint1[0] * perpendicularFromBeamLineABC[0] + intersectionPoint1[1]
					* perpendicularFromBeamLineABC[1];

			parallelFromBeamLineABC[0] = beamLineABC[0];
			parallelFromBeamLineABC[1] = beamLineABC[1];
			parallelFromBeamLineABC[2] = beamLineABC[0] * ball.xPosition + beamLineABC[1] * ball.yPosition;

			intersectionPoint2 = ComputeIntersectionPointFromTwoLines(perpendicularFromBeamLineABC, parallelFromBeamLineABC);

			reflectionPoint[0] = ball.xPosition + 2 * (intersectionPoint2[0] - ball.xPosition);
			reflectionPoint[1] = ball.yPosition + 2 * (intersectionPoint2[1] - ball.yPosition);

			double distance = Math.sqrt((reflectionPoint[0] - intersectionPoint1[0]) * (reflectionPoint[0] - intersectionPoint1[0]) + (reflectionPoint[1] - intersectionPoint1[1])
					* (reflectionPoint[1] - intersectionPoint1[1]));
			double speed = Math.sqrt((ball.xVelocity * ball.xVelocity) + (ball.yVelocity * ball.yVelocity));

			// change the movement direction of the ball
			ball.xVelocity = speed * (reflectionPoint[0] - intersectionPoint1[0]) / distance;
			ball.yVelocity = speed * (reflectionPoint[1] - intersectionPoint1[1]) / distance;

			SoundManager.playSound(7, 1);
		}
		else {
			intersectionPoint1[2] = 0;
		}

	}

	/**
	 * Line through two points as A*x + B*y = C, with A = y2 - y1, B = x1 - x2 and C = A*x1 + B*y1.
	 * Example: (0, 0) to (480, 800) gives A = 800, B = -480, C = 0; two identical points give all
	 * zeros.
	 */
	private double[] ComputeABC(double x1, double y1, double x2, double y2) {

		double A = y2 - y1;
		double B = x1 - x2;
		double C = x1 * (y2 - y1) + y1 * (x1 - x2);

		return new double[] { A, B, C };

	}

	/**
	 * Solves the two line equations by Cramer's rule. A zero determinant means parallel or
	 * identical lines: only the flag is set to 1, and x and y stay 0. Example: x = 2 as (1, 0, 2)
	 * and y = 3 as (0, 1, 3) give determinant 1 and point (2, 3).
	 */
	private double[] ComputeIntersectionPointFromTwoLines(double line1ABC[], double line2ABC[]) {

		double[] intersectionPoint = new double[3];

		double A1 = line1ABC[0];
		double B1 = line1ABC[1];
		double C1 = line1ABC[2];
		double A2 = line2ABC[0];
		double B2 = line2ABC[1];
		double C2 = line2ABC[2];

		double tDenom = A1 * B2 - A2 * B1;
		if (tDenom == 0) {
			intersectionPoint[2] = 1;
		}
		else {
			intersectionPoint[0] = (B2 * C1 - B1 * C2) / tDenom;
			intersectionPoint[1] = (A1 * C2 - A2 * C1) / tDenom;
			intersectionPoint[2] = 0;
		}

		return intersectionPoint;
	}

	/**
	 * Turns each slope -A/B into an angle with atan and returns the acute angle between the lines
	 * in degrees, 0 to 90. A vertical line has B = 0, an infinite slope and an atan of plus or
	 * minus 90 degrees. Example: slopes 1 and 0 give 45.
	 */
	private double computeAngleBetweenTwoLines(double line1ABC[], double line2ABC[]) {

		double m1 = -line1ABC[0] / line1ABC[1];
		double m2 = -line2ABC[0] / line2ABC[1];

		double angle = Math.abs(Math.atan(m1) - Math.atan(m2));

		if (angle > (Math.PI * 0.5)) {
			angle = Math.PI - angle;
		}

		return Math.toDegrees(angle);
	}

	private Bitmap prepareBitmap(Bitmap b) {
		return Bitmap.createScaledBitmap(b, canvasWidth, canvasHeight, true);

	}

	/* decode background pictures */
	private void SetUpLevel(int level, Context context) {
		// level % MAX_LEVEL must be 1 to 7. Other values leave the backgrounds null, and the
		// scaling below then throws. The canvas size must already be set, because these bitmaps
		// are scaled to it.
		freeBitmaps();

		Resources res = context.getResources();

		switch (level % MAX_LEVEL) {

			case 2:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.bg9);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.bg10);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.bg11);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.bg12);
				break;

			case 3:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.bg5);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.bg6);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.bg7);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.bg8);
				break;

			case 1:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.bg1);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.bg2);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.bg3);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.bg4);
				break;

			case 4:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.bg13);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.bg14);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.bg15);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.bg16);
				break;

			case 5:

				// Level 5 builds all four backgrounds from one base image with the beam bitmap,
				// rotated by DrawBeam, drawn on top in the four positions CheckBallBeamCollision1
				// tests.
				backgroundBeam = BitmapFactory.decodeResource(res, R.drawable.goldbeam4);

				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.strbg);
				Bitmap beam = DrawBeam(backgroundBeam, 0);
				backgroundImage1 = overlay(backgroundImage1, beam, backgroundImage1.getWidth() / 2 - backgroundBeam.getWidth() / 2, 0);

				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.strbg);
				// atan(height / width) in degrees plus 90 turns the beam onto the diagonal that
				// the second phase reflects from; for a 480 by 800 image that is about 59.0, so
				// 149.0 degrees. Image 4 uses atan(width / height), about 31.0 degrees, for the
				// other diagonal.
				float angle = (float) Math.toDegrees(Math.atan((double) backgroundImage2.getHeight() / (double) backgroundImage2.getWidth()));
				beam = DrawBeam(backgroundBeam, 90 + angle);

				backgroundImage2 = overlay(backgroundImage2, beam, -backgroundBeam.getWidth() / 2, -backgroundBeam.getWidth() / 2);

				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.strbg);
				beam = DrawBeam(backgroundBeam, 90);

				backgroundImage3 = overlay(backgroundImage3, beam, 0, backgroundImage3.getHeight() / 2 - backgroundBeam.getWidth() / 2);

				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.strbg);
				angle = (float) Math.toDegrees(Math.atan((double) backgroundImage4.getWidth() / (double) backgroundImage4.getHeight()));

				beam = DrawBeam(backgroundBeam, angle);

				backgroundImage4 = overlay(backgroundImage4, beam, -backgroundBeam.getWidth() / 2, 0);
				break;

			case 6:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.black1);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.black2);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.black3);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.black4);
				break;

			case 7:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.parabola1);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.parabola2);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.parabola1);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.parabola2);
				break;
		}

		// Scales with filtering to the current canvas size, which must be above 0; for level 5
		// this also scales the composed beam images.
		backgroundImage1 = Bitmap.createScaledBitmap(backgroundImage1, canvasWidth, canvasHeight, true);
		backgroundImage2 = Bitmap.createScaledBitmap(backgroundImage2, canvasWidth, canvasHeight, true);
		backgroundImage3 = Bitmap.createScaledBitmap(backgroundImage3, canvasWidth, canvasHeight, true);
		backgroundImage4 = Bitmap.createScaledBitmap(backgroundImage4, canvasWidth, canvasHeight, true);

	}

	/**
	 * Same decoding as SetUpLevel but without scaling, because the constructor calls it while
	 * canvasWidth and canvasHeight are still 0; setSurfaceSize scales the result afterwards.
	 */
	private void FirstSetUpLevel(int level, Context context) {
		freeBitmaps();

		Resources res = context.getResources();

		switch (level % MAX_LEVEL) {

			case 2:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.bg9);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.bg10);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.bg11);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.bg12);
				break;

			case 3:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.bg5);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.bg6);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.bg7);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.bg8);
				break;

			case 1:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.bg1);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.bg2);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.bg3);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.bg4);
				break;

			case 4:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.bg13);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.bg14);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.bg15);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.bg16);
				break;

			case 5:

				backgroundBeam = BitmapFactory.decodeResource(res, R.drawable.goldbeam4);

				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.strbg);
				Bitmap beam = DrawBeam(backgroundBeam, 0);
				backgroundImage1 = overlay(backgroundImage1, beam, backgroundImage1.getWidth() / 2 - backgroundBeam.getWidth() / 2, 0);

				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.strbg);
				float angle = (float) Math.toDegrees(Math.atan((double) backgroundImage2.getHeight() / (double) backgroundImage2.getWidth()));
				beam = DrawBeam(backgroundBeam, 90 + angle);

				backgroundImage2 = overlay(backgroundImage2, beam, -backgroundBeam.getWidth() / 2, -backgroundBeam.getWidth() / 2);

				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.strbg);
				beam = DrawBeam(backgroundBeam, 90);

				backgroundImage3 = overlay(backgroundImage3, beam, 0, backgroundImage3.getHeight() / 2 - backgroundBeam.getWidth() / 2);

				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.strbg);
				angle = (float) Math.toDegrees(Math.atan((double) backgroundImage4.getWidth() / (double) backgroundImage4.getHeight()));

				beam = DrawBeam(backgroundBeam, angle);

				backgroundImage4 = overlay(backgroundImage4, beam, -backgroundBeam.getWidth() / 2, 0);
				break;

			case 6:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.black1);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.black2);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.black3);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.black4);
				break;

			case 7:
				backgroundImage1 = BitmapFactory.decodeResource(res, R.drawable.parabola1);
				backgroundImage2 = BitmapFactory.decodeResource(res, R.drawable.parabola2);
				backgroundImage3 = BitmapFactory.decodeResource(res, R.drawable.parabola1);
				backgroundImage4 = BitmapFactory.decodeResource(res, R.drawable.parabola2);
				break;
		}
	}

	/**
	 * Moves the ball by velocity times elapsed seconds. On level 7 a ball inside a circle around
	 * the canvas center, of radius 0.3 * canvasWidth minus its width, follows a parabola instead:
	 * y advances normally and x is set on x - canvasWidth/2 = ±f * (y + canvasHeight/2)², with f
	 * fitted through the ball's current point and the side kept from its current x.
	 */
	private void AdvanceBall(double elapsedSeconds) {

		if (currentLevel == 7) {
			if ((canvasWidth * 3.0f / 10.0f - ball.width) * (canvasWidth * 3.0f / 10.0f - ball.width) < (ball.xPosition - canvasWidth / 2.0f)
					* (ball.xPosition - canvasWidth / 2.0f) + (ball.yPosition - canvasHeight / 2.0f) * (ball.yPosition - canvasHeight / 2.0f)) {
				ball.xPosition += (ball.xVelocity * elapsedSeconds);
				ball.yPosition += (ball.yVelocity * elapsedSeconds);
			}
			else {
				// Example: canvas 480 by 800, ball at (250, 400): f = 10 / 800² = 0.000015625;
				// when y moves to 410, x becomes 240 + 0.000015625 * 810² ≈ 250.25.
				double f = Math.abs((canvasWidth / 2.0f - ball.xPosition) / ((ball.yPosition + canvasHeight / 2.0f) * (ball.yPosition + canvasHeight / 2.0f)));

				ball.yPosition += (ball.yVelocity * elapsedSeconds);
				ball.xPosition = canvasWidth / 2.0f + ((ball.xPosition > canvasWidth / 2.0f) ? 1 : -1) * f * (ball.yPosition + canvasHeight / 2.0f)
						* (ball.yPosition + canvasHeight / 2.0f);
			}
		}
		else {
			ball.xPosition += (ball.xVelocity * elapsedSeconds);
			ball.yPosition += (ball.yVelocity * elapsedSeconds);
		}

	}

	/**
	 * Computer control of the top bat: every random 0 to 0.4 seconds it picks a horizontal
	 * velocity toward the ball, four times the gap between the centers, varied randomly by up to
	 * 10 percent either way. Example: centers 50 apart give hSpeed 200 and a change of at most 20
	 * either way. The direction comes from comparing left edges, and at or past the right limit
	 * the bat is sent left.
	 */
	private void AdjustBatPosition(double elapsedSeconds) {
		delayTimeBat -= elapsedSeconds;
		if (delayTimeBat <= 0) {
			delayTimeBat = 0.4 * random.nextDouble();
			boolean randRightOrLeft = random.nextDouble() > 0.5;
			double hSpeed = 4 * Math.abs(ball.GetCentroidX() - batTop.GetCentroidX());
			int sign = randRightOrLeft ? -1 : 1;
			double randChange = sign * hSpeed * 10 * random.nextDouble() / 100;

			if (batTop.xPosition < ball.xPosition) {
				batTop.setVelocity(hSpeed + randChange, 0);
			}
			if (batTop.xPosition >= ball.xPosition) {
				batTop.setVelocity(-hSpeed + randChange, 0);
			}

			if (batTop.xPosition >= ((canvasWidth - batTop.width))) {
				batTop.setVelocity(-hSpeed + randChange, 0);
			}

		}
	}

	/**
	 * Moves the top bat by its velocity, then sets its y from the trajectory at its center x,
	 * measured from the canvas bottom and less its height, so it rides the curve flipped top to
	 * bottom relative to the bottom bat.
	 */
	private void AdvanceTopBat(double elapsedSeconds) {
		batTop.xPosition += batTop.xVelocity * elapsedSeconds;

		int x = (int) batTop.xPosition + batTop.width / 2;

		batTop.yPosition = canvasHeight - trajectoryPolyline.getY(x, currentLevel) - batTop.height;

	}

	/**
	 * This function rotates a bitmap and takes the image and the angle as parameters
	 **/
	private Bitmap DrawBeam(Bitmap Src, float angle) {
		// create a matrix object
		Matrix matrix = new Matrix();

		// get width and height of the source bitmap
		int width = Src.getWidth();
		int height = Src.getHeight();

		matrix.postScale(1, 1);
		// createBitmap with this matrix returns a new bitmap large enough for the rotated image,
		// so at 90 degrees width and height swap.
		matrix.postRotate(angle);
		// create a bitmap object

		return Bitmap.createBitmap(Src, 0, 0, width, height, matrix, true);
	}

	/**
	 * Returns a new bitmap of bmp1's size and config with bmp1 drawn at the origin and bmp2 at (x,
	 * y) on top; any part of bmp2 outside bmp1's bounds is cut off, which lets the diagonal beams
	 * use negative offsets.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int x, int y) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, 0, 0, null);
		canvas.drawBitmap(bmp2, x, y, null);
		return bmOverlay;
	}

}
