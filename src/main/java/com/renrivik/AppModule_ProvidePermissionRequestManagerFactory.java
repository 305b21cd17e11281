/*
 * Supplies the PermissionRequestManager returned by AppModule.providePermissionRequestManager,
 * which takes no arguments, so only the module is stored.
 */
package com.renrivik;

import com.renrivik.permissions.PermissionRequestManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePermissionRequestManagerFactory implements Factory<PermissionRequestManager> {
  private final AppModule module;

  public AppModule_ProvidePermissionRequestManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public PermissionRequestManager get() {
    // The module is invoked on every get, and a null result throws a NullPointerException with the
    // message below.
    return Preconditions.checkNotNull(
        module.providePermissionRequestManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, returned as the Factory interface.
   */
  public static Factory<PermissionRequestManager> create(AppModule module) {
    return new AppModule_ProvidePermissionRequestManagerFactory(module);
  }
}
