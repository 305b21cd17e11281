/*
 * Dependency-injection factory whose get() builds a new OkHttpBinaryDownloader around the client
 * its provider currently supplies.
 */
package com.renrivik.net;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class OkHttpBinaryDownloader_Factory implements Factory<OkHttpBinaryDownloader> {
  private final Provider<OkHttpClient> clientProvider;

  public OkHttpBinaryDownloader_Factory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public OkHttpBinaryDownloader get() {
    return new OkHttpBinaryDownloader(clientProvider.get());
  }

  /**
   * Static helper returning a new factory for the given client provider.
   */
  public static Factory<OkHttpBinaryDownloader> create(Provider<OkHttpClient> clientProvider) {
    return new OkHttpBinaryDownloader_Factory(clientProvider);
  }
}
