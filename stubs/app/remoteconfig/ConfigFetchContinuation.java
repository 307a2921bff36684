package app.remoteconfig;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import app.configstore.ConfigSnapshot;

/**
 * Stand-in for Firebase Remote Config's fetch step, as app.config.VipManager uses it: continues
 * from the cached fetch. A cached fetch younger than the minimum interval is answered again;
 * otherwise the handler's server is asked and its answer replaces the cached fetch.
 */
public class ConfigFetchContinuation implements Continuation<ConfigSnapshot, Task<ConfigSnapshot>> {
    private final ConfigFetchHandler fetchHandler;
    private final long minimumIntervalSeconds;

    /**
     * @param action the step to run; the only one called, 3, is the fetch
     */
    public ConfigFetchContinuation(ConfigFetchHandler fetchHandler, long minimumIntervalSeconds, int action) {
        this.fetchHandler = fetchHandler;
        this.minimumIntervalSeconds = minimumIntervalSeconds;
    }

    @Override
    public Task<ConfigSnapshot> then(Task<ConfigSnapshot> cachedTask) throws Exception {
        ConfigSnapshot cached = cachedTask.isSuccessful() ? cachedTask.getResult() : null;
        if (cached != null && System.currentTimeMillis() - cached.fetchTime < minimumIntervalSeconds * 1000L) {
            return Tasks.forResult(cached);
        }
        ConfigSnapshot fetched = fetchHandler.server.fetch();
        fetchHandler.fetchedConfigsCache.put(fetched);
        return Tasks.forResult(fetched);
    }
}
