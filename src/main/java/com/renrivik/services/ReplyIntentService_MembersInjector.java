/*
 * Fills the two injected fields of ReplyIntentService from providers. injectMembers sets both
 * fields, and the static inject methods set one field each.
 */
package com.renrivik.services;

import android.app.NotificationManager;

import com.renrivik.api.HttpApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReplyIntentService_MembersInjector implements MembersInjector<ReplyIntentService> {
  private final Provider<HttpApi> httpApiProvider;
  private final Provider<NotificationManager> notifManagerProvider;

  public ReplyIntentService_MembersInjector(
      Provider<HttpApi> httpApiProvider, Provider<NotificationManager> notifManagerProvider) {
    this.httpApiProvider = httpApiProvider;
    this.notifManagerProvider = notifManagerProvider;
  }

  public static MembersInjector<ReplyIntentService> create(
      Provider<HttpApi> httpApiProvider, Provider<NotificationManager> notifManagerProvider) {
    return new ReplyIntentService_MembersInjector(httpApiProvider, notifManagerProvider);
  }

  @Override
  public void injectMembers(ReplyIntentService instance) {
    // Fails before any provider is asked for a value, so a null target leaves the providers
    // untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A separate get() call for each field lets each provider decide whether instances are shared.
    instance.httpApi = httpApiProvider.get();
    instance.notifManager = notifManagerProvider.get();
  }

  /**
   * Sets only httpApi and leaves notifManager as it was.
   */
  public static void injectHttpApi(ReplyIntentService instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectNotifManager(
      ReplyIntentService instance, Provider<NotificationManager> notifManagerProvider) {
    instance.notifManager = notifManagerProvider.get();
  }
}
