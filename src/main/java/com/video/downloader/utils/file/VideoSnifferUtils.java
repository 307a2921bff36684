package com.video.downloader.utils.file;

import android.text.TextUtils;

import com.video.downloader.bean.DownloadVideoItem;

import java.net.HttpURLConnection;
import java.net.URL;

import app.download.DownloadHelpers;
import app.tab.anim.WebTab;
import app.ui.LogUtils;

/**
 * Completes a video found on a page from its server's answer.
 */
public class VideoSnifferUtils {

    /**
     * Asks the server for the video's headers (from the tab's page) and fills in the size, type
     * and disposition, and a file name where the page gave none. Runs off the main thread.
     */
    public static void parseVideo(WebTab tab, DownloadVideoItem item) {
        String url = item.getUrl();
        // Only urls starting with "http" are requested. Others, such as blob: or data:, are left
        // as they were found.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD fetches the headers only, not the video body.
            connection.setRequestMethod("HEAD");
            if (tab != null && tab.webView != null && tab.webView.getUrl() != null) {
                // Sends the tab's page as Referer, since a server may answer differently without
                // it.
                connection.setRequestProperty("Referer", tab.webView.getUrl());
            }
            // Only a 2xx answer fills the item. Example: 200 / 100 = 2 passes, 404 / 100 = 4
            // returns.
            if (connection.getResponseCode() / 100 != 2) {
                return;
            }
            // -1 when the server sends no Content-Length.
            item.setLength(connection.getContentLengthLong());
            item.setType(connection.getContentType());
            item.setDisposition(connection.getHeaderField("Content-Disposition"));
            // A file name already taken from the page is kept.
            if (TextUtils.isEmpty(item.getFileName())) {
                item.setFileName(DownloadHelpers.guessFileName(url, item.getDisposition(), item.getType()));
            }
        } catch (Exception e) {
            // A failure leaves the item as it was, apart from any fields already set before it.
            LogUtils.logError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
