/*
 * Handles ad setup: initialize sets consent flags on the AppLovin, MBridge and PrivacySettings
 * layers, then starts Google Mobile Ads with AdMobInitListener.
 */
package app.ads;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import app.privacy.PrivacySettings;

public class AdsUtils {

    /**
     * Returns a new request with no extras on each call; NativeAdLoader.loadAd passes it to its
     * AdLoader.
     */
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void initialize(Context context) {

        //applovin
        AppLovinPrivacySettings.setHasUserConsent(true, context);
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, 1);
        PrivacySettings.setGDPRStatus(true, "1.0.0");
        //google
        MobileAds.initialize(context, new AdMobInitListener());
    }

}
