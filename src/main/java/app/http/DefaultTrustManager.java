/*
 * An X509TrustManager that forwards every trust decision to the first X509TrustManager a
 * TrustManagerFactory produces. The factory is initialized from a JKS key store loaded from a
 * local file, or from the platform default when no JKS store can be created. HttpsConnection
 * shares one instance through the volatile instance field.
 */
package app.http;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager {
    public X509TrustManager delegate;
    public static volatile DefaultTrustManager instance;

    public DefaultTrustManager() throws Exception {
        KeyStore ks = null;
        try {
            // If JKS is unsupported, getInstance throws and ks stays null. The else branch then
            // calls init with a null KeyStore, which selects the provider's default trust
            // material.
            ks = KeyStore.getInstance("JKS");
        } catch (Exception e) {
            e.printStackTrace();
            ks = null;
        }

        TrustManagerFactory tmf;
        if (ks != null) {
            FileInputStream fis = null;
            // Load and factory errors here are not caught, so the constructor throws and no
            // instance is made.
            try {
                fis = new FileInputStream("trustedCerts");
                ks.load(fis, "passphrase".toCharArray());
                tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
                tmf.init(ks);
            } finally {
                if (fis!=null)
                    fis.close();
            }
        } else {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
        }

        TrustManager[] tms = tmf.getTrustManagers();
        // The first X509TrustManager found becomes the delegate. If there is none, the constructor
        // throws.
        for (int i=0; i<tms.length; i++)
        {
            if (tms[i] instanceof X509TrustManager)
            {
                delegate = (X509TrustManager)tms[i];
                return;
            }
        }

        throw new Exception("Couldn't initialize");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
