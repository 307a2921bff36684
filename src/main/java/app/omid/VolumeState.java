/*
 * Starts MainThreadHandler when the app comes to the foreground, and cancels its pending task when
 * the app goes to the background. getInstance lazily builds one instance that holds two
 * VolumeCurve queues.
 */
package app.omid;

import android.os.Handler;

import java.util.Objects;

import app.volume.SessionListener;
import app.volume.VolumeObserver;
import k3.MainThreadHandler;
import n7.VolumeCurve;

public class VolumeState implements AppForegroundMonitor.AppStateListener, SessionListener {
    
    public final VolumeCurve lowPriorityQueue;
    public final VolumeCurve highPriorityQueue;
    public SoundSettings sessionRegistry;
    public VolumeObserver sessionTracker;
    public float volume = 0;
    public static VolumeState instance;

    // Update state when the app foreground state changes
    @Override
    public void onStateChanged(boolean foreground) {
        if (foreground) {
            MainThreadHandler.instance.start();
        } else {
            // The handler is cleared after pendingTask is removed, so a second background report
            // finds it null and does nothing.
            Objects.requireNonNull(MainThreadHandler.instance);
            Handler handler = MainThreadHandler.handler;
            if (handler != null) {
                handler.removeCallbacks(MainThreadHandler.pendingTask);
                MainThreadHandler.handler = null;
            }
        }
    }

    public VolumeState(VolumeCurve lowPriorityQueue, VolumeCurve highPriorityQueue) {
        this.lowPriorityQueue = lowPriorityQueue;
        this.highPriorityQueue = highPriorityQueue;
    }

    public static VolumeState getInstance() {
        if (instance == null) {
            // The constructor takes the low-priority queue first, the reverse of the order they
            // are built here.
            VolumeCurve highPriorityQueue = new VolumeCurve(14);
            VolumeCurve lowPriorityQueue = new VolumeCurve(15);
            instance = new VolumeState(lowPriorityQueue, highPriorityQueue);
        }
        return instance;
    }
}
