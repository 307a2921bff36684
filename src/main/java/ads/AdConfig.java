package ads;

import com.video.downloader.analyze.AnalyticsUtil;

import java.util.Map;

/**
 * The ad events' log: the events go to {@link AnalyticsUtil}.
 */
public class AdConfig {

    public static void logEvent(String event) {
        AnalyticsUtil.logEvent(event);
    }

    public static void logParamEvent(String event, String key, String value) {
        AnalyticsUtil.logEvent(event, key, value);
    }

    public static void logEvent(String event, Map<String, String> params) {
        AnalyticsUtil.logEventMap(event, params);
    }
}
