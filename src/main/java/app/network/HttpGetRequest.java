/*
 * Performs one HTTPS GET request. appendParams folds the params map into the query string. execute
 * opens the connection with 10-second connect and read timeouts, copies the headers onto it and
 * reads the whole body as UTF-8 text. It returns the body and status code as an HttpResponse. The
 * stream and connection are released in a finally block whether reading succeeds or throws.
 */
package app.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetRequest {
    public final String url;
    public final Map<String, String> params;
    public final Map<String, String> headers;

    public HttpGetRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        // Starts empty; callers add entries before execute, which copies each one onto the
        // connection.
        this.headers = new HashMap();
    }

    public final String appendParams(String baseUrl, Map<String, String> params) {
        StringBuilder paramString = new StringBuilder();
        Iterator<Map.Entry<String, String>> paramIterator = params.entrySet().iterator();
        
        // The first pair is written without a leading &, and every later pair gets one, so no
        // separator trails.
        if (paramIterator.hasNext()) {
            Map.Entry<String, String> firstEntry = paramIterator.next();
            String value = firstEntry.getValue();
            paramString.append(firstEntry.getKey()).append("=").append(value != null ? value : "");
        }
        
        while (paramIterator.hasNext()) {
            Map.Entry<String, String> param = paramIterator.next();
            String value = param.getValue();
            paramString.append("&").append(param.getKey()).append("=").append(value != null ? value : "");
        }
        
        String paramsString = paramString.toString();
        
        // An empty map returns the URL unchanged, with no dangling question mark.
        if (paramsString.isEmpty()) {
            return baseUrl;
        }
        
        // A URL that already has a query gets a joining & unless it already ends with one.
        if (baseUrl.contains("?")) {
            if (!baseUrl.endsWith("&")) {
                paramsString = "&" + paramsString;
            }
            return baseUrl + paramsString;
        }
        
        return baseUrl + "?" + paramsString;
    }

    public HttpResponse execute() throws IOException {
        HttpsURLConnection connection = null;
        InputStream inputStream = null;
        
        try {
            String url = appendParams(this.url, this.params);
            String logMessage = "GET Request URL: " + url;
            // The full URL is logged only when verbose logging is enabled for that tag.
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", logMessage, null);
            }
            // The URL must be https, because the connection is cast to HttpsURLConnection.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            
            for (Map.Entry<String, String> header : this.headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            
            connection.connect();
            int responseCode = connection.getResponseCode();
            
            // HttpURLConnection throws here for error status codes, so the IOException reaches the
            // caller after the finally block runs.
            inputStream = connection.getInputStream();
            String responseBody = null;
            
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                // Reads 8192 characters at a time until read returns -1 at end of stream.
                char[] buffer = new char[8192];
                StringBuilder responseBuilder = new StringBuilder();
                
                while (true) {
                    int bytesRead = reader.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    responseBuilder.append(buffer, 0, bytesRead);
                }
                responseBody = responseBuilder.toString();
            }
            
            return new HttpResponse(responseCode, responseBody);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
