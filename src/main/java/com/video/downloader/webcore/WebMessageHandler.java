/*
 * Main-thread handler owned by one MixedWebView. Four message codes drive the simulated progress
 * ticks, the delayed load, the delayed reload and the delayed finish. Any other code is treated as
 * the href reply to a long press and opens a context menu built from the web view's current hit
 * result.
 */
package com.video.downloader.webcore;

import support.HitResultTypes;

import all.video.downloader.video.saver.R;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.video.downloader.widget.dialog.AMenuDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class WebMessageHandler extends Handler {
    public static final int START_PROGRESS_ANIMATION = 1001;
    public static final int DELAY_LOAD_URL = 1002;
    public static final int DELAY_RELOAD = 1003;
    public static final int DELAY_FINISH = 1004;

    public final MixedWebView webView;

    public WebMessageHandler(MixedWebView webView, Looper looper) {
        super(looper);
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages arriving after onDestroy are dropped.
        if (webView.destroyed || msg.getData() == null) {
            return;
        }
        switch (msg.what) {
            case START_PROGRESS_ANIMATION:
                // The tick chain stops at 100 or on the start page.
                if (webView.progress == 100 || "file:///android_asset/start.html".equals(webView.currentUrl)) {
                    return;
                }
                // The next tick is queued before the increment, so ticks keep running every 10 ms
                // after progress stops rising at 90, until finishProgress sets 100. From 0 that
                // takes 90 ticks.
                webView.handler.sendEmptyMessageDelayed(START_PROGRESS_ANIMATION, 10);
                if (webView.webViewListener != null && webView.progress < 90) {
                    webView.webViewListener.onProgressChanged(++webView.progress);
                }
                break;
            case DELAY_LOAD_URL:
                webView.loadUrl(webView.currentUrl);
                break;
            case DELAY_RELOAD:
                webView.reload();
                break;
            case DELAY_FINISH:
                webView.finishProgress();
                break;
            default:
                String url;
                // The reply bundle's "url" and "src" entries are used when present; otherwise both
                // fall back to the hit result's extra.
                if (msg.getData().get("url") == null) {
                    url = webView.getHitResult().extra;
                } else {
                    url = (String) msg.getData().get("url");
                }
                String src;
                if (msg.getData().get("src") == null) {
                    src = webView.getHitResult().extra;
                } else {
                    src = (String) msg.getData().get("src");
                }
                Log.i("mixedwebview", "web menu url=" + url);
                Log.i("mixedwebview", "web menu src=" + src);

                // The type is reset to 0 and becomes 1 when the hit is an image. Image items come
                // first, then anchor items, so an image link offers both sets.
                webView.menuTouchType = 0;
                ArrayList<String> items = new ArrayList<>();
                if (HitResultTypes.isImage(webView.getHitResult())) {
                    items.addAll(Arrays.asList(webView.getContext().getResources().getStringArray(R.array.w_web_menu_image)));
                    webView.menuTouchType = 1;
                }
                if (HitResultTypes.isAnchor(webView.getHitResult())) {
                    items.addAll(Arrays.asList(webView.getContext().getResources().getStringArray(R.array.w_web_menu_anchor)));
                    if (webView.menuTouchType != 1) {
                        webView.menuTouchType = 0;
                    }
                }
                // A hit that is neither image nor anchor shows no menu.
                if (items.size() == 0) {
                    return;
                }

                AMenuDialog menu = new AMenuDialog(webView.getContext());
                // The menu is placed at the last recorded touch point.
                menu.showItems(webView, webView.lastTouchX, webView.lastTouchY, items,
                        new WebMenuItemClickListener(this, items, src, url));
        }
    }
}
