/*
 * Dagger factory that builds a new MessageHistoryUtility from an HTTP API, a user repository and a
 * room repository, each taken from its own provider.
 */
package com.renrivik.services.readstate;

import com.renrivik.api.HttpApi;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageHistoryUtility_Factory implements Factory<MessageHistoryUtility> {
  private final Provider<HttpApi> apiProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;

  public MessageHistoryUtility_Factory(
      Provider<HttpApi> apiProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {  
    this.apiProvider = apiProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public MessageHistoryUtility get() {  
    return new MessageHistoryUtility(
        this.apiProvider.get(), this.userRepositoryProvider.get(), this.roomRepositoryProvider.get());
  }

  /**
   * Static entry point that wraps the three providers in a new factory; nothing is fetched from
   * them until get() is called.
   */
  public static Factory<MessageHistoryUtility> create(
      Provider<HttpApi> apiProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {  
    return new MessageHistoryUtility_Factory(apiProvider, userRepositoryProvider, roomRepositoryProvider);
  }
}
