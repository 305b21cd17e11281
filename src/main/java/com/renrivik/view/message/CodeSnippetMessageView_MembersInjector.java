/*
 * Fills the injectable fields of a CodeSnippetMessageView from Dagger providers. injectMembers
 * sets the sessionManager and comboAvatarViewCoordinator fields together, while the static helper
 * sets only the coordinator. Each assignment asks its provider for a value at call time.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CodeSnippetMessageView_MembersInjector implements MembersInjector<CodeSnippetMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public CodeSnippetMessageView_MembersInjector(Provider<SessionManager> sessionManagerProvider, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<CodeSnippetMessageView> create(Provider<SessionManager> sessionManagerProvider, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    return new CodeSnippetMessageView_MembersInjector(sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(CodeSnippetMessageView instance) {
    // A null target is rejected up front, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  /**
   * Sets only the coordinator field and does no null check of its own.
   */
  public static void injectComboAvatarViewCoordinator(CodeSnippetMessageView instance, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
