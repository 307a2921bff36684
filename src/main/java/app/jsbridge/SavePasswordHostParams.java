/*
 * Analytics parameter map with one entry, save_password_host, set to the given host; the listener
 * and host are kept as fields too.
 */
package app.jsbridge;

import java.util.HashMap;

public class SavePasswordHostParams extends HashMap<String, String> {
    public final SavePasswordConfirmListener listener;
    public final String host;

    public SavePasswordHostParams(SavePasswordConfirmListener listener, String host) {
        this.listener = listener;
        this.host = host;
        put("save_password_host", host);
    }
}
