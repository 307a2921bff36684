/*
 * Runnable that, when run, calls onStateRestored(false) on the MixedWebView given at construction.
 */
package app.bookmark.parser;

import com.video.downloader.webcore.MixedWebView;

public class WebViewStopRunnable implements Runnable {
    public final MixedWebView webView;

    public WebViewStopRunnable(MixedWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        this.webView.onStateRestored(false);
    }
}
