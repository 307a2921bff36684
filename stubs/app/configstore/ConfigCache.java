package app.configstore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Remote Config's config cache: holds one {@link ConfigSnapshot} (the
 * fetched or the activated one) in memory for the process; null until one is put.
 */
public class ConfigCache {
    private volatile ConfigSnapshot snapshot;

    public Task<ConfigSnapshot> get() {
        return Tasks.forResult(snapshot);
    }

    public void put(ConfigSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
