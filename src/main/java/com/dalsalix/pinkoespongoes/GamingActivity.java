package com.dalsalix.pinkoespongoes;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Game screen. The SurfaceView's callbacks create, size and stop the GamingThread, touches move
 * the bottom bat, and an interstitial is shown whenever the thread pauses for one at a level end.
 */
public class GamingActivity extends Activity {

    private GamingThread gamingThread;

    private IABConsent iabConsent;

    // Looks every half second whether the thread has paused for an interstitial.
    private Handler handlerForInterstitial;
    private boolean interstitialShowing = false;
    private long delayMillis = 500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iabConsent = new IABConsent();
        iabConsent.setContext(getApplicationContext(), GamingActivity.this);
        handlerForInterstitial = new Handler();

        SurfaceView gamingSurfaceView = new SurfaceView(this);
        gamingSurfaceView.getHolder().addCallback(surfaceCallback);
        gamingSurfaceView.setOnTouchListener(myTouchListener);
        setContentView(gamingSurfaceView);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            gamingThread = new GamingThread(holder, GamingActivity.this);
            gamingThread.setNetworkAvailable(MainActivity.isNetworkAvailable(GamingActivity.this));
            gamingThread.setRunning(true);
            gamingThread.start();
            handlerForInterstitial.post(runnableForInterstitial);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            gamingThread.setSurfaceSize(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            handlerForInterstitial.removeCallbacks(runnableForInterstitial);
            gamingThread.setRunning(false);
            boolean retry = true;
            while (retry) {
                try {
                    gamingThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
            // Once the thread has stopped, its score is final and goes to the status file.
            gamingThread.saveGameScore();
        }
    };

    /**
     * The first touch lets the game loop play; every touch puts the bottom bat at the touched x.
     */
    private View.OnTouchListener myTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gamingThread.gamingSurfaceViewTouched();
            gamingThread.setBatPosition(event.getX(), event.getY(), 0, 0);
            return true;
        }
    };

    private Runnable runnableForInterstitial = new Runnable() {
        @Override
        public void run() {
            if (gamingThread.isPausedThreadForInterstitial() && !interstitialShowing) {
                interstitialShowing = true;
                showInterstitial();
            }
            handlerForInterstitial.postDelayed(runnableForInterstitial, delayMillis);
        }
    };

    /**
     * Play goes on once the ad is dismissed, fails to load, or may not be shown for want of
     * consent.
     */
    private void showInterstitial() {
        if (!iabConsent.canIUseAds()) {
            resumeGame();
            return;
        }
        InterstitialAd.load(this, IABConsent.AD_UNIT_ID, iabConsent.composeAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                resumeGame();
                            }
                        });
                        interstitialAd.show(GamingActivity.this);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        resumeGame();
                    }
                });
    }

    private void resumeGame() {
        interstitialShowing = false;
        gamingThread.startGamingThreadAfterInterstitial();
    }
}
