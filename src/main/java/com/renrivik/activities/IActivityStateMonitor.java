/*
 * Lets callers ask whether an implementer reports itself as active.
 */
package com.renrivik.activities;

public interface IActivityStateMonitor {
  public boolean isActive();
}
