/*
 * Holds the speed dial's banner ad in a full-width container that stays hidden until an ad
 * arrives. loadAd discards any earlier banner, builds a medium-rectangle AdView and switches the
 * container's visibility from the load callbacks.
 */
package com.video.downloader.activities.home.speeddial.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ads.AdsUtils;

/**
 * The speed dial's ad section: a banner that stays hidden until an ad loads.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";

    public final FrameLayout container;
    public AdView adView;
    /**
     * Set to the wall-clock time at which the latest load request began.
     */
    public long loadTime;

    public AdViewHolder(FrameLayout container) {
        super(container);
        this.container = container;
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Safe to call again: each call records the start time, removes the previous AdView and hides
     * the container before starting a new request.
     */
    public void loadAd() {
        loadTime = System.currentTimeMillis();
        container.removeAllViews();
        container.setVisibility(View.GONE);
        adView = new AdView(container.getContext());
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // The container becomes visible only after a successful load and is hidden again on
        // failure, so a failed request leaves no empty gap in the list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                container.setVisibility(View.GONE);
            }
        });
        container.addView(adView);
        adView.loadAd(AdsUtils.createAdRequest());
    }
}
