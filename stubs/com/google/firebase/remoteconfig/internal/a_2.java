package com.google.firebase.remoteconfig.internal;

import java.util.concurrent.Executor;

import app.configstore.ConfigCache;
import app.remoteconfig.RemoteConfigServer;

/**
 * Stand-in for Firebase Remote Config's fetch handler, under the obfuscated name
 * app.config.VipManager uses: {@link #f} is the client's fetched-configs cache, {@link #c} the
 * executor a fetch runs on, {@link #server} the server it asks (see com.applovin.impl.gx, the
 * fetch itself).
 */
public class a_2 {
    public final ConfigCache f;
    public final Executor c;
    public final RemoteConfigServer server;

    public a_2(ConfigCache f, Executor c, RemoteConfigServer server) {
        this.f = f;
        this.c = c;
        this.server = server;
    }
}
