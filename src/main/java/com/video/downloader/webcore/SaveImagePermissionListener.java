/*
 * Starts a simple download request for the image url chosen in a web menu once storage permission
 * is granted, passing the web view's currentUrl as the page url; a denial does nothing.
 */
package com.video.downloader.webcore;

import android.content.Context;

import com.video.downloader.utils.DownloadUtil;
import com.video.downloader.utils.PermissionUtil;

public class SaveImagePermissionListener implements PermissionUtil.PermissionListener {

    public final WebMenuItemClickListener menuListener;

    public SaveImagePermissionListener(WebMenuItemClickListener listener) {
        menuListener = listener;
    }

    @Override
    public void onGranted() {
        Context context = menuListener.handler.webView.getContext();
        DownloadUtil.startSimpleRequest(context, menuListener.imageUrl, menuListener.handler.webView.currentUrl);
    }

    @Override
    public void onDenied() {
    }
}
