/*
 * Enum singleton factory for injection whose get() builds a fresh MessageConfirmationMonitor on
 * every call.
 */
package com.renrivik.analytics;

import dagger.internal.Factory;

public enum MessageConfirmationMonitor_Factory implements Factory<MessageConfirmationMonitor> {
  INSTANCE;

  @Override
  public MessageConfirmationMonitor get() {
    return new MessageConfirmationMonitor();
  }

  public static Factory<MessageConfirmationMonitor> create() {
    return INSTANCE;
  }
}
