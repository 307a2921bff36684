/*
 * Banner ad listener for the sniffer panel that records load success or failure under the
 * show_download_video_ad event, and on success calls disableInterceptLater on the panel's ad
 * container.
 */
package com.video.downloader.widget.web;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.video.downloader.analyze.AnalyticsUtil;

class SnifferBannerAdListener extends AdListener {

    public final SnifferMediaView mediaView;

    public SnifferBannerAdListener(SnifferMediaView mediaView) {
        this.mediaView = mediaView;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AnalyticsUtil.logEvent("show_download_video_ad", "ad_request_error");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The container is read from the panel when the callback fires and is skipped if it is
        // null.
        if (mediaView.adContainer != null) {
            mediaView.adContainer.disableInterceptLater();
        }
        AnalyticsUtil.logEvent("show_download_video_ad", "ad_request_success");
    }

}
