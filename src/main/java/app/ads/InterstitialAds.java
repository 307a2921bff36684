/*
 * Keeps one interstitial ad in a static slot and shows it without telling the caller when it ends.
 * InterstitialLoadCallback fills the slot. Showing attaches a callback that empties the slot on
 * dismissal or failure, so isLoaded stays false until another load succeeds.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAds {
    public static InterstitialAd interstitialAd;

    public static boolean isLoaded() {
        return interstitialAd != null;
    }

    /**
     * Silently does nothing when no ad is held, and gives no signal when a shown ad closes. Code
     * that has to wait for the ad to close should use InterstitialAdWithCallback instead.
     */
    public static void show(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Called when fullscreen content is dismissed.
                            interstitialAd = null;
                            Log.d("TAG", "The ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            // Called when fullscreen content failed to show.
                            interstitialAd = null;
                            Log.d("TAG", "The ad failed to show.");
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
