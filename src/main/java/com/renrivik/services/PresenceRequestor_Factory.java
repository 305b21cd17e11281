/*
 * Supplies PresenceRequestor instances: each get reads the ThreadHelper provider and passes the
 * result to the constructor, giving a new instance that is registered on the event bus.
 */
package com.renrivik.services;

import com.renrivik.util.ThreadHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresenceRequestor_Factory implements Factory<PresenceRequestor> {
  private final Provider<ThreadHelper> threadHelperProvider;

  public PresenceRequestor_Factory(Provider<ThreadHelper> threadHelperProvider) {  
    this.threadHelperProvider = threadHelperProvider;
  }

  @Override
  public PresenceRequestor get() {    return new PresenceRequestor(
      threadHelperProvider.get());
  }

  public static Factory<PresenceRequestor> create(Provider<ThreadHelper> threadHelperProvider) {  
    return new PresenceRequestor_Factory(threadHelperProvider);
  }
}
