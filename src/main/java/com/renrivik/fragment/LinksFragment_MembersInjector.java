/*
 * Fills a LinksFragment's repository manager and clipboard fields from the Providers given to
 * create or the constructor. Each injectMembers call calls get() on each provider once. A null
 * fragment is rejected with a NullPointerException before any field changes.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;

import com.renrivik.repositories.RepositoryManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LinksFragment_MembersInjector implements MembersInjector<LinksFragment> {
  private final Provider<RepositoryManager> repoManagerProvider;

  private final Provider<ClipboardManager> clipboardProvider;

  public LinksFragment_MembersInjector(
      Provider<RepositoryManager> repoManagerProvider, Provider<ClipboardManager> clipboardProvider) {
    this.repoManagerProvider = repoManagerProvider;
    this.clipboardProvider = clipboardProvider;
  }

  public static MembersInjector<LinksFragment> create(
      Provider<RepositoryManager> repoManagerProvider, Provider<ClipboardManager> clipboardProvider) {
    return new LinksFragment_MembersInjector(repoManagerProvider, clipboardProvider);
  }

  @Override
  public void injectMembers(LinksFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repoManager = repoManagerProvider.get();
    instance.clipboard = clipboardProvider.get();
  }

  /**
   * Replaces only the clipboard field and skips the null check that injectMembers performs.
   */
  public static void injectClipboard(LinksFragment instance, Provider<ClipboardManager> clipboardProvider) {
    instance.clipboard = clipboardProvider.get();
  }
}
