package app.state;

import com.video.downloader.webcore.MixedWebView;

/**
 * Applies the browser settings to a tab's view.
 */
public class AppState {

    /**
     * A desktop browser's user agent, sent while the desktop site is chosen.
     */
    public static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    public static void applyNoImage(MixedWebView webView, boolean noImage) {
        webView.setNoImage(noImage);
    }

    public static void applyTextZoom(MixedWebView webView, int zoom) {
        webView.setTextZoom(zoom);
    }

    /**
     * The desktop user agent when desktop is chosen, else the core's own.
     */
    public static void applyUserAgent(MixedWebView webView, boolean desktop) {
        webView.setUserAgent(desktop ? DESKTOP_USER_AGENT : null);
    }
}
