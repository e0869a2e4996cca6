package com.dalsalix.pinkoespongoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private static Sprite sprite(int drawable, double x, double y) {
        Context context = RuntimeEnvironment.getApplication();
        LinkedList<Drawable> frames = new LinkedList<>();
        frames.add(ContextCompat.getDrawable(context, drawable));
        Sprite sprite = new Sprite("bat", frames, 480, 800, 0, false);
        sprite.xPosition = x;
        sprite.yPosition = y;
        return sprite;
    }

    @Test
    public void scoreIsCappedAtScoreToWinWhichEndsTheGame() {
        Score score = new Score(2);
        score.PlayerTopScored();
        assertFalse(score.isGameFinished());

        score.PlayerTopScored();
        score.PlayerTopScored();
        assertEquals(2, score.getPlayerTopScore());
        assertTrue(score.isGameFinished());

        score.reset();
        score.PlayerBottomScored();
        score.PlayerBottomScored();
        score.PlayerBottomScored();
        assertEquals(0, score.getPlayerTopScore());
        assertEquals(2, score.getPlayerBottomScore());
        assertTrue(score.isGameFinished());
    }

    @Test
    public void trajectoryGivesEachLevelItsBatPath() {
        // A 480x800 canvas: the path rises at most 30% of 800 = 240, at mid-width (x 240).
        TrajectoryPolyline path = new TrajectoryPolyline(100, 20);
        int[][] edgeQuarterMiddle = {
                { 800, 593, 560 },  // level 1: an arc, highest in the middle
                { 800, 680, 560 },  // level 2: a peak in the middle
                { 540, 747, 780 },  // level 3: an arc, lowest in the middle
                { 540, 660, 780 },  // level 4: a V, lowest in the middle
                { 780, 780, 780 },  // level 5 and up: a flat line at the bottom
        };
        for (int level = 1; level <= 5; level++) {
            path.canvasChanges(480, 800, level);
            int[] expected = edgeQuarterMiddle[level - 1];
            assertEquals("level " + level, expected[0], (int) path.getY(0, level));
            assertEquals("level " + level, expected[1], (int) path.getY(120, level));
            assertEquals("level " + level, expected[2], (int) path.getY(240, level));
            assertEquals("level " + level + " is symmetric", (int) path.getY(120, level), (int) path.getY(360, level));
        }

        // Landscape 800x480: the arc of radius 400 is scaled to rise 30% of 480 = 144.
        path.canvasChanges(800, 480, 3);
        assertEquals(316, (int) path.getY(0, 3));
        assertEquals(460, (int) path.getY(400, 3));
    }

    @Test
    public void spritesCollideOnlyWhereBothHaveSolidPixels() {
        Sprite bat = sprite(R.drawable.redbat1, 100, 500);

        // The ball's box overlaps the bat's top left corner by 3 px, where the disc is transparent.
        assertFalse(bat.CollidesWith(sprite(R.drawable.pp7, 73, 473), 0));
        // The disc itself touches the bat.
        assertTrue(bat.CollidesWith(sprite(R.drawable.pp7, 120, 480), 0));
        assertTrue(sprite(R.drawable.pp7, 120, 480).CollidesWith(bat, 0));
        // Boxes apart.
        assertFalse(bat.CollidesWith(sprite(R.drawable.pp7, 300, 480), 0));
    }

    @Test
    public void batEndsAndSidesAreTellingWhereTheBallHits() {
        Sprite bat = sprite(R.drawable.redbat1, 100, 500);

        // With 5% ends, the left end is x < 105 and the right end x > 195, measured at the ball's centre.
        assertTrue(bat.CollidesAtLeftEndWith(sprite(R.drawable.pp7, 89, 490), 5));
        assertFalse(bat.CollidesAtLeftEndWith(sprite(R.drawable.pp7, 90, 490), 5));
        assertTrue(bat.CollidesAtRightEndWith(sprite(R.drawable.pp7, 181, 490), 5));
        assertFalse(bat.CollidesAtRightEndWith(sprite(R.drawable.pp7, 180, 490), 5));
        assertTrue(bat.CollidesAtTopWith(sprite(R.drawable.pp7, 150, 499), 5));
        assertFalse(bat.CollidesAtTopWith(sprite(R.drawable.pp7, 150, 500), 5));
        assertTrue(bat.CollidesAtBottomWith(sprite(R.drawable.pp7, 150, 501), 5));
    }
}
