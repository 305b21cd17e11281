/*
 * Stand-in for org.jivesoftware.smack.BOSHConfiguration of the modified Smack 3.x the app was built
 * on (not served), written from the app's callers: where the BOSH connection manager is, and the
 * JBOSH client configuration that BOSHConnection connects with.
 */
package org.jivesoftware.smack;

import java.net.URI;
import java.net.URISyntaxException;

import org.igniterealtime.jbosh.BOSHClientConfig;

public class BOSHConfiguration extends ConnectionConfiguration {

    private final boolean https;
    private final String file;
    private BOSHClientConfig clientConfig;

    /**
     * @param https whether the connection manager is reached over https
     * @param host the connection manager's host
     * @param port its port
     * @param filePath the path of the BOSH service, e.g. "/http-bind"
     * @param xmppDomain the XMPP domain (service name)
     */
    public BOSHConfiguration(boolean https, String host, int port, String filePath, String xmppDomain) {
        super(host, port, xmppDomain);
        this.https = https;
        this.file = filePath != null ? filePath : "/";
    }

    public URI getURI() throws URISyntaxException {
        return new URI((https ? "https://" : "http://") + getHost() + ":" + getPort() + file);
    }

    public void setClientConfig(BOSHClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    BOSHClientConfig getClientConfig() {
        return clientConfig;
    }

    boolean isUsingHTTPS() {
        return https;
    }
}
