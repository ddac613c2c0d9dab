/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad service is reached. */
package com.google.ads.mediation.admob;

/** Names the AdMob network in AdRequest's network extras. */
public class AdMobAdapter {
}
