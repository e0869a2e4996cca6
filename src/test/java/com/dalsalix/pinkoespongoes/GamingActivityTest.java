/*
 * Runs GamingActivity and its GamingThread, with the test doing the system's part: it calls the
 * surface callbacks itself, dispatches touches, and advances the main looper while the real game
 * thread runs. Results are read back from the status file, which surfaceDestroyed saves once the
 * thread has joined, under keys such as curLevel, L<n>TopSc and L<n>BotSc. The main looper carries
 * the half-second interstitial poll, so play() must both idle the looper and let real time pass
 * for the game thread. The interstitial tests compare a level end with a network and without one.
 */
package com.dalsalix.pinkoespongoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences status =
            context.getSharedPreferences(GamingThread.STATUS_FILE, Context.MODE_PRIVATE);

    /**
     * GamingActivity sets a bare SurfaceView as its content view, so it is the first child of
     * android.R.id.content.
     */
    private static SurfaceView surfaceOf(GamingActivity activity) {
        return (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Does the host's part: creates and sizes the surface, as the system would. */
    private static void startSurface(SurfaceView surfaceView, SurfaceHolder holder) {
        // Each callback gets surfaceCreated and then surfaceChanged at 480x800. The order matters:
        // surfaceChanged sizes the thread that surfaceCreated has just made.
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
    }

    private static void stopSurface(SurfaceView surfaceView, SurfaceHolder holder) {
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            // surfaceDestroyed stops and joins the thread before saving its score, so the status
            // file is only up to date after this call.
            callback.surfaceDestroyed(holder);
        }
    }

    /** Lets the game run for the given game time, in steps of 100 ms. */
    private static void play(int seconds) throws InterruptedException {
        // Each step runs the main-looper tasks due within 100 ms, such as the interstitial poll.
        // It then sleeps 5 ms of real time so that the game thread, which runs apart from the
        // looper, can move; play(30) therefore means 300 such steps.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private int scoreSum(int level) {
        // The sum of both players' saved points for a level, with 0 for an unset key.
        return status.getInt("L" + level + "TopSc", 0) + status.getInt("L" + level + "BotSc", 0);
    }

    @Test
    public void touchedGamePlaysAndSavesItsScoreWhenTheSurfaceGoes() throws Exception {
        // Level 2 starts at 3 and 4 points, a sum of 7.
        status.edit().putInt("curLevel", 2).putInt("L2TopSc", 3).putInt("L2BotSc", 4).commit();
        GamingActivity activity = Robolectric.buildActivity(GamingActivity.class).setup().get();
        SurfaceView surfaceView = surfaceOf(activity);
        SurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        startSurface(surfaceView, holder);

        play(5);
        stopSurface(surfaceView, holder);
        assertEquals("nothing is played before a touch", 7, scoreSum(2));

        // A new surface creates a new GamingThread, which plays once it is touched.
        startSurface(surfaceView, holder);
        // ACTION_DOWN at (240, 700) both starts play and moves the bottom bat to x 240, the middle
        // of the 480-wide surface.
        surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 700, 0));
        play(30);
        stopSurface(surfaceView, holder);

        // Thirty seconds of play do not end level 2.
        assertEquals(2, status.getInt("curLevel", 0));
        assertTrue("points were scored: " + scoreSum(2), scoreSum(2) > 7);
    }

    @Test
    public void aGameThreadStopsBeforeItsFirstFrameAndANewOneAddsNoExceptionHandler() {
        GamingActivity activity = Robolectric.buildActivity(GamingActivity.class).setup().get();
        List<Canvas> posted = new ArrayList<>();
        // This holder returns a fresh bitmap canvas on every lock and records each posted canvas,
        // so the frames the thread posts can be counted without a real surface.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                posted.add(canvas);
            }
        };
        // The thread is built but never started; only its running flag is set.
        GamingThread thread = new GamingThread(holder, activity);
        // Captured after one thread has been built, so the later check shows that a second
        // construction does not replace the default handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        thread.setRunning(true);

        // helpStopThread clears the running flag and posts exactly one frame through the holder.
        thread.helpStopThread();
        assertFalse(thread.isRunning());
        assertEquals("the blank frame is posted", 1, posted.size());

        new GamingThread(holder, activity);
        // Same object: building another thread has left the handler as it was.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
    }

    /**
     * Level 7 at 11:11: the next point ends it, and play wraps to level 1. The holder gives the
     * thread a canvas, as a real surface does.
     */
    private GamingActivity playPastTheEndOfLevel7() throws InterruptedException {
        status.edit().putInt("curLevel", 7).putInt("L7TopSc", 11).putInt("L7BotSc", 11).commit();
        GamingActivity activity = Robolectric.buildActivity(GamingActivity.class).setup().get();
        SurfaceView surfaceView = surfaceOf(activity);
        // Every lock returns a canvas over the same bitmap; posting is left to the fake holder's
        // own method.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            private final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

            @Override
            public Canvas lockCanvas() {
                return new Canvas(bitmap);
            }
        };
        startSurface(surfaceView, holder);
        surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 700, 0));
        // Forty seconds give time for the one point that ends level 7, and for some scoring at
        // level 1 afterwards.
        play(40);
        stopSurface(surfaceView, holder);

        // 23 is 11 + 11 + 1. The level's saved score stops at the point that ended it, although
        // play goes on.
        assertEquals("level 7 ended at 12 points", 23, scoreSum(7));
        assertEquals(1, status.getInt("curLevel", 0));
        assertTrue("play went on at level 1", scoreSum(1) > 0);
        return activity;
    }

    @Test
    public void withANetworkTheLevelEndPausesForAnInterstitialAndPlayGoesOn() throws Exception {
        // With IABTCF_gdprApplies at 0, a missing consent string does not keep the interstitial's
        // request from being composed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("IABTCF_gdprApplies", 0).commit();
        GamingActivity activity = playPastTheEndOfLevel7();
        // composeAdRequest leaves this mark when the interstitial's request is made
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", 0));
    }

    @Test
    public void withoutANetworkTheNextLevelStartsWithNoInterstitial() throws Exception {
        // With no active network, surfaceCreated tells the new thread that it is offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        GamingActivity activity = playPastTheEndOfLevel7();
        // gad_rdp stays unset, so no interstitial request was composed, yet the helper has still
        // seen the move to level 1.
        assertEquals(0, activity.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", 0));
    }
}
