package ads;

import com.video.downloader.analyze.AnalyticsUtil;

import app.config.VipManager;

import java.util.Map;

/**
 * The ad events' log (the events go to {@link AnalyticsUtil}) and the remote home page setting.
 */
public class AdConfig {

    /**
     * Whether the home page shows the most-visited sites (remote setting
     * home_page_switch_most_visited).
     */
    public static boolean getHomeSetting() {
        return VipManager.getInstance().getBoolean("home_page_switch_most_visited");
    }

    /**
     * Thin pass-through: ad events reach AnalyticsUtil the same way as any other analytics event.
     */
    public static void logEvent(String event) {
        AnalyticsUtil.logEvent(event);
    }

    /**
     * One event carrying a single key and value parameter.
     */
    public static void logParamEvent(String event, String key, String value) {
        AnalyticsUtil.logEvent(event, key, value);
    }

    /**
     * Several parameters at once, handed over as a map.
     */
    public static void logEvent(String event, Map<String, String> params) {
        AnalyticsUtil.logEventMap(event, params);
    }
}
