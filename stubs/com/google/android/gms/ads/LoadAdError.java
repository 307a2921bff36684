package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' LoadAdError: the error every load of the stand-in ends with,
 * since no ad is served here.
 */
public class LoadAdError extends AdError {

    /**
     * This stub keeps only a message, while the real error also carries a code and domain.
     */
    public LoadAdError(String message) {
        super(message);
    }

    /** What a load of the stand-in does with its failure. */
    public interface Callback {
        void onFailed(LoadAdError error);
    }

    /**
     * Hands a load's failure to its callback later on the main thread, where an ad network's answer
     * would arrive; the error names the ad unit that was asked for.
     */
    public static void postNoAd(String adUnitId, final Callback callback) {
        final LoadAdError error = new LoadAdError("No ad for unit " + adUnitId + ": ads are not served in this build");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(error);
            }
        });
    }
}
