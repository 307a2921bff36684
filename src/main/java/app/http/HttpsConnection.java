/*
 * Opens an HttpsURLConnection whose trust checks go through the shared DefaultTrustManager, which
 * is created once under a class lock. Each instance builds its own TLS SSLContext. Setup errors
 * are only printed; one raised before the connection opens leaves connection null, so
 * BaseConnection.execute returns an empty string.
 */
package app.http;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpsConnection extends BaseConnection {

    public HttpsURLConnection connection = null;
    public SSLContext sslContext = null;

    public HttpsConnection(String pUrl)
    {
        DefaultTrustManager trustManager;
        try {
            // lazily create the shared trust manager
            if (DefaultTrustManager.instance == null)
            {
                synchronized (DefaultTrustManager.class)
                {
                    if (DefaultTrustManager.instance == null)
                    {
                        try
                        {
                            DefaultTrustManager.instance = new DefaultTrustManager();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // Leaving instance null on failure makes the next HttpsConnection try
                            // to build it again.
                            DefaultTrustManager.instance = null;
                        }
                    }
                }
            }
            trustManager = DefaultTrustManager.instance;
        } catch (Exception e) {
            e.printStackTrace();
            trustManager = null;
        }
        try
        {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source let the provider choose its defaults;
            // only trust is customized.
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            URL url = new URL(pUrl);
            connection = (HttpsURLConnection) url.openConnection();
            // The connection took the default factory when it was opened, so it is given this
            // context's factory itself.
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            // This replaces the process-wide default, so every HttpsURLConnection opened later in
            // the app, not just through this class, starts with this factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
        catch (KeyManagementException e)
        {
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }catch (Exception e)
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
