/*
 * Runs the client's XMPP session and keeps its connection state in step with connection events
 * from the event bus. On each established connection it hands the connection to the gateways,
 * registers the device and starts a cache sync. It then requests the startup IQ, whose handler
 * creates the session, stores server settings, obtains an auth token and starts the emoticon and
 * roster loads. Request and reply exchanges register a packet collector before sending, wait with
 * a timeout and retry while the connection stays up. The connection, the isConnecting flag and
 * several nanoTime timestamps are shared between worker jobs and event handlers, and they feed the
 * performance events.
 */
package com.renrivik.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.FeatureManager;
import com.renrivik.RenriVikApplication;
import com.renrivik.RenriVikConnection;
import com.renrivik.R;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.event.RenriVikAnalyticsPerformanceEvent;
import com.renrivik.api.CacheSyncService;
import com.renrivik.api.HttpApi;
import com.renrivik.events.AppVisibilityChangeEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.EmoticonsLoadedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FlagStickyEvent;
import com.renrivik.events.ForceDisconnectEvent;
import com.renrivik.events.RenriVikSessionCreatedEvent;
import com.renrivik.events.InitialRosterLoadedEvent;
import com.renrivik.events.PresenceChangedEvent;
import com.renrivik.events.RoomsFullyLoadedEvent;
import com.renrivik.events.RoomsLoadingEvent;
import com.renrivik.events.RosterLoadingEvent;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.events.StartupIQReceivedEvent;
import com.renrivik.events.StickyEvent;
import com.renrivik.events.UserProfileUpdatedEvent;
import com.renrivik.events.XMPPConnectingEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.AuthTokenIQ;
import com.renrivik.extensions.DeviceIQ;
import com.renrivik.extensions.EmoticonIQ;
import com.renrivik.extensions.HistoryRequest;
import com.renrivik.extensions.MultiInviteExtension;
import com.renrivik.extensions.ProfileIQ;
import com.renrivik.extensions.RoomArchiveIQ;
import com.renrivik.extensions.RoomHashIQ;
import com.renrivik.extensions.RoomPushIQ;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.extensions.UserHashIQ;
import com.renrivik.http.model.FlagResponse;
import com.renrivik.model.AuthToken;
import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.RenriVikUser;
import com.renrivik.model.MessageDataMapper;
import com.renrivik.model.User;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.CollectionsUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.ThreadHelper;
import com.renrivik.util.XmlAnonymizer;
import com.renrivik.xmpp.filter.HistoryFilter;
import com.renrivik.xmpp.gateways.PacketGateway;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.packet.MUCInitialPresence;
import org.jivesoftware.smackx.packet.MUCUser;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RenriVikXmppService {
    /**
     * Wait in milliseconds passed to PacketCollector.nextResult. The startup, emoticon, profile
     * and history waits use twice this (10000 ms); the user-hash and room-hash waits use it once
     * (5000 ms).
     */
    public static final int XMPP_MESSAGE_TIMEOUT = 5000;

    /**
     * Age in hours past which diffTheWorld runs the full sync queue instead of the reconnection
     * queue; passed to isLastSyncMoreThanXHoursAgo.
     */
    private static final int LAST_SUCCESSFUL_SYNC_THRESHOLD = 1;

    private static final String TAG = "RenriVikAPI";

    // Reference that never changes
    private final RenriVikApplication app;

    private final HttpApi httpApi;

    private final UserRepository userRepository;

    private final RoomRepository roomRepository;

    private final EmoticonRepository emoticonRepository;

    private final AuthenticationManager authManager;

    private final SessionManager sessionManager;

    private final RenriVikPrefs prefs;

    private final ThreadHelper threadHelper;

    private final PerfAnalyticsMonitor perfMonitor;

    private final FeatureManager featureManager;

    /**
     * Built with no argument, so it posts to the Looper of the thread that constructs this
     * service; the delayed room-list retries in loadRooms run there and then submit new work.
     */
    private Handler handler = new Handler();

    /**
     * Device identifier placed in the DeviceIQ for registration and for the no-argument removal;
     * set only through setDeviceId.
     */
    private String deviceId;

    /**
     * Holds a device whose removal was asked for while disconnected; the connection-established
     * handler sends the removal for it on every later connection, as nothing here clears it.
     */
    private String deviceIdToUnregister;

    /**
     * JID of the user on the most recent established connection, written in the
     * connection-established handler.
     */
    private String lastLoggedInJid;

    /**
     * Set to false when diffTheWorld starts and to true once user sync ends, whether it succeeded
     * or fell back to a roster reload; other code reads it through getStoreRosterVersion.
     */
    private boolean storeRosterVersion;

    /**
     * Current connection, set by setConnection and set to null by the connecting, lost and failed
     * events; the send paths check isConnected before using it.
     */
    protected RenriVikConnection connection;

    /**
     * Shared gate for requestAPIAuthToken and resetAuthToken, so at most one of them sends per
     * connection; cleared only when a connection is established.
     */
    private boolean isAuthTokenRequested;

    /**
     * True from a connecting event until the next established, lost, failed or disconnected event;
     * isConnectingOrNotConnected uses it to drop replies that arrive during a reconnect.
     */
    private boolean isConnecting;

    /**
     * Package-visible and replaceable through setCacheSyncService; the constructor builds it with
     * this service passed in as a collaborator.
     */
    CacheSyncService cacheSyncService;

    /**
     * nanoTime of the latest established connection; start point for the initial presence
     * performance event.
     */
    private long connectionTime = 0;

    /**
     * nanoTime of the latest startup IQ request; start point for the IQ-load and roster-load
     * events, and passed as the request time for a token found in the startup IQ.
     */
    private long startupIQAndRosterRequestTime = 0;

    /**
     * nanoTime at the start of a room discovery; set back to 0 on each failure path before a
     * retry.
     */
    private long roomListLoadStartTime = 0;

    /**
     * nanoTime when the emoticon request job starts; start point for the emoticon-load event.
     */
    private long emoticonsLoadStartTime = 0;

    /**
     * nanoTime recorded only by requestAPIAuthToken; handleIQ passes it along with every
     * AuthTokenIQ reply.
     */
    private long authTokenRequestTime = 0;

    /**
     * Limits the initial presence performance event to the first presence change this instance
     * sees; nothing here resets it.
     */
    private boolean sentPresencePerformanceEvent = false;

    public RenriVikXmppService(final RenriVikApplication app,
                              HttpApi httpApi,
                              final UserRepository userRepository,
                              ThreadHelper threadHelper,
                              RoomRepository roomRepository,
                              EmoticonRepository emoticonRepository,
                              AuthenticationManager authManager,
                              SessionManager sessionManager,
                              PerfAnalyticsMonitor perfAnalyticsMonitor,
                              RenriVikPrefs hcPrefs,
                              FeatureManager featureManager) {
        this.app = app;

        this.httpApi = httpApi;

        // Built before the repository fields are assigned, so it takes the repositories from the
        // constructor parameters; passing this lets the sync service call back into this instance.
        this.cacheSyncService = new CacheSyncService(this.httpApi, userRepository, app, threadHelper, roomRepository, this);

        this.prefs = hcPrefs;

        this.userRepository = userRepository;
        this.threadHelper = threadHelper;
        this.roomRepository = roomRepository;
        this.emoticonRepository = emoticonRepository;
        this.authManager = authManager;
        this.sessionManager = sessionManager;
        this.perfMonitor = perfAnalyticsMonitor;
        this.featureManager = featureManager;

        // Sticky registration hands any sticky events already posted to the matching handlers at
        // once; the check keeps the same instance from being registered twice.
        if (!Event.eventBus.isRegistered(this)) {
            Event.eventBus.registerSticky(this);
        }
    }

    /**
     * Each gateway from the app component receives the new connection; setConnection calls this
     * before it stores the connection in the field.
     */
    private void registerGateways(RenriVikConnection connection) {
        Sawyer.v(TAG, "Registering gateways");
        for (PacketGateway gateway : app.getComponent().getGateways()) {
            gateway.registerConnection(connection);
        }
    }

    /*
     packet handling
      */

    private void handleStartupIQ(StartupIQ iq) {
        // When the feature manager's badStartupIQ switch is on, a new empty StartupIQ replaces the
        // received one, and every later step reads that object's defaults.
        if (featureManager.badStartupIQ()) {
            iq = new StartupIQ();
        }
        // Only packets that carry raw XML are checked; an error or a missing recipient is logged
        // with anonymized XML, and handling still continues.
        if (iq.getRawXml() != null) {
            if (iq.getError() != null || iq.getTo() == null ) {
                String raw =  XmlAnonymizer.anonymizeXml(iq.getRawXml());
                Sawyer.wtf(TAG, new Exception(raw), "StartupIQ invalid!");
            }
        }

        // A stored password keeps SERVER. With no password, a connect host equal to one fixed host
        // name (case ignored) gives CLOUD and any other gives SERVER_OAUTH; the IQ's email then
        // becomes the stored credential.
        RenriVikSession.SessionType sessionType = RenriVikSession.SessionType.SERVER;

        if (StringUtils.isBlank(prefs.pw().get())) {
            sessionType = StringUtils.equalsIgnoreCase(prefs.connectHost().get(), "chat-main.renrivik.com")
                    ? RenriVikSession.SessionType.CLOUD : RenriVikSession.SessionType.SERVER_OAUTH;
            app.setCredentials(iq.getEmail(), null);
            prefs.email().set(iq.getEmail());
        }

        prefs.readOnlyMode().set(iq.getReadOnlyMode());
        prefs.readOnlyURL().set(iq.getReadOnlyFAQUrl());

        // Blocks this worker until session creation emits its last value, so the session exists
        // before the token storage is initialized and the created event is posted.
        RenriVikSession session = sessionManager.createSession(iq,
                                                       sessionType,
                                                       (AuthenticationManager.RenriVikTokenStorage) authManager.getTokenStorage()).toBlocking().last();
        authManager.initalizeSessionStorage();

        new RenriVikSessionCreatedEvent(session, connection.getSessionId()).post();

        // Nanoseconds from the startup request to now; for example, a request at 2,000,000,000
        // handled at 2,350,000,000 reports 350,000,000.
        long delta = System.nanoTime() - startupIQAndRosterRequestTime;
        new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_IQ_LOAD, delta, 0).post();

        // either update our xmpp auth token from the Startup IQ, or request it as a separate IQ
        AuthToken xmppAuthToken = iq.getAuthToken();
        if (xmppAuthToken != null) {
            // Runs on the io scheduler; a failure is only logged, and no separate token request
            // follows it.
            authManager
                    .updateXmppAuthToken(xmppAuthToken, startupIQAndRosterRequestTime)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Void>() {
                        @Override public void call(Void aVoid) {
                            Sawyer.d(TAG, "Successfully updated xmpp auth");
                        }
                    }, new LogErrorAction(TAG, "Failed to update Xmpp Auth!"));
        } else {
            // Sends a separate AuthTokenIQ unless one has already gone out on this connection.
            requestAPIAuthToken();
        }

        // The in-call do-not-disturb setting and the four push preferences below are copied from
        // the IQ on every startup; each push flag takes shouldNotify for its key.
        prefs.dndWhenInCall().set(iq.getDndWhenInCall());

        prefs.pushRoomMentions().set(iq.shouldNotify("mention"));
        prefs.pushOtoCalls().set(iq.shouldNotify("oto_call"));
        prefs.pushOtoMessages().set(iq.shouldNotify("oto_message"));
        prefs.pushRoomInvites().set(iq.shouldNotify("room_invite"));

        // Posted after the session is created and the preferences are written, and before the
        // emoticon and roster loads start.
        new StartupIQReceivedEvent(iq).post();

        // Initialization Step 1 - Emoticons
        getEmoticonIQ();
        // Initialization Step 2 - Roster
        new RosterLoadingEvent().post();
    }

    /**
     * Roster load time is measured from the same startup request timestamp and sent with the
     * roster size; the sticky event is then removed so that later registrations do not get it
     * again.
     */
    public void onEvent(InitialRosterLoadedEvent event) {
        long delta = System.nanoTime() - startupIQAndRosterRequestTime;
        new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_INITIAL_ROSTER_LOAD, delta, event.sizeOfRoster).post();
        
        StickyEvent.unstick(event.getClass());
    }

    /**
     * The first presence change after construction reports the time since the last established
     * connection; later changes return at once.
     */
    public void onEvent(PresenceChangedEvent event) {
        if (sentPresencePerformanceEvent) {
            return;
        }

        long delta = System.nanoTime() - connectionTime;
        new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_INITIAL_PRESENCE_LOAD, delta, 0).post();
        sentPresencePerformanceEvent = true;
    }

    public void onEvent(AppVisibilityChangeEvent event) {
        // Foregrounding always asks for available presence. Backgrounding asks for away only when
        // the stay-connected preference is off, and both send methods also need
        // app.isFullyConnected.
        if (event.isForegrounded()) {
            sendAvailableStatus();
        } else {
            if (!prefs.stayConnected().get()) {
                sendAwayStatus();
            }
        }
    }

    private void handleEmoticonIQ(IQ iq) {
        // The collector in getEmoticonIQ also matches any packet with the request's ID, so a reply
        // of another class can arrive here; it is ignored.
        if (iq instanceof EmoticonIQ) {
            final EmoticonIQ emoticonIq = (EmoticonIQ) iq;
            final ArrayList emoticons = emoticonIq.emoticons;

            // Load time runs from when the request job started, and the item count is the size of
            // the list in the IQ.
            long delta = System.nanoTime() - emoticonsLoadStartTime;
            new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_INITIAL_EMOTICONS_LOAD, delta, emoticons.size()).post();

            // The prefix is stored only when not blank; the loaded event below still carries the
            // IQ's raw value.
            if (StringUtils.isNotBlank(emoticonIq.pathPrefix)) {
                prefs.emoticonPathPrefix().set(emoticonIq.pathPrefix);
            }

            // Stores the version first and then the items; the loaded event carries the IQ's full
            // list, not the count that addItems returns.
            emoticonRepository.setVersion(emoticonIq.ver)
                    .flatMap(new Func1<Void, Observable<Integer>>() {
                        @Override
                        public Observable<Integer> call(Void aVoid) {
                            return emoticonRepository.addItems(emoticons);
                        }
                    })
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer newEmoticons) {
                            new EmoticonsLoadedEvent(emoticons, emoticonIq.pathPrefix).post();
                        }
                    });
        }
    }

    /*
       connection management and related
     */

    public void getStartupIQ() {
        // Schedules nothing while connecting or disconnected; the connection-established handler
        // calls this again on each new connection.
        if (isConnectingOrNotConnected()) return;

        threadHelper.submitWork(new Runnable() {
            @Override
            public void run() {
                // Each attempt, retries included, resets the start time that the IQ-load and
                // roster-load measurements use.
                startupIQAndRosterRequestTime = System.nanoTime();

                //send the request for startup iq
                PacketCollector startupIQCollector = connection.createPacketCollector(new PacketTypeFilter(StartupIQ.class));
                // The collector exists before the send, so a fast reply cannot be missed; it
                // matches by packet class only.
                connection.sendPacket(new StartupIQ());
                // Waits up to 10000 ms and gets null on timeout.
                Packet startupPacket = startupIQCollector.nextResult(XMPP_MESSAGE_TIMEOUT * 2);
                startupIQCollector.cancel();

                if (startupPacket != null) {
                    // A reply that lands while reconnecting or after the connection dropped is
                    // discarded without further handling.
                    if (isConnectingOrNotConnected()) {
                        Sawyer.d(TAG, "We got disconnected while we were reading packets in Startup!");
                        return;
                    }

                    // Any exception thrown while handling the IQ is logged with anonymized XML,
                    // cancels the sync service and posts a forced disconnect of type TIMEOUT.
                    try {
                        handleStartupIQ((StartupIQ) startupPacket);
                    } catch(Exception e) {
                        Sawyer.wtf(TAG, e, String.format("Startup Iq was invalid!, XML was %s",
                            XmlAnonymizer.anonymizeXml(((StartupIQ) startupPacket).getRawXml())));
                        cacheSyncService.cancelSyncService();
                        new ForceDisconnectEvent(connection, DisconnectedEvent.DisconnectType.TIMEOUT, 180).post();
                    }
                } else if (isConnected()) {
                    // didn't disconnect, ran into snag
                    Sawyer.w(TAG, "Failed to get StartupIQ within 10s. Retrying...");
                    // A timeout while still connected submits a fresh job with a new request, each
                    // waiting the full 10 s, with no limit on attempts; when disconnected nothing
                    // more happens.
                    getStartupIQ();
                }
            }
        });
    }

    public void cancelSyncIfRunning() {
        // Passes the request straight to the current cache sync service.
        cacheSyncService.cancelSyncIfRunning();
    }

    /**
     * Checks if currently connecting or not connected.
     */
    private boolean isConnectingOrNotConnected() {
        // True when there is no live connection, or when a connect is in progress even if an older
        // connection object still reports connected.
        return !isConnected() || isConnecting();
    }

    public void getEmoticonIQ() {
        // Same guard as getStartupIQ; the startup handler calls this as the first initialization
        // step.
        if (isConnectingOrNotConnected()) return;

        threadHelper.submitWork(new Runnable() {
            @Override
            public void run() {
                emoticonsLoadStartTime = System.nanoTime();

                final EmoticonIQ emoticonIq = new EmoticonIQ();
                final String iqID = emoticonIq.getPacketID();
                // Matches a reply either by class or by the request's packet ID, so a same-ID
                // reply of another class also ends the wait.
                final PacketCollector emoticonCollector = connection.createPacketCollector(
                        new OrFilter(new PacketTypeFilter(EmoticonIQ.class), new PacketIDFilter(iqID)));

                // The send, the blocking wait and any retry all run inside the callback that
                // receives the stored version.
                emoticonRepository.getVersion()
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String ver) {
                                // The stored version goes out with the request. If reading it
                                // fails, nothing is sent, the collector is cancelled and no retry
                                // happens.
                                emoticonIq.ver = ver;
                                connection.sendPacket(emoticonIq);

                                // Waits up to 10000 ms; null means a timeout.
                                Packet emoticonPacket = emoticonCollector.nextResult(XMPP_MESSAGE_TIMEOUT * 2);
                                emoticonCollector.cancel();

                                if (emoticonPacket != null) {
                                    if (isConnectingOrNotConnected()) {
                                        Sawyer.d(TAG, "We got disconnected while we were reading packets in Emoticons!");
                                        return;
                                    }
                                    // Replies that arrive during a reconnect are dropped above, so
                                    // only a live connection reaches this handler.
                                    handleEmoticonIQ((IQ) emoticonPacket);
                                } else if (isConnected()) {
                                    // didn't disconnect, ran into snag
                                    Sawyer.w(TAG, "Failed to get EmoticonIQ within 10s. Retrying...");
                                    // Retries by submitting a new job while still connected, with
                                    // no limit on attempts, as in getStartupIQ.
                                    getEmoticonIQ();
                                }
                            }
                        },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // The collector is cancelled on this path as well, so it does
                                    // not keep collecting packets.
                                    emoticonCollector.cancel();
                                    new LogErrorAction(TAG, "Error getting emoticon repo version. Probably logging out").call(throwable);
                                }
                            });
            }
        });
    }

    /**
    * Loads all rooms on the xmpp server via service discovery and stores them in the room repository.
    */
    public void loadRooms() {
        // Checks only for a live connection, not the connecting flag.
        if (!isConnected()) {
            return;
        }

        threadHelper.submitWork(new Runnable() {
            public void run() {
                try {
                    roomListLoadStartTime = System.nanoTime();
                    // Discovery runs on the underlying active connection.
                    ServiceDiscoveryManager discoManager = ServiceDiscoveryManager.getInstanceFor(connection.getActiveConnection());
                    // The loading event is posted on every attempt, retries included.
                    new RoomsLoadingEvent().post();

                    DiscoverItems discoverItems;
                    try {
                        // Asks for the items of the room host stored in preferences; this call
                        // blocks the worker.
                        discoverItems = discoManager.discoverItems(prefs.mucHost().get());
                    }
                    catch (XMPPException e) {
                        // Retry right away unless the server returned an error, in which case the delayed retry below handles it
                        if (e.getXMPPError() != null) {
                            throw e;
                        }
                        // Clears the start time and submits a new job at once; that job sets the
                        // time again.
                        roomListLoadStartTime = 0;
                        Sawyer.w(TAG, e, "Could not load rooms... retrying");
                        loadRooms();
                        return;
                    }

                    // Results that arrive during a reconnect are discarded without storing them.
                    if (isConnectingOrNotConnected()) {
                        Sawyer.d(TAG, "We got disconnected while we were reading packets in Rooms!");
                        return;
                    }

                    long delta = System.nanoTime() - roomListLoadStartTime;
                    // The count comes from walking the item iterator and is sent with the
                    // room-load time.
                    int roomsCount = CollectionsUtils.getCountFromIterator(discoverItems.getItems());
                    new RenriVikAnalyticsPerformanceEvent(RenriVikAnalyticsEventType.PERF_INITIAL_ROOMS_LOAD,
                                                                   delta,
                                                                   roomsCount).post();

                    // The worker waits until the repository has applied the discovery result.
                    roomRepository.updateFromDisco(discoverItems)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .toBlocking()
                            .last();
                } catch (Exception ex) {
                    // Any other failure, a rethrown server error included, schedules loadRooms on
                    // the handler after 3000 ms; each failure schedules another attempt.
                    roomListLoadStartTime = 0;
                    Sawyer.e(TAG, ex, "Exception trying to load room data");
                    // didn't disconnect, ran into snag
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRooms();
                        }
                    }, 3000); // retry in three seconds
                }
            }
        });
    }

    /**
     * Chooses the full sync queue or the reconnection queue by the age of the last successful
     * sync. It wires room and user callbacks whose failures fall back to loadRooms and loadUsers,
     * and then starts the sync.
     */
    private void diffTheWorld() {
        //initialize our roster version assumption to false

        setStoreRosterVersion(false);

        // synchronizing our db with the server
        // a full sync runs when the last successful sync is older than the threshold (in hours),
        // or when there has never been one (lastSuccessfulSync is zero)
        if (isLastSyncMoreThanXHoursAgo(LAST_SUCCESSFUL_SYNC_THRESHOLD)) {
            // The first callback handles rooms and the second handles users, in both branches.
            cacheSyncService.setUpQueue( new CacheSyncService.CacheSyncServiceCallback() {
                @Override
                public void onSuccess() {
                    handleRoomSyncSuccess("CacheSyncService was successful for Room Sync");
                }

                @Override
                public void onError() {
                    handleRoomSyncFailure("CacheSyncService was unsuccessful, falling back to download the world for Room Sync");
                }
            }, new CacheSyncService.CacheSyncServiceCallback() {
                @Override
                public void onSuccess() {
                    handleUserSyncSuccess("CacheSyncService was successful for User Sync");
                }

                @Override
                public void onError() {
                    handleUserSyncFailure("CacheSyncService was unsuccessful, falling back to download the world for User Sync");
                }
            });
        } else {
            // Used when the last successful sync is within the threshold.
            cacheSyncService.setUpQueueForReconnection(new CacheSyncService.CacheSyncServiceCallback() {
                @Override
                public void onSuccess() {
                    handleRoomSyncSuccess("CacheSyncService reconnection was successful for Room Sync");
                }

                @Override
                public void onError() {
                    handleRoomSyncFailure("CacheSyncService reconnection was unsuccessful, falling back to download the world for Room Sync");
                }
            }, new CacheSyncService.CacheSyncServiceCallback() {
                @Override
                public void onSuccess() {
                    handleUserSyncSuccess("CacheSyncService reconnection was successful for User Sync");
                }

                @Override
                public void onError() {
                    handleUserSyncFailure("CacheSyncService reconnection was unsuccessful, falling back to download the world for User Sync");
                }

            });
        }

        // Starts only after one of the two queues has been set up.
        cacheSyncService.start();
    }

    private void handleUserSyncFailure(String errorMessage) {
        // Even after a failure the roster version is marked for storing, before the full roster
        // reload.
        Sawyer.d(TAG, errorMessage);
        setStoreRosterVersion(true);
        loadUsers();
    }

    private void handleRoomSyncFailure(String errorMessage) {
        // Falls back to a full room discovery, which has its own retries.
        Sawyer.d(TAG, errorMessage);
        loadRooms();
    }

    private void handleUserSyncSuccess(String successMessage) {
        // Records the sync time and posts an UPDATES roster event with an empty list, so listeners
        // refresh without a change list.
        Sawyer.d(TAG, successMessage);
        setStoreRosterVersion(true);
        prefs.lastSuccessfulSync().set(System.currentTimeMillis());
        new RosterUpdatedEvent(RosterUpdatedEvent.RosterUpdateType.UPDATES, new ArrayList<>()).post();

    }

    private void handleRoomSyncSuccess(String successMessage) {
        // Marks the room list loaded in the app before the sync time is saved and the fully-loaded
        // event is posted.
        Sawyer.d(TAG, successMessage);
        app.setRoomListAsLoaded();
        prefs.lastSuccessfulSync().set(System.currentTimeMillis());
        new RoomsFullyLoadedEvent().post();
    }

    /**
     * Example with a 1-hour threshold: lastSync 1,000,000 ms and now 4,700,000 ms gives 4,700,000
     * > 1,000,000 + 3,600,000, so true; now 4,500,000 gives false.
     */
    private boolean isLastSyncMoreThanXHoursAgo(int numberOfHours) {
        long lastSync = prefs.lastSuccessfulSync().get();
        if (lastSync != 0) {
            long now = System.currentTimeMillis();
            if (now > lastSync + (numberOfHours * 3600000L)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public void loadUsers() {
        // Checks only for a non-null connection, not isConnected, before asking it to reload the
        // roster.
        if (connection != null) {
            connection.reloadRoster();
        }
    }

    public void handleIQ(IQ iq) {
        // Token replies update the stored token using the time recorded by requestAPIAuthToken;
        // room pushes go to the room repository, and other IQ types are ignored.
        if (iq instanceof AuthTokenIQ) {
            AuthToken xmppAuthToken = ((AuthTokenIQ) iq).getAuthToken();
            authManager.updateXmppAuthToken(xmppAuthToken, authTokenRequestTime)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Void>() {
                        @Override public void call(Void aVoid) {
                            Sawyer.d(TAG, "Successfully updated xmpp auth");
                        }
                    }, new LogErrorAction(TAG, "Failed to update Xmpp Auth!"));

        } else if ((iq instanceof RoomPushIQ) && roomRepository != null) {
            roomRepository.handleRoomPush((RoomPushIQ) iq);
        }
    }

    public void requestAPIAuthToken() {
        // Sends nothing when disconnected or when a token request already went out on this
        // connection.
        if (!isConnected()) return;
        if (isAuthTokenRequested) return;

        // The flag is set before sending and is cleared when a new connection is established.
        // Until then, this method and resetAuthToken send nothing more.
        isAuthTokenRequested = true;
        AuthTokenIQ iq = new AuthTokenIQ();
        iq.setTo(prefs.mucHost().get());
        iq.setType(IQ.Type.GET);
        // Recorded before sending; handleIQ later passes it with the reply.
        authTokenRequestTime = System.nanoTime();
        sendPacket(iq);
    }

    /**
     * Blocking exchange that returns the server's user hash token, or null on disconnect, on an
     * unexpected reply or on an exception.
     */
    public String requestUserHash() {
        if (!isConnected()) {
            return null;
        }

        // Throws IllegalStateException on the Android main thread, because the wait below blocks
        // for up to 5 s.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Request user hash is running on Main Thread");
        }

        UserHashIQ iq = new UserHashIQ();
        iq.setType(IQ.Type.GET);
        iq.setUseFullList(false);
        final String iqID = iq.getPacketID();

        try {
            // Registered before the send and matched by class or by the request's packet ID.
            PacketCollector pCollector = connection.createPacketCollector(
                new OrFilter(new PacketTypeFilter(UserHashIQ.class), new PacketIDFilter(iqID)));

            connection.sendPacket(iq);
            // Waits up to 5000 ms.
            Packet response = pCollector.nextResult(XMPP_MESSAGE_TIMEOUT);
            pCollector.cancel();

            if (response != null) {
                if (isConnectingOrNotConnected()) {
                    Sawyer.d(TAG, "We got disconnected while we were reading packets in UserHashIQ!");
                    return null;
                }
                // A same-ID reply of another class skips this branch and returns null.
                if (response instanceof UserHashIQ) {
                    return ((UserHashIQ) response).userHashToken;
                }
            } else if (isConnected()) {
                // didn't disconnect, ran into snag
                Sawyer.w(TAG, "Failed to get UserHashIQ within 5s. Retrying...");
                // Recurses on the same thread while connected, waiting 5 s per attempt with no
                // limit on attempts.
                return requestUserHash();
            }
            return null;

        } catch (Exception ex) {
            // Logs any exception at the highest level and returns null.
            Sawyer.wtf(TAG, ex, "Exception trying to get UserHashIQ");
        }
        return null;
    }

    /**
     * Same exchange as requestUserHash but with RoomHashIQ; it returns roomHashToken, or null in
     * the same cases.
     */
    public String requestRoomHash() {
        if (!isConnected()) {
            return null;
        }

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Request room hash is running on Main Thread");
        }

        RoomHashIQ iq = new RoomHashIQ();
        iq.setType(IQ.Type.GET);
        iq.setUseFullList(false);
        final String iqID = iq.getPacketID();
        try {
            PacketCollector pCollector = connection.createPacketCollector(
                new OrFilter(new PacketTypeFilter(RoomHashIQ.class), new PacketIDFilter(iqID)));

            connection.sendPacket(iq);
            Packet response = pCollector.nextResult(XMPP_MESSAGE_TIMEOUT);
            pCollector.cancel();

            if (response != null) {
                if (isConnectingOrNotConnected()) {
                    Sawyer.d(TAG, "We got disconnected while we were reading packets in RoomHashIQ!");
                    return null;
                }
                if (response instanceof RoomHashIQ) {
                    return ((RoomHashIQ) response).roomHashToken;
                }
            } else if (isConnected()) {
                // didn't disconnect, ran into snag
                Sawyer.w(TAG, "Failed to get RoomHashIQ within 5s. Retrying...");
                return requestRoomHash();
            }
            return null;

        } catch (Exception ex) {
            Sawyer.wtf(TAG, ex, "Exception trying to get RoomHashIQ");
        }
        return null;
    }


    /**
     * Like requestAPIAuthToken and behind the same gate, but it does not update
     * authTokenRequestTime, so a reply is paired with an earlier request time.
     */
    public void resetAuthToken() {
        if (!isConnected()) return;
        if (isAuthTokenRequested) return;

        isAuthTokenRequested = true;
        AuthTokenIQ iq = new AuthTokenIQ();
        iq.setTo(prefs.mucHost().get());
        iq.setType(IQ.Type.GET);
        sendPacket(iq);
    }

    public void verifyAuthTokenFreshness(AuthToken token) {
        // Sends a token request when the token is missing or close to expiry; it ignores the
        // isAuthTokenRequested gate and leaves it unchanged.
        if (token == null || token.isCloseToExpiration()) {
            AuthTokenIQ iq = new AuthTokenIQ();
            iq.setTo(prefs.mucHost().get());
            iq.setType(IQ.Type.GET);
            sendPacket(iq);
        }
    }

    public void sendPacket(Packet packet) {
        // When disconnected the packet is not queued; only its XML is logged.
        if (isConnected()) {
            connection.sendPacket(packet);
        } else {
            Sawyer.w(TAG, "Tried to send packet while disconnected: %s", packet.toXML());
        }
    }

    public void sendAwayStatus() {
        // Sent only once the app reports itself fully connected.
        if (app.isFullyConnected) {
            sendPacket(Presence.createAwayPresence());
        }
    }

    public void sendAvailableStatus() {
        if (app.isFullyConnected) {
            sendPacket(Presence.createAvailablePresence());
        }
    }

    public boolean isConnected() {
        // False while the field is null, which happens between a connecting or lost event and the
        // next established connection.
        return this.connection != null && this.connection.isConnected();
    }

    public boolean isConnecting() {
        return this.isConnecting;
    }

    public boolean isAuthenticated() {
        // Requires a live connection before asking whether it is authenticated.
        return this.isConnected() && this.connection.isAuthenticated();
    }

    public RenriVikConnection getConnection() {
        return connection;
    }

    /**
     * Gateways receive the connection first, then the field is set, then the connection's ping
     * timeout is saved as the timeout duration preference.
     */
    public void setConnection(RenriVikConnection connection) {
        Sawyer.d(TAG, "Setting connection %s", connection);
        registerGateways(connection);
        this.connection = connection;
        prefs.connectionTimeoutDurationMilliseconds().set(connection.getPingTimeout());
    }

    public void sendDeviceInfo() {
        if (isConnected()) {
            String regId = prefs.gcmRegistrationId().get();
            // Registers only when the stored registration id is non-empty.
            if (regId.length() > 0) {
                DeviceIQ iq = new DeviceIQ(deviceId, regId);
                iq.setType(IQ.Type.SET);
                connection.sendPacket(iq);
            }
        }
    }

    /**
     * DELETE-type DeviceIQ for the given device together with the currently stored registration
     * id; nothing is sent when disconnected.
     */
    private void sendRemoveDeviceIQ(String deviceId) {
        if (isConnected()) {
            DeviceIQ iq = new DeviceIQ(deviceId, prefs.gcmRegistrationId().get());
            iq.setType(IQ.Type.DELETE);
            connection.sendPacket(iq);
        }
    }

    public void sendRemoveDeviceIQ() {
        // Removes the device set through setDeviceId.
        sendRemoveDeviceIQ(deviceId);
    }

    /**
     * Requests the profile for the given JID and fills the builder with the result.
     */
    private boolean updateUserProfileSync(String jid, User.Builder ub) {
        return updateUserProfileSync(jid, ub, 0);
    }

    /**
     * The retries argument counts repeats. With maxRetries 1: a timeout at 0 calls again with 1; a
     * second timeout fails the check 1 < 1, so it logs and returns false after two sends in all.
     */
    private boolean updateUserProfileSync(String jid, User.Builder ub, int retries) {
        if (!isConnected()) {
            Sawyer.w(TAG, "App isn't connected. Ignoring profile request for %s", jid);
            return false;
        }
        
        ProfileIQ profileIq = new ProfileIQ();
        final String to = jid;
        profileIq.setTo(to);
        String iqID = profileIq.getPacketID();

        // Count retries so we don't get caught in a loop if our connection is not allowing IQs through
        int maxRetries = 1;

        // Matches by packet ID only, so any reply with that ID, an error included, ends the wait.
        PacketCollector profileCollector = 
            connection.createPacketCollector(new PacketIDFilter(iqID));
    
        connection.sendPacket(profileIq);
        // Waits up to 10000 ms per attempt.
        Packet profilePacket = profileCollector.nextResult(XMPP_MESSAGE_TIMEOUT * 2);
        profileCollector.cancel();

        if (profilePacket == null) {
            // We tried, but our connection didn't come through in time or it's dead
            Sawyer.w(TAG, "Profile request for %s timed out. Retrying...", to);

            if (retries < maxRetries) {
                retries++;
                return updateUserProfileSync(jid, ub, retries);
            } else {
                // XXX: Should we disconnect here?
                Sawyer.e(TAG, "Profile request for %s failed after %s attempts. Giving up.", to, retries);
                return false;
            }
        } else {
            // A same-ID reply that is not a ProfileIQ returns false without a retry.
            if (!(profilePacket instanceof ProfileIQ)) {
                Sawyer.w(TAG, "Profile request for %s returned an unexpected reply", to);
                return false;
            }
            // Got a profile IQ back - check it out!
            ProfileIQ profileResponse = (ProfileIQ) profilePacket;
            // Copies only email, title, large photo URL and timezone onto the builder; the update
            // event carries a copy built from it.
            ub.email(profileResponse.getEmail());
            ub.title(profileResponse.getTitle());
            ub.photoUrl(profileResponse.getPhotoLarge());
            ub.timezone(profileResponse.getTimezone());
            new UserProfileUpdatedEvent(ub.build()).post();
            return true;
        }
    }

    public Observable<User> getUserProfile(String jid) {
        // The profile fetch blocks inside flatMap, up to about 20 s over two attempts. If it
        // succeeds the user is saved, and the updated user is emitted only when add returns true;
        // otherwise the stored user is emitted unchanged.
        return userRepository
            .getUserInfo(jid)
            .flatMap(new Func1<User, Observable<User>>() {
                @Override
                public Observable<User> call(final User user) {
                    final User.Builder ub = User.newBuilder(user);
                    if (updateUserProfileSync(user.jid, ub)) {
                        return userRepository.add(ub.build())
                            .map(new Func1<Boolean, User>() {
                                @Override
                                public User call(Boolean save) {
                                    return save ? ub.build() : user;
                                }
                            });
                    }
                    return Observable.just(user);
                }
            });
    }

    public PacketCollector createPacketCollector(PacketFilter packetFilter) {
        // Unlike addPacketListener there is no isConnected check, so a connection must already be
        // set.
        return connection.createPacketCollector(packetFilter);
    }

    public void addPacketListener(PacketListener packetListener, PacketFilter packetFilter) {
        // When disconnected the listener is not added and the caller is not told.
        if (isConnected()) {
            connection.addPacketListener(packetListener, packetFilter);
        }
    }

    public void removePacketListener(PacketListener packetListener) {
        if (isConnected()) {
            connection.removePacketListener(packetListener);
        }
    }

    public void pushPresence(Presence presence) {
        // Delegates with no connection check, as does popPresence.
        connection.pushPresence(presence);
    }

    public void popPresence() {
        connection.popPresence();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /*
       EventBus listeners
     */

    public void onEventBackgroundThread(DisconnectedEvent event) {
        // Clears only the connecting flag; the connection reference stays as it was.
        this.isConnecting = false;
    }

    public void onEventBackgroundThread(XMPPConnectingEvent event) {
        // Dropping the reference makes isConnected false until the next established connection.
        this.isConnecting = true;
        this.connection = null;
    }

    public void onEventBackgroundThread(XMPPConnectionLostEvent event) {
        // Lost and failed connections both clear the flag and the reference.
        this.isConnecting = false;
        this.connection = null;
    }

    public void onEventBackgroundThread(XMPPConnectionFailedEvent event) {
        this.isConnecting = false;
        this.connection = null;
    }

    public void onEventBackgroundThread(XMPPConnectionEstablishedEvent event) {
        // Clearing the token gate lets the startup flow or a reset send one new token request on
        // this connection.
        this.isConnecting = false;
        this.isAuthTokenRequested = false;
        connectionTime = System.nanoTime();

        setConnection(event.getConnection());

        // A removal deferred by unregisterDeviceId goes out before this device is registered.
        if (StringUtils.isNotEmpty(deviceIdToUnregister)) {
            sendRemoveDeviceIQ(deviceIdToUnregister);
        }
        sendDeviceInfo();

        final String currentJid = connection.getUser();
        if (!currentJid.equals(lastLoggedInJid)) {
            lastLoggedInJid = currentJid;
        }

        // Order: start the cache sync, request the startup IQ (which then chains emoticons and
        // roster), then check for a flag over HTTP.
        diffTheWorld();
        getStartupIQ();
        checkForFlag();
    }

    private void checkForFlag() {
        // A flag reply is posted as a sticky event; an error is only logged at debug level.
        httpApi.checkForFlag(new Action1<FlagResponse>() {
            @Override
            public void call(FlagResponse response) {
                Sawyer.d(TAG, "Successfully Received Flag:");
                handleFlagResponse(response);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Sawyer.d(TAG, throwable, "No Flag to Show");
            }
        });
    }

    private void handleFlagResponse(FlagResponse response) {
        new FlagStickyEvent(response).post();
    }


    public void unregisterDeviceId(String deviceId) {
        // Sends at once when connected; otherwise stores the id for the next established
        // connection.
        if (isConnected()) {
            sendRemoveDeviceIQ(deviceId);
        } else {
            this.deviceIdToUnregister = deviceId;
        }
    }

    /**
     * Blocking history fetch. It throws IllegalStateException when disconnected and a
     * RuntimeException wrapping TimeoutException when the reply times out while still connected.
     */
    public List<RenriVikMessage> getHistory(HistoryRequest historyRequest) {
        if (!isConnected()) {
            String error = app.getString(R.string.history_error_no_connection);
            throw new IllegalStateException(error);
        }

        List<RenriVikMessage> messages = new ArrayList<>();

        // wait for the reply
        PacketCollector responseCollector = connection.createPacketCollector(new PacketIDFilter(historyRequest.getPacketID()));
        // Registered before the send so that history messages matching the room and the
        // before-time are queued as they arrive.
        PacketCollector historyCollector = connection.createPacketCollector(new HistoryFilter(historyRequest.getBeforeTime(), historyRequest.getTo()));
        connection.sendPacket(historyRequest);

        // Waits up to 10000 ms for the reply that carries the request's packet ID.
        Packet response = responseCollector.nextResult(XMPP_MESSAGE_TIMEOUT * 2);
        responseCollector.cancel();

        if (response != null) {
            MessageDataMapper messageDataMapper = new MessageDataMapper(userRepository);
            // Drains with pollResult, which does not wait, so only messages queued by the time the
            // reply came are included.
            Packet historyPacket = historyCollector.pollResult();

            while (historyPacket != null) {
                messages.add(messageDataMapper.from((Message) historyPacket).build());
                historyPacket = historyCollector.pollResult();
            }
            historyCollector.cancel();
        } else if (isConnected()) {
            // didn't disconnect; ran into snag
            historyCollector.cancel();
            // Uses the localized failure text both for the log and for the exception.
            String error = app.getString(R.string.history_failed_to_load);
            Sawyer.d(TAG, error);
            throw new RuntimeException(new TimeoutException(error));
        }

        // Runs on every path that gets here; if the connection dropped during the wait, an empty
        // list is returned.
        historyCollector.cancel();
        // Callers get a read-only view of the list.
        return Collections.unmodifiableList(messages);
    }

    public void refreshSession() {
        // Deferred so the current session is read at subscription time on the io scheduler, not
        // when this method is called.
        Observable.defer(new Func0<Observable<RenriVikUser>>() {
            @Override
            public Observable<RenriVikUser> call() {
                final RenriVikUser sessionUser = app.getCurrentSession().user;
                return Observable.just(sessionUser);
            }
        })
        .flatMap(new Func1<RenriVikUser, Observable<User>>() {
            @Override
            public Observable<User> call(RenriVikUser renriVikUser) {
                return getUserProfile(renriVikUser.bareJid);
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<User>() {
            @Override public void call(User user) {
                // Blocks the io thread until the session user is updated; errors from any step are
                // only logged.
                sessionManager.updateSessionUser(user).toBlocking().last();
            }
        }, new LogErrorAction(TAG, "Failed to refresh user session."));
    }

    public boolean inviteUsersToRoom(String roomJid, String message, String... userJids) {
        if (!isConnected()) {
            Sawyer.e(TAG, "Tried to send invites when not connected");
            return false;
        }

        // One message to the room's bare JID carries every invite.
        Message aMessage = new Message(JIDUtils.bare(roomJid));
        MultiInviteExtension multiInviteExtension = new MultiInviteExtension();
        for (String inviteJid : userJids) {
            MUCUser.Invite invite = new MUCUser.Invite();
            invite.setTo(JIDUtils.bare(inviteJid));
            // The reason text is XML-escaped before it is placed in each invite.
            invite.setReason(org.jivesoftware.smack.util.StringUtils.escapeForXML(message));
            multiInviteExtension.addInvite(invite);
        }
        // An empty userJids array still sends a message with an empty extension and returns true.
        aMessage.addExtension(multiInviteExtension);
        sendPacket(aMessage);
        return true;
    }

    public void archiveRoom(String roomJid) {
        // Archive request of type SET; with no connection sendPacket only logs it.
        RoomArchiveIQ iq = new RoomArchiveIQ(true);
        iq.setTo(roomJid);
        iq.setType(IQ.Type.SET);
        sendPacket(iq);
    }

    public void joinRoom(String jid) {
        // Does nothing without a current session and session user.
        RenriVikSession session = app.getCurrentSession();
        if (session != null && session.user != null) {
            Presence presence = new Presence(Presence.Type.available);
            // The occupant address is the room JID plus "/" and the session user's name.
            presence.setTo(jid + "/" + session.user.name);
            MUCInitialPresence mucip = new MUCInitialPresence();
            MUCInitialPresence.History history = new MUCInitialPresence.History();
            Presence.Limit lim = new Presence.Limit();

            // Zero history stanzas asks the room not to replay past messages; the member presence
            // limit is also set to zero.
            history.setMaxStanzas(0);
            lim.setMaxMemberPresences(0);
            mucip.setHistory(history);
            presence.setLimit(lim);
            presence.addExtension(mucip);

            sendPacket(presence);
        }
    }

    public void leaveRoom(String jid) {
        // Does nothing without a current session and session user.
        RenriVikSession session = app.getCurrentSession();
        if (session != null && session.user != null) {
            Presence presence = new Presence(Presence.Type.available);
            presence.setTo(jid + "/" + session.user.name);
            // Built as available, then switched to unavailable, which is what is sent to the same
            // occupant address used by joinRoom.
            presence.setType(Presence.Type.unavailable);

            sendPacket(presence);
        }
    }

    public void changeTopic(String to, String topic) {
        // A groupchat message that carries only a subject, sent to the given address.
        Message m = new Message();
        m.setTo(to);
        m.setType(Message.Type.groupchat);
        m.setSubject(topic);
        sendPacket(m);
    }

    public void setStoreRosterVersion(boolean isAFullRoster) {
        // Written by diffTheWorld and its user sync handlers.
        storeRosterVersion = isAFullRoster;
    }

    public boolean getStoreRosterVersion() {
        return storeRosterVersion;
    }

    public void setCacheSyncService(CacheSyncService cacheSyncService) {
        // Replaces the service built in the constructor; cancel calls and later syncs go to the
        // new one.
        this.cacheSyncService = cacheSyncService;
    }
}
