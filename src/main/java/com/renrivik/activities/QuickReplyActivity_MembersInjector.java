/*
 * Dagger members injector that fills QuickReplyActivity's three @Inject fields, taking each from
 * its own Provider. injectMembers rejects a null instance and then assigns avatarProvider,
 * repositoryManager and notificationManager in that order. The static inject methods each set one
 * field from a provider passed in. The fields are written directly, so they must stay non-private
 * and in this package.
 */
package com.renrivik.activities;

import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns the three fields of QuickReplyActivity, which is not a BaseSignedInActivity.
 */
public final class QuickReplyActivity_MembersInjector implements MembersInjector<QuickReplyActivity> {
  private final Provider<AvatarProvider> avatarProviderProvider;

  private final Provider<RepositoryManager> repositoryManagerProvider;

  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  public QuickReplyActivity_MembersInjector(
      Provider<AvatarProvider> avatarProviderProvider,
      Provider<RepositoryManager> repositoryManagerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider) {
    this.avatarProviderProvider = avatarProviderProvider;
    this.repositoryManagerProvider = repositoryManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  /**
   * Factory used in place of the constructor; it only wraps the three providers.
   */
  public static MembersInjector<QuickReplyActivity> create(
      Provider<AvatarProvider> avatarProviderProvider,
      Provider<RepositoryManager> repositoryManagerProvider,
      Provider<RenriVikNotificationManager> notificationManagerProvider) {
    return new QuickReplyActivity_MembersInjector(
        avatarProviderProvider,
        repositoryManagerProvider,
        notificationManagerProvider);
  }

  @Override
  public void injectMembers(QuickReplyActivity instance) {
    // A null instance fails here before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called again on every injection, so whether the activity shares an instance with
    // other users depends on the provider's scope.
    instance.avatarProvider = avatarProviderProvider.get();
    instance.repositoryManager = repositoryManagerProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
  }

  /**
   * Static helpers set a single field, calling get on the given provider at the time of the call.
   */
  public static void injectAvatarProvider(
      QuickReplyActivity instance, Provider<AvatarProvider> avatarProviderProvider) {
    instance.avatarProvider = avatarProviderProvider.get();
  }

  public static void injectRepositoryManager(
      QuickReplyActivity instance, Provider<RepositoryManager> repositoryManagerProvider) {
    instance.repositoryManager = repositoryManagerProvider.get();
  }

  public static void injectNotificationManager(
      QuickReplyActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }
}
