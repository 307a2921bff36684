/*
 * As an AppStateListener it reacts only to background-to-foreground transitions. On each one it
 * stamps lastForegroundTime with the current time if that time is later than the stored one. When
 * notifyEnabled is set, each pending session in SoundSettings receives its own clone of that time.
 * The shared instance wraps a fresh AppForegroundMonitor.
 */
package app.omid;

import d3.VolumeSink;
import n7.VolumeCurve;

import java.util.Collection;
import java.util.Date;

/**
 * Records when the app comes to the foreground and passes that time
 * on to the pending sessions.
 */
public class SessionStateTracker implements AppForegroundMonitor.AppStateListener {
    public static SessionStateTracker instance = new SessionStateTracker(new AppForegroundMonitor());

    public AppForegroundMonitor monitor;
    public boolean foreground;
    public Date lastForegroundTime;
    public VolumeCurve stateHistory = new VolumeCurve(16);

    public boolean notifyEnabled;

    public SessionStateTracker(AppForegroundMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onStateChanged(boolean foregrounded) {
        if (!foreground && foregrounded) {
            Date now;
            switch (stateHistory.type) {
                case 16:
                    now = new Date();
                    break;
                default:
                    now = new Date();
                    break;
            }
            // The after check keeps the stamp from moving backwards, for example when the clock is
            // set back.
            if (lastForegroundTime == null || now.after(lastForegroundTime)) {
                lastForegroundTime = now;
                if (notifyEnabled) {
                    // Pass the new foreground time on to every pending session
                    Collection<VolumeSink> pendingSessions = SoundSettings.INSTANCE.getPendingSessions();
                    for (VolumeSink session : pendingSessions) {
                        session.agent.setForegroundTime(lastForegroundTime != null ? (Date) lastForegroundTime.clone() : null);
                    }
                }
            }
        }
        // Stored on every call, repeated foreground reports included, so only a real false-to-true
        // change restamps.
        foreground = foregrounded;
    }

    
}
