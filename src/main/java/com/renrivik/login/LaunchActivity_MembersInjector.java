/*
 * Writes LaunchActivity's six @Inject fields from providers kept at construction. create wraps the
 * constructor. injectMembers checks for a null activity and then fills every field in declaration
 * order. The static inject methods set one field each. LaunchActivity's onCreate reads authManager
 * and app right after calling its component's inject, so the fields must be filled by then.
 */
package com.renrivik.login;

import com.renrivik.DeviceRegistrar;
import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for LaunchActivity; each injection asks every provider again.
 */
public final class LaunchActivity_MembersInjector implements MembersInjector<LaunchActivity> {
  /**
   * The provider order here matches the constructor, create and injectMembers, so keep all four in
   * step when adding a field.
   */
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<DeviceRegistrar> deviceRegistrarProvider;

  /**
   * Stores the providers without calling them, so no dependency is built until injection.
   */
  public LaunchActivity_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider) {
    this.appProvider = appProvider;
    this.prefsProvider = prefsProvider;
    this.authManagerProvider = authManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.deviceRegistrarProvider = deviceRegistrarProvider;
  }

  public static MembersInjector<LaunchActivity> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<DeviceRegistrar> deviceRegistrarProvider) {
    // A one-line factory over the constructor, with the same argument order.
    return new LaunchActivity_MembersInjector(appProvider, prefsProvider, authManagerProvider, notificationManagerProvider, perfAnalyticsManagerProvider, deviceRegistrarProvider);
  }

  @Override
  public void injectMembers(LaunchActivity instance) {
    // A null activity is rejected before any provider runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The assignments run in field order. If a get() throws, the fields after it keep their
    // previous values.
    instance.app = appProvider.get();
    instance.prefs = prefsProvider.get();
    // authManager is the first field LaunchActivity reads, through isAuthed().
    instance.authManager = authManagerProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.deviceRegistrar = deviceRegistrarProvider.get();
  }

  /**
   * Sets only app. There is no null check on instance, so a null one fails at the field write.
   */
  public static void injectApp(LaunchActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPrefs(LaunchActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAuthManager(LaunchActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectNotificationManager(LaunchActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectPerfAnalyticsManager(LaunchActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  /**
   * The last single-field writer; like the others it calls get() once per call.
   */
  public static void injectDeviceRegistrar(LaunchActivity instance, Provider<DeviceRegistrar> deviceRegistrarProvider) {
    instance.deviceRegistrar = deviceRegistrarProvider.get();
  }
}
