package com.renrivik.events;

/**
 * This event is fired once we're at the point where XMPP events can be received,
 * but before the app is expected to be fully connected.
 * <p/>
 * This event is a signal to the UI to stop showing the "Connecting..."
 * dialog.
 */
public class ConnectionReadyEvent extends Event {
}
