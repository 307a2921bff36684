/*
 * Runs TaskCallback work on a shared cached thread pool and sends the outcome back through a
 * Handler on the main looper. submit wraps doInBackground in a FutureTask. On success the result
 * goes to onPostExecute through a ResultPoster, and when the future finishes, done() checks the
 * outcome: it posts a CancelNotifier on cancellation or interruption and rethrows background
 * failures. The pool and the instance are static shared state; getInstance creates the instance
 * lazily.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class TaskExecutor {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static ExecutorService executor;

    public static TaskExecutor singleton = null;

    /**
     * Any live pool gets shutdownNow, which interrupts its running tasks, before a fresh pool is
     * installed. Constructing another instance therefore affects every earlier submission.
     */
    public TaskExecutor(){
        if(executor != null){
            synchronized(TaskExecutor.class){
                if(executor != null){
                    if(!executor.isShutdown())
                        executor.shutdownNow();
                    executor = null;
                }
            }
        }
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Creates the shared instance on the first call; later calls return it without replacing the
     * pool.
     */
    public static TaskExecutor getInstance(){
        if(singleton == null){
            synchronized(TaskExecutor.class){
                if(singleton == null){
                    singleton = new TaskExecutor();
                }
            }
        }
        return singleton;
    }

    /**
     * An instance must exist before this is called, because executor is only set by the
     * constructor.
     */
    public <T> FutureTask<T> submit(final TaskCallback<T> callback){
        Callable<T> task = new Callable<T>() {
            @Override
            public T call() throws Exception{
                T result = callback.doInBackground();

                // The post happens inside call, so onPostExecute is queued before the future is
                // marked done, and nothing is posted if doInBackground throws.
                mainHandler.post(new ResultPoster(TaskExecutor.this, callback, result));

                return result;
            }
        };

        FutureTask<T> future = new FutureTask<T>(task){
            @Override
            public void done(){
                try {
                    get();
                } catch (InterruptedException e) {
                    Log.e("a", e.getMessage());
                    mainHandler.post(new CancelNotifier(TaskExecutor.this, callback));
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    Log.e("a", e.getMessage());
                    e.printStackTrace();
                    // This throw happens inside done on the pool thread, not on the main thread,
                    // with the background exception as its cause.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    mainHandler.post(new CancelNotifier(TaskExecutor.this, callback));
                    // a cancellation usually carries no message, and Log rejects a null one
                    Log.e("a", String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
            }
        };

        executor.execute(future);

        return future;
    }

    public abstract static class TaskCallback<T> {
        public abstract T doInBackground();
        public abstract void onPostExecute(final T result);
    }
}
