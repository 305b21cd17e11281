/*
 * Fills a FilesFragment's clipboard and repository manager fields from the Providers given to
 * create or the constructor. Each injectMembers call calls get() on each provider once. A null
 * fragment is rejected with a NullPointerException before any field is set.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;

import com.renrivik.repositories.RepositoryManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilesFragment_MembersInjector implements MembersInjector<FilesFragment> {
  private final Provider<ClipboardManager> clipboardProvider;

  private final Provider<RepositoryManager> repoManagerProvider;

  public FilesFragment_MembersInjector(
      Provider<ClipboardManager> clipboardProvider, Provider<RepositoryManager> repoManagerProvider) {
    this.clipboardProvider = clipboardProvider;
    this.repoManagerProvider = repoManagerProvider;
  }

  public static MembersInjector<FilesFragment> create(
      Provider<ClipboardManager> clipboardProvider, Provider<RepositoryManager> repoManagerProvider) {
    return new FilesFragment_MembersInjector(clipboardProvider, repoManagerProvider);
  }

  @Override
  public void injectMembers(FilesFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.clipboard = clipboardProvider.get();
    instance.repoManager = repoManagerProvider.get();
  }

  /**
   * Sets only the clipboard field, leaving repoManager as it was, and skips the null check that
   * injectMembers performs.
   */
  public static void injectClipboard(FilesFragment instance, Provider<ClipboardManager> clipboardProvider) {
    instance.clipboard = clipboardProvider.get();
  }
}
