package com.video.downloader.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL parts.
 */
public class UrlUtil {

    /**
     * The host of the URL, or "" when it has none (or the URL is empty).
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A text without a scheme, such as "example.com/a", parses with no host, so it also gives
        // "".
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
