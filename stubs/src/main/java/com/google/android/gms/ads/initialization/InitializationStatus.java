/* Stand-in for the Google Mobile Ads SDK's initialization status (ad services are not rebuilt). */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
