package com.applovin.impl;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.a_2;

import app.configstore.ConfigSnapshot;

/**
 * Stand-in for a Firebase Remote Config fetch step that the shrinker merged into a class under this
 * AppLovin name (app.config.VipManager uses it so): continues from the cached fetch. A cached fetch
 * younger than the minimum interval is answered again; otherwise the handler's server is asked and
 * its answer replaces the cached fetch.
 */
public class gx implements Continuation<ConfigSnapshot, Task<ConfigSnapshot>> {
    private final a_2 fetchHandler;
    private final long minimumIntervalSeconds;

    /**
     * @param action the merged class picks its job by this number; the only one called, 3, is the
     *               fetch
     */
    public gx(a_2 fetchHandler, long minimumIntervalSeconds, int action) {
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
        fetchHandler.f.put(fetched);
        return Tasks.forResult(fetched);
    }
}
