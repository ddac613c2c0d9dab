/* Stand-in for the Consent SDK, which no registry here serves: the status is kept on the device and no server is asked. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
