/*
 * Background job that fetches a remote file's size and writes a labelled size into a TextView; the
 * network lookup and formatting run on the calling thread, and only the text update is posted to
 * the view's UI thread.
 */
package com.video.downloader.widget.web;

import all.video.downloader.video.saver.R;

import android.widget.TextView;

import app.download.DownloadHelpers;
import app.ui.AppUtils;
import app.ui.LogUtils;

class FileSizeLookupTask implements Runnable {

    public final String url;
    public final TextView sizeView;

    public FileSizeLookupTask(SnifferVideoView videoView, String url, TextView sizeView) {
        this.url = url;
        this.sizeView = sizeView;
    }

    @Override
    public void run() {
        long size = DownloadHelpers.getRemoteFileSize(url);
        String sizeText = DownloadHelpers.formatFileSize(size);
        if (sizeView != null) {
            sizeView.post(new Runnable() {
                @Override public void run() {
                    try {
                        // A size of zero or less leaves the view's text unchanged, and failures
                        // while setting the text are only logged.
                        if (size > 0) {
                            String sizePrefix = AppUtils.getString2(R.string.dialog_download_size);
                            sizeView.setText(sizePrefix + ": " + sizeText);
                        }
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }
                }
            });
        }
    }
}
