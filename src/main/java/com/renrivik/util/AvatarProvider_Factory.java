/*
 * Dagger factory for AvatarProvider: each get() pulls the application and both repositories from
 * their providers and builds a new AvatarProvider. Its constructor at once subscribes to the user
 * and room table watches, so every get() starts another pair of watches. create() wraps the three
 * providers.
 */
package com.renrivik.util;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AvatarProvider_Factory implements Factory<AvatarProvider> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  
  public AvatarProvider_Factory(Provider<RenriVikApplication> appProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
    this.appProvider = appProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public AvatarProvider get() {    
    return new AvatarProvider(appProvider.get(), roomRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static Factory<AvatarProvider> create(Provider<RenriVikApplication> appProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
    return new AvatarProvider_Factory(appProvider, roomRepositoryProvider, userRepositoryProvider);
  }
}
