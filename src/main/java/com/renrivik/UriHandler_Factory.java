/*
 * Factory that builds a new UriHandler on every get. It draws the application, both repositories
 * and the context from their providers at that moment, so each handler receives whatever those
 * providers return then. Nothing is cached between calls.
 */
package com.renrivik;

import android.content.Context;

import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UriHandler_Factory implements Factory<UriHandler> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Context> contextProvider;

  public UriHandler_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<Context> contextProvider) {
    this.appProvider = appProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UriHandler get() {
    return new UriHandler(
        appProvider.get(),
        roomRepositoryProvider.get(),
        userRepositoryProvider.get(),
        contextProvider.get());
  }

  // Static shortcut for the constructor. It stores the four providers without calling any of them.
  public static Factory<UriHandler> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<Context> contextProvider) {
    return new UriHandler_Factory(appProvider, roomRepositoryProvider, userRepositoryProvider, contextProvider);
  }
}
