package com.renrivik.services;

import dagger.internal.Factory;

/**
 * The factory holds no state, so one enum instance is enough. Each get() builds a new
 * PresenceTracker.
 */
public enum PresenceTracker_Factory implements Factory<PresenceTracker> {
  INSTANCE;

  @Override
  public PresenceTracker get() {
    return new PresenceTracker();
  }

  public static Factory<PresenceTracker> create() {
    return INSTANCE;
  }
}
