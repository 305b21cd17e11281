/*
 * Fills the two injected fields of a MessageVideoView, sessionManager and
 * comboAvatarViewCoordinator, each from its own provider. injectMembers fetches one value from
 * each provider per call, while the static helper sets only the coordinator.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageVideoView_MembersInjector
    implements MembersInjector<MessageVideoView> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public MessageVideoView_MembersInjector(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<MessageVideoView> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    return new MessageVideoView_MembersInjector(
        sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(MessageVideoView instance) {
    // A null view fails with a NullPointerException before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written one after the other, so if the second provider throws, sessionManager is
    // already set and the coordinator is not.
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  /**
   * Sets only the coordinator and does not check the instance for null.
   */
  public static void injectComboAvatarViewCoordinator(
      MessageVideoView instance,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
