/*
 * Creates MessageDataMapper instances for Dagger injection. Each get call builds a new mapper with
 * whatever UserRepository the provider supplies at that moment.
 */
package com.renrivik.model;

import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageDataMapper_Factory implements Factory<MessageDataMapper> {
  private final Provider<UserRepository> userRepoProvider;

  public MessageDataMapper_Factory(Provider<UserRepository> userRepoProvider) {  
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public MessageDataMapper get() {  
    return new MessageDataMapper(userRepoProvider.get());
  }

  public static Factory<MessageDataMapper> create(Provider<UserRepository> userRepoProvider) {  
    return new MessageDataMapper_Factory(userRepoProvider);
  }
}
