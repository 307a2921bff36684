/*
 * Carries one finished request's outcome to the main thread, where run hands success and response
 * to the request's callback.
 */
package app.http;

public class ResponseTask implements Runnable
{

    public final Request request;
    public final boolean success;
    public final String response;

    public ResponseTask(HttpClient pClient, Request pRequest, boolean pSuccess, String pResponse)
    {
        this.request = pRequest;
        this.success = pSuccess;
        this.response = pResponse;
    }

    @Override
    public void run()
    {
        // canceled is checked again here on the main thread, so a cancel made after the task was
        // posted still suppresses the callback.
        if (request.canceled) return;

        try
        {
            // A callback cleared to null before this point makes the call throw
            // NullPointerException, which the inner catch prints.
            Request.Callback callback = request.callback;
            // a failure inside the callback itself is only logged
            try
            {
                callback.onResult(success, response);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                request.callback.onResult(false, null);
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
            }
        }
    }

}
