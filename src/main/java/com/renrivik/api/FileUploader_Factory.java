/*
 * Builds a FileUploader for dependency injection by holding one Provider per constructor argument.
 * Each get() call pulls a fresh value from all five providers and constructs a new FileUploader
 * with them, so the factory itself never shares or caches an instance.
 */
package com.renrivik.api;

import android.app.NotificationManager;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileUploader_Factory implements Factory<FileUploader> {
  private final Provider<NotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RepositoryManager> repoManagerProvider;
  private final Provider<HttpApi> apiProvider;
  private final Provider<AppStateManager> appStateProvider;

  public FileUploader_Factory(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<HttpApi> apiProvider,
      Provider<AppStateManager> appStateProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
    this.appProvider = appProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.apiProvider = apiProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public FileUploader get() {
    // The provider values are fetched in the same order as the FileUploader constructor
    // parameters.
    return new FileUploader(
        notificationManagerProvider.get(),
        appProvider.get(),
        repoManagerProvider.get(),
        apiProvider.get(),
        appStateProvider.get());
  }

  /**
   * A static shortcut to the constructor that returns the factory typed as a Factory of
   * FileUploader.
   */
  public static Factory<FileUploader> create(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<HttpApi> apiProvider,
      Provider<AppStateManager> appStateProvider) {
    return new FileUploader_Factory(
        notificationManagerProvider,
        appProvider,
        repoManagerProvider,
        apiProvider,
        appStateProvider);
  }
}
