/*
 * Stand-in for the OkHttp sender of the modified JBOSH the app was built on (not served): the
 * HTTPSender that JBOSH's BOSHClient sends its requests through, each one an OkHttpResponse (the
 * app's own class). BOSHConnection selects it through the system property JBOSH reads.
 */
package org.igniterealtime.jbosh;

import com.renrivik.TerriblyInsecureTrustManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

final class OkHttpSender implements HTTPSender {

    /**
     * The connection manager holds a request for up to the 60 s "wait" BOSHClient asks for, so a
     * response may take that long.
     */
    private static final int READ_TIMEOUT_SECONDS = 70;

    private BOSHClientConfig config;
    private OkHttpClient client;

    public void init(final BOSHClientConfig config) {
        this.config = config;
        OkHttpClient base = config.isRequiresCertValidation()
                ? new OkHttpClient()
                : TerriblyInsecureTrustManager.createInsecureOkhttpClient();
        client = base.newBuilder().readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS).build();
    }

    public void destroy() {
        if (client != null) {
            client.dispatcher().cancelAll();
            client = null;
        }
    }

    public HTTPResponse send(final CMSessionParams params, final AbstractBody body) {
        return new OkHttpResponse(client, config, params, body);
    }
}
