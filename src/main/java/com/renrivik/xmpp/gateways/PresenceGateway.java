/*
 * Routes incoming XMPP presence stanzas from a connection into app state. Presences that arrive
 * before a FullyConnectedEvent are buffered and later replayed in arrival order. After that, the
 * sender's bare JID picks the path: room JIDs go to handleRoomPresence, which updates room
 * occupancy, handles room destruction and kick status codes, and checks the roster size extension.
 * All other senders go to handleUserPresence, which turns the stanza into a UserStatus on
 * PresenceTracker. The preloadPresences monitor is held both while the connected flag is checked
 * and while the buffer is replayed, so no presence is added to the buffer while it is being
 * drained.
 */
package com.renrivik.xmpp.gateways;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.RoomOccupancyChangedEvent;
import com.renrivik.events.RoomsUpdatedEvent;
import com.renrivik.events.SyncLeaveEvent;
import com.renrivik.events.UserKickedEvent;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.RenriVikPresenceExtension;
import com.renrivik.extensions.PresenceLastActivity;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.UserStatus;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;

import rx.functions.Action1;

public class PresenceGateway implements PacketGateway {

    private static final String TAG = "PresenceGateway";

    /**
     * An extra parameter in a room presence indicating the number of people in a room.
     */
    public static final String ROSTERSIZE = "rostersize";

    private final RenriVikApplication app;
    private final RenriVikPrefs prefs;
    private final UserRepository userRepo;
    private final RoomRepository roomRepository;
    private final PresenceTracker presenceTracker;
    /**
     * Stays false until onEventBackgroundThread runs. While it is false, handlePresence buffers
     * each presence instead of processing it.
     */
    private boolean connected;
    /**
     * Holds presences received before connected turned true, in arrival order. It also serves as
     * the lock for the connected check and for the replay.
     */
    private final List<Presence> preloadPresences = new ArrayList<>();
    private final PerfAnalyticsMonitor perfMonitor;

    public PresenceGateway(RenriVikApplication app, RenriVikPrefs prefs,
                           UserRepository userRepo,
                           RoomRepository roomRepository,
                           PresenceTracker presenceTracker,
                           PerfAnalyticsMonitor perfMonitor) {
        this.app = app;
        this.prefs = prefs;
        this.userRepo = userRepo;
        this.roomRepository = roomRepository;
        this.presenceTracker = presenceTracker;
        this.perfMonitor = perfMonitor;
        // Registers this instance on the shared event bus. onEventBackgroundThread, which takes a
        // FullyConnectedEvent, is the one event method defined here.
        Event.eventBus.register(this);
    }

    @Override
    public void registerConnection(RenriVikConnection connection) {
        Sawyer.d(TAG, "Registering PresenceGateway with %s", connection);
        // The PacketTypeFilter passes only Presence packets, so the cast in processPacket holds
        // for everything the listener receives.
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                handlePresence((Presence) packet);
            }
        }, new AndFilter(new PacketTypeFilter(Presence.class)));
    }

    protected void handlePresence(Presence presence) {
        Sawyer.d(TAG, "PresenceGateway handling presence %s", presence.toString());
        synchronized (preloadPresences) {
            // The check and the buffering happen under the same lock as executePreloadPresences. A
            // presence arriving while a replay holds the lock waits for it and then sees connected
            // as true.
            if (!connected) {
                Sawyer.v(TAG, "Received presence before fully connected. Caching.");
                preloadPresences.add(presence);
                return;
            }
        }

        // Only the bare JID is tested, so a room occupant's full JID still goes down the room
        // path.
        if (JIDUtils.isRoomJid(JIDUtils.bare(presence.getFrom()))) {
            handleRoomPresence(presence);
            perfMonitor.roomPresenceRecieved();
        } else {
            handleUserPresence(presence);
            perfMonitor.userPresenceRecieved();
        }
    }

    /**
     * Posts the raw presence first, then records the parsed status. Anything listening to
     * PresenceChangedEvent runs before PresenceTracker is updated.
     */
    public void handleUserPresence(Presence presence) {
        (new PresenceChangedEvent(presence)).post();

        int id = JIDUtils.getJidUserId(presence.getFrom());
        UserStatus.StatusType status = getStatusFromPresence(presence);
        String message = presence.getStatus();
        // Stays 0 when the stanza carries no jabber:iq:last extension.
        long lastActive = 0;
        PresenceLastActivity activityExtension = (PresenceLastActivity) presence.getExtension("query", "jabber:iq:last");
        if (activityExtension != null) {
            lastActive = activityExtension.getIdleTime();
        }

        boolean isFromMobileClient = false;
        RenriVikPresenceExtension renriVikPresenceExtension = (RenriVikPresenceExtension) presence.getExtension("mobile", "http://renrivik.com/protocol/presence");
        if (renriVikPresenceExtension != null) {
            // The client counts as mobile only when the extension exists and its mobile value is
            // not blank. An empty or whitespace value counts as not mobile.
            isFromMobileClient = StringUtils.isNotBlank(renriVikPresenceExtension.mobile);
        }

        presenceTracker.setUserStatus(id, new UserStatus(id, status, message, lastActive, isFromMobileClient));
    }

    /**
     * Mode is checked before type, so an unavailable stanza whose mode is away still yields AWAY.
     * An available stanza with no away, xa or dnd mode yields AVAILABLE. Any type other than
     * available or unavailable falls through to OFFLINE.
     */
    private UserStatus.StatusType getStatusFromPresence(Presence presence) {
        Presence.Mode mode = presence.getMode();
        Presence.Type type = presence.getType();
        if (mode == Presence.Mode.away || mode == Presence.Mode.xa) {
            return UserStatus.StatusType.AWAY;
        } else if (mode == Presence.Mode.dnd) {
            return UserStatus.StatusType.DND;
        } else if (type.equals(Presence.Type.unavailable)) {
            return UserStatus.StatusType.OFFLINE;
        } else if (type.equals(Presence.Type.available)) {
            return UserStatus.StatusType.AVAILABLE;
        } else {
            return UserStatus.StatusType.OFFLINE;
        }
    }

    public void handleRoomPresence(final Presence presence) {
        MUCUser mucUser = (MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user");
        // Presences without the muc#user extension are ignored entirely, including destroy and
        // status handling.
        if (mucUser == null) {
            return;
        }

        final String fromJid = presence.getFrom();
        // Occupancy changes only when the item reveals the occupant's real JID. Type available is
        // passed as true, and every other type is passed as false and posted as REMOVED.
        if (mucUser.getItem() != null && mucUser.getItem().getJid() != null) {
            int userId = JIDUtils.getJidUserId(mucUser.getItem().getJid());
            final boolean isPresenceAdd = presence.getType().equals(Presence.Type.available);
            presenceTracker.addOccupant(fromJid, userId, isPresenceAdd);
            new RoomOccupancyChangedEvent(isPresenceAdd ? RoomOccupancyChangedEvent.Type.ADDED : RoomOccupancyChangedEvent.Type.REMOVED).post();
        }

        // Room removal is asynchronous. RoomsUpdatedEvent and SyncLeaveEvent are posted only after
        // the repository emits, while failures are only logged.
        if (mucUser.getDestroy() != null) {
            /**
             * If we receive a destroy packet for a room, we need to leave it, and remove it
             * from our local cache of rooms.
             */
            roomRepository.remove(JIDUtils.bare(presence.getFrom()))
                    .subscribe(new Action1<Integer>() {
                                   @Override
                                   public void call(Integer integer) {
                                       new RoomsUpdatedEvent().post();
                                       new SyncLeaveEvent(fromJid).post();
                                   }
                               },
                            new LogErrorAction(TAG, "Failed to remove room from presence."));
        }
        // Without a status element, roster-size and kick handling are both skipped.
        MUCUser.Status status = mucUser.getStatus();
        if (status == null) {
            return;
        }
        checkForRosterSize(presence, status);
        RenriVikSession renriVikSession = app.getCurrentSession();
        // If the code in this status is 307, and the item is not null, and this is not
        // solely a kick event caused by some other client.
        if (status.getCode().equals("307") && mucUser.getItem() != null && renriVikSession.user != null) {
            // The nickname is the resource part of the room JID, the text after the slash.
            String nickname = org.jivesoftware.smack.util.StringUtils.parseResource(fromJid);
            // Blocks the current thread until the repository emits its first value for this
            // nickname.
            String otherJid = userRepo.getJidForNickname(nickname).toBlocking().first();
            String actorJid = org.jivesoftware.smack.util.StringUtils.parseBareAddress(mucUser.getItem().getActor());
            // If the kicked occupant is the current user and is also the actor, this is treated as
            // the user's own leave and only SyncLeaveEvent is posted. Any other resolved occupant
            // produces a UserKickedEvent. If the nickname resolves to null, nothing is posted.
            if (otherJid != null && otherJid.equals(renriVikSession.user.bareJid) && otherJid.equals(actorJid)) {
                new SyncLeaveEvent(fromJid).post();
            } else if (otherJid != null) {
                new UserKickedEvent(fromJid, otherJid).post();
            }
        }
        if (!status.getCode().equals("110")) {
            return;
        }
    }

    /**
     * If a room presence with status 110 carries no roster size in the RenriVik room extension,
     * the room participant API is marked as unsupported.
     */
    private void checkForRosterSize(Presence presence, MUCUser.Status status) {
        // With no room extension, nothing changes. A value of "12" parses to 12 and changes
        // nothing. A missing value becomes -1, which clears API support only when the status code
        // is 110. A non-numeric value makes Integer.valueOf throw NumberFormatException.
        RenriVikExtension extension = (RenriVikExtension) presence.getExtension("x", "http://renrivik.com/protocol/muc#room");
        if (extension != null) {
            String value = extension.getValue(ROSTERSIZE);
            int rosterSize = value != null ? Integer.valueOf(value) : -1;
            if (rosterSize == -1 && status.getCode().equals("110")) {
                presenceTracker.setIsRoomParticipantAPISupported(false);
            }
        }
    }

    public void onEventBackgroundThread(FullyConnectedEvent event) {
        // The flag is set before the replay, so handlePresence called from executePreloadPresences
        // processes each buffered presence instead of caching it again.
        this.connected = true;
        executePreloadPresences();
    }

    private void executePreloadPresences() {
        synchronized (preloadPresences) {
            for (Presence presence : preloadPresences) {
                handlePresence(presence);
            }
            // Clearing happens after the loop, still under the lock. Each buffered presence is
            // therefore handled once, and no new ones can be added mid-iteration.
            preloadPresences.clear();
        }
    }
}
