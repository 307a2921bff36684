/*
 * Tracks whether the app is in the foreground by listening to activity lifecycle callbacks, and
 * reports changes through an overridable hook and an optional listener. Starting any activity
 * marks the app foreground. Stopping one re-checks the process importance, along with
 * hasFocusedView from subclasses, to decide whether the app went to the background. Changes are
 * reported only while enabled is true. inForeground is updated either way, so enabling later does
 * not replay a change that already happened.
 */
package app.omid;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

/**
 * This class tracks the app foreground/background state. It used for monitoring the app foreground/background
 * activity
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    
    /**
     * Last known state; a change is reported only when a new reading differs from it.
     */
    public boolean inForeground;
    public boolean enabled;
    public AppStateListener listener;

    public interface AppStateListener {
        void onStateChanged(boolean foreground);
    }

    /**
     * Only IMPORTANCE_FOREGROUND counts, so a visible but lower-importance process reads as
     * background unless a subclass reports a focused view.
     */
    public final boolean isAppForeground() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);

        // A focused view reported by a subclass also counts as foreground.
        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || hasFocusedView()) {
            return true;
        }
        return false;
    }

    /**
     * The base class never reports a focused view; subclasses override this.
     */
    public boolean hasFocusedView() {
        return false;
    }

    /**
     * Called before the listener on each reported change; the base class does nothing here.
     */
    public void onForegroundChanged(boolean foreground) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start after a background state counts; starts while already in the
        // foreground change nothing.
        if (!inForeground) {
            inForeground = true;
            if (enabled) {
                onForegroundChanged(true);
                if (listener != null) {
                    listener.onStateChanged(true);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop alone does not mean background. For example, if one activity stops while another
        // is shown, importance stays foreground and nothing is reported.
        boolean foreground = isAppForeground();
        if (inForeground != foreground) {
            inForeground = foreground;
            if (enabled) {
                onForegroundChanged(foreground);
                if (listener != null) {
                    listener.onStateChanged(foreground);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
    
}
