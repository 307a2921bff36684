/*
 * Carries a finished background result to its callback. Running it calls onPostExecute with the
 * stored result, on whatever thread runs it.
 */
package app.async;

public class ResultPoster<T> implements Runnable {
    public final TaskExecutor.TaskCallback<T> callback;
    public final T result;

    public ResultPoster(TaskExecutor asyncExecutor,
                        final TaskExecutor.TaskCallback<T> callback, final T result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        this.callback.onPostExecute(result);
    }
}
