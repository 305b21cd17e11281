/*
 * Builds ChatListener objects for Dagger from eleven injected providers. The constructor, or the
 * static create method, stores the providers once. Each later get call asks every provider for a
 * value and passes the values to the ChatListener constructor in a fixed positional order. Nothing
 * is cached here, so each get yields a new ChatListener. Whether its dependencies are shared
 * depends only on what each provider returns.
 */
package com.renrivik;

import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.client.MessageClient;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.readstate.ReadStateManager;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class ChatListener_Factory implements Factory<ChatListener> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<MessageRepository> messageRepositoryProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  /**
   * Named apiProvider although it supplies the XMPP service; its value becomes the sixth
   * ChatListener argument.
   */
  private final Provider<RenriVikXmppService> apiProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<MessageClient> messageClientProvider;

  private final Provider<ReadStateManager> readStateManagerProvider;

  /**
   * Two providers share the type Provider<Scheduler>, so the compiler cannot catch them being
   * swapped. Only their position in the constructor keeps the I/O scheduler apart from the
   * main-thread one.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainThreadSchedulerProvider;

  /**
   * Only stores the providers; no provider is called until get, so building the factory creates no
   * dependencies.
   */
  public ChatListener_Factory(
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<MessageClient> messageClientProvider,
      Provider<ReadStateManager> readStateManagerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainThreadSchedulerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
    this.appProvider = appProvider;
    this.perfMonitorProvider = perfMonitorProvider;
    this.apiProvider = apiProvider;
    this.httpApiProvider = httpApiProvider;
    this.messageClientProvider = messageClientProvider;
    this.readStateManagerProvider = readStateManagerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.mainThreadSchedulerProvider = mainThreadSchedulerProvider;
  }

  @Override
  public ChatListener get() {
    // Calls the providers in argument order, from the user repository to the main-thread
    // scheduler, so any provider that builds its value lazily does so in that order. If one
    // throws, no ChatListener is returned.
    return new ChatListener(
        userRepositoryProvider.get(),
        roomRepositoryProvider.get(),
        messageRepositoryProvider.get(),
        appProvider.get(),
        perfMonitorProvider.get(),
        apiProvider.get(),
        httpApiProvider.get(),
        messageClientProvider.get(),
        readStateManagerProvider.get(),
        ioSchedulerProvider.get(),
        mainThreadSchedulerProvider.get());
  }

  /**
   * Static entry point for generated component code; it does the same as the constructor but
   * returns the Factory interface type.
   */
  public static Factory<ChatListener> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<MessageRepository> messageRepositoryProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<MessageClient> messageClientProvider,
      Provider<ReadStateManager> readStateManagerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainThreadSchedulerProvider) {
    return new ChatListener_Factory(
        userRepositoryProvider,
        roomRepositoryProvider,
        messageRepositoryProvider,
        appProvider,
        perfMonitorProvider,
        apiProvider,
        httpApiProvider,
        messageClientProvider,
        readStateManagerProvider,
        ioSchedulerProvider,
        mainThreadSchedulerProvider);
  }
}
