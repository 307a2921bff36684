package app.state;

import com.mobile.utils.SPUtils;
import com.video.downloader.webcore.MixedWebView;

/**
 * Applies the browser settings to a tab's view, and keeps the show times that limit how often an
 * ad is shown.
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

    /**
     * When an ad under this key was last shown; 0 if never.
     */
    public static long getLastShowTime(String key) {
        return SPUtils.getLong(key, 0L);
    }

    /**
     * True once the shows counted under key + "_ext" have reached the limit; the caller clears
     * that count when its time window has passed.
     */
    public static boolean isWithinLimit(String key, long limit) {
        // True means no more shows. With limit 3, counts 0 to 2 give false and 3 gives true; a
        // limit of 0 or less is always true.
        return SPUtils.getLong(key + "_ext", 0L) >= limit;
    }

    /**
     * Records a show now: its time, and one more in the count.
     */
    public static void recordShowTime(String key) {
        // Wall-clock milliseconds, so changing the device clock shifts any window measured from
        // it.
        SPUtils.put(key, System.currentTimeMillis());
        // The count only grows here; clearing it is left to the caller.
        SPUtils.put(key + "_ext", SPUtils.getLong(key + "_ext", 0L) + 1);
    }
}
