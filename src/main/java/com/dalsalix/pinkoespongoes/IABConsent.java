/*
 * Tracks whether ads may be requested under IAB TCF and Google User Messaging Platform consent,
 * shows the consent form, and builds ad requests that carry the user's privacy choices. Call
 * setContext first, because every method reads appContext or activityContext. getConsentStatus
 * asks the UMP SDK for fresh consent info and, on success, hands off to loadForm, which caches a
 * form and shows it while consent is UNKNOWN or REQUIRED. consentFormShow reuses that cached form
 * on demand. canIUseAds and composeAdRequest read only stored preferences, so they can be polled
 * often.
 */
package com.dalsalix.pinkoespongoes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Map;

public class IABConsent {

    /**
     * Showing a consent form needs an Activity, so forms use this field; appContext serves
     * preference and SDK lookups.
     */
    private Activity activityContext;
    private Context appContext;

    /**
     * Reassigned to the default shared preferences on each getIABStatus or canIUseAds call rather
     * than set once.
     */
    SharedPreferences mPreferences;

    private static final boolean testingAd = false;
    private static final int nTestDevice = 1;
    private final String [] testDevices = {"9FE79153C01B6C8AC0B5CC84A750B502",
            "5E0A488427DBA566D8F28FD96CDEF066",
            "D3CE9E844B4A9DC588E4357ECFE0AEE7",
            "E8A5351D4687922F0EBCF0FD442B4A2E"
    };
    // Fill this with the ID provided by AdMob
    static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private static final String TAG = "IABConsentClass";

    /**
     * Set by getConsentStatus, and loadForm's success callback reads its status, so
     * getConsentStatus must have run before any form load.
     */
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * True only while a loaded form has not yet been shown; every show path clears it first.
     */
    private boolean consentFormLoaded = false;

    /**
     * Must be called before any other method here; nothing else assigns the two context fields.
     */
    public void setContext(Context appContext, Activity activityContext){
        this.appContext = appContext;
        this.activityContext = activityContext;
    }

    /**
     * Writes each entry of the default shared preferences to the log, including the IABTCF_ keys
     * that canIUseAds checks.
     */
    public void getIABStatus(){
        Log.i("<><><><><>IABConsent", "getIABStatus()");

        mPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        Map<String, ?> keys = mPreferences.getAll();

        for(Map.Entry<String, ?> entry : keys.entrySet()) {
            Log.i("<><><><><>Key - value", entry.getKey() + ": " + entry.getValue().toString());
        }
    }

    /**
     * Allows ads when GDPR is recorded as not applying (IABTCF_gdprApplies is 0), or when a TC
     * string longer than 10 characters is stored. With neither key present, gdprApplies reads -1
     * and the TC string reads "-" (length 1), so the result is false.
     */
    public boolean canIUseAds(){
        mPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        if (mPreferences.getInt("IABTCF_gdprApplies", -1) == 0){
            return true;
        }else if( mPreferences.getString("IABTCF_TCString", "-").length() > 10 ){
            return true;
        }
        return false;
    }

    /**
     * Requests a consent-info update tied to activityContext. Only a successful update with an
     * available form leads to loadForm; a failed update loads and shows nothing.
     */
    public void getConsentStatus(){
        consentInformation = UserMessagingPlatform.getConsentInformation(appContext);

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(
                activityContext,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });
    }

    /**
     * Starts the Google Mobile Ads SDK with the application context and ignores the completion
     * status.
     */
    public void initMobileAds(){
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(appContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Does nothing while no unshown form is loaded. Dismissing the form loads a new one, so the
     * next call has a form ready.
     */
    public void consentFormShow(){
        if (consentFormLoaded){
            // Cleared before show so a second call while this form is on screen cannot show the
            // same form object again; the dismissal's loadForm sets it back to true once a fresh
            // form arrives.
            consentFormLoaded = false;
            consentForm.show(
                    activityContext,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            loadForm();
                        }
                    });
        }
    }

    /**
     * Caches the loaded form and shows it at once when the status is UNKNOWN or REQUIRED. Every
     * dismissal starts another load, and a load failure calls loadForm again a minute later.
     */
    public void loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                appContext,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // The callback parameter shadows the field, so the outer instance is named
                        // explicitly to cache the form.
                        IABConsent.this.consentForm = consentForm;
                        consentFormLoaded = true;

                        // The status is read separately for each check; a form shown here clears
                        // consentFormLoaded, so consentFormShow cannot show it a second time.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                                consentFormLoaded = false;
                                IABConsent.this.consentForm.show(activityContext,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(
                                                    FormError formError) {
                                                loadForm(); }
                                        });
                        }
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentFormLoaded = false;
                            IABConsent.this.consentForm.show(activityContext,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(
                                                FormError formError) {
                                            loadForm(); }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Posts the retry to the main thread after 60_000 ms; each failure
                        // schedules exactly one new attempt.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadForm();
                            }
                        }, 60_000L);
                    }
                });
    }

    /**
     * Reads the choice MyConsentFormActivity saves in the STATUS_FILE preferences. Only the exact
     * string "npa" yields true; a missing key defaults to "other", giving false.
     */
    public boolean getNPAKey() {
        boolean res = false;
        SharedPreferences savedStatusSettings = appContext.getSharedPreferences(
                appContext.getString(R.string.STATUS_FILE),
                Context.MODE_PRIVATE
        );
        String s_npa = savedStatusSettings.getString(appContext.getString(R.string.saved_consent_nonpersonalized), "other");
        if (s_npa.compareTo("npa") == 0) res = true;
        return res;
    }
    /**
     * Restricted data processing defaults to on: with no ccpa_switch key stored, this returns
     * true.
     */
    public boolean getCCPASwitch(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sharedPreferences.getBoolean("ccpa_switch", true);
    }

    /**
     * Builds the request from the two stored choices, npa=1 for non-personalized ads and rdp=1 for
     * restricted data processing, both passed as AdMob network extras. Example: a saved "other"
     * and no ccpa_switch key give bCanUseNPA false and bCanUseCCPA true, so the extras hold only
     * rdp=1.
     */
    public AdRequest composeAdRequest(){
        Boolean bCanUseNPA = getNPAKey();
        Boolean bCanUseCCPA = getCCPASwitch();

        Bundle extras = new Bundle();
        if (bCanUseNPA) {
            extras.putString("npa", "1");
        }
        if (bCanUseCCPA) {
            extras.putInt("rdp", 1);
            // Also records gad_rdp=1 in the activity's own private preferences file
            // (getPreferences, not the default file); commit writes synchronously on every request
            // that sets rdp.
            SharedPreferences.Editor editor = activityContext.getPreferences(Context.MODE_PRIVATE).edit();
            editor.putInt("gad_rdp", 1);
            editor.commit();
        }

        // With no extras to send, a plain request is built instead of attaching an empty bundle.
        if (!bCanUseNPA && !bCanUseCCPA) {
            return new AdRequest.Builder().build();
        }
        return new AdRequest
                .Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }
}
