/*
 * Shared registry of two session lists, active and pending, handed to readers as unmodifiable
 * views.
 */
package app.omid;

import d3.VolumeSink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SoundSettings {
    
    public static SoundSettings INSTANCE = new SoundSettings();
    
    /**
     * Mutable and public; the getters return read-only views that follow later changes to these
     * lists.
     */
    public final ArrayList<VolumeSink> activeSessions = new ArrayList<VolumeSink>();
    public final ArrayList<VolumeSink> pendingSessions = new ArrayList<VolumeSink>();

    public Collection<VolumeSink> getPendingSessions() {
        return Collections.unmodifiableCollection(pendingSessions);
    }

    public Collection<VolumeSink> getActiveSessions() {
        return Collections.unmodifiableCollection(activeSessions);
    }

    public boolean hasPendingSessions() {
        return pendingSessions.size() > 0;
    }
    
}
