/* Stand-in for the Consent SDK, which no registry here serves: the status is kept on the device and no server is asked. */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/** One consent status a device, UNKNOWN until set, kept in the app's preferences. */
public class ConsentInformation {
    private static final String KEY = "consent_status";
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY, status.name()).apply();
    }

    public void reset() {
        prefs.edit().remove(KEY).apply();
    }

    /**
     * This stub ignores publisherIds and reports the stored status at once; the Consent SDK asks
     * its server first.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(getConsentStatus());
    }
}
