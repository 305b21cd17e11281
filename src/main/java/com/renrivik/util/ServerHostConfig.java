/*
 * Holds the host names used to reach the server, derived from two resolved hosts. The chat host is
 * kept as given, while the BOSH, connect and API hosts all take the resolved BOSH host.
 */
package com.renrivik.util;

import android.util.Patterns;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.Constants;

public class ServerHostConfig {
    private final static String TAG = ServerHostConfig.class.getSimpleName();
    public final String chatHost;
    public final String boshHost;
    public final String apiHost;
    public final boolean isValidDomain;
    public final String connectHost;

    public ServerHostConfig(final String resolvedBoshHost, final String resolvedChatHost) {
        Sawyer.d(TAG, "Resolved bosh host: %s", resolvedBoshHost);
        this.boshHost = resolvedBoshHost;
        Sawyer.d(TAG, "Resolved chathost: %s", resolvedChatHost);
        this.chatHost = resolvedChatHost;

        this.connectHost = boshHost;

        Sawyer.d(TAG, "Resolved apiHost: %s", resolvedBoshHost);
        this.apiHost = resolvedBoshHost;

        // True when the BOSH host is an IP address or matches the app's domain pattern; a null
        // BOSH host throws here.
        this.isValidDomain = Patterns.IP_ADDRESS.matcher(resolvedBoshHost).matches()
                || Constants.DOMAIN_PATTERN.matcher(resolvedBoshHost).matches();
    }

    private boolean isNinjaCluster(final String host) {
        return host.endsWith("renrivik.ninja");
    }
}
