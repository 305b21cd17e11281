/*
 * Builds and parses auth-token IQs in the renrivik auth namespace. Outgoing, it is either an empty
 * query element or, through createTokenRevocationIQ, a SET request carrying a delete action.
 * Incoming, Provider fills the token and expiration from the token element, and getAuthToken packs
 * them into an AuthToken.
 */
package com.renrivik.extensions;

import com.renrivik.model.AuthToken;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AuthTokenIQ extends IQ {

    public static final String ELEMENT_NAME = "query";
    public static final String NAMESPACE = "http://renrivik.com/protocol/auth";

    private String token;
    private Date expiration;
    private boolean isRevocation;

    public AuthTokenIQ() {
        this.token = null;
        this.expiration = null;
        this.isRevocation = false;
    }

    public AuthToken getAuthToken() {
        // Expects an IQ parsed by Provider from a token element; on a freshly constructed or
        // revocation IQ, expiration is null and getTime throws NullPointerException.
        return AuthToken.newBuilder().token(token).expiration(expiration.getTime()).build();
    }

    /**
     * The type is set here because the default constructor leaves Smack's default GET type, and
     * the delete action is meant to go out as a SET.
     */
    public static AuthTokenIQ createTokenRevocationIQ() {
        AuthTokenIQ iq = new AuthTokenIQ();
        iq.setType(Type.SET);
        iq.isRevocation = true;
        return iq;
    }

    @Override
    public String getChildElementXML() {
       // Revocation adds action="delete" with an oauth2 type child; otherwise the child is an
       // empty self-closing query element in the same namespace.
       if (isRevocation) {
           return "<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\" " + "action = \"delete\"><type>oauth2</type></" + ELEMENT_NAME + ">";
       } else {
            return "<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\" />";
       }
    }

    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            AuthTokenIQ iq = new AuthTokenIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Example: expiration="90" becomes "90000", which is 90000 ms. A missing attribute
                // yields "null000", and Long.parseLong then throws. A second token element would
                // overwrite the first.
                if (eventType == XmlPullParser.START_TAG && "token".equals(parser.getName())) {
                    // Expiration is sent in seconds; append "000" to get milliseconds
                    iq.expiration = new Date(Long.parseLong(parser.getAttributeValue(null, "expiration") + "000"));
                    // Read after the attribute because nextText moves the parser past the start
                    // tag, after which its attributes are no longer available.
                    iq.token = parser.nextText();
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
