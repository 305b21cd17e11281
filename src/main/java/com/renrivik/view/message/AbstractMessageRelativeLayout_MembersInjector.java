/*
 * Fills the sessionManager field of an AbstractMessageRelativeLayout from a Dagger provider. It
 * implements Dagger's MembersInjector, so a component can inject views that it did not construct
 * itself.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AbstractMessageRelativeLayout_MembersInjector implements MembersInjector<AbstractMessageRelativeLayout> {
  private final Provider<SessionManager> sessionManagerProvider;

  public AbstractMessageRelativeLayout_MembersInjector(Provider<SessionManager> sessionManagerProvider) {  
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<AbstractMessageRelativeLayout> create(Provider<SessionManager> sessionManagerProvider) {  
      return new AbstractMessageRelativeLayout_MembersInjector(sessionManagerProvider);
  }

  /**
   * A null instance throws NullPointerException. Otherwise each call asks the provider for a
   * SessionManager, so the provider's scope decides whether views share one instance.
   */
  @Override
  public void injectMembers(AbstractMessageRelativeLayout instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sessionManager = sessionManagerProvider.get();
  }

  /**
   * A static form of the same assignment that takes the provider as an argument. Unlike
   * injectMembers, it does not check for a null instance.
   */
  public static void injectSessionManager(AbstractMessageRelativeLayout instance, Provider<SessionManager> sessionManagerProvider) {  
    instance.sessionManager = sessionManagerProvider.get();
  }
}
