/*
 * Ad callbacks that report each load result to analytics under show_download_list_ad, as
 * ad_request_success or ad_request_error. On success it also calls disableInterceptLater on the
 * fragment's ad container.
 */
package app.download.listener;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.mobile.ads.AdContainerView;
import com.video.downloader.activities.download.DownloadListFragment;
import com.video.downloader.analyze.AnalyticsUtil;

public class FragmentAdListener extends AdListener {
    public final DownloadListFragment fragment;

    public FragmentAdListener(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // The base AdListener handling runs before the error event is logged.
        super.onAdFailedToLoad(loadAdError);
        AnalyticsUtil.logEvent("show_download_list_ad", "ad_request_error");
    }

    @Override // com.google.android.gms.ads.AdListener
    public void onAdLoaded() {
        super.onAdLoaded();
        AdContainerView adContainerView = this.fragment.fl_ad_container;
        // The container field may be unset; then only the success event is logged.
        if (adContainerView != null) {
            adContainerView.disableInterceptLater();
        }
        AnalyticsUtil.logEvent("show_download_list_ad", "ad_request_success");
    }
}
