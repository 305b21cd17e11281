/*
 * Builds a MessageClient for Dagger from four providers, one per constructor argument. Each get
 * call asks every provider for a value and constructs a new client, so whether dependencies are
 * shared depends on how the providers are scoped.
 */
package com.renrivik.client;

import com.renrivik.analytics.MessageConfirmationMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.xmpp.clients.XmppMessageClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageClient_Factory implements Factory<MessageClient> {
  private final Provider<XmppMessageClient> messageClientProvider;

  private final Provider<RoomRepository> roomRepoProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<MessageConfirmationMonitor> msgConfirmMonitorProvider;

  public MessageClient_Factory(
      Provider<XmppMessageClient> messageClientProvider,
      Provider<RoomRepository> roomRepoProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<MessageConfirmationMonitor> msgConfirmMonitorProvider) {
    this.messageClientProvider = messageClientProvider;
    this.roomRepoProvider = roomRepoProvider;
    this.prefsProvider = prefsProvider;
    this.msgConfirmMonitorProvider = msgConfirmMonitorProvider;
  }

  @Override
  public MessageClient get() {
    // Arguments are passed in the constructor's order: XMPP client, room repository, prefs,
    // confirmation monitor.
    return new MessageClient(
        messageClientProvider.get(),
        roomRepoProvider.get(),
        prefsProvider.get(),
        msgConfirmMonitorProvider.get());
  }

  /**
   * Static equivalent of the constructor; it stores the providers and calls none of them until
   * get.
   */
  public static Factory<MessageClient> create(
      Provider<XmppMessageClient> messageClientProvider,
      Provider<RoomRepository> roomRepoProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<MessageConfirmationMonitor> msgConfirmMonitorProvider) {
    return new MessageClient_Factory(
        messageClientProvider, roomRepoProvider, prefsProvider, msgConfirmMonitorProvider);
  }
}
