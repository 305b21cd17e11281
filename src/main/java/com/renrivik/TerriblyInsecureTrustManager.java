/*
 * Replaces TLS certificate checks for connections to a server the user chose.
 * createInsecureOkhttpClient gives an OkHttp client that accepts every chain and host name.
 * nukeHttpsUrlConnection swaps the process-wide HttpsURLConnection defaults for a socket factory
 * and verifier that skip checks for one host only. unNukeHttpsUrlConnection puts back the defaults
 * saved by the first nuke. The two static fields are the state these calls share, and both calls
 * are synchronized on the class so that save and restore don't interleave.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Trusts every certificate. Used only when the user has turned certificate validation off for a
 * server of their own (prefs.requireCertValidation).
 */
public class TerriblyInsecureTrustManager implements X509TrustManager {

    private static final String TAG = "TerriblyInsecureTrustManager";

    /**
     * Null means no nuke is in effect; otherwise these hold the defaults that were in place before
     * the first nuke.
     */
    private static SSLSocketFactory originalSocketFactory;
    private static HostnameVerifier originalHostnameVerifier;

    /**
     * Accepts every host name; createInsecureOkhttpClient installs it.
     */
    private static final HostnameVerifier TRUSTING_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Used only in the log line; createInsecureOkhttpClient passes null here.
     */
    private final String host;

    public TerriblyInsecureTrustManager(String host) {
        this.host = host;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // Returning without an exception accepts the chain, whatever it contains; the only effect
        // is a warning in the log.
        Sawyer.w(TAG, "Trusting the certificate of %s without validation", host);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array: no issuer is advertised.
        return new X509Certificate[0];
    }

    private static SSLContext createInsecureSslContext(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key-manager array means no client certificate is offered; the given trust
            // manager alone judges server chains.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return sslContext;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            // Both checked failures are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * An OkHttp client that accepts any certificate for any host name.
     */
    public static OkHttpClient createInsecureOkhttpClient() {
        // The same trust manager serves as the socket factory's trust source and as OkHttp's
        // reference for it; OkHttp's builder takes both.
        TerriblyInsecureTrustManager trustManager = new TerriblyInsecureTrustManager(null);
        return new OkHttpClient.Builder()
                .sslSocketFactory(createInsecureSslContext(trustManager).getSocketFactory(), trustManager)
                .hostnameVerifier(TRUSTING_HOSTNAME_VERIFIER)
                .build();
    }

    /**
     * Makes HttpsURLConnection accept any certificate and host name for the user's own server, the
     * given host with or without its port, until {@link #unNukeHttpsUrlConnection()}. Every other
     * host keeps the checks it had.
     */
    public static synchronized void nukeHttpsUrlConnection(String host) {
        // The defaults are saved only on the first nuke. A second nuke before unNuke would
        // otherwise save the insecure factory as the original, and unNuke could then never get
        // back to the platform state.
        if (originalSocketFactory == null) {
            originalSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            originalHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        // Strips one trailing port. For example "chat.example:5222" becomes "chat.example", while
        // "chat.example" stays as it is. host must not be null.
        final String hostName = host.replaceFirst(":\\d+$", "");
        // The verifier is copied into a local so the one installed below keeps delegating even
        // after unNuke sets the static field to null.
        final HostnameVerifier otherHosts = originalHostnameVerifier;
        HttpsURLConnection.setDefaultSSLSocketFactory(
                createInsecureSslContext(new OneHostTrustManager(hostName)).getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The user's host is matched ignoring case; every other name goes to the verifier
                // that was in place before the first nuke.
                return hostName.equalsIgnoreCase(hostname) || otherHosts.verify(hostname, session);
            }
        });
    }

    /**
     * Gives HttpsURLConnection back the validation it had before {@link #nukeHttpsUrlConnection()}.
     */
    public static synchronized void unNukeHttpsUrlConnection() {
        // Does nothing unless a nuke is in effect, so calling this twice, or without a nuke,
        // changes nothing.
        if (originalSocketFactory != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(originalSocketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(originalHostnameVerifier);
            originalSocketFactory = null;
            originalHostnameVerifier = null;
        }
    }

    /**
     * Trusts every certificate of the one host, and checks those of every other host as the
     * platform does.
     */
    private static class OneHostTrustManager extends X509ExtendedTrustManager {

        private final String host;
        /**
         * The platform's default trust manager. It is obtained by initialising the factory with a
         * null KeyStore, which selects the system trust store.
         */
        private final X509TrustManager platform;

        OneHostTrustManager(String host) {
            this.host = host;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                // The first manager returned is taken and cast to X509TrustManager.
                platform = (X509TrustManager) factory.getTrustManagers()[0];
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }

        private void checkServerTrusted(X509Certificate[] chain, String authType, String peerHost)
                throws CertificateException {
            // The exempt host is compared ignoring case; its chain is accepted unchecked, and
            // every other peer gets the platform check.
            if (!host.equalsIgnoreCase(peerHost)) {
                platform.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
                throws CertificateException {
            // The peer name comes from the handshake session of the socket being negotiated.
            checkServerTrusted(chain, authType, ((SSLSocket) socket).getHandshakeSession().getPeerHost());
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                throws CertificateException {
            checkServerTrusted(chain, authType, engine.getPeerHost());
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Without a socket or engine there is no peer host to compare, so the full platform
            // check runs.
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
                throws CertificateException {
            // Client chains are never exempt; they always go to the platform manager.
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Advertises the platform's issuers unchanged.
            return platform.getAcceptedIssuers();
        }
    }
}
