/*
 * Builds a MessageRepository from a Hipstor through AppModule.provideMessageRepository. The
 * Hipstor is the type that the Hipstor factory here builds from a SQLiteOpenHelper. Every get call
 * asks the Hipstor provider and the module again.
 */
package com.renrivik;

import com.renrivik.hipstor.Hipstor;
import com.renrivik.repositories.MessageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMessageRepositoryFactory
    implements Factory<MessageRepository> {
  private final AppModule module;

  private final Provider<Hipstor> hipstorProvider;

  public AppModule_ProvideMessageRepositoryFactory(
      AppModule module, Provider<Hipstor> hipstorProvider) {
    this.module = module;
    this.hipstorProvider = hipstorProvider;
  }

  @Override
  public MessageRepository get() {
    // A null repository throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideMessageRepository(hipstorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessageRepository> create(
      AppModule module, Provider<Hipstor> hipstorProvider) {
    return new AppModule_ProvideMessageRepositoryFactory(module, hipstorProvider);
  }
}
