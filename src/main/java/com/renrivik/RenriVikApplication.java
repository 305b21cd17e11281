/*
 * Application object that builds the Dagger graph, injects the app's services into its fields, and
 * runs the one-time startup work: preference migration, registering Smack stanza parsers, and
 * restoring a cached session. Connection progress reaches it as event-bus events. Room list,
 * preferences and roster each set a readiness flag, and once all three are set and auto-login is
 * on, checkFullyConnected posts FullyConnectedEvent, runs queued work and replays the auto-join
 * list. Open chats live in activeChats, keyed by bare JID, and joining or closing one also updates
 * the auto-join list, which is uploaded to the server as JSON.
 */
package com.renrivik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.RenriVikAnalyticsEventType;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.event.RenriVikAnalyticsEvent;
import com.renrivik.api.DeferredEventQueue;
import com.renrivik.api.HttpApi;
import com.renrivik.application.BootStrapUtilities;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.data.FileCopyTask;
import com.renrivik.events.AutoJoinFinishedEvent;
import com.renrivik.events.AutoJoinListPopulatedEvent;
import com.renrivik.events.ChatOpenedEvent;
import com.renrivik.events.ChatsChangedEvent;
import com.renrivik.events.ConnectStartedEvent;
import com.renrivik.events.CurrentJidChangedEvent;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.InitialRosterLoadedEvent;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.events.RoomsUpdatedEvent;
import com.renrivik.events.RosterUpdatedEvent;
import com.renrivik.events.StartupIQReceivedEvent;
import com.renrivik.events.StickyEvent;
import com.renrivik.events.UserKickedEvent;
import com.renrivik.events.VersionChangedEvent;
import com.renrivik.events.XMPPConnectingEvent;
import com.renrivik.events.XMPPConnectionEstablishedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.extensions.AuthTokenIQ;
import com.renrivik.extensions.AuthenticatedFileExtension;
import com.renrivik.extensions.AuthenticatedFilesIQ;
import com.renrivik.extensions.DetailedDelayInformation;
import com.renrivik.extensions.EmoticonIQ;
import com.renrivik.extensions.FileExtension;
import com.renrivik.extensions.RenriVikExtension;
import com.renrivik.extensions.RenriVikPresenceExtension;
import com.renrivik.extensions.LinksIQ;
import com.renrivik.extensions.PresenceLastActivity;
import com.renrivik.extensions.ProfileIQ;
import com.renrivik.extensions.ReplacementExtension;
import com.renrivik.extensions.RoomHashIQ;
import com.renrivik.extensions.RoomItemsProvider;
import com.renrivik.extensions.RoomPushIQ;
import com.renrivik.extensions.StartupIQ;
import com.renrivik.extensions.UserHashIQ;
import com.renrivik.extensions.XHTMLExtension;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.hipstor.model.AutoJoinPref;
import com.renrivik.hipstor.model.GroupData;
import com.renrivik.model.ChatHost;
import com.renrivik.model.RenriVikSession;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.services.PresenceFilterManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.android.ConnectionService;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.GlideUtils;
import com.renrivik.util.JIDUtils;
import com.renrivik.util.JsonHelpers;
import com.renrivik.util.LogErrorAction;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;
import com.newrelic.agent.android.NewRelic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("DefaultLocale")
public class RenriVikApplication extends MultiDexApplication {
  private static final String TAG = RenriVikApplication.class.getSimpleName();
  /**
   * These fields are filled by getComponent().inject(this) in initDependencies, so none of them
   * can be used before onCreate has called it.
   */
  @Inject Sawyer.Tree tree;
  @Inject public HttpApi httpApi;
  @Inject Hipstor cache;
  @Inject SimpleCrypto crypto;
  @Inject public RenriVikXmppService api;
  @Inject public RoomRepository roomRepository;
  @Inject public UserRepository userRepository;
  @Inject public RenriVikPrefs prefs;
  @Inject FeatureManager features;
  @Inject public PresenceTracker presenceTracker;
  @Inject public PresenceFilterManager presenceFilterManager;
  @Inject public RenriVikNotificationManager notificationManager;
  @Inject public UnreadTracker unreadTracker;
  @Inject public DeviceRegistrar deviceRegistrar;
  @Inject SessionManager sessionManager;
  @Inject ConnectivityManager connectivityManager;
  @Inject ThreadHelper threadHelper;
  @Inject ReadStateManager readStateManager;
  @Inject AccountFeatureManager accountFeatureManager;
  @Inject AuthenticationManager authManager;
  @Inject AudioManager audioManager;
  @Inject PerfAnalyticsMonitor perfMonitor;
  @Inject AppStateManager appState;
  @Inject public RenriVikAnalytics analytics;
  @Inject public RepositoryManager repoManager;
  @Inject public AutoJoinRepository autoJoinList;

  /**
   * Created in afterInject, so addPacketListener and removePacketListener can only be used after
   * that.
   */
  private PacketListenerManager packetListenerManager;
  private String pendingChatJid;
  private DeferredEventQueue deferredEventQueue;

  /**
   * Keyed by bare JID, because joinChat strips the resource before putting. LinkedHashMap keeps
   * join order, so getFirstActiveChat yields the earliest chat still open. The synchronized
   * wrapper covers single calls, but iterating still needs a lock on the map itself, as clearData
   * and getActiveChatsCopy take.
   */
  private Map<String, ChatListener> activeChats =
      Collections.synchronizedMap(new LinkedHashMap<String, ChatListener>());

  public boolean wasLoggedOutForUpgrade;

  /**
   * Set only by a DisconnectedEvent that will not reconnect and that carries a message. Cleared by
   * clearConnectionError.
   */
  public DisconnectedEvent disconnectionError = null;

  public String currentJid = null;

  /**
   * Taken from the display metrics in afterInject.
   */
  public int dpi;

  /**
   * Set by connect() and by a reconnecting ConnectStartedEvent, and reset at the end of
   * autoJoinChats. checkFullyConnected replays the auto-join list only while it is true.
   */
  private boolean doAutoJoin = false;
  /**
   * One of the three flags, with isRoomListLoaded and isRosterLoaded, that checkFullyConnected
   * needs before it can declare the connection full. setNotFullyConnected resets all three
   * together.
   */
  private boolean arePreferencesLoaded = false;
  private boolean isRoomListLoaded = false;

  /**
   * While false, addToAutoJoin ignores joins and savePersistentPrefs uploads nothing. This means
   * the joins replayed by autoJoinChats are neither added again nor saved.
   */
  public boolean isAutoJoinFinished = false;
  public boolean isStartupFetched = false;
  public boolean isFullyConnected = false;
  private boolean isRosterLoaded = false;
  /**
   * Runnables held by postWhenFullyConnected until FullyConnectedEvent arrives. Both the add and
   * the drain lock on the collection, so a runnable cannot slip in between running the queue and
   * clearing it.
   */
  private Collection<Runnable> eventsPendingFullConnection =
      Collections.synchronizedCollection(new ArrayList<Runnable>());

  private RenriVikComponent renriVikComponent;

  /**
   * Credentials cached in memory. setCredentials fills them, the getters fill them lazily from
   * prefs, and clearData nulls them.
   */
  private String email;
  private String pw;

  /**
   * Factory that joinChat uses for new listeners. setChatListenerSeam can swap it.
   */
  private ChatListenerSeam chatListenerSeam;

  /**
   * Set by restoreCachedSession only when auto-login is on and a session could be read.
   */
  private boolean isCacheRestored = false;

  private long connectionStartTime;

  public RenriVikApplication() {
    super();
  }

  @Override @SuppressLint("NewApi")
  public void onCreate() {
    super.onCreate();
    // The component must exist before initDependencies injects from it, and afterInject uses the
    // injected fields, so these steps keep this order.
    setupGraph();
    initDependencies();

    CookieSyncManager.createInstance(this);
    // Delete old cached files
    FileCopyTask.wipeStaleTempUploads(this);
    this.deferredEventQueue = new DeferredEventQueue();

    // The monitor is told that injection finished only when injection supplied one.
    if (this.perfMonitor != null) {
      this.perfMonitor.applicationInjectionComplete();
    }

    afterInject();
  }

  protected void initDependencies() {
    BootStrapUtilities.setUpApplication(this);
    getComponent().inject(this);
    // tree is an injected field, so planting it has to follow the inject call.
    Sawyer.plant(tree);
  }

  public boolean isCacheRestored() {
    return isCacheRestored;
  }

  /**
   * Closes the room locally as a user action with notify on, so the room is left on the server
   * too. The leave message is the archived text formatted with the room's name. Then the XMPP
   * service is asked to archive it.
   */
  public void archiveRoom(ChatHost room) {
    closeChatTouched(room.jid, getString(R.string.you_archived, room.name));
    api.archiveRoom(room.jid);
  }

  @Override public void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs before onCreate, so classes in the secondary dex files can be loaded by everything that
    // follows.
    MultiDex.install(this);
  }

  public void afterInject() {
    perfMonitor.applicationLaunch();
    analytics.start();
    new RenriVikAnalyticsEvent(RenriVikAnalyticsEventType.APP_LAUNCHED).post();
    NewRelic.startInteraction("Cold Launch (Fully Connected)");

    // Register lifecycle callbacks
    registerActivityLifecycleCallbacks(appState);

    // On cold launch, clean up any memory-retained state
    cache.cleanupState(Schedulers.io());

    setChatListenerSeam(new ChatListenerSeam());

    // One-time migration. The seven settings are copied from the default SharedPreferences only
    // when that store holds an "email" entry. Each defaults to true except savePassword. The
    // migrated flag is set either way, so the copy is never attempted again.
    if (!prefs.preferencesMigrated().get()) {
      SharedPreferences legacyPrefs = PreferenceManager.getDefaultSharedPreferences(this);
      if (legacyPrefs.contains("email")) {
        prefs.playSounds().set(legacyPrefs.getBoolean("pref_play_sounds", true));
        prefs.pushOtoMessages().set(legacyPrefs.getBoolean("pref_push_oto_messages", true));
        prefs.pushRoomInvites().set(legacyPrefs.getBoolean("pref_push_room_invites", true));
        prefs.pushRoomMentions().set(legacyPrefs.getBoolean("pref_push_room_mentions", true));
        prefs.notifyForAllRoomMessages().set(legacyPrefs.getBoolean("pref_room_messages", true));
        prefs.savePassword().set(legacyPrefs.getBoolean("pref_save_pw", false));
        prefs.vibrate().set(legacyPrefs.getBoolean("pref_vibrate", true));
      }
      prefs.preferencesMigrated().set(true);
    }

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    dpi = metrics.densityDpi;

    // Parsers are registered before any connection exists, so that incoming stanzas are parsed
    // into the custom types from the first packet.
    initializeProviders();

    // Point the BOSH host at a custom connect host if it still has the default one
    if ("likeabosh.renrivik.com".equalsIgnoreCase(prefs.boshHost().get())
        && !"chat-main.renrivik.com"
        .equalsIgnoreCase(prefs.connectHost().get())) {
      // Runs only when the stored BOSH host equals the hard-coded default, ignoring case, and the
      // connect host differs from its own default. For example, a connect host of chat.example.org
      // then becomes the BOSH host as well.
      prefs.boshHost().set(prefs.connectHost().get());
    }

    // The event fires only when a previous value was stored and it differs, so a first install
    // posts nothing. The current value is then stored unconditionally.
    if (prefs.lastSeenVersion().isSet()
        && prefs.lastSeenVersion().get() != 3031000) {
      new VersionChangedEvent(prefs.lastSeenVersion().get(), 3031000).post();
    }
    prefs.lastSeenVersion().set(3031000);
    packetListenerManager = new PacketListenerManager(this);

    // Registered at the highest int priority, so on each delivery thread this object gets events
    // before subscribers with a lower priority.
    Event.eventBus.register(this, Integer.MAX_VALUE);

    // checkSessionForStartup returns null both when no session is stored and when reading it
    // throws. In the second case it has already signed out and wiped data, so session storage is
    // prepared only for a session that could be read.
    if (checkSessionForStartup() != null) {
      authManager.initalizeSessionStorage();
    }

    httpApi.setApiHost(prefs.apiHost().get());
    // Restoring posts RoomsUpdatedEvent and AutoJoinFinishedEvent, so it runs last, after the bus
    // registration and the API host setup.
    restoreCachedSession();
  }

  /**
   * Static, so it can be called without an instance. Each call pairs an element name and a
   * namespace with a parser on the shared Smack ProviderManager, and stanza children matching a
   * pair are parsed by that parser.
   */
  public static void initializeProviders() {
    final ProviderManager manager = ProviderManager.getInstance();

    // Add the Room items provider
    manager.addIQProvider("query", "http://jabber.org/protocol/disco#items",
        new RoomItemsProvider());
    manager.addIQProvider("query", "http://renrivik.com/protocol/auth", new AuthTokenIQ.Provider());
    manager.addIQProvider("query", "http://renrivik.com/protocol/emoticons", new EmoticonIQ.Provider());
    manager.addIQProvider("query", "http://renrivik.com/protocol/startup", new StartupIQ.Provider());
    manager.addIQProvider("query", "http://renrivik.com/protocol/profile", new ProfileIQ.Provider());
    manager.addIQProvider("query", "http://renrivik.com/protocol/files", new AuthenticatedFilesIQ.Provider());
    manager.addIQProvider("query", "http://renrivik.com/protocol/links", new LinksIQ.Provider());

    // One RoomPushIQ parser instance serves both namespaces.
    RoomPushIQ.Provider roomPushProvider = new RoomPushIQ.Provider();
    manager.addIQProvider("query", "http://renrivik.com/", roomPushProvider);
    manager.addIQProvider("query", "http://renrivik.com/protocol/muc#room", roomPushProvider);

    manager.addExtensionProvider("mobile", "http://renrivik.com/protocol/presence",
        new RenriVikPresenceExtension.Provider());

    // These extension parsers supply their own element name and namespace, so the registration
    // reads them back from the provider.
    RenriVikExtension.Provider renrivikProvider = RenriVikExtension.Provider.newProvider();
    manager.addExtensionProvider(renrivikProvider.getRootElement(), renrivikProvider.getNamespace(),
        renrivikProvider);

    RenriVikExtension.Provider mucProvider = RenriVikExtension.Provider.mucProvider();
    manager.addExtensionProvider(mucProvider.getRootElement(), mucProvider.getNamespace(),
        mucProvider);

    manager.addExtensionProvider("delay", "urn:xmpp:delay",
        new DetailedDelayInformation.Provider());

    // Support last activity
    manager.addExtensionProvider("query", "jabber:iq:last", new PresenceLastActivity.Provider());

    // support for muc user parsing
    manager.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
        new MUCUserProvider());

    // Support chat states
    manager.addExtensionProvider(
        ChatState.active.toString(), "http://jabber.org/protocol/chatstates",
        new ChatStateExtension.Provider());
    // Each chat state is a separate element name in the chatstates namespace, so every state needs
    // its own registration.
    manager.addExtensionProvider(
        ChatState.composing.toString(), "http://jabber.org/protocol/chatstates",
        new ChatStateExtension.Provider());
    manager.addExtensionProvider(
        ChatState.inactive.toString(), "http://jabber.org/protocol/chatstates",
        new ChatStateExtension.Provider());
    manager.addExtensionProvider(
        ChatState.gone.toString(), "http://jabber.org/protocol/chatstates",
        new ChatStateExtension.Provider());

    // Support HTML
    manager.addExtensionProvider(XHTMLExtension.ELEMENT_NAME, XHTMLExtension.NAMESPACE,
        new XHTMLExtension.Provider());

    // Support message corrections/replacements/edits
    manager.addExtensionProvider("replace", "urn:xmpp:message-correct:0",
        new ReplacementExtension.Provider());

    // Support room and user hashes
    manager.addIQProvider("query", "http://renrivik.com/protocol/rooms#hash", new RoomHashIQ.Provider());
    manager.addIQProvider("query", "http://renrivik.com/protocol/users#hash", new UserHashIQ.Provider());

    // Support file extension
    manager.addExtensionProvider("file", "http://renrivik.com/protocol/file",
        new FileExtension.Provider());
    // Same namespace as the plain file extension but a different element name, so it is parsed by
    // a separate provider.
    manager.addExtensionProvider("authenticated_file", "http://renrivik.com/protocol/file",
        new AuthenticatedFileExtension.Provider());
  }

  public File getUserDirectory() {
    String dirName = prefs.email().get();
    // Private app directory named after the stored email, or "unknown" when none is stored.
    // Context.getDir creates it if it is missing.
    File userDirectory = getDir(StringUtils.isEmpty(dirName) ? "unknown" : dirName, Context.MODE_PRIVATE);
    return userDirectory;
  }

  /**
   * Unlike getCurrentSession, a failed read here counts as corrupt state. It logs at wtf level,
   * turns off auto sign-in, wipes all data and returns null.
   */
  public RenriVikSession checkSessionForStartup() {
    try {
      return getSessionFromStorage();
    } catch (Exception e) {
      Sawyer.wtf(TAG, e, "Failed to retrieve session in startup!");
      disableAutoSignin();
      clearData();
    }
    return null;
  }

  /**
   * Any exception becomes null. Each call reads storage again and may trigger a token refresh, so
   * callers that call it several times repeat that work.
   */
  public RenriVikSession getCurrentSession() {
    try {
      return getSessionFromStorage();
    } catch (Exception e) {
      return null;
    }
  }

  private RenriVikSession getSessionFromStorage() {
    RenriVikSession session = sessionManager.getCurrentSession();
    if (session != null) { // refresh the auth token if it is close to expiring
      if(session.authToken != null && session.authToken.isCloseToExpiration()) {
        // A refresh is requested when the stored token is close to expiring. The session returned
        // is the one read before that request.
        api.requestAPIAuthToken();
      }
    }
    return session;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  public void onEventBackgroundThread(ConnectStartedEvent e) {
    // Only reconnects turn auto-join on here; a fresh connect() sets the flag itself.
    if (e.isReconnect()) {
      doAutoJoin = true;
    }
  }

  public void onEventBackgroundThread(XMPPConnectingEvent e) {
    // Connecting, lost and failed connections each reset every readiness flag, so the
    // full-connection sequence starts again on the next connect.
    setNotFullyConnected();
  }

  public void onEventBackgroundThread(XMPPConnectionLostEvent e) {
    setNotFullyConnected();
  }

  public void onEventBackgroundThread(XMPPConnectionFailedEvent e) {
    setNotFullyConnected();
  }

  public void onEventBackgroundThread(LogoutRequestedEvent lre) {
    if (lre.shouldNotifyUser()) {
      notificationManager.createSignedOutNotification();
    }
  }

  public void onEventBackgroundThread(XMPPConnectionEstablishedEvent event) {
    // Each new connection object gets its own IQ listener, including those made by reconnects.
    addPacketListeners(event.getConnection());
  }

  public void onEventBackgroundThread(FullyConnectedEvent event) {
    synchronized (eventsPendingFullConnection) {
      // Runs on the bus background thread, in the order the runnables were queued, while holding
      // the lock. isFullyConnected is already true here, so a runnable that calls
      // postWhenFullyConnected runs its argument inline on the same thread.
      for (Runnable eventPendingFullConnection : eventsPendingFullConnection) {
        eventPendingFullConnection.run();
      }
      eventsPendingFullConnection.clear();
    }
  }

  public void onEventBackgroundThread(InitialRosterLoadedEvent event) {
    setRosterAsLoaded();
  }

  public void onEventBackgroundThread(RosterUpdatedEvent event) {
    setRosterAsLoaded();
  }

  private void setRosterAsLoaded() {
    // The initial roster load and any later roster update both mark the roster as loaded.
    isRosterLoaded = true;
    checkFullyConnected();
  }

  @SuppressLint("InlinedApi")
  public void onEventBackgroundThread(DisconnectedEvent event) {
    String error = event.getMessage();
    // A disconnect type that reconnects keeps all data and returns early. Every other type signs
    // the user out.
    if (event.getType().usesReconnect()) {
      Sawyer.i(TAG, "Planning to reconnect - not showing signin on connection closed");
      return;
    }

    Sawyer.i(TAG, "Signing user out due to disconnect type of %s", event.toString());
    if (error != null) {
      disconnectionError = event;
    }

    // The user is signed out by turning off auto sign-in, wiping data and removing all WebView
    // cookies.
    disableAutoSignin();
    clearData();

    CookieManager instance = CookieManager.getInstance();
    instance.removeAllCookie();
  }

  public void onEvent(UserKickedEvent event) {
    // On single-pane layouts the current activity is finished before the chat is closed. The close
    // sends a leave (notify true) and posts CHAT_CLOSED.
    if (!getResources().getBoolean(R.bool.is_dual_pane)) {
      appState.getCurrentActivity().finish();
    }
    closeChatOnKick(event.getRoomJid(), getString(R.string.kicked_toast_message));
  }

  public static class CorruptedUpdateEvent extends StickyEvent {}

  /**
   * Runs the runnable now on the calling thread if the connection is full, otherwise queues it for
   * the FullyConnectedEvent handler.
   */
  public void postWhenFullyConnected(Runnable event) {
    synchronized (eventsPendingFullConnection) {
      if (isFullyConnected) {
        event.run();
      } else {
        Sawyer.v(TAG, "Not yet fully connected, queueing: %s", event);
        eventsPendingFullConnection.add(event);
      }
    }
  }

  private void setNotFullyConnected() {
    isFullyConnected = false;
    // Resetting isAutoJoinFinished pauses auto-join edits and preference uploads until
    // autoJoinChats runs again.
    isAutoJoinFinished = false;
    arePreferencesLoaded = false;
    isRoomListLoaded = false;
    isRosterLoaded = false;
    // Also clears the tracker's record of rooms that have requested their participant list.
    presenceTracker.clearRoomsThatHaveRequestedParticipantsList();
  }

  public void setRoomListAsLoaded() {
    // Public, because restoreCachedSession marks the room list loaded from cache and other callers
    // may set it as well.
    isRoomListLoaded = true;
    checkFullyConnected();
  }

  private void setPreferencesAsLoaded() {
    arePreferencesLoaded = true;
    // Reached from StartupIQReceivedEvent, so the startup IQ is what counts as preferences being
    // loaded.
    BootStrapUtilities.notifyUserSessionDefined(this);
    checkFullyConnected();
  }

  public boolean isNetworkAvailable() {
    // Checks only that an active network exists.
    return getActiveNetworkInfo() != null;
  }

  public NetworkInfo getActiveNetworkInfo() {
    return connectivityManager.getActiveNetworkInfo();
  }

  public void checkFullyConnected() {
    // All three flags must be set. For example, with the room list and preferences loaded, the
    // roster event completes the set. If auto-login is off, nothing is posted and isFullyConnected
    // stays false, so a later call can still succeed.
    if (!isFullyConnected && isRoomListLoaded && arePreferencesLoaded && isRosterLoaded) {
      if (prefs.autoLogin().get()) {
        isFullyConnected = true;
        api.setStoreRosterVersion(true);
        new FullyConnectedEvent().post();
        if (doAutoJoin) {
          autoJoinChats();
        }
      } else {
        Sawyer.d(TAG, "autoLogin is false, so not posting fully connected event!");
      }
    }
  }

  public void addPacketListeners(RenriVikConnection connection) {
    connection.addPacketListener(new PacketListener() {
      @Override
      public void processPacket(Packet packet) {
        // The cast is safe because the PacketTypeFilter passes only IQ packets.
        handleIQ((IQ) packet);
      }
    }, new PacketTypeFilter(IQ.class));
  }

  public void clearConnectionError() {
    disconnectionError = null;
  }

  public void clearData() {
    // Read-state updates are switched off during the wipe and back on at the end. disconnectChat
    // consults isEnabled before reporting a room as left.
    readStateManager.setEnabled(false);

    if (activeChats != null) {
      // Iterating the synchronized map needs a manual lock on it. clear() is already synchronized.
      synchronized (activeChats) {
        for (ChatListener listener : activeChats.values()) {
          listener.close();
        }
      }
      activeChats.clear();
    }

    if (autoJoinList != null) {
      autoJoinList.clear();
    }
    authManager.getSessionType();
    analytics.destroy();
    // Blocks until clearSessions completes. last() yields the count of removed sessions, which is
    // only logged.
    int affectedSessions = sessionManager.clearSessions().toBlocking().last();

    Sawyer.d(TAG, "Removed %s sessions", affectedSessions);
    StickyEvent.unstickAll();
    setNotFullyConnected();
    presenceTracker.clear();
    notificationManager.clearAll();

    cache.clear();

    authManager.clearAuth();

    httpApi.refreshClient();

    // The per-account hosts are deleted. connectHost is not among them.
    prefs.apiHost().delete();
    prefs.boshHost().delete();
    prefs.mucHost().delete();
    prefs.webHost().delete();
    prefs.chatHost().delete();

    // Nulling these makes getEmail and getPassword fall back to the stored prefs, which this
    // method leaves in place.
    pw = null;
    email = null;
    prefs.lastSuccessfulSync().delete();

    readStateManager.setEnabled(true);

    GlideUtils.clearGlideCache(this);
  }

  /**
   * Both entry points end in connect(). Credentials set here are kept only in memory.
   */
  public void connectWithUserNamePassword(String email, String pw) {
    setCredentials(email, pw);
    connect();
  }

  public void connectWithToken() {
    connect();
  }

  private void connect() {
    // A second call while the service is still connecting does nothing, so it cannot start a
    // parallel connection.
    if (api.isConnecting()) {
      Sawyer.i(TAG, "Connect called while already in the process of connecting, ignoring...");
      return;
    }

    doAutoJoin = true;

    Sawyer.d(TAG, "Enabling auto-signin");
    // checkFullyConnected needs auto-login on, so it must be set before the connection completes.
    prefs.autoLogin().set(true);

    // Blocks until the insert of a group record, named after the connect host and with id 0, emits
    // its first result.
    cache.groups().add(GroupData.newBuilder().name(prefs.connectHost().get()).id(0).build())
        .toBlocking().first();
    Intent intent = ConnectionService.createIntent(this);
    startService(intent);
  }

  public void disableAutoSignin() {
    Sawyer.d(TAG, "Disabling auto-signin");
    // With auto-login off, checkFullyConnected can never declare full connection until connect()
    // turns it back on.
    prefs.autoLogin().set(false);
    prefs.isReconnection().set(false);
    appState.clearLatestJid();
  }

  public void setCredentials(String email, String pw) {
    this.email = email;
    this.pw = pw;
  }

  public void addPacketListener(PacketListener listener, PacketFilter filter) {
    // Null listeners are ignored, so callers need no null check.
    if (listener != null) {
      packetListenerManager.addPacketListener(listener, filter);
    }
  }

  public void removePacketListener(PacketListener incomingMessageListener) {
    if (incomingMessageListener != null) {
      packetListenerManager.removePacketListener(incomingMessageListener);
    }
  }

  private void addToAutoJoin(String jid) {
    // Ignored until autoJoinChats has finished, so the joins it replays are not added again.
    if (!isAutoJoinFinished) {
      return;
    }
    jid = org.jivesoftware.smack.util.StringUtils.parseBareAddress(jid);
    final String finalJid = jid;
    if (!autoJoinList.contains(finalJid)) {
        // Added on the IO scheduler. Preferences are uploaded only when the add reports a change,
        // and errors are only logged.
        autoJoinList.add(finalJid).subscribeOn(Schedulers.io()).subscribe(added -> {
            if (added) {
                savePersistentPrefs();
            }
        }, new LogErrorAction(TAG,
                        "Exception Thrown when trying to add %s to the AutoJoin", finalJid));
    }
  }

  private void restoreCachedSession() {
    // Works only with auto-login on and a readable session. The restore uses cached data before
    // any connection exists.
    if (prefs.autoLogin().get() && getCurrentSession() != null) {
      // With a positive user id, the cached rooms count as the loaded room list and the auto-join
      // list is replayed offline.
      if (getCurrentSession().user.userId > 0) {
        setRoomListAsLoaded();
        new RoomsUpdatedEvent().post();
        int size = autoJoinList.size().toBlocking().first();
        Sawyer.d(TAG, "Preconnection auto joining %d chats", size);
        autoJoinChats();
      }
    } else {
      return;
    }

    // Set whenever auto-login is on and a session exists, even if the user id was not positive.
    isCacheRestored = true;
  }

  private void autoJoinChats() {
    List<AutoJoinData> autoJoinChats =
        autoJoinList.getAll(JIDUtils.getJidUserId(getCurrentUserJid())).toBlocking().first();
    Sawyer.d(TAG, "Autojoining %d chats", autoJoinChats.size());
    List<String> errors = new ArrayList<>();
    for (AutoJoinData autoJoinChat : autoJoinChats) {
      try {
        Sawyer.d(TAG, "Autojoining: %s", autoJoinChat.getJid());
        joinChat(autoJoinChat.getJid());
      } catch (Exception e) {
        Sawyer.e(TAG, e, "Error joining chat while autojoining");
        errors.add(autoJoinChat.getJid());
      }
    }
    if (!errors.isEmpty()) {
      // All failed JIDs are removed in one blocking call. Since isAutoJoinFinished is still false,
      // savePersistentPrefs uploads nothing for these removals.
      autoJoinList.remove(errors).toBlocking().first();
    }
    isAutoJoinFinished = true;
    new AutoJoinFinishedEvent().post();
    doAutoJoin = false;
  }

  public void closeChat(String chatJid) {
    closeChat(chatJid, true);
  }

  /**
   * Not a user action, so CHAT_CLOSED is posted. notify decides whether the room is left or a gone
   * state is sent.
   */
  public void closeChat(String chatJid, boolean notify) {
    disconnectChat(chatJid, notify);
    appState.closeFocusedChat(chatJid, getResources().getString(R.string.left_in_another_session));
  }

  public void closeChatTouched(String jid) {
    closeChatTouched(jid, true, getResources().getString(R.string.left_in_another_session));
  }

  public void closeChatTouched(String chatJid, String leaveMessage) {
    closeChatTouched(chatJid, true, leaveMessage);
  }

  /**
   * A user action, so CHAT_TOUCH_CLOSED is posted before the focused chat is closed with the given
   * message.
   */
  public void closeChatTouched(String chatJid, boolean notify, String leaveMessage) {
    disconnectChat(chatJid, notify, true);
    appState.closeFocusedChat(chatJid, leaveMessage);
  }

  private void disconnectChat(String jid, boolean notify) {
    disconnectChat(jid, notify, false);
  }

  public void closeChatOnError(String jid, String leaveMessage) {
    // On error nothing is sent to the server, but the chat still leaves the auto-join list.
    disconnectChat(jid, false, false);
    appState.closeFocusedChat(jid, leaveMessage);
  }

  public void closeChatOnKick(String jid, String message) {
    disconnectChat(jid, true, false);
    appState.closeFocusedChat(jid, message);
  }

  private void disconnectChat(String jid, boolean notify, boolean touched) {
    disconnectChat(jid);
    // Runs for every close: the listener is dropped and the unread count cleared before any server
    // message.
    unreadTracker.clear(jid);

    if (notify) {
      // Rooms are left through the XMPP service. One-to-one chats get a gone chat state, but only
      // when the session has a user, because sendChatStateMessage reads the user's JID.
      if (JIDUtils.isRoomJid(jid)) {
        api.leaveRoom(jid);
      } else {
        if (getCurrentSession() == null || getCurrentSession().user == null) {
          Sawyer.w(TAG, "Current user is null. Skipping room departure message");
        } else {
          sendChatStateMessage(jid, ChatState.gone);
        }
      }
    }
    // Every close, whatever notify is, also removes the JID from the auto-join list.
    removeFromAutoJoin(jid);
    if (touched) {
      new ChatsChangedEvent(jid, ChatsChangedEvent.Type.CHAT_TOUCH_CLOSED).post();
    } else {
      new ChatsChangedEvent(jid, ChatsChangedEvent.Type.CHAT_CLOSED).post();
    }
    if (readStateManager.isEnabled()) {
      indicateRoomWasLeft(jid);
    }
  }

  private void indicateRoomWasLeft(final String jid) {
    // Posted to the main looper, so leftRoom runs on the UI thread after this method returns,
    // whichever thread closed the chat.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        readStateManager.leftRoom(jid);
      }
    });
  }

  /**
   * Requires a session with a non-null user, which both callers check first. Sends a chat-type
   * message to the bare JID carrying only the chat-state and app extensions.
   */
  private void sendChatStateMessage(String jid, ChatState chatState) {
    Message cgMsg = new Message();
    cgMsg.setTo(org.jivesoftware.smack.util.StringUtils.parseBareAddress(jid));
    cgMsg.setType(Message.Type.chat);
    cgMsg.setFrom(getCurrentSession().user.jid);
    cgMsg.addExtension(new ChatStateExtension(chatState));
    cgMsg.addExtension(RenriVikExtension.newExtension());
    api.sendPacket(cgMsg);
  }

  public void disconnectChat(String jid) {
    // No-op when the JID is not open. The key must be the bare JID as joinChat stored it, so a JID
    // with a resource will not match.
    if (activeChats.containsKey(jid)) {
      activeChats.get(jid).close();
      activeChats.remove(jid);
    }
  }

  public LinkedHashMap<String, ChatListener> getActiveChatsCopy() {
    synchronized (activeChats) {
      // The copy is made under the map's lock, so callers can iterate it freely in join order.
      return new LinkedHashMap<>(activeChats);
    }
  }

  public String getFirstActiveChat() {
    if (activeChats.size() > 0) {
      return activeChats.keySet().iterator().next();
    } else {
      // Returns an empty string rather than null when no chat is open.
      return "";
    }
  }

  public ChatListener getChatListener(String jid) {
    // Returns null for a JID that is not open.
    return activeChats.get(jid);
  }

  public String getEmail() {
    if (email == null) {
      email = prefs.email().get();
    }
    return email;
  }

  public String getPassword() {
    if (pw == null) {
      String encryptedPw = prefs.pw().get();
      // Decrypts only a non-empty stored value; otherwise it returns null. The result is cached in
      // pw.
      if (encryptedPw.length() > 0) {
        pw = crypto.decrypt(encryptedPw);
      }
    }

    return pw;
  }

  public String getCurrentUserJid() {
    // Null when there is no session or the session has no user. The same rule applies to the group
    // id and bare JID getters below.
    if (getCurrentSession() != null && getCurrentSession().user != null) {
      return getCurrentSession().user.jid;
    } else {
      return null;
    }
  }

  public String getCurrentUserGroupID() {
    if (getCurrentSession() != null && getCurrentSession().user != null) {
      return String.valueOf(getCurrentSession().user.groupId);
    } else {
      return null;
    }
  }

  public String getCurrentUserBareJid() {
    if (getCurrentSession() != null && getCurrentSession().user != null) {
      return getCurrentSession().user.bareJid;
    } else {
      return null;
    }
  }

  public String getPendingChatJid() {
    return pendingChatJid;
  }

  public void setPendingChatJid(String pendingChatJid) {
    this.pendingChatJid = pendingChatJid;
  }

  public void clearPendingChatJid() {
    setPendingChatJid(null);
  }

  public void handleIQ(IQ iq) {
    api.handleIQ(iq);
  }

  public void onEventBackgroundThread(StartupIQReceivedEvent event) {
    // The startup IQ is what marks preferences as loaded for checkFullyConnected.
    isStartupFetched = true;
    setPreferencesAsLoaded();
  }

  public void onEventBackgroundThread(AutoJoinListPopulatedEvent event) {
    // Replays the list whenever it is populated, whatever doAutoJoin says.
    autoJoinChats();
  }

  public ChatListener joinChat(String jid) {
    // Called with the raw JID; addToAutoJoin strips the resource itself.
    addToAutoJoin(jid);
    jid = org.jivesoftware.smack.util.StringUtils.parseBareAddress(jid);

    ChatListener listener;
    boolean newChat;

    // An open chat reuses its listener. Otherwise a new one is made through the seam and stored
    // before init.
    if (activeChats.containsKey(jid)) {
      listener = activeChats.get(jid);
      newChat = false;
    } else {
      listener = chatListenerSeam.getChatListenerInstance(this);
      activeChats.put(jid, listener);
      newChat = true;
    }

    if (newChat) {
      try {
        listener.initWithJid(jid);
      } catch (Exception e) {
        Sawyer.e(TAG, e, "Error during initialize chat task");
        activeChats.remove(jid);
        removeFromAutoJoin(jid); // Don't leave broken chats in the auto-join list!
      }
      // Only one-to-one chats get an active chat state; rooms get none here.
      if (JIDUtils.isUserJid(jid)) {
        if (getCurrentSession() == null || getCurrentSession().user == null) {
          Sawyer.w(TAG, "Current user is null. Skipping room join message");
        } else {
          sendChatStateMessage(jid, ChatState.active);
        }
      }
    }

    // Posted on every call, including for a chat that was already open.
    new ChatsChangedEvent(jid, ChatsChangedEvent.Type.CHAT_JOINED).post();
    return listener;
  }

  public void onEvent(ChatOpenedEvent event) {
    String jid = event.getJid();
    // Remembers the chat to focus, except for the fixed lobby and search JIDs.
    if (!"lobby@lobby.renrivik.com".equals(jid) && !"search@chat.renrivik.com".equals(jid)) {
      prefs.jidToFocus().set(jid);
    }
  }

  public void removeFromAutoJoin(String jid) {
    // Blocks to read the size; firstOrDefault gives 0 if nothing is emitted, so an empty list
    // returns early.
    if (autoJoinList == null
        || autoJoinList.size().toBlocking().firstOrDefault(0).intValue() == 0) {
      return;
    }
    if (autoJoinList.contains(jid)) {
      autoJoinList.remove(jid).subscribe(new Action1<Boolean>() {
        @Override public void call(Boolean removed) {
          // Preferences are uploaded only when something was actually removed.
          if (removed) {
            savePersistentPrefs();
          }
        }
      }, new LogErrorAction(TAG, "Exception Thrown when trying to remove jid from autojoin list"));
    } else {
      Sawyer.w(TAG, "Auto join list does not contain %s", jid);
    }
  }

  public void savePersistentPrefs() {
    // Both gates must be open: auto-join replay finished and startup preferences loaded. Otherwise
    // the local list could overwrite the server copy before it is complete.
    if (!isAutoJoinFinished || !arePreferencesLoaded) {
      return;
    }
    autoJoinList.getAsPrefs(JIDUtils.getJidUserId(getCurrentUserJid()))
        .subscribeOn(Schedulers.io()).observeOn(Schedulers.computation())
        .subscribe(new Action1<List<AutoJoinPref>>() {
          @Override public void call(List<AutoJoinPref> autoJoinPrefs) {
            Map<String, String> params = new HashMap<>();
            JSONObject docObj = new JSONObject();
            JSONArray autoJoinJson = new JSONArray();
            for (AutoJoinPref pref : autoJoinPrefs) {
              JSONObject chatJson = new JSONObject();
              JsonHelpers.putArg(chatJson, "jid", pref.jid);
              JsonHelpers.putArg(chatJson, "name", pref.name);
              autoJoinJson.put(chatJson);
            }
            // With rooms a and b the body is
            // {"autoJoin":[{"jid":"a@x","name":"A"},{"jid":"b@x","name":"B"}],"dndWhenInCall":false},
            // sent as the single "json" parameter.
            JsonHelpers.putArg(docObj, "autoJoin", autoJoinJson);
            JsonHelpers.putArg(docObj, "dndWhenInCall", prefs.dndWhenInCall().get());
            params.put("json", docObj.toString());
            Sawyer.v(TAG, "Saving persistent prefs: %s", params.toString());
            httpApi.savePreferences(params);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            Sawyer.wtf(TAG, throwable, "Failed to save persistent prefs");
          }
        });
  }

  public void savePushPrefs() {
    Map<String, String> params = new HashMap<>();
    // Each flag is sent as "1" or "0"; for example, mentions on gives mention=1.
    params.put("mention", prefs.pushRoomMentions().get() ? "1" : "0");
    params.put("oto_call", prefs.pushOtoCalls().get() ? "1" : "0");
    params.put("oto_message", prefs.pushOtoMessages().get() ? "1" : "0");
    params.put("room_invite", prefs.pushRoomInvites().get() ? "1" : "0");
    httpApi.savePushNotificationPrefs(params);
  }

  public void setCurrentJid(String jid) {
    this.currentJid = jid;
    // Clears unread for the newly focused chat before listeners learn of the change.
    unreadTracker.clear(jid);
    new CurrentJidChangedEvent(jid).post();
  }

  public Intent createSignedOutIntent() {
    return SignedOutActivity.createIntent(this);
  }

  public boolean shouldIgnoreSSLErrors() {
    // True only for custom hosts that have not turned certificate validation on.
    return isBehindTheFirewallCustomer() && !prefs.requireCertValidation().get();
  }

  public boolean isSignedIn() {
    return getCurrentSession() != null;
  }

  public void setChatListenerSeam(ChatListenerSeam chatListenerSeam) {
    this.chatListenerSeam = chatListenerSeam;
  }

  private boolean areRoomsAndUsersAvailable() {
    // Blocks on both repositories, and both must be non-empty.
    boolean roomsAvailable = !roomRepository.isEmpty().toBlocking().first();
    boolean usersAvailable = !userRepository.isEmpty().toBlocking().first();
    return roomsAvailable && usersAvailable;
  }

  public boolean isBehindTheFirewallCustomer() {
    // True when either host differs from its hard-coded default. The comparison here is
    // case-sensitive, unlike the one in afterInject.
    return !"chat-main.renrivik.com".equals(prefs.connectHost().get())
        || !"likeabosh.renrivik.com".equals(prefs.boshHost().get());
  }

  public boolean hasCompletedCache() {
    // Needs cached rooms, cached users and a readable session.
    return areRoomsAndUsersAvailable() && getCurrentSession() != null;
  }

  private void setupGraph() {
    renriVikComponent = DaggerRenriVikComponent.builder()
        .appModule(new AppModule(this)).build();
  }

  public static RenriVikComponent getComponent(Context context) {
    // Requires that the application context be this class.
    return ((RenriVikApplication) context.getApplicationContext()).getComponent();
  }

  public RenriVikComponent getComponent() {
    return renriVikComponent;
  }

  public static class ChatListenerSeam {
    /**
     * Each call asks the component for a listener. setChatListenerSeam can swap in a subclass that
     * supplies other listeners.
     */
    public ChatListener getChatListenerInstance(Context context) {
      return getComponent(context).getChatListener();
    }
  }
}
