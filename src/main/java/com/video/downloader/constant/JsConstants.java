package com.video.downloader.constant;

/**
 * Scripts the browser runs in its pages, and the name under which the page reaches the app's
 * bridge.
 */
public class JsConstants {

    /**
     * The name of {@link app.jsbridge.JsVideoBridge} in the page's window.
     */
    public static final String JS_BRIDGE_NAME = "VideoBridge";

    /**
     * Run on an error page: empties it, so the app's own error view is all that shows.
     */
    public static final String ERROR_JS_SRC = "document.documentElement.innerHTML='';";

    /**
     * Defines removeAdElementAndSaveInfo(url, type, touchY) for the long-press menu: it removes the
     * images (type 1) or links (type 0) of the page that point at url.
     */
    private static final String PAGE_SCRIPT = "if(!window.removeAdElementAndSaveInfo){"
            + "window.removeAdElementAndSaveInfo=function(url,type,touchY){"
            + "var sel=type=='1'?'img':'a';var els=document.querySelectorAll(sel);"
            + "for(var i=0;i<els.length;i++){var e=els[i];var u=type=='1'?e.src:e.href;"
            + "if(u==url&&e.parentNode){e.parentNode.removeChild(e);}}};}";

    /**
     * The script run on each finished page of the given url.
     */
    public static String getInjectString(String url) {
        // The script first checks whether the function exists, so a second run on the same page
        // keeps the first definition. type is compared with ==, so both the number 1 and the text
        // '1' select images; any other value selects links.
        return PAGE_SCRIPT;
    }
}
