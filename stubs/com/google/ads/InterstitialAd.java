// Stand-in for the ad network SDK's interstitial (com.google.ads): the ad network is not rebuilt,
// so this one never has an ad to show.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Always false here, unlike the SDK, which returns true once an ad has loaded.
     */
    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
