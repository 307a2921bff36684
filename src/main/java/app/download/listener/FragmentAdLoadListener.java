/*
 * Native ad callback that logs each load result under show_download_list_ad as ad_request_success
 * or ad_request_error.
 */
package app.download.listener;

import com.mobile.ads.AdContainerView;
import com.video.downloader.activities.download.DownloadListFragment;
import com.video.downloader.analyze.AnalyticsUtil;

import app.ads.NativeAdCallback;

public class FragmentAdLoadListener implements NativeAdCallback {
    public final DownloadListFragment fragment;

    public FragmentAdLoadListener(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // app.ads.NativeAdCallback
    public void onAdLoaded() {
        // When the fragment's ad container is set, a successful load also calls
        // disableInterceptLater on it; when it is null only the event is logged.
        AdContainerView adContainerView = this.fragment.fl_ad_container;
        if (adContainerView != null) {
            adContainerView.disableInterceptLater();
        }
        AnalyticsUtil.logEvent("show_download_list_ad", "ad_request_success");
    }

    @Override // app.ads.NativeAdCallback
    public void onError() {
        AnalyticsUtil.logEvent("show_download_list_ad", "ad_request_error");
    }
}
