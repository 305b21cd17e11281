/*
 * Holds one BOSH and one direct socket connection, both using the given roster storage, and
 * forwards calls to whichever one is active, which is BOSH until switchConnectionFlavor changes
 * it. Roster, send and presence calls run later on executors and read the active connection only
 * when they run. The other calls act on it at once, on the calling thread. Switching disconnects
 * the connection being left but does not connect the new one, so callers connect after switching.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.xmpp.RenriVikAuthenticationResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.BOSHConfiguration;
import org.jivesoftware.smack.BOSHConnection;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.RosterStorage;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Wraps a BOSH and a direct socket connection and delegates to whichever one is active.
 */
public class RenriVikConnection {
    private static final String TAG = "RenriVikConnection";
	/**
	 * A cached pool per instance for roster and send work. Its tasks may run in parallel, so two
	 * sendPacket calls in a row are not guaranteed to go out in that order.
	 */
	private final ExecutorService backgroundExecutor;
    /**
     * Static, so presence work from every instance of this class queues on the same thread.
     */
    private static final ExecutorService presenceExecutor = Executors.newSingleThreadExecutor();
    private final RenriVikXMPPConnection xmppConnection;
    private final RenriVikBOSHConnection boshConnection;
    private Connection activeConnection;
    private ConnectionFlavor activeConnectionFlavor;

    public RenriVikConnection(ConnectionConfiguration config,
                             BOSHConfiguration boshConfig,
                             RosterStorage rosterStorage) {
        this(Executors.newCachedThreadPool(),
                new RenriVikXMPPConnection(config),
                new RenriVikBOSHConnection(boshConfig),
                rosterStorage);
    }

    private RenriVikConnection(ExecutorService backgroundExecutor,
                              RenriVikXMPPConnection xmppConnection,
                              RenriVikBOSHConnection boshConnection,
                              RosterStorage rosterStorage) {
        this.backgroundExecutor = backgroundExecutor;
        this.xmppConnection = xmppConnection;
        this.boshConnection = boshConnection;
        // Both connections get the same roster storage object, so either flavour reads and writes
        // one roster store.
        this.xmppConnection.setRosterStorage(rosterStorage);
        this.boshConnection.setRosterStorage(rosterStorage);

        // Set default connection type
        this.activeConnection = boshConnection;
        this.activeConnectionFlavor = ConnectionFlavor.BOSH;
    }

    /**
     * Any value other than BOSH, null included, selects the direct socket, and the argument is
     * stored as given. The reply timeout set here is Smack's global static value, so it applies to
     * every connection, and it stays at 20000 ms after a later switch back to BOSH.
     */
    public void switchConnectionFlavor(ConnectionFlavor flavor) {
        if (ConnectionFlavor.BOSH.equals(flavor)) {
           xmppConnection.disconnect();
           activeConnection = boshConnection;
        } else {
            boshConnection.disconnect();
            Sawyer.d(TAG, "Setting packettime out to %s", 20000);
            SmackConfiguration.setPacketReplyTimeout(20000);
            activeConnection = xmppConnection;
        }
        activeConnectionFlavor = flavor;
    }

    public ConnectionFlavor getActiveConnectionFlavor() {
        return activeConnectionFlavor;
    }

    public Connection getActiveConnection() {
        return activeConnection;
    }

    /**
     * The roster is fetched when the task runs. If it is null at that point, the listener is
     * dropped without notice.
     */
    public void addRosterListener(final RosterListener rosterListener) {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (activeConnection.getRoster() != null) {
                    activeConnection.getRoster().addRosterListener(rosterListener);
                }
            }
        });
    }

    public void reloadRoster() {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Unlike addRosterListener there is no null check here: a missing roster throws
                // inside the task, and the exception stays in the discarded Future.
                activeConnection.getRoster().reload();
            }
        });
    }

    /**
     * Push, pop and clear share one single-thread executor, so calls made in sequence run in
     * that order. Exceptions end up in the discarded Future
     * and are never rethrown.
     */
    public void pushPresence(final Presence pres) {
        presenceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activeConnection.pushPresence(pres);
            }
        });
    }

    public void popPresence() {
        presenceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activeConnection.popPresence();
            }
        });
    }

    public void clearPresenceStack() {
        presenceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activeConnection.clearPresenceStack();
            }
        });
    }

    public String getUser() {
        return activeConnection.getUser();
    }

    public boolean isConnected() {
        return activeConnection.isConnected();
    }

    public boolean isAuthenticated() {
        return activeConnection.isAuthenticated();
    }

    /**
     * Sends off the calling thread. A failure is held in the discarded Future and never reaches
     * the caller.
     */
    public void sendPacket(final Packet packet) {
        backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                activeConnection.sendPacket(packet);
            }
        });
    }

    /**
     * This method and the ones below act on the connection that is active right now. Listeners and
     * collectors added here stay on that connection after a switch.
     */
    public PacketCollector createPacketCollector(PacketFilter packetFilter) {
        return activeConnection.createPacketCollector(packetFilter);
    }

    public void addPacketListener(PacketListener packetListener, PacketFilter packetFilter) {
        activeConnection.addPacketListener(packetListener, packetFilter);
    }

    public void removePacketListener(PacketListener packetListener) {
        activeConnection.removePacketListener(packetListener);
    }

    public void disconnect(Presence unavailablePresence) {
        activeConnection.disconnect(unavailablePresence);
    }

    public void disconnect() {
        activeConnection.disconnect();
    }

    public void connect() throws XMPPException {
        activeConnection.connect();
    }

    public void addConnectionListener(ConnectionListener connectionListener) {
        activeConnection.addConnectionListener(connectionListener);
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        activeConnection.removeConnectionListener(connectionListener);
    }

    public RenriVikAuthenticationResult loginWithUserPass(String username, String password, String resource) throws XMPPException {
        return activeConnection.login(username, password, resource);
    }

    public RenriVikAuthenticationResult loginWithOAuthToken(String accessToken, String resource) throws XMPPException {
        return activeConnection.loginWithOAuthToken(accessToken, resource);
    }

    /**
     * Returns milliseconds. For BOSH the inactivity value is read as seconds and scaled, so 30
     * becomes 30000. When no inactivity value is known, and for the direct socket, the result is
     * 20000, the same as the reply timeout set in switchConnectionFlavor.
     */
    public int getPingTimeout() {
        if (ConnectionFlavor.BOSH.equals(activeConnectionFlavor)) {
            Integer inactivityTimeout = boshConnection.getBoshInactivityTimeout();
            return inactivityTimeout != null ? inactivityTimeout * 1000 : 20000;
        }
        return 20000;
    }

    public String getSessionId() {
        // Picks the session id from the connection matching the stored flavour, not from
        // activeConnection.
        if (ConnectionFlavor.BOSH.equals(activeConnectionFlavor)) {
            return boshConnection.getSessionId();
        }
        return xmppConnection.getConnectionID();
    }

    @Override
    public String toString() {
        return "RenriVikConnection{" +
                "activeConnection=" + activeConnection +
                ", activeConnectionFlavor=" + activeConnectionFlavor +
                '}';
    }

    public enum ConnectionFlavor {
        DIRECT_SOCKET,
        BOSH
    }

    /**
     * Both subclasses override addConnectionListener so that null is ignored and a listener
     * already in the inherited list is not added a second time, which makes registering again
     * harmless.
     */
    private static class RenriVikBOSHConnection extends BOSHConnection {
        public RenriVikBOSHConnection(BOSHConfiguration config) {
            super(config);
        }

        @Override
        public void addConnectionListener(ConnectionListener connectionListener) {
            if (connectionListener == null) {
                return;
            }
            // contains uses equals, so a listener equal to one already held also counts as
            // present.
            if (!connectionListeners.contains(connectionListener)) {
                connectionListeners.add(connectionListener);
            }
        }
    }

    private static class RenriVikXMPPConnection extends XMPPConnection {
        public RenriVikXMPPConnection(ConnectionConfiguration config) {
            super(config);
        }

        @Override
        public void addConnectionListener(ConnectionListener connectionListener) {
            if (connectionListener == null) {
                return;
            }
            if (!connectionListeners.contains(connectionListener)) {
                connectionListeners.add(connectionListener);
            }
        }
    }
}
