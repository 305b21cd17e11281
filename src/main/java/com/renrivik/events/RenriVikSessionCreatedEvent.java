package com.renrivik.events;

import com.renrivik.model.RenriVikSession;

/**
 * This event is only sent when the cached session is overwritten by a new session object.
 * Not when it is refreshed/populated with new user or server data for an existing session
 */
public class RenriVikSessionCreatedEvent extends StickyEvent {

    /**
     * Holds the session object itself, so later changes to that session are visible through
     * getSession.
     */
    private final RenriVikSession session;
    private final String connectionId;

    public RenriVikSessionCreatedEvent(RenriVikSession session, String connectionId) {
        this.session = session;
        this.connectionId = connectionId;
    }

    /**
     * @param session the session that was overwritten.  Note that the session object will have data populated for both the user and
     *                server objects, so you do not need to bind to the user and server created events.
     */
    public RenriVikSessionCreatedEvent(RenriVikSession session) {
        // Leaves connectionId null, so toString then prints connectionId='null'.
        this(session, null);
    }

    public RenriVikSession getSession() {
        return session;
    }

    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public String toString() {
        return "RenriVikSessionCreatedEvent{" +
                "_session=" + session +
                ", connectionId='" + connectionId + '\'' +
                '}';
    }
}
