package com.renrivik;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * A Dagger members injector that fills C2DMReceiver's c2dmManager field from a provider.
 */
public final class C2DMReceiver_MembersInjector implements MembersInjector<C2DMReceiver> {
  private final Provider<C2DMManager> c2dmManagerProvider;

  public C2DMReceiver_MembersInjector(Provider<C2DMManager> c2dmManagerProvider) {  
    assert c2dmManagerProvider != null;
    this.c2dmManagerProvider = c2dmManagerProvider;
  }

  public static MembersInjector<C2DMReceiver> create(Provider<C2DMManager> c2dmManagerProvider) {    
    return new C2DMReceiver_MembersInjector(c2dmManagerProvider);
  }

  @Override
  public void injectMembers(C2DMReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is resolved at injection time, so each injected receiver gets whatever the
    // provider returns right then.
    instance.c2dmManager = c2dmManagerProvider.get();
  }

  public static void injectC2dmManager(C2DMReceiver instance, Provider<C2DMManager> c2dmManagerProvider) {
    // Performs the same field assignment as injectMembers, but without the null check on the
    // instance.
    instance.c2dmManager = c2dmManagerProvider.get();
  }
}
