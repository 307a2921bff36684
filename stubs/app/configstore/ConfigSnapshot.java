package app.configstore;

import java.util.Map;

/**
 * Stand-in for Firebase Remote Config's stored config container (renamed in this repository): the
 * values of one fetch and when they were fetched.
 */
public class ConfigSnapshot {
    public final Map<String, String> values;
    public final long fetchTime;

    public ConfigSnapshot(Map<String, String> values, long fetchTime) {
        this.values = values;
        this.fetchTime = fetchTime;
    }
}
