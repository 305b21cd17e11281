/*
 * A single enum constant serves as the stateless factory, and each get call builds a new
 * FeatureManager.
 */
package com.renrivik;

import dagger.internal.Factory;

public enum FeatureManager_Factory implements Factory<FeatureManager> {
  INSTANCE;

  @Override
  public FeatureManager get() {
    return new FeatureManager();
  }

  public static Factory<FeatureManager> create() {
    return INSTANCE;
  }
}
