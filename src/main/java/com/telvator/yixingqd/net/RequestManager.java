/*
 * Holds one process-wide Volley RequestQueue that BaseRequest feeds through addToQueue. The
 * queue's HurlStack is given a socket factory that trusts the certificate read from the app's
 * assets. The first context passed to getInstance creates the queue, and contexts passed later are
 * ignored.
 */
package com.telvator.yixingqd.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class RequestManager {

    private static RequestManager instance;

    private RequestQueue requestQueue;

    private HurlStack stack;

    public RequestManager(Context context) {
        if (stack == null) {
            // Can be null when loading the certificate or building the TLS context fails, because
            // createSslSocketFactory catches those errors and returns null.
            SSLSocketFactory socketFactory = createSslSocketFactory(context);
            stack = new HurlStack(null, socketFactory);
        }
        requestQueue = Volley.newRequestQueue(context, stack);
    }



    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    /**
     * https相关设置
     */
    private SSLSocketFactory createSslSocketFactory(Context context) {
        SSLSocketFactory mSSLSocketFactory = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // The stream is closed in the finally block whether or not parsing the certificate
            // succeeds.
            InputStream certStream = context.getAssets().open("tomcat.crt");
            Certificate certificate;
            try {
                certificate = certificateFactory.generateCertificate(certStream);
            } finally {
                try {
                    certStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so the asset certificate under alias ca
            // is its only trusted entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);

            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only trust managers are supplied; null key managers mean no client certificate is
            // offered, and null randomness uses the default source.
            sslContext.init(null, factory.getTrustManagers(), null);
            mSSLSocketFactory = sslContext.getSocketFactory();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return mSSLSocketFactory;
    }

    public void addToQueue(Request request) {
        requestQueue.add(request);
    }


}
