/*
 * ThreadFactory with two shared instances told apart by type. DEFAULT hands thread creation to
 * MessagingServiceImpl.c. HEARTBEAT, like any other type, builds a plain thread named
 * heartbeat-information-executor.
 */
package app.threading;

import com.applovin.impl.communicator.MessagingServiceImpl;

import java.util.concurrent.ThreadFactory;

import r2.ExecutorConfig;

/**
 * A named factory for creating new {@link Thread}s.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public static final NamedThreadFactory DEFAULT = new NamedThreadFactory(0);

    public static final NamedThreadFactory HEARTBEAT = new NamedThreadFactory(1);
    public final int type;

    public NamedThreadFactory(final int type) {
        this.type = type;
    }

    @Override
    public final Thread newThread(final Runnable r) {
        // Every type other than 0 takes the default branch, so all threads it makes share one
        // name.
        switch (this.type) {
            case 0:
                return MessagingServiceImpl.c(r);

            default:
                final ThreadFactory delegate = ExecutorConfig.threadFactory;
                return new Thread(r, "heartbeat-information-executor");
        }
    }

}
