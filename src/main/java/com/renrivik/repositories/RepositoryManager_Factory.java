/*
 * Builds a RepositoryManager from three injected providers. create only wraps the providers;
 * nothing is resolved until get is called.
 */
package com.renrivik.repositories;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepositoryManager_Factory implements Factory<RepositoryManager> {
  private final Provider<EmoticonRepository> emoticonRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  
  public RepositoryManager_Factory(Provider<EmoticonRepository> emoticonRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider) {  
    this.emoticonRepositoryProvider = emoticonRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public RepositoryManager get() {    
    // Every call asks each provider for its value again and returns a new manager; this class
    // keeps no instance between calls.
    return new RepositoryManager(emoticonRepositoryProvider.get(), userRepositoryProvider.get(), roomRepositoryProvider.get());  
  }

  public static Factory<RepositoryManager> create(Provider<EmoticonRepository> emoticonRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider) {  
    return new RepositoryManager_Factory(emoticonRepositoryProvider, userRepositoryProvider, roomRepositoryProvider);  
  }
}
