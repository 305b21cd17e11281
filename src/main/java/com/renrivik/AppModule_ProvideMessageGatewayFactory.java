/*
 * Exposes a MessageGateway as the general PacketGateway type through
 * AppModule.provideMessageGateway. The chat-state and presence gateway factories here return the
 * same type. Each get call takes a gateway from its provider and runs the module method again.
 */
package com.renrivik;

import com.renrivik.xmpp.gateways.MessageGateway;
import com.renrivik.xmpp.gateways.PacketGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMessageGatewayFactory implements Factory<PacketGateway> {
  private final AppModule module;

  private final Provider<MessageGateway> gatewayProvider;

  public AppModule_ProvideMessageGatewayFactory(
      AppModule module, Provider<MessageGateway> gatewayProvider) {
    this.module = module;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public PacketGateway get() {
    // A null from the module is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideMessageGateway(gatewayProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PacketGateway> create(
      AppModule module, Provider<MessageGateway> gatewayProvider) {
    return new AppModule_ProvideMessageGatewayFactory(module, gatewayProvider);
  }
}
