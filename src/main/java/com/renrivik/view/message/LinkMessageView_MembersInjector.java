/*
 * Fills the two injected fields of a LinkMessageView from Dagger providers. The factory method and
 * constructor only store the providers. injectMembers calls get on each provider once per instance
 * and assigns the results, while the static helper assigns just the avatar coordinator.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LinkMessageView_MembersInjector implements MembersInjector<LinkMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public LinkMessageView_MembersInjector(Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<LinkMessageView> create(Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
      return new LinkMessageView_MembersInjector(sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(LinkMessageView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // sessionManager is not declared in LinkMessageView, so this assigns a field inherited from a
    // supertype; a null instance is rejected above before any provider is consulted.
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  public static void injectComboAvatarViewCoordinator(LinkMessageView instance,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
