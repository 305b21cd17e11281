/*
 * Fills the six @Inject fields of an InviteConfirmActivity: the four package-private ones
 * inherited from BaseSignedInActivity and its own xmpp and avatarProvider, each from a Dagger
 * provider. The providers are held from construction and are called only inside injectMembers,
 * with one get per field per injection, in the order of the assignments below. The inherited
 * fields are assigned directly rather than through BaseSignedInActivity_MembersInjector, so a
 * field added to the base class is not set by this injector unless a provider and an assignment
 * are added here.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.AvatarProvider;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the four fields declared on BaseSignedInActivity and the two declared on
 * InviteConfirmActivity.
 */
public final class InviteConfirmActivity_MembersInjector implements MembersInjector<InviteConfirmActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<RenriVikXmppService> xmppProvider;

  private final Provider<AvatarProvider> avatarProviderProvider;

  /**
   * Stores the six providers without calling any of them, so building the injector creates no
   * service.
   */
  public InviteConfirmActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RenriVikXmppService> xmppProvider,
      Provider<AvatarProvider> avatarProviderProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.xmppProvider = xmppProvider;
    this.avatarProviderProvider = avatarProviderProvider;
  }

  public static MembersInjector<InviteConfirmActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RenriVikXmppService> xmppProvider,
      Provider<AvatarProvider> avatarProviderProvider) {
    return new InviteConfirmActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        xmppProvider,
        avatarProviderProvider);
  }

  @Override
  public void injectMembers(InviteConfirmActivity instance) {
    // Fails before any provider runs; without the check, the first assignment would still call its
    // provider before throwing on the null target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.xmpp = xmppProvider.get();
    instance.avatarProvider = avatarProviderProvider.get();
  }

  /**
   * Each of these sets one field alone, leaving the other five fields untouched.
   */
  public static void injectXmpp(
      InviteConfirmActivity instance, Provider<RenriVikXmppService> xmppProvider) {
    instance.xmpp = xmppProvider.get();
  }

  public static void injectAvatarProvider(
      InviteConfirmActivity instance, Provider<AvatarProvider> avatarProviderProvider) {
    instance.avatarProvider = avatarProviderProvider.get();
  }
}
