/*
 * Supplies DeviceRegistrar instances to Dagger from six stored providers. get asks each provider
 * for a value on every call and passes the values positionally to the DeviceRegistrar constructor,
 * so each call creates a new registrar.
 */
package com.renrivik;

import android.telephony.TelephonyManager;

import com.renrivik.gcm.GCMManager;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceRegistrar_Factory implements Factory<DeviceRegistrar> {
  private final Provider<RenriVikXmppService> apiProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  /**
   * The application is passed whole because DeviceRegistrar takes its content resolver and
   * resources from it during construction.
   */
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<TelephonyManager> telephonyManagerProvider;

  private final Provider<GCMManager> gcmManagerProvider;

  private final Provider<PermissionRequestManager> permissionRequestManagerProvider;

  /**
   * Only stores the providers; nothing is resolved until get.
   */
  public DeviceRegistrar_Factory(
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikApplication> applicationProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<GCMManager> gcmManagerProvider,
      Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.applicationProvider = applicationProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.gcmManagerProvider = gcmManagerProvider;
    this.permissionRequestManagerProvider = permissionRequestManagerProvider;
  }

  @Override
  public DeviceRegistrar get() {
    // Argument order must match the DeviceRegistrar constructor: service, prefs, application,
    // telephony manager, GCM manager, permission manager.
    return new DeviceRegistrar(
        apiProvider.get(),
        prefsProvider.get(),
        applicationProvider.get(),
        telephonyManagerProvider.get(),
        gcmManagerProvider.get(),
        permissionRequestManagerProvider.get());
  }

  /**
   * Static counterpart of the constructor, returning the Factory interface type for generated
   * component code.
   */
  public static Factory<DeviceRegistrar> create(
      Provider<RenriVikXmppService> apiProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikApplication> applicationProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<GCMManager> gcmManagerProvider,
      Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    return new DeviceRegistrar_Factory(
        apiProvider,
        prefsProvider,
        applicationProvider,
        telephonyManagerProvider,
        gcmManagerProvider,
        permissionRequestManagerProvider);
  }
}
