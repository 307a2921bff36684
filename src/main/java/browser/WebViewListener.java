package browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;

/**
 * What a web core reports about its page, to the MixedWebView that hosts it and from there to the
 * tab.
 */
public interface WebViewListener {

    void onPageStarted(String url);

    void onPageCommitVisible(String url);

    void onPageFinished(String url);

    void onPageCanceled(String url);

    /**
     * The page has settled after a load, an error or a keyboard hide.
     */
    void onPageSettled();

    void onProgressChanged(int progress);

    void onReceivedTitle(String title);

    void onReceivedIcon(Bitmap icon);

    /**
     * The view argument tells a listener shared by several cores which one reported.
     */
    void onReceivedPageInfo(BrowserView view, String url, String title);

    void onReceivedError();

    /**
     * The handler is typed Object, matching BrowserView.handleSslError(Object, boolean).
     */
    void onReceivedSslError(Object handler, SslError error);

    /**
     * The core's visited history got the url; true when handled.
     */
    boolean onUpdateHistory(String url);

    boolean shouldOverrideUrlLoading(String url);

    WebResourceResponse shouldInterceptRequest(String url);

    void onLoadResource(String url);

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

    void onShowFileChooser(ValueCallback<?> callback, String acceptType, WebChromeClient.FileChooserParams params);

    void onShowCustomView(View view, Object callback);

    void onHideCustomView();

    /**
     * The message is Object, matching BrowserView.attachNewWindow(BrowserView, Object).
     */
    void onCreateWindow(BrowserView view, Object message);

    void onCloseWindow(BrowserView view);

    void onStateRestored(boolean ready);
}
