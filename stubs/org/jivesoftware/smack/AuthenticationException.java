/*
 * Stand-in for org.jivesoftware.smack.AuthenticationException of the modified Smack 3.x the app was
 * built on (not served), written from the app's callers: the server refused the sign-in.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;

public class AuthenticationException extends XMPPException {

    public AuthenticationException(StreamError streamError) {
        super(streamError);
    }

    public AuthenticationException(XMPPError error) {
        super(error);
    }
}
