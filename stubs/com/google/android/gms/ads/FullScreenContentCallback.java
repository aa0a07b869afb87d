/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here). No network and no
 * ad unit check: an ad "loads" at once and "shows" by opening and closing at once, so that the
 * app's ad code runs.
 */
package com.google.android.gms.ads;

//told when a full screen ad is shown, dismissed or fails to show
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
