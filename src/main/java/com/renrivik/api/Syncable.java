/*
 * Contract for a cancellable sync task that reports through a CacheSyncService callback.
 */
package com.renrivik.api;

public interface Syncable {
  int NUMBER_OF_RETRIES = 5;
  int MAXIMUM_WAIT_INTERVAL = 15 * 1000;

  void start(boolean isReconnection);

  void cancel();

  void setCallback(CacheSyncService.CacheSyncServiceCallback callback);
}
