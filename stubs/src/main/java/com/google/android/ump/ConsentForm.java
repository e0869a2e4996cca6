/*
 * Stand-in for the User Messaging Platform's consent form (consent services are not rebuilt).
 * show displays nothing: it marks consent obtained and reports the form dismissed. It writes no
 * IABTCF_ values; a real consent platform writes those.
 */
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentForm {
    private static final String TAG = "ConsentForm";

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        Log.i(TAG, "consent form shown");
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        dismissedListener.onConsentFormDismissed(null);
    }
}
