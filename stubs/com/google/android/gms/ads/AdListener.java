package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the outcome of a banner or native ad load.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
