/*
 * Container that shows sniffed videos for download alongside a banner ad. The first
 * showDefaultVideoView call shows a progress bar, schedules the video panel to replace it 2500 ms
 * later and stores the list; later calls only refresh the SnifferVideoView content until
 * closeVideoView clears the list and the ad. loadAdmedia uses remote switches to decide whether to
 * load the banner through loadSniffingAdmobAd, which is throttled by AppState time records, and
 * whether to request an interstitial.
 */
package com.video.downloader.widget.web;

import all.video.downloader.video.saver.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.InterstitialLoadCallback;
import app.ads.InterstitialAds;
import app.ads.AdsUtils;
import app.config.VipManager;
import core.AppContextHolder;
import app.state.AppState;
import app.ui.ViewUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mobile.ads.AdContainerView;
import com.mobile.utils.SPUtils;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.bean.DownloadVideoItem;

import java.util.List;

public class SnifferMediaView extends FrameLayout {

    public ProgressBar progressBar;
    public LinearLayout snifferMediaLayout;
    public SnifferVideoView videoView;
    /**
     * Non-null marks the panel as already set up; closeVideoView resets it to null.
     */
    public List<DownloadVideoItem> sniffedVideos = null; //嗅探的视频
    public AdView adView;
    public AdContainerView adContainer;

    public SnifferMediaView(@NonNull Context context) {
        this(context, null);
    }

    public SnifferMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.layout_sniffer_media_container, this);
        progressBar = view.findViewById(R.id.pb_video_download);
        snifferMediaLayout = (LinearLayout) view.findViewById(R.id.ll_sniffer_media);
        videoView = (SnifferVideoView) view.findViewById(R.id.sniffer_video_view);
        adContainer = view.findViewById(R.id.fl_ad_container);
    }

    public void showDefaultVideoView(List<DownloadVideoItem> items) {
        // If items is null, sniffedVideos stays null, so the next call repeats this setup and
        // schedules another reveal.
        if (sniffedVideos == null) {
            snifferMediaLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            videoView.setVisibility(VISIBLE);
            showSniffVideoContent();
            sniffedVideos = items;
        }
        videoView.showContentView(items);
    }

    /**
     * Schedules the reveal of the panel in place of the progress bar 2500 ms later; it runs on the
     * UI thread, and a second call before it fires queues a second one.
     */
    public void showSniffVideoContent() {
        postDelayed(() -> {
            progressBar.setVisibility(View.GONE);
            snifferMediaLayout.setVisibility(View.VISIBLE);
        }, 2500);
    }

    public void closeVideoView() {
        // The banner is destroyed before its container is emptied, and the progress state is
        // restored so the next showDefaultVideoView starts over.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        adContainer.removeAllViews();
        snifferMediaLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        sniffedVideos = null;
    }

    public void loadAdmedia() {
        // When the switch is off, the ad container's parent is hidden, not only the container.
        if (VipManager.getInstance().getBoolean("ad_sniff_video_switch")) {
            loadSniffingAdmobAd();
        } else {
            // hide ad
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            parent.setVisibility(GONE);
        }

        //init interestitial ad
        if (VipManager.getInstance().getBoolean("ad_interstitial_switch")) {
            // An interstitial is requested only when InterstitialAds.interstitialAd is null; the
            // load result goes to InterstitialLoadCallback.
            if (InterstitialAds.interstitialAd == null) {
                String interstitialId = "ca-app-pub-0000000000000000/0000000001";
                InterstitialAd.load(AppContextHolder.getInstance().context, interstitialId, AdsUtils.createAdRequest(), new InterstitialLoadCallback());
            }
        }
    }

    public void loadSniffingAdmobAd() {
        long lastTime = AppState.getLastShowTime("ad_sniffer_video_show_time");
        // 4 * 60 * 1000 = 240000 ms: if more than four minutes have passed since the last recorded
        // show, the extra stored key is cleared before the limit check.
        if (System.currentTimeMillis() - lastTime > 4 * 60 * 1000) {
            //clear
            SPUtils.clear("ad_sniffer_video_show_time_ext");
        }

        // The banner is requested only when isWithinLimit returns false for this key with a value
        // of 2; otherwise the blocked request is logged.
        if (!AppState.isWithinLimit("ad_sniffer_video_show_time", 2L)) {
            // The show time is recorded before the context check, so it is recorded even when the
            // view's context is no longer alive and no ad is loaded.
            AppState.recordShowTime("ad_sniffer_video_show_time");
            if (ViewUtils.isViewContextAlive(this)) {
                // Removes any views already in the container before the new AdView is added.
                adContainer.removeAllViews();
                adView = new AdView(getContext());
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                AdRequest adRequest = AdsUtils.createAdRequest();
                adView.loadAd(adRequest);
                adContainer.addView(adView);
                adView.setAdListener(new SnifferBannerAdListener(this));
            }
        } else {
            AnalyticsUtil.logEvent("show_download_video_ad", "ad_request_invalid");
        }
    }
}
