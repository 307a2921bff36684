/*
 * Native ad callback for the sniffer panel; a load error is logged as ad_request_error under the
 * show_download_video_ad event.
 */
package com.video.downloader.widget.web;

import com.video.downloader.analyze.AnalyticsUtil;

import app.ads.NativeAdCallback;

class SnifferNativeAdCallback implements NativeAdCallback {
            @Override
            public void onAdLoaded() {
                throw null;
            }

            @Override
            public void onError() {
                AnalyticsUtil.logEvent("show_download_video_ad", "ad_request_error");
            }
}
