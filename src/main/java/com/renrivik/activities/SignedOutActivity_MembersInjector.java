/*
 * Dagger members injector for SignedOutActivity with one Provider for each of its seven @Inject
 * fields. SignedOutActivity extends AppCompatActivity directly, so every field set here is
 * declared on the activity itself, and each one has a static helper. injectMembers rejects a null
 * instance, then assigns app, api, prefs, authManager, notificationManager, perfAnalyticsManager
 * and httpApi in that order.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for SignedOutActivity; each injection asks every provider again.
 */
public final class SignedOutActivity_MembersInjector implements MembersInjector<SignedOutActivity> {
  private final Provider<RenriVikApplication> appProvider;

  /**
   * The provider is for RenriVikXmppService, though the field it fills is named api.
   */
  private final Provider<RenriVikXmppService> apiProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<HttpApi> httpApiProvider;

  /**
   * Stores the providers unchanged; nothing is requested from them until injectMembers runs.
   */
  public SignedOutActivity_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<HttpApi> httpApiProvider) {
    this.appProvider = appProvider;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.authManagerProvider = authManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.httpApiProvider = httpApiProvider;
  }

  public static MembersInjector<SignedOutActivity> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<HttpApi> httpApiProvider) {
    // Forwards its seven providers to the constructor in the same order.
    return new SignedOutActivity_MembersInjector(appProvider, apiProvider, prefsProvider, authManagerProvider, notificationManagerProvider, perfAnalyticsManagerProvider, httpApiProvider);
  }

  @Override
  public void injectMembers(SignedOutActivity instance) {
    // A null target is rejected before any provider is asked, so no provider work happens for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a get call throws, the fields after it in this order are left unset.
    instance.app = appProvider.get();
    instance.api = apiProvider.get();
    // showNextStep relies on prefs and httpApi when clearing stored hosts, so both must be set
    // before Next can be pressed; onCreate ensures this by injecting first.
    instance.prefs = prefsProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.httpApi = httpApiProvider.get();
  }

  /**
   * Each static helper overwrites one field with a fresh get from the given provider and leaves
   * the other six alone.
   */
  public static void injectApp(SignedOutActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectApi(SignedOutActivity instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectPrefs(SignedOutActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAuthManager(SignedOutActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectNotificationManager(SignedOutActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectPerfAnalyticsManager(SignedOutActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  public static void injectHttpApi(SignedOutActivity instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }
}
