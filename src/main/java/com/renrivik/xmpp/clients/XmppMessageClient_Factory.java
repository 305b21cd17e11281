/*
 * Builds a new XmppMessageClient for dependency injection on each get(), pulling a message mapper
 * and the XMPP service from their providers; create() is a static way to obtain the same factory.
 */
package com.renrivik.xmpp.clients;

import com.renrivik.model.MessageDataMapper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class XmppMessageClient_Factory implements Factory<XmppMessageClient> {
  private final Provider<MessageDataMapper> messageDataMapperProvider;
  private final Provider<RenriVikXmppService> xmppServiceProvider;

  public XmppMessageClient_Factory(Provider<MessageDataMapper> messageDataMapperProvider,
      Provider<RenriVikXmppService> xmppServiceProvider) {  
    this.messageDataMapperProvider = messageDataMapperProvider;
    this.xmppServiceProvider = xmppServiceProvider;
  }

  /**
   * Builds a fresh client on each call; whether the service it receives is shared depends on that
   * service's provider.
   */
  @Override public XmppMessageClient get() {  
    return new XmppMessageClient(messageDataMapperProvider.get(), xmppServiceProvider.get());
  }

  public static Factory<XmppMessageClient> create(Provider<MessageDataMapper> messageDataMapperProvider, Provider<RenriVikXmppService> xmppServiceProvider) {  
    return new XmppMessageClient_Factory(messageDataMapperProvider, xmppServiceProvider);
  }
}
