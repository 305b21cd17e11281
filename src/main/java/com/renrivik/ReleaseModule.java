/*
 * Supplies the release logging tree, building a new one per call.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;

import dagger.Module;
import dagger.Provides;

@Module
public class ReleaseModule {

  @Provides
  Sawyer.Tree provideTree() {
    return new ReleaseTree();
  }
}
