/*
 * Holds a task callback and, when run, only checks that the callback is non-null, throwing
 * NullPointerException if it is null.
 */
package app.async;

import java.util.Objects;

public class CancelNotifier<T> implements Runnable {
    public final TaskExecutor.TaskCallback<T> callback;

    public CancelNotifier(TaskExecutor asyncExecutor,
                          final TaskExecutor.TaskCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Objects.requireNonNull(callback);
    }
}
