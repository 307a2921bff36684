/*
 * Permission callback that queues a video download once storage access is granted, logging the
 * size bucket and the current page's host for analytics; denial does nothing.
 */
package com.video.downloader.widget.web;

import app.tab.anim.TabManager;

import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.bean.DownloadVideoItem;
import com.video.downloader.utils.DownloadUtil;
import com.video.downloader.utils.PermissionUtil;
import com.video.downloader.utils.UrlUtil;
import com.video.downloader.webcore.MixedWebView;

/**
 * @Description: 下载相关
 */
class DownloadPermissionListener implements PermissionUtil.PermissionListener {

    public final SnifferVideoView videoView;
    public final DownloadVideoItem item;

    public DownloadPermissionListener(SnifferVideoView videoView, DownloadVideoItem item) {
        this.videoView = videoView;
        this.item = item;
    }

    @Override public void onGranted() {
        // The current tab's page URL is used both as the download's referring page and as the host
        // logged below.
        MixedWebView webView = TabManager.getInstance(videoView.getContext()).getCurrentWebView();
        // Buckets use 1024-based sizes: 307200 bytes (300 KB) falls in 101-500KB, a zero or
        // unknown length falls in 1-100KB, and a length of exactly 10485760 bytes gets the empty
        // label.
        if (item.getUrl() != null) {
            //fire event
            AnalyticsUtil.logEvent("video_download_size", item.getLength() <
                    100 * 1024 ? "1-100KB" : item.getLength() < 500 * 1024 ? "101-500KB" :
                    item.getLength() < 1024 * 1024 ? "501KB-1MB" : item.getLength()
                            < 10 * 1024 * 1024 ? "1MB-10MB" : item.getLength() > 10 * 1024 * 1024 ? "10MB+" : "");
            DownloadUtil.addRequest(videoView.getContext(), item.getUrl(), item.getDisposition(), item.getType(), webView.getUrl());
        }
        // Logged on every grant, even when the item has no URL and nothing is queued.
        AnalyticsUtil.logEvent("clicked_download_video_host", "download_video_host", UrlUtil.getHost(webView.getUrl()));
    }

    @Override public void onDenied() {
    }
}
