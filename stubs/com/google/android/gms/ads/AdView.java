package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner AdView: an empty view whose loads end in
 * {@link AdListener#onAdFailedToLoad}, so no banner is ever shown.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The failure goes to the listener set when it arrives, so a listener set just after this call
     * still hears it; a destroyed view reports nothing.
     */
    public void loadAd(AdRequest request) {
        // Without setAdSize this throws NullPointerException, where the real AdView throws
        // IllegalStateException.
        LoadAdError.postNoAd(adUnitId + " (" + adSize.width + "x" + adSize.height + ")", new LoadAdError.Callback() {
            @Override
            public void onFailed(LoadAdError error) {
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
