// Stand-in for the ad service's full-screen ad (not served): no ad ever loads, so it never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    /**
     * The context is ignored here, unlike the library's class, which keeps it for loading and
     * showing.
     */
    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // The library returns true once a load has succeeded, so code that checks this before
        // show() never gets that far.
        return false;
    }

    public void show() {
    }
}
