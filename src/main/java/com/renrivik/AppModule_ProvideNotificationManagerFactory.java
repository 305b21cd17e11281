/*
 * Supplies a NotificationManager by passing the Context from its Provider to AppModule whenever
 * get is called. The module's result is checked for null first and then returned as it stands.
 */
package com.renrivik;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideNotificationManagerFactory implements Factory<NotificationManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideNotificationManagerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {
    // The Context is fetched anew on each call, and a null from the module throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideNotificationManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NotificationManager> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvideNotificationManagerFactory(module, contextProvider);
  }
}
