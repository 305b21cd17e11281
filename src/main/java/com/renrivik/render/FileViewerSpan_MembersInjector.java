/*
 * Fills FileViewerSpan's @Inject urlResolver field on an object that already exists, taking the
 * value from a held Provider each time injection runs.
 */
package com.renrivik.render;

import com.renrivik.net.FileUrlResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileViewerSpan_MembersInjector implements MembersInjector<FileViewerSpan> {
  private final javax.inject.Provider<FileUrlResolver> urlResolverProvider;

  public FileViewerSpan_MembersInjector(javax.inject.Provider<FileUrlResolver> urlResolverProvider) {
    this.urlResolverProvider = urlResolverProvider;
  }

  public static MembersInjector<FileViewerSpan> create(javax.inject.Provider<FileUrlResolver> urlResolverProvider) {
    return new FileViewerSpan_MembersInjector(urlResolverProvider);
  }

  @Override
  public void injectMembers(FileViewerSpan instance) {
    // A null instance fails at once with a NullPointerException, before the provider is ever
    // asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on each call, so whether spans share one resolver depends on that
    // provider's scope.
    instance.urlResolver = urlResolverProvider.get();
  }

  /**
   * Static variant that sets only urlResolver and skips the null check.
   */
  public static void injectUrlResolver(FileViewerSpan instance, javax.inject.Provider<FileUrlResolver> urlResolverProvider) {
    instance.urlResolver = urlResolverProvider.get();
  }
}
