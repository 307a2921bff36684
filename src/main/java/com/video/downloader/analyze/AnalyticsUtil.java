package com.video.downloader.analyze;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import app.ui.LogUtils;

/**
 * The app's analytics events. No analytics service is wired in, so each event is logged with its
 * parameters through {@link LogUtils}.
 */
public class AnalyticsUtil {

    public static void init(Context context) {
        LogUtils.logInfo("analytics: events are logged only");
    }

    public static void logEvent(String event) {
        // No parameters, so the map is logged as "{}".
        logEventMap(event, Collections.<String, String>emptyMap());
    }

    public static void logEvent(String event, String value) {
        // A lone value goes under the key "value": logEvent("a", "b") logs "event a {value=b}".
        logEvent(event, "value", value);
    }

    public static void logEvent(String event, String key, String value) {
        logEventMap(event, Collections.singletonMap(key, value));
    }

    public static void logEventMap(String event, Map<String, String> params) {
        // The map's own text gives the parameters, e.g. "event visit_website {host=h}".
        LogUtils.logInfo("event " + event + " " + params);
    }

    public static void visitWebsiteEvent(String host) {
        logEvent("visit_website", "host", host);
    }
}
