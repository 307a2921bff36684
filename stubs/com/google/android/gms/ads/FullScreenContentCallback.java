package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: what a full-screen ad reports while it
 * is shown. The stand-in never shows an ad, so these are only called by subclasses.
 */
public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
