/*
 * Bundles several unrelated callback bodies in one object: the constructor stores two operands and
 * a kind code, and each interface method casts the operands to the types it needs. Only execute()
 * reads the kind code. The other methods rely on the caller having built the object with operands
 * of matching types, and a mismatch surfaces as a ClassCastException when the callback runs. The
 * fields are final and set once, so an instance can be handed to another thread after
 * construction.
 */
package androidx.privacysandbox.ads.adservices.java.internal;

import androidx.arch.core.util.Function;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import tasks.TaskResult;

import com.applovin.impl.sdk.ad.AppLovinAdImpl;
import com.applovin.impl.wl;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import health.DroppedEvent;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import lazy.LazyValue;
import lazy.ValueSource;

import upload.Uploader;

import sync.Guard;

import concurrent.DeferredValue;

import provider.OptionalValue;

import remote.FetchException;

/** Several small callbacks in one class; execute() picks its work by b. */
public final class a_2 implements CallbackToFutureAdapter.Resolver, Function, Guard.Section, LazyValue.Handler, Continuation {
    public final int b;
    public final Object c;
    public final Object d;

    /**
     * The argument order differs from the field order: kind comes last but goes into b, first goes
     * into c and second into d.
     */
    public a_2(Object first, Object second, int kind) {
        this.b = kind;
        this.c = first;
        this.d = second;
    }

    @Override
    public void handle(ValueSource source) {
        // Runs first and then second with the same source, in that order; if first throws, second
        // is never called.
        LazyValue.Handler first = (LazyValue.Handler) this.c;
        LazyValue.Handler second = (LazyValue.Handler) this.d;
        LazyValue.Handler<Object> defaultHandler = OptionalValue.defaultHandler;
        first.handle(source);
        second.handle(source);
    }

    /**
     * Completes the source with the exception when one is given, and otherwise with the stored
     * result. The try variants return false instead of throwing when the source is already
     * complete, so a repeated call does not fail.
     */
    public void b(Exception exception) {
        TaskCompletionSource completionSource = (TaskCompletionSource) this.c;
        TaskResult result = (TaskResult) this.d;
        if (exception != null) {
            completionSource.trySetException(exception);
        } else {
            completionSource.trySetResult(result);
        }
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Passes the stored deferred value, the second operand and the completer to
        // CoroutineAdapterKt.a and returns its result unchanged.
        return CoroutineAdapterKt.a((DeferredValue) this.c, this.d, completer);
    }

    @Override
    public Object execute() {
        // Kind 2 hands the event batch to the store; every other kind value falls to the
        // dropped-count branch.
        switch (this.b) {
            case 2: {
                Uploader uploader = (Uploader) this.c;
                Iterable events = (Iterable) this.d;
                uploader.eventStore.handleEvents(events);
                return null;
            }
            default: {
                Uploader uploader = (Uploader) this.c;
                Map counts = (Map) this.d;
                // Each entry maps a key string to a count. For example, {"x" -> 3} records 3 drops
                // under "x" with the invalid-payload reason. A null count fails on unboxing.
                for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                    uploader.metrics.recordDropped(((Integer) entry.getValue()).intValue(),
                            DroppedEvent.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
        }
    }

    @Override
    public Object then(Task task) {
        com.google.firebase.remoteconfig.internal.ConfigFetchHandler fetchHandler = (com.google.firebase.remoteconfig.internal.ConfigFetchHandler) this.c;
        Date date = (Date) this.d;
        int[] table = com.google.firebase.remoteconfig.internal.ConfigFetchHandler.k;
        // Writes a status code to fetchHandler.h. Success stores -1 together with the fetch time,
        // a FetchException stores 2 and any other exception stores 1. A failed task with no
        // exception writes nothing.
        if (task.isSuccessful()) {
            com.google.firebase.remoteconfig.internal.b_2 metadata = fetchHandler.h;
            // Each write holds the lock on metadata.b, so it does not interleave with other code
            // that locks the same object.
            synchronized (metadata.b) {
                metadata.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", date.getTime()).apply();
            }
        } else {
            Exception exception = task.getException();
            if (exception != null) {
                if (exception instanceof FetchException) {
                    com.google.firebase.remoteconfig.internal.b_2 metadata = fetchHandler.h;
                    synchronized (metadata.b) {
                        metadata.a.edit().putInt("last_fetch_status", 2).apply();
                    }
                } else {
                    com.google.firebase.remoteconfig.internal.b_2 metadata = fetchHandler.h;
                    synchronized (metadata.b) {
                        metadata.a.edit().putInt("last_fetch_status", 1).apply();
                    }
                }
            }
        }
        // Returns the incoming task unchanged, so this continuation only records status and passes
        // the outcome along.
        return task;
    }

    @Override
    public Object apply(Object obj) {
        Object obj2 = this.c;
        // Both stored operands must be strings; the incoming argument is cast to wl, and all three
        // go to AppLovinAdImpl.b.
        return AppLovinAdImpl.b((String) obj2, (String) this.d, (wl) obj);
    }
}
