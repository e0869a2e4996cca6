/* Stand-in for the older Google consent SDK's status (consent services are not rebuilt). */
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED
}
