/*
 * Its two constructors build either a plain logout that holds only a token, or a logout with a
 * reason made of an error text, a DisconnectType and whether the user should be notified.
 */
package com.renrivik.events;

/**
 * Sent when something triggers a logout. Logging out drops the current XMPP connection
 * and invalidates the current user token.
 *
 */
public class LogoutRequestedEvent extends Event {

    private String token;
    private final String error;
    private final DisconnectedEvent.DisconnectType disconnectionType;
    private final boolean shouldNotifyUser;

    /**
     * Plain logout: error and disconnectionType stay null and shouldNotifyUser is false, so a null
     * getError() means this constructor was used.
     */
    public LogoutRequestedEvent(String token) {
        this.error = null;
        this.disconnectionType = null;
        this.token = token;
        this.shouldNotifyUser = false;
    }

    public LogoutRequestedEvent(String error, DisconnectedEvent.DisconnectType disconnectionType, String token,
                                boolean shouldNotifyUser) {
        // Both reason fields are required here, while the token may still be null.
        if (error == null || disconnectionType == null) {
            throw new IllegalArgumentException("error or disconnectionType cannot be null!");
        }

        this.error = error;
        this.disconnectionType = disconnectionType;
        this.token = token;
        this.shouldNotifyUser = shouldNotifyUser;
    }

    public String getToken() {
        return token;
    }

    public String getError() {
        return error;
    }

    public DisconnectedEvent.DisconnectType getDisconnectionType() {
        return disconnectionType;
    }

    public boolean shouldNotifyUser() {
        return shouldNotifyUser;
    }
}
