package site;

import app.jsbridge.UrlUtils;

/**
 * Which sites' pages the browser empties.
 */
public class BlockedSites {

    /**
     * True for pages of the blocked sites.
     */
    public static boolean shouldClearPage(String url) {
        // Which sites count and how they match is decided by UrlUtils.isBlockedUrl.
        return UrlUtils.isBlockedUrl(url);
    }
}
