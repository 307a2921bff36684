package com.mobile.videoplayer.utils;

import app.ui.LogUtils;

/**
 * The player's analytics events. No analytics service is wired in, so each event is logged with
 * its parameter.
 */
public class TAnalyticUtils {

    public static void logEvent(String event, String key, String value) {
        LogUtils.logInfo("event " + event + " {" + key + "=" + value + "}");
    }
}
