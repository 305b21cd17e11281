/*
 * Fills the @Inject fields of an AvatarUploadActivity from nine Providers, one per field. The
 * constructor and create only store the Providers. injectMembers calls get on each Provider and
 * assigns the result directly to the package-visible field: the base-class fields first, then the
 * subclass fields. The static inject methods each set one subclass field from a given Provider and
 * leave the base-class fields alone.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.api.HttpApi;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.BitmapSerializer;
import com.renrivik.util.BitmapUtils;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the four fields declared on BaseSignedInActivity and the five declared on
 * AvatarUploadActivity.
 */
public final class AvatarUploadActivity_MembersInjector implements MembersInjector<AvatarUploadActivity> {
  /**
   * Every Provider is asked again on each injectMembers call, so whether activities share an
   * instance depends on the Provider, not on this class.
   */
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  /**
   * This and the next four Providers feed the fields AvatarUploadActivity itself declares.
   */
  private final Provider<HttpApi> httpApiProvider;

  private final Provider<BitmapSerializer> bitmapSerializerProvider;

  private final Provider<RenriVikXmppService> xmppProvider;

  private final Provider<BitmapUtils> bitmapUtilsProvider;

  private final Provider<PermissionRequestManager> permissionRequestManagerProvider;

  /**
   * The Providers are stored without null checks; a null one fails only when injectMembers calls
   * it.
   */
  public AvatarUploadActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<BitmapSerializer> bitmapSerializerProvider,
      Provider<RenriVikXmppService> xmppProvider,
      Provider<BitmapUtils> bitmapUtilsProvider,
      Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    this.analyticsProvider = analyticsProvider;
    this.httpApiProvider = httpApiProvider;
    this.bitmapSerializerProvider = bitmapSerializerProvider;
    this.xmppProvider = xmppProvider;
    this.bitmapUtilsProvider = bitmapUtilsProvider;
    this.permissionRequestManagerProvider = permissionRequestManagerProvider;
  }

  /**
   * Same as the constructor, typed as the MembersInjector interface.
   */
  public static MembersInjector<AvatarUploadActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<BitmapSerializer> bitmapSerializerProvider,
      Provider<RenriVikXmppService> xmppProvider,
      Provider<BitmapUtils> bitmapUtilsProvider,
      Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    return new AvatarUploadActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        httpApiProvider,
        bitmapSerializerProvider,
        xmppProvider,
        bitmapUtilsProvider,
        permissionRequestManagerProvider);
  }

  @Override
  public void injectMembers(AvatarUploadActivity instance) {
    // A null activity is refused up front, before any Provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields come first, so app is set before the subclass fields.
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    // Subclass fields; upload relies on httpApi, bitmapSerializer, xmpp and bitmapUtils, and
    // onCreate on permissionRequestManager.
    instance.httpApi = httpApiProvider.get();
    instance.bitmapSerializer = bitmapSerializerProvider.get();
    instance.xmpp = xmppProvider.get();
    instance.bitmapUtils = bitmapUtilsProvider.get();
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }

  /**
   * Sets only httpApi, fetching a new value from the given Provider; the other fields are
   * untouched.
   */
  public static void injectHttpApi(
      AvatarUploadActivity instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectBitmapSerializer(
      AvatarUploadActivity instance, Provider<BitmapSerializer> bitmapSerializerProvider) {
    // Sets only bitmapSerializer from the given Provider.
    instance.bitmapSerializer = bitmapSerializerProvider.get();
  }

  public static void injectXmpp(
      AvatarUploadActivity instance, Provider<RenriVikXmppService> xmppProvider) {
    // Sets only xmpp, the service whose session is refreshed after an upload.
    instance.xmpp = xmppProvider.get();
  }

  public static void injectBitmapUtils(
      AvatarUploadActivity instance, Provider<BitmapUtils> bitmapUtilsProvider) {
    // Sets only bitmapUtils, which decodes the square bitmap.
    instance.bitmapUtils = bitmapUtilsProvider.get();
  }

  public static void injectPermissionRequestManager(
      AvatarUploadActivity instance, Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    // Sets only permissionRequestManager, used before the picker opens.
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }
}
