/*
 * Stand-in for Google Mobile Ads' AdListener (see InterstitialAd): only the callbacks the editor
 * overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
