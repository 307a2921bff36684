/*
 * A WebView set up for script-heavy, multi-window pages that hands each page and chrome event to
 * one listener field and answers the tab's history, clearing and setting requests itself. The
 * inner clients read the listener on every event, so events before setWebViewListener or after
 * onDestroy are dropped, or the request is declined or left to the WebView. A page's request for a
 * window travels out through onCreateWindow with its Message, and the new core comes back through
 * attachNewWindow, which sends that Message. Each page start resets the error flag and gives the
 * bridge the new page's origin.
 */
package com.video.downloader.webcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.video.downloader.constant.JsConstants;

import app.jsbridge.JsVideoBridge;
import browser.BrowserView;
import browser.WebViewFactory;
import browser.WebViewListener;
import history.HistoryEntry;
import hit.HitResult;

/**
 * One web core of a tab: a WebView whose page events go to its {@link WebViewListener} (the
 * MixedWebView that hosts it), with the JS bridge {@link JsVideoBridge} registered on it.
 */
public class TWebView extends WebView implements BrowserView {

    /**
     * Prepares the cookie store the cores share.
     */
    public static class Factory implements WebViewFactory {
        @Override
        public Object getObject(Context context) {
            // CookieManager is one process-wide store, so this setting holds for every core, not
            // only the one being made.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            return cookieManager;
        }
    }

    /**
     * Null until setWebViewListener and again after onDestroy; every callback checks it first.
     */
    public WebViewListener listener;
    /**
     * Set by onReceivedError and cleared at the next page start, so it describes only the page now
     * loading or shown.
     */
    public boolean receivedError = false;
    /**
     * Set through setWindow; shouldDiscard and isWindow both return it.
     */
    public boolean window = false;
    /**
     * The object page script reaches under JsConstants.JS_BRIDGE_NAME; onPageStarted keeps its
     * pageOrigin current.
     */
    public JsVideoBridge bridge;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public TWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with the next line, lets window.open reach onCreateWindow instead of loading in
        // this core.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The field is assigned inside the call, so bridge is set before any page can start and
        // onPageStarted can use it.
        addJavascriptInterface(bridge = new JsVideoBridge(this), JsConstants.JS_BRIDGE_NAME);
        setWebViewClient(new CoreClient());
        setWebChromeClient(new CoreChromeClient());
        // With no listener the download request is ignored.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null) {
                    listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
                }
            }
        });
    }

    class CoreClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Cleared here so an error of the previous page does not mark the new one.
            receivedError = false;
            Uri page = Uri.parse(url);
            bridge.pageOrigin = page.getScheme() + "://" + page.getHost() + ":" + page.getPort();
            if (listener != null) {
                listener.onPageStarted(url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (listener != null) {
                listener.onPageCommitVisible(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            receivedError = true;
            if (listener != null) {
                listener.onReceivedError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Without a listener the load is refused; otherwise the listener decides and later
            // answers through handleSslError with this handler.
            if (listener != null) {
                listener.onReceivedSslError(handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // False lets the WebView load the url itself, which is also what happens when there is
            // no listener.
            return listener != null && listener.shouldOverrideUrlLoading(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Null means the WebView fetches the resource normally; the listener may return a
            // response to use instead.
            return listener == null ? null : listener.shouldInterceptRequest(request.getUrl().toString());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (listener != null) {
                listener.onLoadResource(url);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (listener != null) {
                listener.onUpdateHistory(url);
            }
        }
    }

    class CoreChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (listener != null) {
                listener.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (listener != null) {
                listener.onReceivedTitle(title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (listener != null) {
                listener.onReceivedIcon(icon);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<android.net.Uri[]> filePathCallback, FileChooserParams params) {
            if (listener == null) {
                return false;
            }
            String[] types = params == null ? null : params.getAcceptTypes();
            listener.onShowFileChooser(filePathCallback, types == null ? "" : TextUtils.join(",", types), params);
            // True commits to calling filePathCallback, so the listener must answer it, even with
            // null.
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (listener != null) {
                listener.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (listener != null) {
                listener.onHideCustomView();
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // False declines the window, and the page's request gets no new core.
            if (listener == null) {
                return false;
            }
            // The listener must later pass the new core and this Message to attachNewWindow, or
            // the opener never gets its window.
            listener.onCreateWindow(TWebView.this, resultMsg);
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (listener != null) {
                listener.onCloseWindow(TWebView.this);
            }
        }
    }

    /**
     * The entry at the index as the tab's current page (not a move within this core); the core's
     * own url and title while its history is empty.
     */
    @Override
    public HistoryEntry getHistoryItem(int index) {
        WebBackForwardList list = copyBackForwardList();
        // An index outside the list, or an empty list, falls back to the core's own url and title.
        WebHistoryItem item = index >= 0 && index < list.getSize() ? list.getItemAtIndex(index) : null;
        if (item == null) {
            return new HistoryEntry(getUrl(), getTitle(), false, false);
        }
        return new HistoryEntry(item.getUrl(), item.getTitle(), false, false);
    }

    @Override
    public int getHistoryCount() {
        return copyBackForwardList().getSize();
    }

    @Override
    public int getHistoryIndex() {
        return copyBackForwardList().getCurrentIndex();
    }

    @Override
    public HistoryEntry navigateBack() {
        return navigate(-1);
    }

    @Override
    public HistoryEntry navigateForward() {
        return navigate(1);
    }

    private HistoryEntry navigate(int steps) {
        WebBackForwardList list = copyBackForwardList();
        // The target is read from a snapshot taken before the move, so the entry names the page
        // being gone to; at index 0 with steps -1 the index is -1, no item comes back, and the
        // current url and title are used.
        WebHistoryItem target = list.getItemAtIndex(list.getCurrentIndex() + steps);
        goBackOrForward(steps);
        return target == null ? new HistoryEntry(getUrl(), getTitle(), true, false)
                : new HistoryEntry(target.getUrl(), target.getTitle(), true, false);
    }

    /**
     * A core opened as a window by its page is dropped once the user goes back past it.
     */
    @Override
    public boolean shouldDiscard() {
        return window;
    }

    @Override
    public void restoreTabState(Bundle bundle) {
        restoreState(bundle);
    }

    @Override
    public boolean hasReceivedError() {
        return receivedError;
    }

    @Override
    public HitResult getHitResult() {
        HitTestResult result = getHitTestResult();
        return result == null ? new HitResult(HitTestResult.UNKNOWN_TYPE, null)
                : new HitResult(result.getType(), result.getExtra());
    }

    @Override
    public void executeJs(String javaScript) {
        evaluateJavascript(javaScript, null);
    }

    @Override
    public void handleSslError(Object handler, boolean proceed) {
        // The handler must be the SslErrorHandler given to listener.onReceivedSslError; any other
        // object throws ClassCastException.
        if (proceed) {
            ((SslErrorHandler) handler).proceed();
        } else {
            ((SslErrorHandler) handler).cancel();
        }
    }

    @Override
    public void clearCache() {
        // The WebView cache belongs to the whole app, so this also empties it for every other
        // core; true removes the disk files as well.
        clearCache(true);
    }

    @Override
    public void clearPassword(Context context) {
        // Removes saved HTTP authentication credentials from the app's WebView database, for all
        // cores.
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    @Override
    public void clearFormData(Context context) {
        clearFormData();
    }

    @Override
    public void clearCookies(Context context) {
        // Empties the shared cookie store for all cores; with no callback, completion is not
        // reported.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    public void setNoImage(boolean noImage) {
        // Only images loaded from the network are blocked.
        getSettings().setBlockNetworkImage(noImage);
    }

    @Override
    public void setTextZoom(int zoom) {
        // A percentage of the default text size, where 100 is unchanged.
        getSettings().setTextZoom(zoom);
    }

    @Override
    public void setUserAgent(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    @Override
    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setWindow(boolean isWindow) {
        window = isWindow;
    }

    @Override
    public boolean isWindow() {
        return window;
    }

    /**
     * Hands the new core to the page that asked for a window.
     */
    @Override
    public void attachNewWindow(BrowserView webView, Object message) {
        // The Message is the one onCreateWindow gave the listener; its obj is the WebViewTransport
        // that carries the new core back to the opener.
        Message resultMsg = (Message) message;
        ((WebViewTransport) resultMsg.obj).setWebView((WebView) webView);
        resultMsg.sendToTarget();
    }

    @Override
    public void onDestroy() {
        // Cleared before destroy so any event that still arrives is dropped by the null checks.
        listener = null;
        destroy();
    }
}
