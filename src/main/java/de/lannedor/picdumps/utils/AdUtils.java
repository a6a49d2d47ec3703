/*
 * Keeps one process-wide instance that loads banner ads and holds a single interstitial ad between
 * its loading and its display.
 */
package de.lannedor.picdumps.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hands the banner and the full-screen ad to the ad service.
 */
public class AdUtils {
    private static AdUtils sInstance;

    private InterstitialAd mInterstitialAd;

    public static AdUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AdUtils();
        }
        return sInstance;
    }

    public void showAdBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadFullscreenAd(Context context) {
        // Each call replaces the held interstitial, so a load still in progress is dropped.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the full-screen ad when one has loaded; otherwise loads one for the next time.
     */
    public void displayFullScreenAd(Context context) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // The first call, or one made before loading has finished, therefore shows nothing and
            // only prepares the next one.
            loadFullscreenAd(context);
        }
    }
}
