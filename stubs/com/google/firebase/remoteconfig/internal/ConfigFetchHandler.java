package com.google.firebase.remoteconfig.internal;

import java.util.concurrent.Executor;

import app.configstore.ConfigCache;
import app.remoteconfig.RemoteConfigServer;

/**
 * Stand-in for Firebase Remote Config's fetch handler, as app.config.VipManager uses it:
 * {@link #fetchedConfigsCache} is the client's fetched-configs cache, {@link #executor} the
 * executor a fetch runs on, {@link #server} the server it asks (see
 * app.remoteconfig.ConfigFetchContinuation, the fetch itself).
 */
public class ConfigFetchHandler {
    public final ConfigCache fetchedConfigsCache;
    public final Executor executor;
    public final RemoteConfigServer server;

    public ConfigFetchHandler(ConfigCache fetchedConfigsCache, Executor executor, RemoteConfigServer server) {
        this.fetchedConfigsCache = fetchedConfigsCache;
        this.executor = executor;
        this.server = server;
    }
}
