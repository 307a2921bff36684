/*
 * Receives the outcome of an interstitial load and stores it in InterstitialAds' static slot. It
 * posts event 9002 on success and 9003 on failure through EventUtil.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.video.downloader.utils.EventUtil;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.d("AdmobInterstitial", loadAdError.getMessage());
        // After any failed load isLoaded reports false, even if an earlier ad was still held.
        InterstitialAds.interstitialAd = null;
        EventUtil.post(9003);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        super.onAdLoaded(ad);
        InterstitialAds.interstitialAd = ad;
        Log.d("AdmobInterstitial", "onAdLoaded");
        EventUtil.post(9002);
    }
}
