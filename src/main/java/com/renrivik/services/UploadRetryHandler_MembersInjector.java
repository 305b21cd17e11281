/*
 * Fills UploadRetryHandler's single injected uploader field from a provider, either through
 * injectMembers or through the static injectUploader.
 */
package com.renrivik.services;

import com.renrivik.api.FileUploader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadRetryHandler_MembersInjector implements MembersInjector<UploadRetryHandler> {
  private final Provider<FileUploader> uploaderProvider;

  public UploadRetryHandler_MembersInjector(Provider<FileUploader> uploaderProvider) {
    this.uploaderProvider = uploaderProvider;
  }

  public static MembersInjector<UploadRetryHandler> create(Provider<FileUploader> uploaderProvider) {
    return new UploadRetryHandler_MembersInjector(uploaderProvider);
  }

  @Override
  public void injectMembers(UploadRetryHandler instance) {
    // Fails before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() once, so the provider decides whether handlers share one
    // uploader.
    instance.uploader = uploaderProvider.get();
  }

  public static void injectUploader(UploadRetryHandler instance, Provider<FileUploader> uploaderProvider) {
    instance.uploader = uploaderProvider.get();
  }
}
