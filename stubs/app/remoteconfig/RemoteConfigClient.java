package app.remoteconfig;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.configstore.ConfigCache;
import app.configstore.ConfigSnapshot;

/**
 * Stand-in for the Firebase Remote Config client (FirebaseRemoteConfig, renamed in this
 * repository). A key's value is the one of the activated fetch when that holds the key, else the
 * default given to {@link #setDefaults}, else "". A fetch ({@link #fetchHandler}) asks
 * {@link RemoteConfigServer} and fills {@link #fetchedConfigsCache}; activation copies that into
 * {@link #activatedConfigsCache}.
 */
public class RemoteConfigClient {
    private static RemoteConfigClient instance;

    public final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "remote-config");
            thread.setDaemon(true);
            return thread;
        }
    });
    public final ConfigCache fetchedConfigsCache = new ConfigCache();
    public final ConfigCache activatedConfigsCache = new ConfigCache();
    public final ConfigFetchHandler fetchHandler = new ConfigFetchHandler(fetchedConfigsCache, executor, new RemoteConfigServer());
    volatile ConfigSettings settings;
    private volatile Map<String, String> defaults = new HashMap<>();

    public static synchronized RemoteConfigClient getInstance() {
        if (instance == null) {
            instance = new RemoteConfigClient();
        }
        return instance;
    }

    /**
     * Replaces the defaults; each value is kept as its text.
     */
    public void setDefaults(Map<String, Object> values) {
        Map<String, String> texts = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            texts.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        defaults = texts;
    }

    public String getString(String key) {
        ConfigSnapshot activated = activatedConfigsCache.get().getResult();
        if (activated != null && activated.values.containsKey(key)) {
            return activated.values.get(key);
        }
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /**
     * True only for the text "true" (any case).
     */
    public boolean getBoolean(String key) {
        // Only "true" counts here, unlike Firebase Remote Config, which also accepts values such
        // as "1", "yes" or "on".
        return Boolean.parseBoolean(getString(key));
    }
}
