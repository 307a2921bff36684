/*
 * Does the same load handling as InterstitialLoadCallback, but fills InterstitialAdWithCallback's
 * slot, so ads loaded this way are shown with a completion listener. It posts the same 9002 and
 * 9003 events, so their receivers cannot tell which slot changed.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.video.downloader.utils.EventUtil;

public class SecondaryInterstitialLoadCallback extends InterstitialAdLoadCallback {
    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.d("AdmobInterstitial", loadAdError.getMessage());
        InterstitialAdWithCallback.interstitialAd = null;
        EventUtil.post(9003);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        super.onAdLoaded(ad);
        InterstitialAdWithCallback.interstitialAd = ad;
        Log.d("AdmobInterstitial", "onAdLoaded");
        EventUtil.post(9002);
    }
}
