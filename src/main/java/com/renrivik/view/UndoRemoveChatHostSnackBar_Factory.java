package com.renrivik.view;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory; each get() creates a new UndoRemoveChatHostSnackBar, so every OpenChatsFragment
 * injection gets its own.
 */
public final class UndoRemoveChatHostSnackBar_Factory implements Factory<UndoRemoveChatHostSnackBar> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;

  public UndoRemoveChatHostSnackBar_Factory(Provider<RenriVikApplication> appProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider) {
    this.appProvider = appProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public UndoRemoveChatHostSnackBar get() {
    return new UndoRemoveChatHostSnackBar(appProvider.get(), userRepositoryProvider.get(), roomRepositoryProvider.get());
  }

  public static Factory<UndoRemoveChatHostSnackBar> create(Provider<RenriVikApplication> appProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider) {
    return new UndoRemoveChatHostSnackBar_Factory(appProvider, userRepositoryProvider, roomRepositoryProvider);
  }
}
