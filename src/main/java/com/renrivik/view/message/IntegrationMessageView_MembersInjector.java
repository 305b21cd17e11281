/*
 * Dagger members injector for IntegrationMessageView. injectMembers assigns both sessionManager
 * and comboAvatarViewCoordinator from their providers, while the static helper sets only the
 * coordinator.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntegrationMessageView_MembersInjector
    implements MembersInjector<IntegrationMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public IntegrationMessageView_MembersInjector(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<IntegrationMessageView> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    return new IntegrationMessageView_MembersInjector(sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(IntegrationMessageView instance) {
    // A null target throws before any provider is asked; the static helper has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get on both providers, sessionManager first.
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  /**
   * Sets only the coordinator, leaving sessionManager as it was.
   */
  public static void injectComboAvatarViewCoordinator(
      IntegrationMessageView instance,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
