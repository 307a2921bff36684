/*
 * Handles a tap on the long-press web menu, identifying the chosen item by comparing its label
 * with string resources, and acts on the image url or link url captured when the menu was built.
 * The actions include opening, saving and sharing an image, opening the link in a new or
 * background tab, copying or sharing it, and removing an ad element through a page script.
 */
package com.video.downloader.webcore;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.tab.anim.TabManager;

import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.utils.CommonUtil;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.PermissionUtil;
import com.video.downloader.widget.XToast;

import java.util.List;

import app.ui.AppUtils;
import util.ClipboardUtils;

public class WebMenuItemClickListener implements AdapterView.OnItemClickListener {

    public final WebMessageHandler handler;
    public final List menuItems;
    public final String imageUrl;
    public final String linkUrl;

    public WebMenuItemClickListener(WebMessageHandler handler, List items, String src, String url) {
        this.handler = handler;
        menuItems = items;
        imageUrl = src;
        linkUrl = url;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the same list the dialog showed, and each label must equal one of the
        // compared strings exactly, otherwise the tap does nothing.
        String str = (String) menuItems.get(position);
        if (str.equals(AppUtils.getString2(R.string.w_web_menu_open_image))) {
            // Opening is skipped when the image url equals the page url.
            if (!TextUtils.equals(imageUrl, handler.webView.getUrl())) {
                EventUtil.post(4003, imageUrl);
            }
            AnalyticsUtil.logEvent("web_menu_open_image");
        } else if (str.equals(AppUtils.getString2(R.string.w_web_menu_save_image))) {
            // Saving waits for the storage permission; SaveImagePermissionListener reads imageUrl
            // back from this object.
            PermissionUtil.requestPermission((Activity) handler.webView.getContext(), PermissionUtil.PERMISSION_STORAGE, new SaveImagePermissionListener(this));
            AnalyticsUtil.logEvent("web_menu_save_image");
        } else if (str.equals(AppUtils.getString2(R.string.w_web_menu_share_image))) {
            CommonUtil.shareText(handler.webView.getContext(), imageUrl);
            AnalyticsUtil.logEvent("web_menu_share_image");
        } else if (str.equals(AppUtils.getString2(R.string.w_web_menu_open_in_background))) {
            TabManager.getInstance(handler.webView.getContext()).addTab(linkUrl);
            AnalyticsUtil.logEvent("web_menu_open_in_background");
        } else if (str.equals(AppUtils.getString2(R.string.w_web_menu_open_new_window))) {
            EventUtil.post(5024);
            TabManager.getInstance(handler.webView.getContext()).insertTab(linkUrl);
            AnalyticsUtil.logEvent("web_menu_open_new_window");
        } else if (str.equals(AppUtils.getString2(R.string.w_web_menu_copy_link))) {
            ClipboardUtils.copy(linkUrl);
            XToast.showToast(R.string.download_copy_success);
            AnalyticsUtil.logEvent("web_menu_copy_link");
        } else if (str.equals(AppUtils.getString2(R.string.w_web_menu_share_link))) {
            CommonUtil.shareText(handler.webView.getContext(), linkUrl);
            AnalyticsUtil.logEvent("web_menu_share_link");
        } else if (str.equals(AppUtils.getString2(R.string.s_settings_ad_block))) {
            // Takes the url from the current hit result rather than the captured link, and sends
            // it to the page with menuTouchType and lastTouchY.
            String url = handler.webView.getHitResult().extra;
            String type = String.valueOf(handler.webView.menuTouchType);
            String touchY = String.valueOf(handler.webView.lastTouchY);
            Log.i("mixedwebview", "AD  url: " + url + "\ntype: " + type + "\ntouchY: " + touchY);
            // escape the url so it stays a single JS string literal
            String escapedUrl = url == null ? null : url.replace("\\", "\\\\").replace("\"", "\\\"");
            // A null url concatenates as the text "null". Example: the url a"b reaches the script
            // as "a\"b".
            handler.webView.executeJs("removeAdElementAndSaveInfo(\"" + escapedUrl + "\",\"" + type + "\",\"" + touchY + "\")");
            AnalyticsUtil.logEvent("web_menu_ad_block");
        }
    }
}
