/*
 * Passes a ChatStateGateway through AppModule.provideChatStateGateway and exposes the result as
 * the general PacketGateway type, as the message and presence gateway factories here do for their
 * own gateways. Each get call fetches a value from the gateway provider and runs the module method
 * again.
 */
package com.renrivik;

import com.renrivik.xmpp.gateways.ChatStateGateway;
import com.renrivik.xmpp.gateways.PacketGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideChatStateGatewayFactory implements Factory<PacketGateway> {
  private final AppModule module;

  private final Provider<ChatStateGateway> gatewayProvider;

  public AppModule_ProvideChatStateGatewayFactory(
      AppModule module, Provider<ChatStateGateway> gatewayProvider) {
    this.module = module;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public PacketGateway get() {
    // A null from the module becomes a NullPointerException with the message below, so callers
    // never receive null.
    return Preconditions.checkNotNull(
        module.provideChatStateGateway(gatewayProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PacketGateway> create(
      AppModule module, Provider<ChatStateGateway> gatewayProvider) {
    return new AppModule_ProvideChatStateGatewayFactory(module, gatewayProvider);
  }
}
