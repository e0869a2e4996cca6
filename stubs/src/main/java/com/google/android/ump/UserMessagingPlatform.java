/*
 * Stand-in for Google's User Messaging Platform (not served by any registry here; no consent
 * server is reachable, and consent services are not rebuilt). Only the members the app calls.
 */
package com.google.android.ump;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * The form comes over the network: offline the failure listener gets an error at once, else
     * the success listener gets a form at once.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            failureListener.onConsentFormLoadFailure(new FormError());
            return;
        }
        successListener.onConsentFormLoadSuccess(new ConsentForm(new ConsentInformation(context)));
    }
}
