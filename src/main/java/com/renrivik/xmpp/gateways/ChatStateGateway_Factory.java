/*
 * Dagger factory that builds a new ChatStateGateway on every get call, asking the application
 * provider for its instance each time; create is a static shorthand for the constructor.
 */
package com.renrivik.xmpp.gateways;

import com.renrivik.RenriVikApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatStateGateway_Factory implements Factory<ChatStateGateway> {
  private final Provider<RenriVikApplication> appProvider;

  public ChatStateGateway_Factory(Provider<RenriVikApplication> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public ChatStateGateway get() {
    return new ChatStateGateway(appProvider.get());
  }

  public static Factory<ChatStateGateway> create(Provider<RenriVikApplication> appProvider) {
    return new ChatStateGateway_Factory(appProvider);
  }
}
