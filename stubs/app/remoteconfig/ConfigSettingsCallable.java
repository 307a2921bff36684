package app.remoteconfig;

import java.util.concurrent.Callable;

/**
 * Stand-in for the Firebase Remote Config job (renamed in this repository) that applies new
 * settings to the client, run on the client's executor.
 */
public class ConfigSettingsCallable implements Callable<Void> {
    private final RemoteConfigClient client;
    private final ConfigSettings settings;

    /**
     * @param action the step to run; the only one called, 0, applies the settings
     */
    public ConfigSettingsCallable(RemoteConfigClient client, ConfigSettings settings, int action) {
        this.client = client;
        this.settings = settings;
    }

    @Override
    public Void call() {
        client.settings = settings;
        return null;
    }
}
