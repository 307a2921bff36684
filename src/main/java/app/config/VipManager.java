/*
 * Lazily created singleton around a remote config client. The constructor installs in-code
 * defaults and applies settings asynchronously. It parses the fullscreen domain list from the
 * current values and then starts an asynchronous fetch. When the fetch succeeds, a job on the app
 * executor activates the fetched values, reparses the domain list, logs a few keys and posts event
 * 9001. The getters read straight from the client and turn any exception into false, null or an
 * empty string.
 */
package app.config;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.video.downloader.AppApplication;
import com.video.downloader.utils.EventUtil;

import java.util.HashMap;
import java.util.Map;

import app.ui.LogUtils;

import app.jsbridge.VideoSpiderRules;

import app.remoteconfig.ConfigFetchContinuation;
import app.remoteconfig.ConfigSettings;
import app.remoteconfig.ConfigSettingsCallable;
import app.remoteconfig.RemoteConfigClient;

import app.configstore.ConfigSnapshot;

import app.tasks.ConfigContinuation;

public class VipManager {

    /**
     * In-code defaults that the client answers with until fetched values are activated. Two
     * entries hold JSON text that fastjson parses in this class.
     */
    public static final Map<String, Object> defaultValues;

    static {
        defaultValues = new HashMap<>();
        defaultValues.put("force_fullscreen_domains", "[\".*91cargame.com.*\",\".*hippoo.games.*\",\".*[pd1|hippoogames].shalltry.com.*\",\".*play.ludigames.com/.*\",\".*.quickgame.top/.*\",\".*51fenglang.com/.*\",\".*m.zuta.cc/.*\",\".*2048kg.com/.*\"]");
        defaultValues.put("js_video_spider_rules", "{\"custom\":[{\"domain\":\".*facebook.com.*\",\"limit\":0},{\"domain\":\".*twitter.com.*\",\"limit\":0},{\"domain\":\".*instagram.com.*\",\"limit\":0},{\"domain\":\".*google.com.*\",\"limit\":0},{\"domain\":\".*baidu.com.*\",\"limit\":0},{\"domain\":\".*xnxx.com.*\",\"limit\":1024},{\"domain\":\".*xvideos.com.*\",\"limit\":1024},{\"domain\":\".*pornhub.com.*\",\"limit\":1024},{\"domain\":\".*xhamster.com.*\",\"limit\":1024}],\"default\":100}");
        defaultValues.put("home_page_switch_most_visited", true);
        defaultValues.put("home_page_switch_video_msg", false);
        defaultValues.put("rate_us_external_state", false);
        defaultValues.put("web_video_switch", false);
        defaultValues.put("ad_sniff_video_switch", false);
        defaultValues.put("ad_interstitial_switch", false);
        defaultValues.put("ad_download_list", false);
        defaultValues.put("ad_splash_switch", true);
        defaultValues.put("ad_start_interstitial_switch", false);
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile VipManager instance = null;
    public RemoteConfigClient configClient;
    /**
     * Starts as the parsed value available at construction and is replaced after each successful
     * activation.
     */
    public String[] fullscreenDomains;

    public VipManager() {
        try {
            // default config
            configClient = RemoteConfigClient.getInstance();
            // Defaults are installed before the first getString, so the parse below has a value
            // even before any fetch.
            configClient.setDefaults(defaultValues);

            // apply default config settings
            RemoteConfigClient client = configClient;
            ConfigSettings.Builder settingsBuilder = new ConfigSettings.Builder();
            ConfigSettings settings = new ConfigSettings(settingsBuilder, null);
            // The settings task is started on the client's executor but not awaited; the
            // constructor carries on at once.
            Tasks.call(client.executor, new ConfigSettingsCallable(client, settings, 0));

            // parse force full screen domains
            fullscreenDomains = JSON.parseObject(configClient.getString("force_fullscreen_domains"), String[].class);

            // fetch remote config, minimum interval 3600 seconds
            ConfigFetchHandler fetchHandler = configClient.fetchHandler;
            // After the cached fetched configs load, a fetch runs with a minimum interval of 3600
            // seconds. onSuccessTask maps its result to a Void task so that one listener handles
            // both outcomes.
            fetchHandler.fetchedConfigsCache.get().continueWithTask(fetchHandler.executor, new ConfigFetchContinuation(fetchHandler, 3600L, 3))
                    .onSuccessTask(result -> Tasks.<Void>forResult(null))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Only a successful fetch leads to activation; a failure is only logged.
                    if (task.isSuccessful()) {
                        // Activation blocks in Tasks.await. The Play services Tasks library does
                        // not allow that on the main thread, where this listener runs by default,
                        // so the work moves to the app executor.
                        AppApplication.executor.execute(() -> {
                            try {
                                // activate the fetched config
                                RemoteConfigClient activeClient = configClient;
                                Task<ConfigSnapshot> fetchedTask = activeClient.fetchedConfigsCache.get();
                                Task<ConfigSnapshot> activatedTask = activeClient.activatedConfigsCache.get();
                                // Both caches must finish loading before the continuation combines
                                // them. The await then blocks until activation is done, so the
                                // reparse below reads activated values.
                                Tasks.await(Tasks.whenAllComplete(fetchedTask, activatedTask)
                                        .continueWithTask(activeClient.executor, new ConfigContinuation(activeClient, fetchedTask, activatedTask, 5)));
                                // If the activated JSON does not parse, the exception jumps to the
                                // catch, the old array stays in place and 9001 is not posted.
                                fullscreenDomains = JSON.parseObject(configClient.getString("force_fullscreen_domains"), String[].class);
                                LogUtils.logDebugFormat("force full screen=%s", configClient.getString("force_fullscreen_domains"));
                                LogUtils.logDebug("home page switch video msg=" + configClient.getString("home_page_switch_video_msg"));
                                LogUtils.logDebug("rate us external store is=" + configClient.getString("rate_us_external_state"));
                                LogUtils.logDebug("ad sniff video switch is=" + configClient.getString("ad_sniff_video_switch"));
                                LogUtils.logDebugFormat("upgrade version =%s", configClient.getString("upgrade_version"));
                                LogUtils.logDebug("firebase config fetch success.");
                                // 9001: the remote config is active
                                EventUtil.post(9001);
                            } catch (Exception e) {
                                LogUtils.logError(e);
                            }
                        });
                    } else {
                        LogUtils.logDebug("fetch failed");
                    }
                }
            });

        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Double-checked locking: concurrent first calls construct only one instance.
     */
    public static VipManager getInstance() {
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        try {
            // Any exception yields false, including the NullPointerException raised when the
            // constructor failed before configClient was set.
            return configClient.getBoolean(key);
        } catch (Exception e) {
            LogUtils.logDebug("get remote boolean error");
            LogUtils.logError(e);
            return false;
        }
    }

    public VideoSpiderRules getSpiderRules() {
        try {
            // Returns null when the JSON does not parse, so callers must handle null.
            return JSON.parseObject(configClient.getString("js_video_spider_rules"), VideoSpiderRules.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getString(String key) {
        try {
            // An empty string, not null, is returned on failure.
            return configClient.getString(key);
        } catch (Exception e) {
            LogUtils.logDebug("get remote string error");
            LogUtils.logError(e);
            return "";
        }
    }
}
