/*
 * Stand-in for the Google Mobile Ads SDK (not served by any registry here). No network and no
 * ad unit check: an ad "loads" at once and "shows" by opening and closing at once, so that the
 * app's ad code runs.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

//a loaded interstitial ad, shown once
public class InterstitialAd {

    private FullScreenContentCallback fullScreenContentCallback;

    //hands the callback a loaded ad at once
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    //the ad appears and is closed at once
    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
