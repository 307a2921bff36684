/*
 * Event parameter map holding one entry: the failing download URL.
 */
package app.download;

import java.util.HashMap;

public class ErrorUrlParams extends HashMap<String, String> {

    public ErrorUrlParams(String url) {
        put("download_error_url", url);
    }
}
