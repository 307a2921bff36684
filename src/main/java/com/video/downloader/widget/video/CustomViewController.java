/*
 * Puts a page's full-screen view into a black FrameLayout laid over the activity's decor view and
 * hides the web view beneath it, then reverses all of that on hide. A non-null customView marks
 * that a full-screen view is up: onShowCustomView sets it with the rest of the state, and
 * onHideCustomView clears it. A hide without a show therefore does nothing, and a second show is
 * refused. The callback is held as a plain Object and is used only when it is a
 * WebChromeClient.CustomViewCallback.
 */
package com.video.downloader.widget.video;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.video.downloader.webcore.MixedWebView;

/**
 * Shows a page's full-screen view (a playing video) over the whole activity, and takes it down
 * again.
 */
public class CustomViewController {

    public final Activity activity;
    public FrameLayout fullScreenContainer;
    public View customView;
    public Object customViewCallback;
    public MixedWebView webView;

    public CustomViewController(Activity activity) {
        this.activity = activity;
    }

    public void onShowCustomView(MixedWebView webView, View view, Object callback) {
        if (customView != null) {
            // only one full-screen view at a time: the page is told the new one is hidden
            if (callback instanceof WebChromeClient.CustomViewCallback) {
                ((WebChromeClient.CustomViewCallback) callback).onCustomViewHidden();
            }
            return;
        }
        this.webView = webView;
        customView = view;
        customViewCallback = callback;
        fullScreenContainer = new FrameLayout(activity);
        fullScreenContainer.setBackgroundColor(Color.BLACK);
        fullScreenContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(fullScreenContainer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE keeps the web view's place in the layout while the
        // full-screen view covers it.
        webView.setVisibility(View.INVISIBLE);
    }

    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(fullScreenContainer);
        // Emptying the container lets go of the page's view, so a later show can add that view to
        // a new container.
        fullScreenContainer.removeAllViews();
        fullScreenContainer = null;
        customView = null;
        webView.setVisibility(View.VISIBLE);
        if (customViewCallback instanceof WebChromeClient.CustomViewCallback) {
            ((WebChromeClient.CustomViewCallback) customViewCallback).onCustomViewHidden();
        }
        // Dropping the callback means the next show stores a fresh one, and the old one is not
        // told again.
        customViewCallback = null;
    }
}
