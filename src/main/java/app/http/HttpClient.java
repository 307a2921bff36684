/*
 * Runs Request objects on a pool of ten worker threads and delivers results on the main thread.
 * execute records each pending request in requests, picks HttpsConnection or HttpConnection by URL
 * prefix and runs it. Unless the request was canceled meanwhile, it then posts a ResponseTask to
 * handler. Cancelling only sets canceled and clears callback, so a transfer already running still
 * completes but its result is dropped.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {

    public static HttpClient m_inst = null;

    public CopyOnWriteArrayList<Request> requests = new CopyOnWriteArrayList<>();
    public ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Bound to the main looper, so ResponseTask and the callbacks run on the UI thread. A Message
     * whose obj is a Request marks that request canceled and logs it as overtime.
     */
    public Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            Object o = msg.obj;
            if ((o != null) && (o instanceof Request))
            {
                Request r = (Request)o;
                r.canceled = true;
                r.callback = null;
                if (r.logging)
                {
                    Log.i("HttpClient", "http request overtime, url=" + r.url);
                }
            }
        }
    };

    public static HttpClient getInstance()
    {
        if (m_inst == null)
        {
            synchronized (HttpClient.class)
            {
                if (m_inst == null)
                {
                    m_inst = new HttpClient();
                }
            }
        }
        return m_inst;
    }

    public void cancel(Object pTag)
    {
        for (Request request : requests)
        {
            // A null tag cancels every pending request; otherwise only requests whose tag equals
            // pTag are cancelled. Iteration runs over a copy-on-write snapshot, so workers
            // removing entries at the same time do not disturb it.
            if ((request != null) && (pTag == null || pTag.equals(request.tag)))
            {
                request.canceled = true;
                request.callback = null;
            }
        }
        // The list is emptied whatever the tag. Cleared requests that were not canceled still run
        // to completion and report.
        if (requests != null)
            requests.clear();
    }


    public void execute(final Request pRequest)
    {
        // Request does not override equals, so this rejects only the very same object while it is
        // still pending. A request with a null url is dropped without any callback.
        if (requests.contains(pRequest))
        {
            return;
        }

        if (pRequest.url == null) return;
        requests.add(pRequest);

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                try
                {
                    if (pRequest.canceled) return;
                    String url = pRequest.url;
                    if (pRequest.logging)
                    {
                        Log.w("HttpClient", "=======================================");
                        Log.w("HttpClient", "url=" + url);
                        Log.w("HttpClient", "=======================================");
                    }
                    BaseConnection connection = null;
                    if (pRequest.url.startsWith("https:"))
                    {
                        connection = new HttpsConnection(url);
                    }
                    else
                    {
                        connection = new HttpConnection(url);
                    }
                    String resp = connection.execute(pRequest);
                    if (pRequest.canceled)
                    {
                        return;
                    }
                    // success is true whenever no exception escapes here. BaseConnection.execute
                    // catches its own transfer errors, so a failed request usually arrives as
                    // success with an empty string, or null for a download.
                    if (pRequest.callback != null && handler != null)
                    {
                        handler.post(new ResponseTask(HttpClient.this, pRequest, true, resp));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (pRequest.callback != null && handler != null)
                    {
                        // An exception is reported as a failure with a null response.
                        handler.post(new ResponseTask(HttpClient.this, pRequest, false, null));
                    }
                }
                finally
                {
                    try
                    {
                        // Removing the entry lets the same Request object be executed again.
                        requests.remove(pRequest);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
