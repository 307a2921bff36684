package app.http;

import java.io.File;
import java.util.Map;

/**
 * Fields are read from worker threads and the main thread without synchronization; canceled is
 * volatile, so a cancel is seen at once.
 */
public class Request {

    public String url = null;
    public byte[] body;
    public Map<String, String> headers=null;

    public Callback callback = null;

    /**
     * Set by cancel or the timeout handler; once true, no callback is delivered.
     */
    public volatile boolean canceled = false;
    public boolean logging = true;
    public Object tag;
    public File file=null;



    public static abstract class Callback {

        public abstract void onResult(boolean pSuccess, String pResponse);

    }

}
