/*
 * Relays foreground changes to the web content of the active sessions in SoundSettings. It also
 * counts window focus on a pending session's view as foreground. INSTANCE is the shared observer.
 */
package app.omid;

import android.annotation.SuppressLint;
import android.view.View;

import d3.VolumeSink;

import java.util.Collection;
import java.util.Iterator;

public class OmidAppStateObserver extends AppForegroundMonitor {
    
    @SuppressLint("StaticFieldLeak")
    public static OmidAppStateObserver INSTANCE = new OmidAppStateObserver();

    @Override
    public void onForegroundChanged(boolean foreground) {
        // Sessions whose web view has been collected are skipped. Each remaining one gets setState
        // with "foregrounded" or "backgrounded" through the JS bridge.
        Collection<VolumeSink> activeSessions = SoundSettings.INSTANCE.getActiveSessions();
        
        for (VolumeSink session : activeSessions) {
            if (session.agent.webViewRef.get() != null) {
                String state = foreground ? "foregrounded" : "backgrounded";
                OmidJsBridge.callJsBridge(session.agent.getWebView(), "setState", state);
            }
        }
    }

    @Override
    public boolean hasFocusedView() {        
        // Any pending session whose view has window focus keeps the app foreground, even when
        // process importance says otherwise.
        Iterator iterator = SoundSettings.INSTANCE.getPendingSessions().iterator();

        while (iterator.hasNext()) {
            View view = ((VolumeSink) iterator.next()).getView();
            
            if (view != null && view.hasWindowFocus()) {
                return true;
            }
        }

        return false;
    }
}
