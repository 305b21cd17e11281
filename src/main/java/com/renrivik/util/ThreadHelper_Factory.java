/*
 * Dagger factory singleton; each get() builds a new ThreadHelper with no dependencies.
 */
package com.renrivik.util;

import dagger.internal.Factory;

public enum ThreadHelper_Factory implements Factory<ThreadHelper> {
  INSTANCE;

  @Override
  public ThreadHelper get() {
    return new ThreadHelper();
  }

  public static Factory<ThreadHelper> create() {
    return INSTANCE;
  }
}
