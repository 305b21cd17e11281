/*
 * Dagger factory that builds RenriVikNotificationManager on demand. The constructor stores five
 * providers, get() pulls one value from each and calls the manager's constructor, and the static
 * create wraps the same arguments. Nothing is cached here, so each call to get() produces a new
 * manager.
 */
package com.renrivik.services;

import android.app.NotificationManager;
import android.content.Context;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.WearableConnectionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Supplies RenriVikNotificationManager from its five providers.
 */
public final class RenriVikNotificationManager_Factory implements Factory<RenriVikNotificationManager> {
  /**
   * Providers are held instead of values, so no dependency is resolved until get() runs.
   */
  private final Provider<NotificationManager> notificationManagerProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<Context> contextProvider;

  private final Provider<WearableConnectionManager> wearableConnectionManagerProvider;

  public RenriVikNotificationManager_Factory(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<Context> contextProvider,
      Provider<WearableConnectionManager> wearableConnectionManagerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.prefsProvider = prefsProvider;
    this.avatarProvider = avatarProvider;
    this.contextProvider = contextProvider;
    this.wearableConnectionManagerProvider = wearableConnectionManagerProvider;
  }

  /**
   * Each call asks every provider again, so whether the dependencies are shared depends on how
   * those providers were bound.
   */
  @Override
  public RenriVikNotificationManager get() {
    // The argument order must match the RenriVikNotificationManager constructor.
    return new RenriVikNotificationManager(
        notificationManagerProvider.get(),
        prefsProvider.get(),
        avatarProvider.get(),
        contextProvider.get(),
        wearableConnectionManagerProvider.get());
  }

  /**
   * Static entry point that returns the factory typed as Factory and passes the providers through
   * unchanged, in the same order.
   */
  public static Factory<RenriVikNotificationManager> create(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<Context> contextProvider,
      Provider<WearableConnectionManager> wearableConnectionManagerProvider) {
    return new RenriVikNotificationManager_Factory(
        notificationManagerProvider,
        prefsProvider,
        avatarProvider,
        contextProvider,
        wearableConnectionManagerProvider);
  }
}
