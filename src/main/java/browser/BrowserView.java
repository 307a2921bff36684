package browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import history.HistoryEntry;
import hit.HitResult;

/**
 * A browser view: the tab view MixedWebView and each web core it hosts. The cores move through
 * their own history with navigateBack/navigateForward and restore with restoreTabState.
 */
public interface BrowserView {

    /**
     * index runs from 0 to getHistoryCount() - 1, and getHistoryIndex gives the current position
     * in that range.
     */
    HistoryEntry getHistoryItem(int index);

    int getHistoryCount();

    int getHistoryIndex();

    boolean canGoBack();

    boolean canGoForward();

    HistoryEntry navigateBack();

    HistoryEntry navigateForward();

    /**
     * True when the core is to be dropped instead of kept once the user goes back past it.
     */
    boolean shouldDiscard();

    void restoreTabState(Bundle bundle);

    /**
     * Returns the android.webkit list type whatever the core's engine.
     */
    WebBackForwardList copyBackForwardList();

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void reload();

    void stopLoading();

    boolean hasReceivedError();

    String getUrl();

    String getTitle();

    Bitmap getFavicon();

    HitResult getHitResult();

    WebSettings getSettings();

    void requestFocusNodeHref(Message message);

    void executeJs(String javaScript);

    void setFindListener(WebView.FindListener findListener);

    /**
     * The handler is typed Object, so this interface names no engine's handler class.
     */
    void handleSslError(Object handler, boolean proceed);

    void clearCache();

    void clearPassword(Context context);

    void clearFormData(Context context);

    void clearCookies(Context context);

    void setNoImage(boolean noImage);

    void setTextZoom(int zoom);

    void setUserAgent(String userAgent);

    void setWebViewListener(WebViewListener listener);

    void setWindow(boolean isWindow);

    boolean isWindow();

    /**
     * The message is typed Object for the same reason; it matches WebViewListener.onCreateWindow.
     */
    void attachNewWindow(BrowserView webView, Object message);

    void onPause();

    void onResume();

    void onDestroy();
}
