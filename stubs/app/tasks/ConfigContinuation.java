package app.tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

import app.configstore.ConfigSnapshot;
import app.remoteconfig.RemoteConfigClient;

/**
 * Stand-in for Firebase Remote Config's activation step (renamed in this repository), run once the
 * fetched and the activated config are both read: a fetch newer than the activated config becomes
 * the activated one. The result tells whether anything was activated.
 */
public class ConfigContinuation implements Continuation<List<Task<?>>, Task<Boolean>> {
    private final RemoteConfigClient client;
    private final Task<ConfigSnapshot> fetchedTask;
    private final Task<ConfigSnapshot> activatedTask;

    /**
     * @param action the renamed build picks the job of its merged class by this number; the only
     *               one called, 5, is the activation
     */
    public ConfigContinuation(RemoteConfigClient client, Task<ConfigSnapshot> fetchedTask, Task<ConfigSnapshot> activatedTask, int action) {
        this.client = client;
        this.fetchedTask = fetchedTask;
        this.activatedTask = activatedTask;
    }

    @Override
    public Task<Boolean> then(Task<List<Task<?>>> unused) {
        ConfigSnapshot fetched = fetchedTask.isSuccessful() ? fetchedTask.getResult() : null;
        ConfigSnapshot activated = activatedTask.isSuccessful() ? activatedTask.getResult() : null;
        if (fetched == null || (activated != null && activated.fetchTime >= fetched.fetchTime)) {
            return Tasks.forResult(false);
        }
        client.activatedConfigsCache.put(fetched);
        return Tasks.forResult(true);
    }
}
