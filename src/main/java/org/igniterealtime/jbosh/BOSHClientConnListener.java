package org.igniterealtime.jbosh;

import org.jivesoftware.smack.BOSHConnection;

/**
 * Implement this interface to be informed when the connection status 
 * changes (connect, reconnect, disconnect).
 */
public interface BOSHClientConnListener {

    /**
     * Fired when the connection status changes.
     * 
     * @param e connection event instance
     */
     void connectionEvent(BOSHClientConnEvent e) throws BOSHConnection.UnsupportedServerException;

}
