package com.lorrolin.common;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import lorrolin.com.editorcore.R;

/**
 * Keeps the one interstitial ad of the app and whether it has been shown.
 */
public class ADSingleton {
    private static final ADSingleton instance = new ADSingleton();

    private InterstitialAd mInterstitialAd;
    private boolean isShown = false;

    public static ADSingleton getInstance() {
        return instance;
    }

    /**
     * Creates the interstitial with the unit id of the admobe_interstitial_ad_unit string and
     * starts loading it.
     */
    public static void initInterstitialAd(Activity activity) {
        instance.mInterstitialAd = new InterstitialAd(activity);
        instance.mInterstitialAd.setAdUnitId(activity.getString(R.string.admobe_interstitial_ad_unit));
        instance.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }
}
