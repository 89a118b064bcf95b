/*
 * Builds one SSLSocketFactory on first use and returns the same cached instance afterwards. The
 * synchronized method makes concurrent first calls share one build.
 */
package com.telvator.yixingqd.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS settings of the OkHttp client that loads images: a TLS socket factory over the system's
 * trusted certificates and the system hostname check.
 */
public class SslConfig {

    private static SSLSocketFactory socketFactory;

    public static synchronized SSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the default TrustManagerFactory use the platform's
                // installed CA certificates.
                factory.init((KeyStore) null);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, factory.getTrustManagers(), null);
                socketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                Logger.logError(e.toString());
                // If setup fails, the error is logged and the default factory is cached instead.
                // The method therefore never returns null, and it does not retry later.
                socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            }
        }
        return socketFactory;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
