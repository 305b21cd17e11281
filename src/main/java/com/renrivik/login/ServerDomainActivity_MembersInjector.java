/*
 * Dagger members injector for ServerDomainActivity that assigns its single AuthenticationManager
 * field from a stored Provider. It can be used as an instance through create and injectMembers, or
 * through the static injectAuthManager helper.
 */
package com.renrivik.login;

import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerDomainActivity_MembersInjector implements MembersInjector<ServerDomainActivity> {
  private final Provider<AuthenticationManager> authManagerProvider;

  public ServerDomainActivity_MembersInjector(Provider<AuthenticationManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  public static MembersInjector<ServerDomainActivity> create(
      Provider<AuthenticationManager> authManagerProvider) {
    return new ServerDomainActivity_MembersInjector(authManagerProvider);
  }

  @Override
  public void injectMembers(ServerDomainActivity instance) {
    // Rejects a null activity before calling the provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.authManager = authManagerProvider.get();
  }

  /**
   * Same assignment as injectMembers, but without the null check.
   */
  public static void injectAuthManager(ServerDomainActivity instance,
      Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
