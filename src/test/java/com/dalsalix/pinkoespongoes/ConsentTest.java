/*
 * Checks how consent settings reach ad requests, and when the consent form and the banner appear.
 * Each test drives real activities (MainActivity, ActivitySettings, MyConsentFormActivity) and
 * reads the outcome from three places: the default shared preferences, the status file, and the
 * network extras of a newly composed AdRequest. Events such as the form being shown or a banner
 * loading are counted as log lines, so the tests depend on the exact tag and message text. Timed
 * behaviour is reached by idling the main looper, not by sleeping.
 */
package com.dalsalix.pinkoespongoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Binds a new IABConsent to the activity and returns the AdMob extras of the request it
     * composes. Null means no extras were added, because AdRequest.getNetworkExtrasBundle returns
     * null for an adapter with none. Each call reads the current settings again, so it can compare
     * the request before and after a change.
     */
    private static Bundle adExtras(Activity activity) {
        IABConsent iabConsent = new IABConsent();
        iabConsent.setContext(activity.getApplicationContext(), activity);
        return iabConsent.composeAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
    }

    /**
     * Counts entries under that tag whose message equals the text exactly; ShadowLog keeps every
     * entry logged so far in the test, so the counts only grow.
     */
    private static long count(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    /**
     * setup() runs create, start and resume, which is needed because ActivitySettings only adds
     * the fragment in onCreate, into android.R.id.content.
     */
    private static SettingsFragment settings() {
        ActivitySettings activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void turningTheCcpaSwitchOffDropsRestrictedDataProcessing() {
        SettingsFragment fragment = settings();
        // With the switch at its default, the request carries rdp=1.
        assertEquals(1, adExtras(fragment.getActivity()).getInt("rdp"));

        // Clicking a switch preference flips it and stores the new value under its key.
        fragment.findPreference("ccpa_switch").performClick();

        assertFalse(defaults.getBoolean("ccpa_switch", true));
        // Once the switch is off, the whole AdMob extras bundle is absent, not just the rdp key.
        assertNull(adExtras(fragment.getActivity()));
    }

    @Test
    public void turningConsentFormOnShowsTheFormAndTurnsItselfOff() {
        // On start MainActivity shows the form once, while no consent is known.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity shows the form exactly once.
        assertEquals(1, count("ConsentForm", "consent form shown"));

        // Clicking the preference shows the form again, so the count goes past one, and the
        // preference itself is then stored as off.
        settings().findPreference("consent_form").performClick();

        assertTrue(count("ConsentForm", "consent form shown") > 1);
        assertFalse(defaults.getBoolean("consent_form", true));
    }

    @Test
    public void offlineTheConsentFormIsLoadedAgainAMinuteLater() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored after MainActivity has started
        // offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Offline, the form is not shown at all on start.
        assertEquals(0, count("ConsentForm", "consent form shown"));

        network.setActiveNetworkInfo(online);
        // Idling the main looper for 60 seconds runs the delayed retry, which now finds a network
        // and shows the form once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, count("ConsentForm", "consent form shown"));
    }

    @Test
    public void consentScreenStoresTheChoiceThatAdRequestsCarry() {
        PreferenceScreen screen = settings().getPreferenceScreen();
        Intent intent = null;
        // Takes the preference that carries an intent; if several did, the last one would win.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            if (preference.getIntent() != null) {
                intent = preference.getIntent();
            }
        }
        assertEquals(MyConsentFormActivity.class.getName(), intent.getComponent().getClassName());
        // The choice is written to the game's status file, not to the default preferences.
        SharedPreferences status = context.getSharedPreferences(GamingThread.STATUS_FILE, Context.MODE_PRIVATE);

        MyConsentFormActivity activity = Robolectric.buildActivity(MyConsentFormActivity.class, intent).setup().get();
        activity.findViewById(R.id.notpersonilized).performClick();
        // Choosing notpersonilized stores npa, puts npa=1 into the request, and closes the screen.
        assertEquals("npa", status.getString(context.getString(R.string.saved_consent_nonpersonalized), ""));
        assertEquals("1", adExtras(activity).getString("npa"));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(MyConsentFormActivity.class, intent).setup().get();
        activity.findViewById(R.id.personilized).performClick();
        // The other button overwrites the stored value with other; the request still has extras,
        // but no npa key.
        assertEquals("other", status.getString(context.getString(R.string.saved_consent_nonpersonalized), ""));
        assertNull(adExtras(activity).getString("npa"));
    }

    @Test
    public void bannerLoadsWhenGdprDoesNotApply() {
        // IABTCF_gdprApplies set to 0 in the default preferences lets the banner load without any
        // consent string.
        defaults.edit().putInt("IABTCF_gdprApplies", 0).commit();

        Robolectric.buildActivity(MainActivity.class).setup();

        // AdView.loadAd calls onAdLoaded at once when a listener is set, so this log line shows
        // that a request was made.
        assertTrue(count("<><><><><>MainActivity", "onAdLoaded()") > 0);
    }

    @Test
    public void bannerWaitsForAConsentStringBeforeLoading() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // After three seconds with no TC string, no banner has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, count("<><><><><>MainActivity", "onAdLoaded()"));

        // What a consent platform writes once the user has chosen; the next poll picks it up.
        defaults.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "CPtestconsentstring").commit();
        // One more second is enough for the poll to see the string, and the banner loads exactly
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, count("<><><><><>MainActivity", "onAdLoaded()"));
    }
}
