package app.omid;

import android.webkit.WebView;

/**
 * Loads a URL into a WebView when run.
 */
public class WebViewLoadUrlTask implements Runnable {
    
    public final WebView webView;
    public final String url;

    public WebViewLoadUrlTask(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    /**
     * This task is posted to the WebView's handler, so loadUrl runs on the thread that owns the
     * view.
     */
    @Override
    public void run() {
        this.webView.loadUrl(this.url);
    }
    
}
