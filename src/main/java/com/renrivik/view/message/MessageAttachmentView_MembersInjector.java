/*
 * Sets the session manager and the avatar coordinator on a MessageAttachmentView, taking a fresh
 * value from each provider on every injectMembers call. The constructor and create only store the
 * two providers. injectComboAvatarViewCoordinator sets that one field and, unlike injectMembers,
 * does not check the instance for null.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageAttachmentView_MembersInjector implements MembersInjector<MessageAttachmentView> {
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public MessageAttachmentView_MembersInjector(Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {  
    this.sessionManagerProvider = sessionManagerProvider;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<MessageAttachmentView> create(Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {  
     return new MessageAttachmentView_MembersInjector(sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(MessageAttachmentView instance) {
    // Fails at the start with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The session manager goes into a field not declared in MessageAttachmentView itself, so that
    // field is inherited.
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  public static void injectComboAvatarViewCoordinator(MessageAttachmentView instance, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
