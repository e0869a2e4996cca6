/* Stand-in for the Google Mobile Ads SDK's full-screen ad callback (ad services are not rebuilt). */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
