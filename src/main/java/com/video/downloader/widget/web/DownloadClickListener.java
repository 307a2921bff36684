/*
 * Click handler that starts the download of one sniffed video: it asks PermissionUtil for storage
 * permission and passes the item to a DownloadPermissionListener, which queues the download once
 * permission is granted.
 */
package com.video.downloader.widget.web;

import android.app.Activity;
import android.view.View;

import com.video.downloader.bean.DownloadVideoItem;
import com.video.downloader.utils.PermissionUtil;

public final class DownloadClickListener implements View.OnClickListener {
    public final SnifferVideoView videoView;
    public final DownloadVideoItem item;

    public DownloadClickListener(SnifferVideoView videoView, DownloadVideoItem item) {
        this.videoView = videoView;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        final SnifferVideoView videoView = this.videoView;
        DownloadVideoItem selectedItem = this.item;
        // A null item makes the click do nothing, and the view's context must be an Activity or
        // the cast throws.
        if (selectedItem != null) {
            PermissionUtil.requestPermission((Activity) videoView.getContext(),
                    PermissionUtil.PERMISSION_STORAGE, new DownloadPermissionListener(videoView, selectedItem));
        }
    }
}
