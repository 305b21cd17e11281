/*
 * Dagger MembersInjector that fills the sessionManager and comboAvatarViewCoordinator fields of an
 * existing TwitterMessageView from two Providers it keeps from construction. create is the static
 * factory. injectMembers sets both fields and asks each Provider for a value once per call.
 * injectComboAvatarViewCoordinator sets only the coordinator, from a Provider the caller passes
 * in.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TwitterMessageView_MembersInjector implements MembersInjector<TwitterMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public TwitterMessageView_MembersInjector(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<TwitterMessageView> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    return new TwitterMessageView_MembersInjector(
        sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(TwitterMessageView instance) {
    // A null view fails at once with a NullPointerException, before either Provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  /**
   * Static alternative that writes only the coordinator field and leaves sessionManager alone;
   * unlike injectMembers it has no explicit null check on the instance.
   */
  public static void injectComboAvatarViewCoordinator(
      TwitterMessageView instance,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
