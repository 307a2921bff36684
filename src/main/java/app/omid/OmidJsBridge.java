/*
 * Builds a javascript: URL that calls a method on window.omidBridge with the given arguments, then
 * loads it into the WebView on that view's own thread. The call is guarded, so a page without the
 * bridge ignores it.
 */
package app.omid;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.VisibleForTesting;

import org.json.JSONObject;

public class OmidJsBridge {
    
    @VisibleForTesting
    public static void callJsBridge(WebView webView, String method, Object... args) {
        if (webView == null) {
            return;
        }

        StringBuilder urlParams = new StringBuilder(128);
        
        // Construct the JavaScript call to "omidBridge" methods
        urlParams.append("javascript: if(window.omidBridge!==undefined){omidBridge.");
        urlParams.append(method);
        urlParams.append("(");

        // Append any parameters to the JavaScript call
        if (args.length > 0) {
            // Null is written as "", and a string starting with { is written as is. Other strings
            // are wrapped in double quotes, and anything else uses its toString, so a JSONObject
            // becomes JSON text. For example, setState with "foregrounded" gives javascript:
            // if(window.omidBridge!==undefined){omidBridge.setState("foregrounded")}.
            for (Object arg : args) {
                if (arg == null) {
                    urlParams.append('"');
                    urlParams.append('"');
                } else if (arg instanceof String) {
                    String stringArg = arg.toString();
                    
                    if (stringArg.startsWith("{")) {
                        urlParams.append(stringArg);
                    } else {
                        urlParams.append('"');
                        urlParams.append(stringArg);
                        urlParams.append('"');
                    }
                } else {
                    urlParams.append(arg);
                }

                // Append a comma to separate parameters
                urlParams.append(",");
            }

            // Remove trailing comma
            urlParams.setLength(urlParams.length() - 1);
        }

        // Close parenthesis and complete
        urlParams.append(")}");

        String url = urlParams.toString();
        Handler handler = webView.getHandler();
        
        // Execute the JavaScript call on the WebView's thread
        if (handler != null && Looper.myLooper() != handler.getLooper()) {
            handler.post(new WebViewLoadUrlTask(webView, url));
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * With null data the argument is left out, so the page receives only the type rather than an
     * extra empty string.
     */
    public static void publishMediaEventJson(WebView webView, String type, JSONObject data) {
        if (data != null) {
            callJsBridge(webView, "publishMediaEvent", type, data);
        } else {
            callJsBridge(webView, "publishMediaEvent", type);
        }
    }
    
}
