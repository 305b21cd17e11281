package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Trusts every certificate. Used only when the user has turned certificate validation off for a
 * server of their own (prefs.requireCertValidation).
 */
public class TerriblyInsecureTrustManager implements X509TrustManager {

    private static final String TAG = "TerriblyInsecureTrustManager";

    private static SSLSocketFactory originalSocketFactory;
    private static HostnameVerifier originalHostnameVerifier;

    private static final HostnameVerifier TRUSTING_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    private final String host;

    public TerriblyInsecureTrustManager(String host) {
        this.host = host;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        Sawyer.w(TAG, "Trusting the certificate of %s without validation", host);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    private static SSLContext createInsecureSslContext(TerriblyInsecureTrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return sslContext;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An OkHttp client that accepts any certificate for any host name.
     */
    public static OkHttpClient createInsecureOkhttpClient() {
        TerriblyInsecureTrustManager trustManager = new TerriblyInsecureTrustManager(null);
        return new OkHttpClient.Builder()
                .sslSocketFactory(createInsecureSslContext(trustManager).getSocketFactory(), trustManager)
                .hostnameVerifier(TRUSTING_HOSTNAME_VERIFIER)
                .build();
    }

    /**
     * Makes every HttpsURLConnection accept any certificate for any host name, until
     * {@link #unNukeHttpsUrlConnection()}.
     */
    public static synchronized void nukeHttpsUrlConnection() {
        if (originalSocketFactory == null) {
            originalSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            originalHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(
                createInsecureSslContext(new TerriblyInsecureTrustManager(null)).getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(TRUSTING_HOSTNAME_VERIFIER);
    }

    /**
     * Gives HttpsURLConnection back the validation it had before {@link #nukeHttpsUrlConnection()}.
     */
    public static synchronized void unNukeHttpsUrlConnection() {
        if (originalSocketFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(originalSocketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(originalHostnameVerifier);
            originalSocketFactory = null;
            originalHostnameVerifier = null;
        }
    }
}
