/*
 * Runs the main menu: it sets up consent handling through IABConsent, seeds a starting level,
 * shows a banner ad once consent allows it, and opens the other screens from click handlers.
 * onCreate works in this order: a process-wide uncaught-exception filter, the IABConsent instance,
 * the default level, a preference listener that shows the consent form when consent_form turns
 * true, the consent-status request, and ad SDK setup when a network is up. A Handler-driven
 * runnable then polls canIUseAds every second; once ads are allowed it loads a banner and
 * refreshes it every minute. onResume restarts this loop and onStop cancels it.
 */
package com.dalsalix.pinkoespongoes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;

import java.util.concurrent.TimeoutException;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    Context mContext;

    SharedPreferences mPreferences;

    /**
     * Created fresh in each onCreate, with the application context for preferences and this
     * activity for showing forms.
     */
    private IABConsent iabConsent;

    /**
     * Assigned in both onCreate branches, so it is non-null after onCreate; hidden with GONE when
     * no network was found at startup.
     */
    private AdView mAdView;

    public SharedPreferences savedStatusSettings;
    public static final String STATUS_FILE = "PinkoesPongoesStatus";

    public static final String CURLEVEL = "curLevel";

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    private Handler handlerForBanner;
    private Runnable runnableForBanner;
    /**
     * Starts at one second so the loop polls consent quickly; raised to one minute after the first
     * banner load and never lowered again for this activity instance.
     */
    private long delayMillis = 1_000L;

    /**
     * Static, so it survives activity recreation within one process, while instance fields start
     * over.
     */
    private static boolean exceptionHandlerSet = false;

    /**
     * A change of consent_form to true asks for the consent form to be shown. The key is then reset
     * to false, because the listener only fires on a change, so a later write of true will trigger
     * it again; that reset itself shows nothing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("consent_form") && sharedPreferences.getBoolean("consent_form", false)) {
                iabConsent.consentFormShow();
                sharedPreferences.edit().putBoolean("consent_form",false).commit();
            }
        }
    };

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // catch uncaught exception from thread; once per process, so handlers don't stack up
        if (!exceptionHandlerSet) {
            exceptionHandlerSet = true;
            // Captured before the default handler is replaced, so the new handler delegates to the
            // previous one rather than to itself.
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            handleThreadExceptions(defaultHandler);
        }

        iabConsent = new IABConsent();
        iabConsent.setContext(getApplicationContext(), MainActivity.this);
        // Only logs the stored preferences; it changes no state.
        iabConsent.getIABStatus();

        savedStatusSettings = getSharedPreferences(getString(R.string.STATUS_FILE), Context.MODE_PRIVATE);
        // 24 serves as the marker for a missing key: an absent key reads 24 and is replaced by 1,
        // and a stored 24 would be replaced the same way.
        if (savedStatusSettings.getInt(CURLEVEL, 24) == 24) {
            // no level saved yet, start at level 1
            savedStatusSettings
                    .edit()
                    .putInt(CURLEVEL, 1)
                    .apply();
        }

        mContext = getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Kept in a field because SharedPreferences holds registered listeners only weakly; a
        // listener with no other reference could be collected and stop firing.
        mPreferences.registerOnSharedPreferenceChangeListener(listener);

        // Must follow setContext; it starts the UMP update that may load and show the form.
        iabConsent.getConsentStatus();

        // The network is checked once here; without one the banner is hidden, but the polling loop
        // below still runs.
        if (isNetworkAvailable(this)) {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            mAdView = findViewById(R.id.adViewMain);
            // The listener only logs ad lifecycle events; it drives no refresh or retry.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.i("<><><><><>MainActivity", "onAdLoaded()");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.i("<><><><><>MainActivity", "onAdImpression()");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.i("<><><><><>MainActivity", "onAdClicked()");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.i("<><><><><>MainActivity", "onAdOpened()");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.i("<><><><><>MainActivity", "onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Code to be executed when an ad request fails.
                    Log.i("<><><><><>MainActivity", loadAdError.toString());
                }
            });
        } else {
            mAdView = findViewById(R.id.adViewMain);
            mAdView.setVisibility(View.GONE);
        }

        // Created in onCreate on the main thread, so runnableForBanner and loadAd run on the UI
        // thread.
        handlerForBanner = new Handler();
        runnableForBanner = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each tick reads only stored consent keys; while this returns false the delay
                    // stays at 1 s.
                    if (iabConsent.canIUseAds()){
                        mAdView.loadAd(iabConsent.composeAdRequest());
                        // once ads may be shown, reload every minute
                        delayMillis = 60_000L;
                    }
                } catch (Exception e) {

                } finally {
                    // Reposting in finally keeps the loop alive even when canIUseAds or loadAd
                    // throws.
                    handlerForBanner.postDelayed(runnableForBanner, delayMillis);
                }
            }
        };
        handlerForBanner.post(runnableForBanner);
    }

    /**
     * Starts GamingActivity without touching curLevel, so the level last stored by LevelActivity
     * or onCreate stays in place.
     */
    public void playOnePlayer(View v){
        Log.i("<><><><><>", "MainActivity:  playOnePlayer(View view)");
        Intent i = new Intent(this, GamingActivity.class);
        startActivity(i);
    }

    public void showScore(View v){
        Intent i = new Intent(this, ScoreActivity.class);
        startActivity(i);
    }

    public void showSettings(View v){
        Intent i = new Intent(this, ActivitySettings.class);
        startActivity(i);
    }

    public void showHelp(View v){
        Intent i = new Intent(this, HelpActivity.class);
        startActivity(i);
    }

    public void showLevel(View v){
        Intent i = new Intent(this, LevelActivity.class);
        startActivity(i);
    }

    /**
     * Returns false when there is no active network (null info) or when it is not connected.
     */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // keep a single banner refresh loop running
        handlerForBanner.removeCallbacks(runnableForBanner);
        // Removing first keeps a single copy of the runnable queued; without it the first onResume
        // after onCreate's post would double the loop.
        handlerForBanner.post(runnableForBanner);
    }

    @Override
    public void onPause(){
        if (mAdView != null) mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        // Unregistering stops the listener from calling iabConsent after this activity is gone.
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Stops the banner loop while the activity is not visible; onResume posts it again.
        handlerForBanner.removeCallbacks(runnableForBanner);
        super.onStop();
    }

    private void handleThreadExceptions(Thread.UncaughtExceptionHandler defaultUncaughtHandler) {
        // swallow TimeoutExceptions from the FinalizerWatchdogDaemon, pass everything else on
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread paramThread,
                                          final Throwable paramThrowable) {
                if (
                        !(paramThread.getName()
                                .equals("FinalizerWatchdogDaemon")
                                && paramThrowable instanceof
                                TimeoutException)) {
                    defaultUncaughtHandler.uncaughtException(paramThread,
                            paramThrowable);
                }
            }
        });
    }

}
