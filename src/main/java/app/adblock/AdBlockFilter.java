/*
 * Decides whether a host string falls under a set of blocked domains, and builds the empty
 * response served in place of a blocked resource. isBlockedUrl tests the whole string, then drops
 * everything up to and including the first dot and tests again, so subdomains match their parent
 * entry.
 */
package app.adblock;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.mobile.utils.SPUtils;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

public class AdBlockFilter {

    public static AdBlockFilter INSTANCE;

    public Set<String> blockedDomains = new HashSet<String>();

    public static WebResourceResponse getBlockedResponse() {
        // Each blocked response adds one to two persisted counters, a per-webpage count and an
        // overall count, and each starts from 0 when unset.
        SPUtils.put("settings_ad_block_webpage_num", SPUtils.getInt("settings_ad_block_webpage_num", 0) + 1);
        SPUtils.put("settings_ad_block_num", SPUtils.getInt("settings_ad_block_num", 0) + 1);
        //blocked by adblock
        return new WebResourceResponse("text/plain", "utf8", new ByteArrayInputStream("".getBytes()));
    }

    public final void addDefaultDomains() {
        blockedDomains.add("xnxx.com");
        blockedDomains.add("xvideos.com");
        blockedDomains.add("pornhub.com");
        blockedDomains.add("xhamster.com");
        blockedDomains.add("redtube.com");
    }

    /**
     * Example with example.com in the set: "ads.example.com" has no exact match, so it recurses on
     * "example.com", which matches. A string without any dot is never blocked, even if the set
     * holds it, and null or empty returns false.
     */
    public boolean isBlockedUrl(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        boolean isBlocked = false;
        int firstDotIndex = urlString.indexOf(".");
        if (firstDotIndex >= 0) {
            if (blockedDomains.contains(urlString)) {
                isBlocked = true;
            } else if (firstDotIndex + 1 < urlString.length() && isBlockedUrl(urlString.substring(firstDotIndex + 1))) {
                isBlocked = true;
            }
        }
        return isBlocked;
    }

}
