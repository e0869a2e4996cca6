package com.dalsalix.pinkoespongoes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.util.LinkedList;

/**
 * The Class Sprite. Parent class of all sprites.
 */
public class Sprite {

	/** The width of sprite. */
	protected int width;
	
	/** The height of sprite. */
	protected int height;
	
	/** The x position of sprite. */
	protected double xPosition;
	
	/** The y position of sprite. */
	protected double yPosition;
	
	/** The x velocity of sprite. */
	protected double xVelocity;
	
	/** The y velocity of sprite. */
	protected double yVelocity;
	
    private double animationSpeedInFpms = 0.0;
	
	/**
	 * Chooses whether frames count up or down.
	 */
	protected boolean animationForward;
	
	/**
	 * The values "resTop" and "resBottom" switch on score-sprite behaviour. Any other value
	 * animates by time.
	 */
	protected String kindOfSprite;
	
	/** Frames of the sprite; score sprites hold one frame per score. */
	protected LinkedList<Drawable> spriteFrames;
	
	/** Current Frame of the same sprite. */
	private int currentFrame;
	
	/** Canvas Size */
	private int canvasWidth;
	private int canvasHeight;
	
	private long startTimeInMillis;
	
	/**
	 * Gets the pixel.
	 *
	 * @param x the x position of pixel
	 * @param y the y position of pixel
	 * @return the pixel in specified cordinates
	 */
	private int getPixel(int x, int y) {
		int xSpriteBound, ySpriteBound;
		
		// get suitable x and y
		if(x > (int) xPosition) {
			xSpriteBound = x - (int) xPosition;
		} else {
			xSpriteBound = (int) xPosition - x;
		}
		
		if(y > (int) yPosition) {
			ySpriteBound = y - (int) yPosition;
		} else {
			ySpriteBound = (int) yPosition - y;
		}
		// make sure positions are corrects
		if (ySpriteBound < internalBitmap.getHeight()
				&& xSpriteBound < internalBitmap.getWidth()) {
			// get the actual pixel
			return internalBitmap.getPixel(xSpriteBound, ySpriteBound);
		} else {
			return 0;
		}
	}
	
	/** The internal bitmap. Needed to check collisions. */
	private Bitmap internalBitmap;
	
	/**
	 * Instantiates a new sprite.
	 *
	 * @param kindOfSprite kind of the sprite
	 * @param allSpriteFrames the frames of the sprite
	 * @param canvasWidth the canvas width
	 * @param canvasHeight the canvas height
	 * @param speed the animation speed in frames per second
	 * @param animationForward the animation forward
	 */
	public Sprite(String kindOfSprite, LinkedList<Drawable> allSpriteFrames,
			int canvasWidth, int canvasHeight, int speed, boolean animationForward) {
		this.kindOfSprite = kindOfSprite;
		this.spriteFrames = allSpriteFrames;
		this.currentFrame = 0;
		// size of the first frame
        this.width = allSpriteFrames.get(this.currentFrame).getIntrinsicWidth();
        this.height = allSpriteFrames.get(this.currentFrame).getIntrinsicHeight();

        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;

        // Converts frames per second to frames per ms. For example, 10 fps gives 0.01.
        this.animationSpeedInFpms = speed/1000.0;

        internalBitmap = ((BitmapDrawable) allSpriteFrames.get(0).getCurrent())
				.getBitmap();
		
		startTimeInMillis = SystemClock.uptimeMillis();
		
		this.animationForward = animationForward;
	}
	
	/**
	 * Initially set velocity in X and Y.
	 */
	public void setInitialVelocity() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		xVelocity = dm.xdpi;
		yVelocity = 1.1 * dm.ydpi;
	}
	
	public void setVelocity(double vx, double vy) {
		xVelocity = vx;
		yVelocity = vy;
	}
	
	/**
	 * Center sprite
	 */
	public void center() {
		xPosition = (canvasWidth - width)/2.0f;
		yPosition = (canvasHeight - height)/2.0f;
	}
	
	public void draw(Canvas canvas, Score score) {
		// A Drawable paints inside its bounds, so they are set on every draw. The next frame is
		// chosen after painting, so position or size changes made in GetNewFrame appear on the
		// following draw.
		spriteFrames.get(currentFrame).setBounds((int) xPosition,
				(int) yPosition,
				(int) xPosition + width,
				(int) yPosition + height);
		
		spriteFrames.get(currentFrame).draw(canvas);
		currentFrame = GetNewFrame(score);
	}
	
	/**
	 * A single-frame sprite returns early, so it is never repositioned as a score sprite.
	 */
	private int GetNewFrame(Score score) {
		int numberOfFrames = spriteFrames.size();
		
		// Don't animate
		if(numberOfFrames == 1) {
			return 0;
		}
		
		if (kindOfSprite.contentEquals("resTop")) {
			// The score is used as a frame index and must be less than the frame count.
			int x = spriteFrames.get(score.getPlayerTopScore()).getIntrinsicWidth();
			int y = spriteFrames.get(score.getPlayerTopScore()).getIntrinsicHeight();
			// Places the sprite 3% in from the top-left. For example, a 1080x1920 canvas gives
			// (32.4, 57.6).
			xPosition = 3.0f*canvasWidth/100.0f;
			yPosition = 3.0f*canvasHeight/100.0f;
			width = x;
			height = y;
			
			return score.getPlayerTopScore();
		}
		else if (kindOfSprite.contentEquals("resBottom")) {
			int x = spriteFrames.get(score.getPlayerBottomScore()).getIntrinsicWidth();
			int y = spriteFrames.get(score.getPlayerBottomScore()).getIntrinsicHeight();
			// Anchored to the bottom-right by the frame's own size, so wider digits grow leftward.
			// For example, width 1080 and frame width 100 give x = 947.6.
			xPosition = canvasWidth - 3.0f*canvasWidth/100.0f - x;
			yPosition = canvasHeight - 3.0f*canvasHeight/100.0f - y;
			width = x;
			height = y;
			
			return score.getPlayerBottomScore();
		}
		else {
			long elapsedTimeInMillis = SystemClock.uptimeMillis()-startTimeInMillis;
			// Frames come from elapsed time, not draw count. For example, 0.01 frames/ms after
			// 2500 ms gives 25 frames; with 4 frames that is 25 % 4 = 1. Backward, it shows
			// 4-(1+1) = 2.
			int frameNumber = (int) ((animationSpeedInFpms * elapsedTimeInMillis) % numberOfFrames);
			if(animationForward) {
				return frameNumber;
			}
			else {
				return numberOfFrames-(1+frameNumber);
			}
		}
	}
	
	
	/**
	 * Updates the canvas size and repositions the score sprites.
	 */
	public void canvasChanges(int canvasWidth, int canvasHeight, Score score) {
		// Width and height are not updated here. For score sprites, GetNewFrame sets them on the
		// next draw.
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		
		if (this.kindOfSprite.contentEquals("resTop")) {
			this.xPosition = 3.0f*canvasWidth/100.0f;
			this.yPosition = 3.0f*canvasHeight/100.0f;
		}
		else if (this.kindOfSprite.contentEquals("resBottom")) {
			int x = this.spriteFrames.get(score.getPlayerBottomScore()).getIntrinsicWidth();
			int y = this.spriteFrames.get(score.getPlayerBottomScore()).getIntrinsicHeight();
			this.xPosition = canvasWidth - 3.0f*canvasWidth/100.0f - x;
			this.yPosition = canvasHeight - 3.0f*canvasHeight/100.0f - y;
		}
	}
	
	/**
	 * @return width of the sprite.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * @return height of the sprite.
	 */
	public int getHeight() {
		return height;
	}
	
	// Return centroid along X axis
	public double GetCentroidX() {
		return xPosition + width / 2.0f;
	}

	// Return centroid along Y axis
	public double GetCentroidY() {
		return yPosition + height / 2.0f;
	}
	
	/**
	 * Checks for collision between objects at pixel level.
	 *
	 * @param incomingSprite the incoming sprite
	 * @param timeFraction unused
	 * @return true, if successful
	 */
	public boolean CollidesWith(Sprite incomingSprite, double timeFraction) {
		int x1 = (int) xPosition;
		int x2 = (int) incomingSprite.xPosition;
		int y1 = (int) yPosition;
		int y2 = (int) incomingSprite.yPosition;

		int bottom1 = y1 + height;
		int bottom2 = y2 + incomingSprite.height;
		int right1 = x1 + width;
		int right2 = x2 + incomingSprite.width;
		// Uses strict comparisons, so boxes that only touch reach the pixel scan. The half-open
		// loops then scan no pixels and return false.
		if (bottom1 < y2)
			return false;
		if (y1 > bottom2)
			return false;
		if (right1 < x2)
			return false;
		if (x1 > right2)
			return false;

		int bottom;

		if (bottom1 > bottom2)
			bottom = bottom2;
		else
			bottom = bottom1;
		int top = y1 > y2 ? y1 : y2;
		int right;
		if (right1 > right2)
			right = right2;
		else
			right = right1;

		int left = x1 > x2 ? x1 : x2;
		int p1 = 0, p2 = 0;

		// The cost grows with the overlap area. It stops at the first pixel that is non-zero in
		// both bitmaps, and any non-zero ARGB value counts as solid.
		for (int a = left; a < right; a++) {
			for (int b = top; b < bottom; b++) {
				p1 = getPixel(a, b);
				p2 = incomingSprite.getPixel(a, b);
				if (p1 != 0 && p2 != 0){
					return true;
                }
			}
		}
		return false;
	}
	
	/**
	 * Check for collision at left end of sprite
	 * @param incomingSprite the incoming sprite
	 * @param lengthPercent width of the left end in percent
	 * @return true if the incoming centroid is within the left end
	 */
	public boolean CollidesAtLeftEndWith(Sprite incomingSprite,
										 int lengthPercent) {
		int x1 = (int) xPosition;
		int x2 = (int) incomingSprite.xPosition;

		// Ignore y for now

		int incomingSpriteCentroidX = x2 + incomingSprite.width / 2;
		// Uses integer math. For example, x 100, width 200 and 20% give threshold 140, so a
		// centroid at 130 returns true.
		int leftEndThreshold = x1 + (width * lengthPercent / 100);
		if (incomingSpriteCentroidX < leftEndThreshold) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * Check for collision at right end of sprite
	 * @param incomingSprite the incoming sprite
	 * @param lengthPercent width of the right end in percent
	 * @return true if the incoming centroid is within the right end
	 */
	public boolean CollidesAtRightEndWith(Sprite incomingSprite,
										  int lengthPercent) {
		int x1 = (int) xPosition;
		int x2 = (int) incomingSprite.xPosition;

		// Ignore y for now

		int incomingSpriteCentroidX = x2 + incomingSprite.width / 2;
		// For example, x 100, width 200 and 20% give 100 + 200*80/100 = 260.
		int rightEndThreshold = x1 + (width * (100 - lengthPercent) / 100);
		if (incomingSpriteCentroidX > rightEndThreshold) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * Check for collision at top of sprite
	 * @param incomingSprite the incoming sprite
	 * @param lengthPercent unused
	 * @return true if the incoming sprite is above this one
	 */
	public boolean CollidesAtTopWith(Sprite incomingSprite, int lengthPercent) {
		int y1 = (int) yPosition;
		int y2 = (int) incomingSprite.yPosition;

		// Ignore x for now

		int topEndThreshold = y1;
		// Compares only the top edges. Equal y returns false here and in CollidesAtBottomWith.
		if (y2 < topEndThreshold) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * Check for collision at bottom of sprite
	 * @param incomingSprite the incoming sprite
	 * @param lengthPercent unused
	 * @return true if the incoming sprite is below this one
	 */
	public boolean CollidesAtBottomWith(Sprite incomingSprite,
			int lengthPercent) {
		int y1 = (int) yPosition;
		int y2 = (int) incomingSprite.yPosition;

		// Ignore x for now

		int bottomEndThreshold = y1;
		if (y2 > bottomEndThreshold) {
            return true;
        } else {
            return false;
        }
	}

}
