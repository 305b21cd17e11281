/*
 * Brings the locally cached room list in line with the server. start either sends the cached
 * version ids to the server or, on reconnect, skips the request and uses an empty change list.
 * handleResponse then writes additions and removals to the repository and compares the local
 * version hash with the server's. Mismatches and error responses go through retrySync, which calls
 * start again, and the outcome is reported through the inherited onSyncSuccess and onSyncFailure.
 * The inherited cancellation flag, attempt counter and success flag are shared across these
 * retries.
 */
package com.renrivik.api;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.RenriVikApplication;
import com.renrivik.hipstor.model.RoomData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.renrivik.http.model.ChangedRoom;
import com.renrivik.http.model.RoomSyncResponse;
import com.renrivik.http.model.SyncItem;
import com.renrivik.model.RoomDataMapper;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.xmpp.RenriVikXmppService;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RoomState extends CacheSyncable {
  private static final String TAG = "RoomSyncService";

  Scheduler timerScheduler = Schedulers.computation();

  private final RoomRepository roomRepository;
  private final RenriVikApplication app;
  private final HttpApi api;

  public RoomState(RoomRepository roomRepository, RenriVikApplication app, HttpApi api, RenriVikXmppService xmppService) {
    super(xmppService);
    this.roomRepository = roomRepository;
    this.app = app;
    this.api = api;
    this.isCancelled = false;
  }

  @Override
  public void start(boolean reconnect) {
    // Stored before the cancellation check so retrySync later knows which retry path to take.
    isReconnection = reconnect;
    RoomSyncResponse response;
    if (isCancelled) {
      logCancellation();
      return;
    }
    // A reconnect makes no request: the empty change list adds nothing, so the result rests on the
    // hash check.
    if (reconnect) {
      response = new RoomSyncResponse();
      response.changedRooms = new ArrayList<>();
    } else {
      List<VersionIDPair> versions = roomRepository.getVersions().toBlocking().firstOrDefault(Collections.<VersionIDPair>emptyList());
      Map<String, String> versionIds = createVersionIdMap(versions);
      // Cached versions mean rooms are already stored, so the list is marked loaded before the
      // network call.
      if (!versionIds.isEmpty()) {
        app.setRoomListAsLoaded();
      }
      Sawyer.d(TAG, "Room Sync Callable Running");
      if (isCancelled) {
        logCancellation();
        return;
      }
      response = api.syncRooms(true, versionIds);
      // Remembered so that running out of hash retries later can still end in success.
      if (HttpApi.isSyncResponseSuccessful(response.responseCode)) {
        didWeEverReceiveA200 = true;
      }
    }
    if (isCancelled) {
      logCancellation();
      return;
    }

    if (response.error) {
      handleErrorResponse(response);
    } else {
      handleResponse(response);
    }
  }

  /**
   * A missing server hash counts as a mismatch, which sends handleResponse into its retry path.
   */
  private boolean validateHash() {
    String roomServerHash = getLatestServerRoomHash();
    if (roomServerHash == null) {
      return false;
    }
    String roomLocalHash = roomRepository.generateLocalRoomVersionHash();
    Sawyer.d(TAG, "roomServerHash = %s", roomServerHash);
    Sawyer.d(TAG, "roomLocalHash = %s", roomLocalHash);
    return roomLocalHash.equals(roomServerHash);
  }

  /**
   * Returns false as soon as either repository write throws; otherwise true, including when the
   * response had no changes. Example: room 5 deleted and room 7 changed give one add of room 7,
   * then a removal of id 5.
   */
  private boolean addToCache(SyncItem item) {
    RoomSyncResponse response = (RoomSyncResponse) item;
    List<RoomData> roomsToAdd = new ArrayList<>(response.changedRooms.size());
    Set<Integer> roomsToRemove = new HashSet<>();
    for (ChangedRoom r : response.changedRooms) {
      if (r.isDeleted) {
        roomsToRemove.add(r.id);
      } else {
        roomsToAdd.add(RoomDataMapper.toData(r));
      }
    }

    if (!roomsToAdd.isEmpty()) {
      try {
        roomRepository.addRaw(roomsToAdd).toBlocking().first();
      } catch (Exception e) {
        Sawyer.e(TAG, e, "Error adding new rooms to repository");
        return false;
      }
    }
    // Runs after the add step whether or not anything was added, but is skipped if adding threw.
    app.setRoomListAsLoaded();

    if (!roomsToRemove.isEmpty()) {
      try {
        roomRepository.remove(roomsToRemove).toBlocking().first();
      } catch (Exception e) {
        Sawyer.e(TAG, e, "Error removing old rooms from repository");
        return false;
      }
    }

    return true;
  }

  private void handleResponse(SyncItem item) {
    RoomSyncResponse response = (RoomSyncResponse) item;

    if (isCancelled) {
      logCancellation();
      return;
    } else if (!addToCache(response)) {
      Sawyer.e(TAG, "Room Sync Failed trying to map diff to cache. Falling back to download the world");
      onSyncFailure();
    } else if (isCancelled) {
      logCancellation();
      return;
    } else if (!validateHash()) {
      if (isCancelled) {
        logCancellation();
        return;
      } else if (numOfSyncAttempts < NUMBER_OF_RETRIES) {
        ++numOfSyncAttempts;
        retrySync();
      } else {
        // Once retries run out, a mismatch is tolerated only if some request returned a successful
        // code.
        if (didWeEverReceiveA200) {
          onSyncSuccess();
        } else {
          onSyncFailure();
        }
      }
    } else {
      onSyncSuccess();
    }
  }

  private void handleErrorResponse(SyncItem item) {
    Sawyer.d(TAG, "Room Sync Failed, Coral Error");
    Sawyer.d(TAG, "Error: %s", item.toString());
    // Forbidden and not-found responses fail at once; any other error code retries while the
    // counter is below the limit.
    if (numOfSyncAttempts < NUMBER_OF_RETRIES
        && item.responseCode != HttpURLConnection.HTTP_FORBIDDEN
        && item.responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
      ++numOfSyncAttempts;
      retrySync();
    } else {
      onSyncFailure();
    }
  }

  private void retrySync() {
    if (isCancelled) {
      logCancellation();
      return;
    }

    // A reconnect retry runs a full sync at once on the current thread; since start(false) resets
    // isReconnection, any later retry waits for the timer.
    if (isReconnection) {
      start(false);
    } else {
      // start then runs on the timer scheduler's thread, and a timer error ends the sync as a
      // failure.
      Observable.timer(getWaitIntervalInMilliSeconds(), TimeUnit.MILLISECONDS, timerScheduler)
          .subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
              start(false);
            }
          }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
              onSyncFailure();
            }
          });
    }
  }

  /**
   * Only raises the flag; a blocking call already under way finishes, and the next checkpoint
   * stops the sync.
   */
  @Override public void cancel() {
    isCancelled = true;
  }

  @Override
  protected void logCancellation() {
    Sawyer.e(TAG, "Room Sync Cancelled");
  }

  @Override public void setCallback(CacheSyncService.CacheSyncServiceCallback callback) {
    this.callback = callback;
  }
}
