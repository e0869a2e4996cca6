/*
 * Stand-in for the User Messaging Platform's consent information (consent services are not
 * rebuilt). The status is UNKNOWN until a consent form has been shown, OBTAINED after that; it is
 * kept in a preferences file of its own, as the real platform keeps it across starts.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String STATUS_FILE = "ump_stand_in";
    private static final String CONSENT_STATUS = "consent_status";

    private final SharedPreferences status;

    ConsentInformation(Context context) {
        status = context.getSharedPreferences(STATUS_FILE, Context.MODE_PRIVATE);
    }

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** No consent server here: the update always succeeds. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        successListener.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public int getConsentStatus() {
        return status.getInt(CONSENT_STATUS, ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int consentStatus) {
        status.edit().putInt(CONSENT_STATUS, consentStatus).apply();
    }
}
