/*
 * Creates a ComboAvatarViewCoordinator on each get() from an injected Context and AvatarProvider,
 * so every call yields a new coordinator.
 */
package com.renrivik.view;

import android.content.Context;

import com.renrivik.util.AvatarProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComboAvatarViewCoordinator_Factory implements Factory<ComboAvatarViewCoordinator> {
  private final Provider<Context> contextProvider;

  private final Provider<AvatarProvider> avatarProvider;

  public ComboAvatarViewCoordinator_Factory(
      Provider<Context> contextProvider, Provider<AvatarProvider> avatarProvider) {
    this.contextProvider = contextProvider;
    this.avatarProvider = avatarProvider;
  }

  @Override
  public ComboAvatarViewCoordinator get() {
    // Both providers are queried afresh on every call.
    return new ComboAvatarViewCoordinator(contextProvider.get(), avatarProvider.get());
  }

  /**
   * Wraps the two providers without calling them; nothing is resolved until get().
   */
  public static Factory<ComboAvatarViewCoordinator> create(
      Provider<Context> contextProvider, Provider<AvatarProvider> avatarProvider) {
    return new ComboAvatarViewCoordinator_Factory(contextProvider, avatarProvider);
  }
}
