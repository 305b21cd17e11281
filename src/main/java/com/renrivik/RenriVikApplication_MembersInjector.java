/*
 * Writes twenty-six dependencies into an already built RenriVikApplication. The constructor or
 * create stores one provider per field. injectMembers then checks the target for null and, in a
 * fixed order, asks each provider for a value and assigns it to the matching field. Thirteen
 * static inject methods each resolve a single provider and set one field. They cover only half of
 * the fields, so prefs, api, the repositories and several managers can be set only through
 * injectMembers.
 */
package com.renrivik;

import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.hipstor.Hipstor;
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
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injectable fields of an existing RenriVikApplication instead of constructing one,
 * because Android creates the application object itself. The fields are written directly, so they
 * must stay non-private and in this package.
 */
public final class RenriVikApplication_MembersInjector implements MembersInjector<RenriVikApplication> {
  /**
   * One provider per target field, held for the injector's lifetime; each is asked again on every
   * injectMembers call.
   */
  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  private final Provider<RenriVikXmppService> apiProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<PresenceFilterManager> presenceFilterManagerProvider;

  /**
   * Provider names follow the application's field names rather than the types. This one fills
   * repoManager, while cacheProvider, featuresProvider and treeProvider fill the fields holding
   * Hipstor, FeatureManager and Sawyer.Tree.
   */
  private final Provider<RepositoryManager> repoManagerProvider;

  private final Provider<AutoJoinRepository> autoJoinListProvider;

  private final Provider<HttpApi> httpApiProvider;

  /**
   * The DeviceRegistrar this supplies needs a RenriVikApplication itself, as
   * DeviceRegistrar_Factory shows, so the provider graph links back to the type being injected
   * here.
   */
  private final Provider<DeviceRegistrar> deviceRegistrarProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<Hipstor> cacheProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<ReadStateManager> readStateManagerProvider;

  /**
   * Typed as the concrete FeatureManager rather than the RenriVikFeatures interface. When the
   * FeatureManager_Factory supplies it, every flag read through the features field is false.
   */
  private final Provider<FeatureManager> featuresProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<SimpleCrypto> cryptoProvider;

  private final Provider<ThreadHelper> threadHelperProvider;

  private final Provider<Sawyer.Tree> treeProvider;

  private final Provider<AccountFeatureManager> accountFeatureManagerProvider;

  private final Provider<AudioManager> audioManagerProvider;

  /**
   * Parameter order is the contract with the component that builds this injector. Every parameter
   * is a provider of a distinct type, so swapping two of them fails to compile.
   */
  public RenriVikApplication_MembersInjector(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<PresenceFilterManager> presenceFilterManagerProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<AutoJoinRepository> autoJoinListProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<Hipstor> cacheProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<ReadStateManager> readStateManagerProvider,
      Provider<FeatureManager> featuresProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SimpleCrypto> cryptoProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<Sawyer.Tree> treeProvider,
      Provider<AccountFeatureManager> accountFeatureManagerProvider,
      Provider<AudioManager> audioManagerProvider) {
    // Only stores the providers; no dependency is created until injectMembers or a static inject
    // method runs.
    this.prefsProvider = prefsProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.perfMonitorProvider = perfMonitorProvider;
    this.apiProvider = apiProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.presenceFilterManagerProvider = presenceFilterManagerProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.autoJoinListProvider = autoJoinListProvider;
    this.httpApiProvider = httpApiProvider;
    this.deviceRegistrarProvider = deviceRegistrarProvider;
    this.unreadTrackerProvider = unreadTrackerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.appStateProvider = appStateProvider;
    this.analyticsProvider = analyticsProvider;
    this.authManagerProvider = authManagerProvider;
    this.cacheProvider = cacheProvider;
    this.presenceTrackerProvider = presenceTrackerProvider;
    this.readStateManagerProvider = readStateManagerProvider;
    this.featuresProvider = featuresProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.cryptoProvider = cryptoProvider;
    this.threadHelperProvider = threadHelperProvider;
    this.treeProvider = treeProvider;
    this.accountFeatureManagerProvider = accountFeatureManagerProvider;
    this.audioManagerProvider = audioManagerProvider;
  }

  /**
   * Same as the constructor but typed as MembersInjector, the form generated component code asks
   * for.
   */
  public static MembersInjector<RenriVikApplication> create(
      Provider<RenriVikPrefs> prefsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<PresenceFilterManager> presenceFilterManagerProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<AutoJoinRepository> autoJoinListProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<Hipstor> cacheProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<ReadStateManager> readStateManagerProvider,
      Provider<FeatureManager> featuresProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<SimpleCrypto> cryptoProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<Sawyer.Tree> treeProvider,
      Provider<AccountFeatureManager> accountFeatureManagerProvider,
      Provider<AudioManager> audioManagerProvider) {
    return new RenriVikApplication_MembersInjector(
        prefsProvider,
        connectivityManagerProvider,
        perfMonitorProvider,
        apiProvider,
        userRepositoryProvider,
        roomRepositoryProvider,
        presenceFilterManagerProvider,
        repoManagerProvider,
        autoJoinListProvider,
        httpApiProvider,
        deviceRegistrarProvider,
        unreadTrackerProvider,
        notificationManagerProvider,
        appStateProvider,
        analyticsProvider,
        authManagerProvider,
        cacheProvider,
        presenceTrackerProvider,
        readStateManagerProvider,
        featuresProvider,
        sessionManagerProvider,
        cryptoProvider,
        threadHelperProvider,
        treeProvider,
        accountFeatureManagerProvider,
        audioManagerProvider);
  }

  /**
   * Must run before application code reads these fields, since apart from the static inject
   * methods nothing in this class sets them.
   */
  @Override
  public void injectMembers(RenriVikApplication instance) {
    // Rejects null with an explicit message before any provider is called, so a null target leaves
    // every provider untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in the order the providers are declared. A provider that throws stops
    // injection part way, leaving earlier fields set and later ones unchanged.
    instance.prefs = prefsProvider.get();
    instance.connectivityManager = connectivityManagerProvider.get();
    instance.perfMonitor = perfMonitorProvider.get();
    // The XMPP service goes into api. DeviceRegistrar, resolved further down, also takes this
    // service type; whether both get the same object depends on the providers.
    instance.api = apiProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.presenceFilterManager = presenceFilterManagerProvider.get();
    instance.repoManager = repoManagerProvider.get();
    instance.autoJoinList = autoJoinListProvider.get();
    instance.httpApi = httpApiProvider.get();
    // If this provider is a DeviceRegistrar_Factory, resolving it runs the DeviceRegistrar
    // constructor, which calls getContentResolver and getResources on the application that
    // factory's provider supplies.
    instance.deviceRegistrar = deviceRegistrarProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
    instance.appState = appStateProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.authManager = authManagerProvider.get();
    // A second injectMembers call overwrites this and every other field again, while injectCache
    // can replace only this one.
    instance.cache = cacheProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    // ChatListener_Factory also takes a ReadStateManager provider; whether the application and
    // ChatListener share one instance depends on the providers passed in, not on this class.
    instance.readStateManager = readStateManagerProvider.get();
    instance.features = featuresProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.crypto = cryptoProvider.get();
    instance.threadHelper = threadHelperProvider.get();
    instance.tree = treeProvider.get();
    instance.accountFeatureManager = accountFeatureManagerProvider.get();
    // Last assignment. A new field needs its provider added to the field list, the constructor,
    // create and here, at the same position in each.
    instance.audioManager = audioManagerProvider.get();
  }

  /**
   * Each static helper resolves its provider once and writes one field. It has no explicit null
   * check: with a null instance the provider is still called first, and the field write then
   * throws a NullPointerException.
   */
  public static void injectConnectivityManager(RenriVikApplication instance,
      Provider<ConnectivityManager> connectivityManagerProvider) {
    instance.connectivityManager = connectivityManagerProvider.get();
  }

  public static void injectPerfMonitor(RenriVikApplication instance,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    instance.perfMonitor = perfMonitorProvider.get();
  }

  public static void injectAppState(RenriVikApplication instance,
      Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectAuthManager(RenriVikApplication instance,
      Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectCache(RenriVikApplication instance,
      Provider<Hipstor> cacheProvider) {
    instance.cache = cacheProvider.get();
  }

  public static void injectReadStateManager(RenriVikApplication instance,
      Provider<ReadStateManager> readStateManagerProvider) {
    instance.readStateManager = readStateManagerProvider.get();
  }

  public static void injectFeatures(RenriVikApplication instance,
      Provider<FeatureManager> featuresProvider) {
    instance.features = featuresProvider.get();
  }

  public static void injectSessionManager(RenriVikApplication instance,
      Provider<SessionManager> sessionManagerProvider) {
    instance.sessionManager = sessionManagerProvider.get();
  }

  public static void injectCrypto(RenriVikApplication instance,
      Provider<SimpleCrypto> cryptoProvider) {
    instance.crypto = cryptoProvider.get();
  }

  public static void injectThreadHelper(RenriVikApplication instance,
      Provider<ThreadHelper> threadHelperProvider) {
    instance.threadHelper = threadHelperProvider.get();
  }

  public static void injectTree(RenriVikApplication instance, Provider<Sawyer.Tree> treeProvider) {
    instance.tree = treeProvider.get();
  }

  public static void injectAccountFeatureManager(RenriVikApplication instance,
      Provider<AccountFeatureManager> accountFeatureManagerProvider) {
    instance.accountFeatureManager = accountFeatureManagerProvider.get();
  }

  /**
   * Like every helper here, this sets one field and leaves the other twenty-five as they were.
   */
  public static void injectAudioManager(RenriVikApplication instance,
      Provider<AudioManager> audioManagerProvider) {
    instance.audioManager = audioManagerProvider.get();
  }
}
