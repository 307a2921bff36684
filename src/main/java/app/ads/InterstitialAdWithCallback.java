/*
 * Keeps one interstitial ad in a static slot and shows it with a completion listener that runs
 * after the ad is dismissed or fails to show, so the caller can resume its flow then.
 * SecondaryInterstitialLoadCallback fills the slot, and the show callbacks empty it, so each
 * loaded ad is shown at most once.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdWithCallback {
    public static InterstitialAd interstitialAd;

    public interface CompletionListener {
        void onComplete();
    }

    public static boolean isLoaded() {
        return interstitialAd != null;
    }

    /**
     * Does nothing when the slot is empty, and the listener is then never called; callers that
     * must continue either way should check isLoaded first.
     */
    public static void show(Activity activity, CompletionListener c) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            // The callback is attached right after show(). Both the dismiss and failure paths null
            // the slot before calling c, so isLoaded is already false when c runs.
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Called when fullscreen content is dismissed.
                            interstitialAd = null;
                            Log.d("TAG", "The ad was dismissed.");
                            if (c != null) {
                                c.onComplete();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // Called when fullscreen content failed to show.
                            interstitialAd = null;
                            Log.d("TAG", "The ad failed to show.");
                            if (c != null) {
                                c.onComplete();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            Log.d("AdmobInterstitial", "The ad was shown.");
                        }
                    });
        }
    }
}
