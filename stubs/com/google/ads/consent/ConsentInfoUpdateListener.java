/* Stand-in for the Consent SDK, which no registry here serves: the status is kept on the device and no server is asked. */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
