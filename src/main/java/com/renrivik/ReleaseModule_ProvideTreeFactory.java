/*
 * Factory that builds the logging tree by calling the module's provider method on every get, with
 * no caching. A null result fails with the given message instead of being returned.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReleaseModule_ProvideTreeFactory implements Factory<Sawyer.Tree> {
  private final ReleaseModule module;

  public ReleaseModule_ProvideTreeFactory(ReleaseModule module) {
    this.module = module;
  }

  @Override
  public Sawyer.Tree get() {
    return Preconditions.checkNotNull(
        module.provideTree(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Sawyer.Tree> create(ReleaseModule module) {
    return new ReleaseModule_ProvideTreeFactory(module);
  }
}
