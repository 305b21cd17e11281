/*
 * Dagger members injector that assigns a HeaderMessageView's sessionManager field from a Provider.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HeaderMessageView_MembersInjector
    implements MembersInjector<HeaderMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;

  public HeaderMessageView_MembersInjector(Provider<SessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<HeaderMessageView> create(
      Provider<SessionManager> sessionManagerProvider) {
    return new HeaderMessageView_MembersInjector(sessionManagerProvider);
  }

  @Override
  public void injectMembers(HeaderMessageView instance) {
    // A null target throws at once; the static injectSessionManager makes no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Provider.get runs on every injection; whether each view gets a shared instance depends on
    // the provider's binding.
    instance.sessionManager = sessionManagerProvider.get();
  }

  public static void injectSessionManager(
      HeaderMessageView instance, Provider<SessionManager> sessionManagerProvider) {
    instance.sessionManager = sessionManagerProvider.get();
  }
}
