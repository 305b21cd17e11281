/*
 * Immutable holder for what authentication returns: the user's JID, an OAuth token and four host
 * names.
 */
package com.renrivik.xmpp;

public class RenriVikAuthenticationResult {

    public final String oAuthToken;
    public final String jid;
    public final String webHost;
    public final String apiHost;
    public final String chatHost;
    public final String mucHost;

    /**
     * Takes jid before oAuthToken, the reverse of the field order.
     */
    public RenriVikAuthenticationResult(final String jid, final String oAuthToken, final String webHost, final String apiHost, final String chatHost, final String mucHost) {
        this.oAuthToken = oAuthToken;
        this.jid = jid;
        this.webHost = webHost;
        this.apiHost = apiHost;
        this.chatHost = chatHost;
        this.mucHost = mucHost;
    }

}
