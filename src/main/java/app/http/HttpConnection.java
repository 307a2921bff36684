/*
 * Wraps one HttpURLConnection opened from a URL string. If the URL cannot be parsed or opened,
 * connection stays null and BaseConnection.execute returns an empty string.
 */
package app.http;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection extends BaseConnection {

    public HttpURLConnection connection = null;

    public HttpConnection(String pUrl)
    {
        try
        {
            URL url = new URL(pUrl);
            connection = (HttpURLConnection) url.openConnection();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public HttpURLConnection getConnection()
    {
        return connection;
    }

}
