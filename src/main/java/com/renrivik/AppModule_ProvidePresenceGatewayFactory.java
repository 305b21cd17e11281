/*
 * Exposes a PresenceGateway as the general PacketGateway type through
 * AppModule.providePresenceGateway, in the same way as the message and chat-state gateway
 * factories here. Each get call pulls a gateway from its provider and runs the module method
 * again.
 */
package com.renrivik;

import com.renrivik.xmpp.gateways.PacketGateway;
import com.renrivik.xmpp.gateways.PresenceGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePresenceGatewayFactory implements Factory<PacketGateway> {
  private final AppModule module;

  private final Provider<PresenceGateway> gatewayProvider;

  public AppModule_ProvidePresenceGatewayFactory(
      AppModule module, Provider<PresenceGateway> gatewayProvider) {
    this.module = module;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public PacketGateway get() {
    // A null from the module is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.providePresenceGateway(gatewayProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PacketGateway> create(
      AppModule module, Provider<PresenceGateway> gatewayProvider) {
    return new AppModule_ProvidePresenceGatewayFactory(module, gatewayProvider);
  }
}
