/*
 * Copies an AuthenticationManager from a Provider into a LoginActivity's authManager field, either
 * through an injector made by create or through the static injectAuthManager helper. Each
 * injection calls the provider's get once, so whether activities share one manager is decided by
 * the provider.
 */
package com.renrivik.login;

import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills LoginActivity's single injected field, authManager.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  /**
   * Asked again on every injectMembers call; nothing is cached here.
   */
  private final Provider<AuthenticationManager> authManagerProvider;

  public LoginActivity_MembersInjector(
      Provider<AuthenticationManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<AuthenticationManager> authManagerProvider) {
    return new LoginActivity_MembersInjector(authManagerProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null activity fails before the provider is touched, so get is never called for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.authManager = authManagerProvider.get();
  }

  /**
   * Unlike injectMembers this has no null check: a null instance throws a NullPointerException
   * only when the field is written, after get has already run.
   */
  public static void injectAuthManager(LoginActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
