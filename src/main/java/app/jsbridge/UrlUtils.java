package app.jsbridge;

import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.constant.JsConstants;
import com.video.downloader.utils.UrlUtil;
import com.video.downloader.webcore.MixedWebView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.adblock.AdBlockFilter;

/**
 * The video finder script injected into pages, the pages it was injected into, and the sites the
 * finder leaves alone.
 */
public class UrlUtils {

    public static final UrlUtils INSTANCE = new UrlUtils();

    /**
     * Finds the page's video elements (and their sources) and hands each url, with the page title
     * and the poster, to the bridge's OnVideoFound.
     */
    private static final String VIDEO_FINDER = "(function(){var b=window." + JsConstants.JS_BRIDGE_NAME + ";if(!b)return;"
            + "var vs=document.getElementsByTagName('video');"
            + "for(var i=0;i<vs.length;i++){var v=vs[i];var urls=[];if(v.currentSrc)urls.push(v.currentSrc);else if(v.src)urls.push(v.src);"
            + "var ss=v.getElementsByTagName('source');for(var j=0;j<ss.length;j++){if(ss[j].src)urls.push(ss[j].src);}"
            + "for(var k=0;k<urls.length;k++){if(urls[k].indexOf('http')==0)b.OnVideoFound(urls[k],document.title,v.poster||'');}}})();";

    /**
     * Each injected page url stays for the life of the process; nothing here removes one.
     */
    private static final Set<String> injectedUrls = Collections.synchronizedSet(new HashSet<String>());

    private static String script;

    /**
     * Sets the script only the first time; later calls keep it.
     */
    public static void loadScripts() {
        if (script == null) {
            script = VIDEO_FINDER;
        }
    }

    public static boolean hasInjected(String url) {
        return injectedUrls.contains(url);
    }

    /**
     * The finder script for the page; the page then counts as injected.
     */
    public static String getInjectScript(String url) {
        loadScripts();
        // The page counts as injected once the script is handed out, even if the caller never runs
        // it.
        injectedUrls.add(url);
        return script;
    }

    /**
     * True for a url on one of the blocked sites (its host or a parent domain).
     */
    public static boolean isBlockedUrl(String url) {
        // Built on first use, with the default domains.
        if (AdBlockFilter.INSTANCE == null) {
            AdBlockFilter filter = new AdBlockFilter();
            filter.addDefaultDomains();
            AdBlockFilter.INSTANCE = filter;
        }
        return AdBlockFilter.INSTANCE.isBlockedUrl(UrlUtil.getHost(url));
    }

    /**
     * Reports a page event (1 committed, 2 finished, 3 saved to history) with the page's host.
     */
    public static void report(int stage, MixedWebView webView, String url) {
        // webView is not read; only the stage and host are sent. Example: stage 2 logs key
        // "stage_2" with the host.
        AnalyticsUtil.logEvent("page_report", "stage_" + stage, UrlUtil.getHost(url));
    }
}
